/*
 * Immutable pressure stored as whole pascals in a BigDecimal, rounded half up on creation, with
 * the same rules as Length. Factories take pascals or kilopascals, and toKiloPascals gives a view
 * to three decimals. Equality, hashing and ordering use the stored value, which is written to and
 * read from a Parcel as a Serializable.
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

public final class PressureIntensity
        implements Comparable<PressureIntensity>, Comparison.Maker<PressureIntensity>, Parcelable {
    private static final int SCALE = 3;
    private static final BigDecimal RADIX = BigDecimal.valueOf(1_000);
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    private final BigDecimal mPascalValue;

    private PressureIntensity(BigDecimal pascal) {
        // 0.5 Pa becomes 1 and 1013.25 becomes 1013. The fixed scale of 0 keeps equals consistent
        // with compareTo.
        mPascalValue = pascal.setScale(0, ROUNDING_MODE);
    }

    private PressureIntensity(Parcel in) {
        // No rounding on read, since the written value already has scale 0.
        mPascalValue = (BigDecimal) in.readSerializable();
    }

    public static final Parcelable.Creator<PressureIntensity> CREATOR =
            new Parcelable.Creator<PressureIntensity>() {
                @Override
                public PressureIntensity createFromParcel(Parcel in) {
                    return new PressureIntensity(in);
                }

                @Override
                public PressureIntensity[] newArray(int size) {
                    return new PressureIntensity[size];
                }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mPascalValue);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PressureIntensity) {
            return mPascalValue.equals(((PressureIntensity) o).mPascalValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mPascalValue.hashCode();
    }

    @Override
    public int compareTo(PressureIntensity another) {
        return mPascalValue.compareTo(another.mPascalValue);
    }

    @Override
    public Comparison<PressureIntensity> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public String toString() {
        return (mPascalValue.toString() + "Pa");
    }

    public BigDecimal toPascals() {
        return mPascalValue;
    }

    public BigDecimal toKiloPascals() {
        // 101325 Pa gives 101.325 kPa; whole pascals divide exactly at three decimals.
        return mPascalValue.divide(RADIX, SCALE, ROUNDING_MODE);
    }

    public static PressureIntensity ofPascals(Number pascal) {
        return new PressureIntensity(BigDecimals.bigDecimalOf(pascal));
    }

    public static PressureIntensity ofKiloPascals(Number kiloPascal) {
        // 101.3254 kPa is 101325.4 Pa and rounds to 101325.
        BigDecimal pascal = BigDecimals.bigDecimalOf(kiloPascal).multiply(RADIX);
        return new PressureIntensity(pascal);
    }

    public static CompositeFunction<Number, PressureIntensity> toValueOfPascals() {
        return new DefaultFunction<Number, PressureIntensity>() {
            @Override
            public PressureIntensity apply(Number input) {
                // Null maps to null here and never reaches ofPascals, where bigDecimalOf would
                // throw NullPointerException.
                return (input == null) ? null : ofPascals(input);
            }
        };
    }

    /**
     * Declared after RADIX and ROUNDING_MODE so that both are set when the constructor runs during
     * class initialization.
     */
    public static final PressureIntensity ZERO = ofPascals(0);
}
