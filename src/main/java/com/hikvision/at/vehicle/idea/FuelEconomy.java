/*
 * Immutable fuel consumption value stored as liters per 100 km in a BigDecimal. Equality, hashing,
 * ordering and Comparison all come from that one decimal, and it crosses a Parcel as a
 * Serializable value. ofPerHundredKm reads a Volume as the fuel burned over 100 km, and
 * toValueOfVolumePerHundredKm wraps that factory as a function for composition.
 */
package com.hikvision.at.vehicle.idea;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hikvision.lang.Comparison;
import com.hikvision.measure.Length;
import com.hikvision.measure.Volume;
import com.hikvision.os.Parcels;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;

public final class FuelEconomy implements Comparable<FuelEconomy>, Comparison.Maker<FuelEconomy>, Parcelable {

    private FuelEconomy(BigDecimal litersPerHundredKm) {
        mLitersPerHundredKm = litersPerHundredKm;
    }

    private FuelEconomy(Parcel source) {
        // Must mirror writeToParcel: one serializable BigDecimal.
        mLitersPerHundredKm = (BigDecimal) Parcels.readSerializableValue(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeSerializableValue(dest, mLitersPerHundredKm);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof FuelEconomy) {
            FuelEconomy that = (FuelEconomy) o;
            return this.mLitersPerHundredKm.equals(that.mLitersPerHundredKm);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Adds the BigDecimal hash to a fixed 17, so hashing follows the same field as equals.
        result += mLitersPerHundredKm.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For example, a stored 6.5 prints as 6.5L/100km.
        return toPerHundredKm() + "L/100km";
    }

    @Override
    public int compareTo(FuelEconomy another) {
        // Lower consumption sorts first, so 5.2 L/100km compares below 7.0 L/100km.
        return this.mLitersPerHundredKm.compareTo(another.mLitersPerHundredKm);
    }

    @NonNull
    @Override
    public Comparison<FuelEconomy> makeComparison() {
        return Comparison.of(this);
    }

    @NonNull
    public BigDecimal toPerHundredKm() {
        return mLitersPerHundredKm;
    }

    public static FuelEconomy ofPerHundredKm(@NonNull Volume volume) {
        // The volume is taken as the amount used per 100 km: a Volume of 6 liters gives 6 L/100km.
        return new FuelEconomy(volume.toLiters());
    }

    @NonNull
    public static CompositeFunction<Volume, FuelEconomy> toValueOfVolumePerHundredKm() {
        return new DefaultFunction<Volume, FuelEconomy>() {
            @Override
            public FuelEconomy apply(@Nullable Volume input) {
                // Null input yields null rather than throwing, so the function passes null
                // straight through.
                return null != input ? ofPerHundredKm(input) : null;
            }
        };
    }

    @NonNull
    private final BigDecimal mLitersPerHundredKm;
    public static final FuelEconomy ZERO = ofPerHundredKm(Volume.ZERO);

    private static final Length ONE_HUNDRED_KM = Length.ofKilometers(100);

    public static final Creator<FuelEconomy> CREATOR = new Creator<FuelEconomy>() {
        @Override
        public FuelEconomy createFromParcel(Parcel source) {
            return new FuelEconomy(source);
        }

        @Override
        public FuelEconomy[] newArray(int size) {
            return new FuelEconomy[size];
        }
    };
}
