/*
 * Immutable angle held as one double, printed with a degree sign, and compared, hashed and
 * parceled through that single value. Arithmetic returns new instances through of. modulo folds a
 * value into 0 to 359 using the ROUND constant.
 */
package com.hikvision.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

public final class Angle implements Comparable<Angle>, Comparison.Maker<Angle>, Parcelable {

    private final double mValue;

    private Angle(double value) {
        mValue = value;
    }

    private Angle(Parcel in) {
        mValue = in.readDouble();
    }

    public static final Parcelable.Creator<Angle> CREATOR = new Parcelable.Creator<Angle>() {
        @Override
        public Angle createFromParcel(Parcel in) {
            return new Angle(in);
        }

        @Override
        public Angle[] newArray(int size) {
            return new Angle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mValue);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which matches
        // compareTo.
        return ((o instanceof Angle) && (Double.compare(mValue, ((Angle) o).mValue) == 0));
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue);
    }

    @Override
    public int compareTo(Angle another) {
        return Double.compare(mValue, another.mValue);
    }

    @Override
    public Comparison<Angle> makeComparison() {
        return Comparison.of(this);
    }

    @Override
    public String toString() {
        return (mValue + "\u00b0");
    }

    public int intValue() {
        // Truncates toward zero: 359.9 gives 359 and -0.5 gives 0.
        return (int) mValue;
    }

    public double doubleValue() {
        return mValue;
    }

    public Angle plus(Angle another) {
        return of(mValue + another.mValue);
    }

    public Angle negate() {
        return of(-mValue);
    }

    /**
     * Works on the truncated int, so the fraction is lost: -90.5 becomes -90, and floorMod with
     * 360 gives 270; 725.7 becomes 725 and then 5.
     */
    public Angle modulo() {
        return of(com.hikvision.math.Math.floorMod(intValue(), ROUND.intValue()));
    }

    /**
     * A null value throws NullPointerException.
     */
    public static Angle of(Number value) {
        return new Angle(value.doubleValue());
    }

    public static CompositeFunction<Number, Angle> toValueOfNumber() {
        return new DefaultFunction<Number, Angle>() {
            @Override
            protected Angle applyValue(Number input) {
                return Angle.of(input);
            }
        };
    }

    public static CompositeFunction<Angle, Double> toAsDouble() {
        return new DefaultFunction<Angle, Double>() {
            @Override
            protected Double applyValue(Angle input) {
                return input.doubleValue();
            }
        };
    }

    /**
     * These are built through of during class initialization; modulo reads ROUND.
     */
    public static final Angle ZERO = Angle.of(0);

    public static final Angle RIGHT = Angle.of(90);

    public static final Angle STRAIGHT = Angle.of(180);

    public static final Angle ROUND = Angle.of(360);

}
