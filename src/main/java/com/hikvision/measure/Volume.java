/*
 * Immutable volume stored as a BigDecimal of whole cubic centimetres, rounded half-up when it is
 * built. The cubic-metre and litre factories scale their input up to cubic centimetres by
 * multiplying by 1000 for each unit step, and rounding happens only after that. The getters divide
 * back down by 1000 for each step, to three decimal places. Millilitres and litres are aliases of
 * cubic centimetres and cubic decimetres. Values compare and hash by the stored number and pass
 * through Parcels as a Serializable BigDecimal.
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

public final class Volume implements Comparable<Volume>,
        Comparison.Maker<Volume>, Parcelable {

    public static final Creator<Volume> CREATOR = new Creator<Volume>() {

        @Override
        public Volume createFromParcel(Parcel source) {
            return new Volume(source);
        }

        @Override
        public Volume[] newArray(int size) {
            return new Volume[size];
        }

    };

    private static final int SCALE = 3;

    private static final BigDecimal RADIX = BigDecimal.valueOf(1000);

    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Declared after ROUNDING_MODE, because the constructor reads that field during static
     * initialization.
     */
    public static final Volume ZERO = ofCubicCentimeters(BigDecimal.ZERO);

    private final BigDecimal mCubicCentimeter;

    private Volume(final BigDecimal value) {
        // Rounds to whole cubic centimetres: 1.2345 L arrives here as 1234.5000 and is stored as
        // 1235.
        mCubicCentimeter = value.setScale(0, ROUNDING_MODE);
    }

    private Volume(final Parcel source) {
        mCubicCentimeter = (BigDecimal) source.readSerializable();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(mCubicCentimeter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Volume) {
            final Volume that = (Volume) o;
            return mCubicCentimeter.equals(that.mCubicCentimeter);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mCubicCentimeter.hashCode() + 17;
    }

    @Override
    public int compareTo(final Volume another) {
        return mCubicCentimeter.compareTo(another.mCubicCentimeter);
    }

    @Override
    public Comparison<Volume> makeComparison() {
        return Comparison.of(this);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public String toString() {
        // Goes through two rounded divisions: 1500 cm³ gives 1.500 dm³, then 0.0015 m³ rounds to
        // 0.002, which prints as 0.002m³.
        return toCubicMeters() + "m" + '\u00B3';
    }

    /* Helper Methods */

    public BigDecimal toCubicCentimeters() {
        return mCubicCentimeter;
    }

    public BigDecimal toCubicDecimeters() {
        return mCubicCentimeter.divide(RADIX, SCALE, ROUNDING_MODE);
    }

    public BigDecimal toCubicMeters() {
        // Rounds once for each division, so small volumes can collapse to zero: 400 cm³ gives
        // 0.400 dm³ and then 0.000 m³.
        return toCubicDecimeters().divide(RADIX, SCALE, ROUNDING_MODE);
    }

    public BigDecimal toMilliliters() {
        return mCubicCentimeter;
    }

    public BigDecimal toLiters() {
        return toCubicDecimeters();
    }

    public static Volume ofCubicCentimeters(final Number number) {
        return new Volume(BigDecimals.bigDecimalOf(number));
    }

    public static Volume ofCubicMeters(final Number number) {
        // Two steps of 1000 turn cubic metres into cubic centimetres, so 2.5 becomes 2500000.
        return ofCubicCentimeters(smallerUnitOf(smallerUnitOf(number)));
    }

    public static Volume ofMilliliters(final Number number) {
        return ofCubicCentimeters(number);
    }

    public static Volume ofLiters(final Number number) {
        return ofMilliliters(smallerUnitOf(number));
    }

    public static CompositeFunction<Number, Volume> toValueOfLiters() {
        return new DefaultFunction<Number, Volume>() {

            @Override
            public Volume apply(final Number value) {
                // Passes null through as null instead of converting it.
                return (value != null) ? ofLiters(value) : null;
            }

        };
    }

    private static BigDecimal smallerUnitOf(final Number number) {
        // Multiplies by 1000 without rounding; rounding happens once, in the constructor.
        return BigDecimals.bigDecimalOf(number).multiply(RADIX);
    }

}
