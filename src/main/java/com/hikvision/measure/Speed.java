package com.hikvision.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.os.Parcels;
import com.hikvision.time.Duration;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;

public final class Speed implements Comparable<Speed>, Comparison.Maker<Speed>, Parcelable {

    private final BigDecimal mMeterPerSecond;
    /**
     * Derived from mMeterPerSecond on first use and never parceled; an instance read back from a
     * Parcel computes it again.
     */
    private BigDecimal mKilometerPerHour;

    private Speed(Length length, Duration duration) {
        mMeterPerSecond = meterPerSecond(length, duration);
    }

    private Speed(Parcel in) {
        mMeterPerSecond = (BigDecimal) Parcels.readSerializableValue(in);
    }

    public static final Parcelable.Creator<Speed> CREATOR = new Creator<Speed>() {
        @Override
        public Speed createFromParcel(Parcel in) {
            return new Speed(in);
        }

        @Override
        public Speed[] newArray(int size) {
            return new Speed[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeSerializableValue(dest, mMeterPerSecond);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Speed) {
            // Every value comes from meterPerSecond at scale 6, so BigDecimal.equals agrees with
            // compareTo.
            return mMeterPerSecond.equals(((Speed) o).mMeterPerSecond);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mMeterPerSecond.hashCode();
    }

    @Override
    public int compareTo(Speed another) {
        return mMeterPerSecond.compareTo(another.mMeterPerSecond);
    }

    @Override
    public Comparison<Speed> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public String toString() {
        return (toKilometerPerHour() + "km" + "/" + "h");
    }

    public BigDecimal toKmPerHour() {
        return toKilometerPerHour();
    }

    public BigDecimal toKilometerPerHour() {
        if (mKilometerPerHour == null) {
            // The stored value is meters divided by seconds, and RADIX is 3.6, so the product is
            // km/h, kept to three decimals: 0.277778 gives 1.0000008, so 1.000.
            mKilometerPerHour =
                    mMeterPerSecond.multiply(RADIX).setScale(3, BigDecimal.ROUND_HALF_UP);
        }
        return mKilometerPerHour;
    }

    private BigDecimal meterPerSecond(Length length, Duration duration) {
        BigDecimal meters = length.toMeters();
        BigDecimal seconds = duration.toSeconds();
        // Six decimals, half up: 1000 m over 3600 s gives 0.277778. A zero duration makes divide
        // throw ArithmeticException.
        return meters.divide(seconds, 6, BigDecimal.ROUND_HALF_UP);
    }

    public static Speed ofPerHour(Length length) {
        // ofPerHour of 1000 m stores 0.277778 and reports 1.000 km/h; 5 m reports 0.005 km/h.
        return calculate(length, Duration.ofHours(1));
    }

    public static Speed ofPerSecond(Length length) {
        return calculate(length, Duration.ofSeconds(1));
    }

    public static Speed calculate(Length length, Duration duration) {
        return new Speed(length, duration);
    }

    public static CompositeFunction<Length, Speed> toValueOfLengthPerHour() {
        return new DefaultFunction<Length, Speed>() {
            @Override
            public Speed apply(Length input) {
                return (input == null) ? null : ofPerHour(input);
            }
        };
    }

    public static CompositeFunction<Length, Speed> toValueOfLengthPerSecond() {
        return new DefaultFunction<Length, Speed>() {
            @Override
            public Speed apply(Length input) {
                return (input == null) ? null : ofPerSecond(input);
            }
        };
    }

    public static CompositeFunction<Speed, BigDecimal> toAsKilometerPerHour() {
        return new DefaultFunction<Speed, BigDecimal>() {
            @Override
            protected BigDecimal applyValue(Speed input) {
                return input.toKilometerPerHour();
            }
        };
    }

    /**
     * The ratio between <tt>km/h</tt> and <tt>meter/second</tt>.
     *
     */
    private static final BigDecimal RADIX = BigDecimal.valueOf(3.6);

    public static final Speed ZERO = ofPerHour(Length.ZERO);
}
