/*
 * Immutable length kept as a whole number of meters in a BigDecimal, rounded half up at
 * construction whatever unit or fraction comes in. The factories convert meters or kilometers
 * through BigDecimals.bigDecimalOf. Sums and differences go back through ofMeters, and
 * toKilometers divides by 1000 to three decimals. Equality, hashing and ordering all use the
 * stored meter value, which travels through a Parcel as a Serializable.
 */
package com.hikvision.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.math.BigDecimals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A phenomenal of length supports the feature of measuring magnitude of length which has unit
 * <tt>meter</tt> (defined by SI unit and it is the base unit of length) or <tt>kilometer</tt>
 * (subunit of length). The value of length maybe are big integer whose precision value is scaled
 * to zero and rounding mode is {@link RoundingMode#HALF_UP}.
 *
 */
public final class Length implements Comparable<Length>, Comparison.Maker<Length>, Parcelable {
    private static final int SCALE = 3;
    private static final BigDecimal RADIX = BigDecimal.valueOf(1_000);
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    private final BigDecimal mMeterValue;

    private Length(BigDecimal meterValue) {
        // Rounds to scale 0 with HALF_UP: 2.5 becomes 3, -2.5 becomes -3 and 1.49 becomes 1. The
        // fixed scale lets equals, which also compares scale, agree with compareTo.
        mMeterValue = meterValue.setScale(0, ROUNDING_MODE);
    }

    private Length(Parcel in) {
        // Takes the value as written, without rounding again; writeToParcel only sends a value
        // already at scale 0.
        mMeterValue = (BigDecimal) in.readSerializable();
    }

    public static final Parcelable.Creator<Length> CREATOR = new Parcelable.Creator<Length>() {
        @Override
        public Length createFromParcel(Parcel in) {
            return new Length(in);
        }

        @Override
        public Length[] newArray(int size) {
            return new Length[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mMeterValue);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Length) {
            return mMeterValue.equals(((Length) o).mMeterValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use the stored BigDecimal.
        return (17 + mMeterValue.hashCode());
    }

    @Override
    public int compareTo(Length another) {
        return mMeterValue.compareTo(another.mMeterValue);
    }

    @Override
    public Comparison<Length> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public String toString() {
        return (mMeterValue.toString() + "m");
    }

    public BigDecimal toMeters() {
        return mMeterValue;
    }

    public BigDecimal toKilometers() {
        // Meters are whole numbers, so three decimals hold the quotient exactly: 1500 m gives
        // 1.500 and 7 m gives 0.007.
        return mMeterValue.divide(RADIX, SCALE, ROUNDING_MODE);
    }

    public Length plus(Length another) {
        return ofMeters(mMeterValue.add(another.mMeterValue));
    }

    /**
     * The result can be negative: 3 m minus 5 m gives -2 m.
     */
    public Length minus(Length another) {
        return ofMeters(mMeterValue.subtract(another.mMeterValue));
    }

    public static Length ofMeters(Number meter) {
        return new Length(BigDecimals.bigDecimalOf(meter));
    }

    /**
     * Scaling happens before rounding, so 1.2345 km is 1234.5 m and becomes 1235 m; a Double of
     * 0.1 becomes 100 m.
     */
    public static Length ofKilometers(Number kilometer) {
        BigDecimal meter = BigDecimals.bigDecimalOf(kilometer).multiply(RADIX);
        return new Length(meter);
    }

    public static CompositeFunction<Number, Length> toValueOfMeters() {
        return new DefaultFunction<Number, Length>() {
            @Override
            protected Length applyValue(Number input) {
                return ofMeters(input);
            }
        };
    }

    public static CompositeFunction<Number, Length> toValueOfKiloMeters() {
        return new DefaultFunction<Number, Length>() {
            @Override
            protected Length applyValue(Number input) {
                return Length.ofKilometers(input);
            }
        };
    }

    public static CompositeFunction<Length, BigDecimal> toAsKilometers() {
        return new DefaultFunction<Length, BigDecimal>() {
            @Override
            protected BigDecimal applyValue(Length input) {
                return input.toKilometers();
            }
        };
    }

    public static CompositeFunction<Length, BigDecimal> toAsMeters() {
        return new DefaultFunction<Length, BigDecimal>() {
            @Override
            protected BigDecimal applyValue(Length input) {
                return input.toMeters();
            }
        };
    }

    /**
     * These must stay after SCALE, RADIX and ROUNDING_MODE, because static fields initialize in
     * order. ofKilometers and the constructor read those fields while these constants are built,
     * and ROUNDING_MODE would still be null otherwise.
     */
    public static final Length ZERO = ofMeters(BigDecimal.ZERO);

    public static final Length ONE_METER = ofMeters(1);

    public static final Length ONE_KILOMETER = ofKilometers(1);
}
