/*
 * Holds a start and an end date-time. The single constructor checks that the end is not before the
 * start, and every factory and the parcel creator go through it, so no bucket can break that rule.
 * The duration is computed from the two ends through epoch millis, contains counts both ends as
 * inside, and a bucket is parceled as two millisecond counts.
 */
package com.hikvision.time;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A span of time from a start date-time to an end date-time (the end not before the start).
 */
public final class TimeBucket extends PackageImplementer implements Parcelable {

    private final LocalDateTime mStart;
    private final LocalDateTime mEnd;

    private TimeBucket(LocalDateTime start, LocalDateTime end) {
        // Equal ends are allowed and give a zero-length bucket.
        if (end.isBefore(start)) {
            throw new DateTimeException("The end " + end + " is before the start " + start);
        }
        mStart = start;
        mEnd = end;
    }

    public static final Parcelable.Creator<TimeBucket> CREATOR =
            new Parcelable.Creator<TimeBucket>() {
                @Override
                public TimeBucket createFromParcel(Parcel in) {
                    LocalDateTime start = LocalDateTime.ofMillisSinceEpoch(in.readLong());
                    // The start is read before the end, in the order writeToParcel writes them;
                    // the constructor checks the order again.
                    return new TimeBucket(start, LocalDateTime.ofMillisSinceEpoch(in.readLong()));
                }

                @Override
                public TimeBucket[] newArray(int size) {
                    return new TimeBucket[size];
                }
            };

    public static TimeBucket between(LocalDateTime start, LocalDateTime end) {
        return new TimeBucket(start, end);
    }

    public static TimeBucket after(LocalDateTime start, Duration duration) {
        // A negative duration puts the end before the start, and the constructor then throws
        // DateTimeException.
        return new TimeBucket(start, start.plus(duration));
    }

    public static TimeBucket before(LocalDateTime end, Duration duration) {
        // For example, an end of 10:00 with 30 minutes gives 09:30 to 10:00; a negative duration
        // throws as in after().
        return new TimeBucket(end.minus(duration), end);
    }

    public LocalDateTime getStart() {
        return mStart;
    }

    public LocalDateTime getEnd() {
        return mEnd;
    }

    public Duration getDuration() {
        return Duration.between(mStart, mEnd);
    }

    public boolean contains(LocalDateTime dateTime) {
        // Inclusive at both ends: the start and the end themselves are contained.
        return !dateTime.isBefore(mStart) && !dateTime.isAfter(mEnd);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeBucket && mStart.equals(((TimeBucket) o).mStart)
               && mEnd.equals(((TimeBucket) o).mEnd);
    }

    @Override
    public int hashCode() {
        return 31 * mStart.hashCode() + mEnd.hashCode();
    }

    @Override
    public String toString() {
        // Joins the start and the end with a slash, for example
        // 2007-12-03T10:15:30/2007-12-03T11:15:30.
        return mStart + "/" + mEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mStart.toMillisSinceEpoch());
        dest.writeLong(mEnd.toMillisSinceEpoch());
    }

}
