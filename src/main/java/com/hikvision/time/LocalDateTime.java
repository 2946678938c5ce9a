/*
 * Wraps a java.time.LocalDateTime and passes field access, comparison and arithmetic to it.
 * Conversion to and from epoch milliseconds goes through the system default time-zone. Parceling,
 * Duration.between and TimeBucket all rely on that conversion, so a value crosses a parcel as
 * millis and is read back in whatever zone is the default at that time. Failures when building a
 * value are rethrown as this package's DateTimeException.
 */
package com.hikvision.time;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.time.temporal.TemporalAccessor;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalQuery;
import java.time.temporal.ValueRange;

/**
 * A date-time without a time-zone, read in the system default time-zone, such as
 * {@code 2007-12-03T10:15:30}. The java.time value does the field arithmetic.
 */
public final class LocalDateTime extends PackageImplementer implements TemporalAccessor,
        Comparable<LocalDateTime>, Comparison.Maker<LocalDateTime>, Parcelable {

    private final java.time.LocalDateTime mValue;

    private LocalDateTime(java.time.LocalDateTime value) {
        mValue = value;
    }

    public static final Parcelable.Creator<LocalDateTime> CREATOR =
            new Parcelable.Creator<LocalDateTime>() {
                @Override
                public LocalDateTime createFromParcel(Parcel in) {
                    // Reads back the millis that writeToParcel wrote. Any precision finer than a
                    // millisecond in the original value is lost.
                    return ofMillisSinceEpoch(in.readLong());
                }

                @Override
                public LocalDateTime[] newArray(int size) {
                    return new LocalDateTime[size];
                }
            };

    public static LocalDateTime now() {
        // Reads the system clock in the default zone, so the value may carry sub-millisecond
        // precision, unlike values built from millis.
        return new LocalDateTime(java.time.LocalDateTime.now());
    }

    public static LocalDateTime of(int year, int month, int dayOfMonth, int hour, int minute,
                                   int second) {
        try {
            return new LocalDateTime(
                    java.time.LocalDateTime.of(year, month, dayOfMonth, hour, minute, second));
        } catch (java.time.DateTimeException e) {
            // Out-of-range fields, such as month 13 or February 30, surface here with java.time's
            // message.
            throw new DateTimeException(e.getMessage(), e);
        }
    }

    public static LocalDateTime ofMillisSinceEpoch(long millis) {
        // The same instant gives different fields under different default zones: 0 ms reads
        // 1970-01-01T00:00 under UTC and 1970-01-01T08:00 under UTC+8.
        return new LocalDateTime(java.time.LocalDateTime.ofInstant(
                Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    public long toMillisSinceEpoch() {
        // Follows ZonedDateTime's rules: a local time inside a daylight-saving gap is moved
        // forward by the length of the gap, and one inside an overlap takes the earlier offset.
        return mValue.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public LocalDateTime plus(Duration duration) {
        // Adds the millis as an exact amount of time to the local fields, with no zone involved; a
        // negative duration moves the value back.
        return new LocalDateTime(mValue.plus(java.time.Duration.ofMillis(duration.toMillis())));
    }

    public LocalDateTime minus(Duration duration) {
        return new LocalDateTime(mValue.minus(java.time.Duration.ofMillis(duration.toMillis())));
    }

    public boolean isBefore(LocalDateTime other) {
        return mValue.isBefore(other.mValue);
    }

    public boolean isAfter(LocalDateTime other) {
        return mValue.isAfter(other.mValue);
    }

    public int getYear() {
        return mValue.getYear();
    }

    public int getMonthValue() {
        return mValue.getMonthValue();
    }

    public int getDayOfMonth() {
        return mValue.getDayOfMonth();
    }

    public int getHour() {
        return mValue.getHour();
    }

    public int getMinute() {
        return mValue.getMinute();
    }

    public int getSecond() {
        return mValue.getSecond();
    }

    @Override
    public boolean isSupported(TemporalField field) {
        return mValue.isSupported(field);
    }

    @Override
    public long getLong(TemporalField field) {
        return mValue.getLong(field);
    }

    @Override
    public ValueRange range(TemporalField field) {
        return mValue.range(field);
    }

    @Override
    public <R> R query(TemporalQuery<R> query) {
        return mValue.query(query);
    }

    @Override
    public int compareTo(LocalDateTime another) {
        // Orders chronologically on the local fields, consistent with equals.
        return mValue.compareTo(another.mValue);
    }

    @Override
    public Comparison<LocalDateTime> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the full java.time value, nanoseconds included, so two values with the same
        // epoch millis but different sub-millisecond parts are unequal.
        return o instanceof LocalDateTime && mValue.equals(((LocalDateTime) o).mValue);
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the millis, which CREATOR reads back.
        dest.writeLong(toMillisSinceEpoch());
    }

    public static CompositeFunction<Number, LocalDateTime> toValueOfMillisSinceEpoch() {
        return new DefaultFunction<Number, LocalDateTime>() {
            @Override
            protected LocalDateTime applyValue(Number input) {
                return ofMillisSinceEpoch(input.longValue());
            }
        };
    }

}
