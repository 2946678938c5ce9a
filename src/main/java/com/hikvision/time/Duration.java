/*
 * Holds an amount of time as a signed count of milliseconds, and every operation works from that
 * count. The factories convert larger units through java.time, and plus and minus check for long
 * overflow. Equality, ordering and hashing compare the count alone. Parceling writes and reads
 * that single long. The static function factories turn numbers into durations, and durations into
 * seconds, for use in composed functions.
 */
package com.hikvision.time;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;

/**
 * A time-based amount of time, such as '34.5 seconds', kept with millisecond precision.
 */
public final class Duration extends PackageImplementer
        implements Comparable<Duration>, Comparison.Maker<Duration>, Parcelable {

    public static final Duration ZERO = new Duration(0L);

    /**
     * Has scale 0, so dividing a millisecond count by it gives a result with at most three
     * decimals.
     */
    private static final BigDecimal MILLIS_PER_SECOND = BigDecimal.valueOf(1_000L);

    private final long mMillis;

    private Duration(long millis) {
        mMillis = millis;
    }

    public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return ofMillis(in.readLong());
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };

    public static Duration ofMillis(long millis) {
        // Any zero count returns the shared ZERO instance.
        return millis == 0L ? ZERO : new Duration(millis);
    }

    public static Duration ofSeconds(long seconds) {
        // The java.time conversion throws ArithmeticException when the seconds overflow a long
        // count of milliseconds; the value does not wrap.
        return ofMillis(java.time.Duration.ofSeconds(seconds).toMillis());
    }

    public static Duration ofMinutes(long minutes) {
        return ofMillis(java.time.Duration.ofMinutes(minutes).toMillis());
    }

    public static Duration ofHours(long hours) {
        return ofMillis(java.time.Duration.ofHours(hours).toMillis());
    }

    public static Duration between(LocalDateTime startInclusive, LocalDateTime endExclusive) {
        // Positive when the end is later: 10:00:00 to 10:00:01.5 gives 1500, and reversing the
        // arguments gives -1500. Both ends are converted in the system default time-zone.
        return ofMillis(endExclusive.toMillisSinceEpoch() - startInclusive.toMillisSinceEpoch());
    }

    public long toMillis() {
        return mMillis;
    }

    /**
     * @return The seconds of this duration, fraction included (three decimals).
     */
    public BigDecimal toSeconds() {
        // Exact division, and because the divisor is 1000 the quotient always terminates, so
        // divide does not throw. For example, 1500 ms gives 1.5 and 1234 ms gives 1.234.
        return BigDecimal.valueOf(mMillis).divide(MILLIS_PER_SECOND);
    }

    public boolean isNegative() {
        return mMillis < 0L;
    }

    public boolean isZero() {
        return mMillis == 0L;
    }

    public Duration plus(Duration another) {
        // addExact throws ArithmeticException on overflow; without it the sum would wrap to a
        // wrong sign.
        return ofMillis(Math.addExact(mMillis, another.mMillis));
    }

    public Duration minus(Duration another) {
        return ofMillis(Math.subtractExact(mMillis, another.mMillis));
    }

    @Override
    public int compareTo(Duration another) {
        return Long.compare(mMillis, another.mMillis);
    }

    @Override
    public Comparison<Duration> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Duration && ((Duration) o).mMillis == mMillis;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only the count.
        return Long.hashCode(mMillis);
    }

    @Override
    public String toString() {
        // Prints the ISO-8601 form; for example, 34500 ms prints as PT34.5S.
        return java.time.Duration.ofMillis(mMillis).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMillis);
    }

    public static CompositeFunction<Number, Duration> toValueOfSeconds() {
        return new DefaultFunction<Number, Duration>() {
            @Override
            protected Duration applyValue(Number input) {
                // longValue drops any fraction, so an input of 2.9 becomes 2 seconds (2000 ms).
                return ofSeconds(input.longValue());
            }
        };
    }

    public static CompositeFunction<Number, Duration> toValueOfMillis() {
        return new DefaultFunction<Number, Duration>() {
            @Override
            protected Duration applyValue(Number input) {
                return ofMillis(input.longValue());
            }
        };
    }

    public static CompositeFunction<Duration, BigDecimal> toAsSeconds() {
        return new DefaultFunction<Duration, BigDecimal>() {
            @Override
            protected BigDecimal applyValue(Duration input) {
                return input.toSeconds();
            }
        };
    }

}
