/*
 * Immutable temperature value held as a BigDecimal count of whole degrees Celsius, rounded half-up
 * when it is built. Instances come either from ofDegreeCentigrade or from the Parcel CREATOR. They
 * compare and hash by that rounded number. They travel between Android components as a Parcelable
 * that writes the BigDecimal as a Serializable and reads it straight back without rounding it
 * again.
 */
package com.hikvision.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.Comparison;
import com.hikvision.math.BigDecimals;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Temperature implements Comparable<Temperature>,
        Comparison.Maker<Temperature>, Parcelable {

    public static final Creator<Temperature> CREATOR = new Creator<Temperature>() {

        @Override
        public Temperature createFromParcel(Parcel source) {
            return new Temperature(source);
        }

        @Override
        public Temperature[] newArray(int size) {
            return new Temperature[size];
        }

    };

    private static final int SCALE = 3;

    private static final BigDecimal RADIX = BigDecimal.valueOf(1000);

    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Must stay below ROUNDING_MODE, because the constructor reads that field and a static field
     * declared later would still be null while this one is initialized.
     */
    public static final Temperature ZERO_DEGREE_CENTIGRADE = ofDegreeCentigrade(BigDecimal.ZERO);

    private final BigDecimal mDegreeCentigrade;

    private Temperature(final BigDecimal value) {
        // Scale 0 with HALF_UP keeps only whole degrees and rounds ties away from zero, so 21.5
        // becomes 22 and -21.5 becomes -22. The fixed scale also lets equals, which compares
        // BigDecimal scale as well as value, treat inputs of 22 and 22.0 alike.
        mDegreeCentigrade = value.setScale(0, ROUNDING_MODE);
    }

    private Temperature(final Parcel source) {
        mDegreeCentigrade = (BigDecimal) source.readSerializable();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(mDegreeCentigrade);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Temperature) {
            final Temperature that = (Temperature) o;
            return mDegreeCentigrade.equals(that.mDegreeCentigrade);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mDegreeCentigrade.hashCode() + 17;
    }

    @Override
    public int compareTo(final Temperature another) {
        return mDegreeCentigrade.compareTo(another.mDegreeCentigrade);
    }

    @Override
    public Comparison<Temperature> makeComparison() {
        return Comparison.of(this);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public String toString() {
        // Appends a degree sign and C to the whole-degree number, so 22 prints as 22°C.
        return mDegreeCentigrade.toString() + '\u00B0' + 'C';
    }

    /* Helper Methods */

    public BigDecimal toDegreeCentigrade() {
        return mDegreeCentigrade;
    }

    public static Temperature ofDegreeCentigrade(final Number number) {
        return new Temperature(BigDecimals.bigDecimalOf(number));
    }

}
