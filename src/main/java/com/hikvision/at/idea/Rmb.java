/*
 * Represents an amount of Chinese currency as an immutable BigDecimal of yuan, and converts
 * between yuan, jiao and fen by powers of ten. The factories build the yuan value from a Number.
 * Jiao and fen inputs are divided down to two decimal places with half-up rounding. The amount
 * travels through a Parcel as a serialized BigDecimal, and ordering compares numeric value only.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 人民币
 *
 */
public final class Rmb implements Parcelable, Comparable<Rmb> {

    public static final Parcelable.Creator<Rmb> CREATOR = new Parcelable.Creator<Rmb>() {

        @Override
        public Rmb createFromParcel(Parcel source) {
            return new Rmb(source);
        }

        @Override
        public Rmb[] newArray(int size) {
            return new Rmb[size];
        }
    };

    private static final int ACCURACY = 2;

    private static final BigDecimal RADIX = BigDecimal.valueOf(10);

    private final BigDecimal mYuan;

    Rmb(BigDecimal yuan) {
        mYuan = Objects.assertNonNull(yuan);
    }

    Rmb(Parcel in) {
        mYuan = Objects.requireNonNull((BigDecimal) Parcels.readSerializable(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeSerializable(dest, mYuan);
    }

    @Override
    public int compareTo(Rmb that) {
        // BigDecimal.compareTo ignores scale, so 1.5 and 1.50 compare as equal.
        return this.mYuan.compareTo(that.mYuan);
    }

    public BigDecimal toYuan() {
        return mYuan;
    }

    public BigDecimal toJiao() {
        return mYuan.multiply(RADIX);
    }

    public int toFen() {
        // intValue cuts off fractions of a fen: 12.34 yuan gives 1234, and 0.125 yuan gives 1
        // (from 1.25).
        return toJiao().multiply(RADIX).intValue();
    }

    public Rmb multiply(BigDecimal other) {
        return ofYuan(this.mYuan.multiply(other));
    }

    public static Rmb ofYuan(Number yuan) {
        Objects.requireNonNull(yuan);

        // BigDecimal.valueOf turns the double into its decimal text, so 1.5 becomes exactly 1.5
        // and no rounding is applied here.
        BigDecimal value = BigDecimal.valueOf(yuan.doubleValue());
        return new Rmb(value);
    }

    public static Rmb ofJiao(Number jiao) {
        Objects.requireNonNull(jiao);
        // Rounds to two places: 15 jiao gives 1.50 yuan, and 1.25 jiao gives 0.125, which rounds
        // up to 0.13.
        BigDecimal value = BigDecimal.valueOf(jiao.doubleValue())
                .divide(RADIX, ACCURACY, RoundingMode.HALF_UP);
        BigDecimal yuan = value;
        return new Rmb(yuan);
    }

    public static Rmb ofFen(Number fen) {
        // longValue drops any fractional fen first. Then 1234 fen gives 123.40 and then 12.34
        // yuan, and the two divisions lose nothing.
        BigDecimal value = BigDecimal.valueOf(fen.longValue())
                .divide(RADIX, ACCURACY, RoundingMode.HALF_UP)
                .divide(RADIX, ACCURACY, RoundingMode.HALF_UP);
        BigDecimal yuan = value;
        return new Rmb(yuan);
    }

    public static CompositeFunction<Number, Rmb> toValueOfYuan() {
        return new DefaultFunction<Number, Rmb>() {
            @Override
            public Rmb apply(Number thisNumber) {
                return thisNumber == null ? null : Rmb.ofYuan(thisNumber);
            }
        };
    }

    public static CompositeFunction<Rmb, BigDecimal> toAsYuan() {
        return new DefaultFunction<Rmb, BigDecimal>() {
            @Override
            public BigDecimal apply(Rmb thisRmb) {
                return thisRmb == null ? null : thisRmb.toYuan();
            }
        };
    }
}
