/*
 * Holds a mobile phone number as an immutable string and carries it across processes as a
 * Parcelable. The only check is that the string has exactly eleven characters. Equality, hashing
 * and text form all use that string, and two function factories convert between numbers and
 * strings, passing nulls through.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 手机号码
 *
 */
public final class MobileNumber implements Parcelable {

    public static final Parcelable.Creator<MobileNumber> CREATOR =
            new Parcelable.Creator<MobileNumber>() {

                @Override
                public MobileNumber createFromParcel(Parcel source) {
                    return new MobileNumber(source);
                }

                @Override
                public MobileNumber[] newArray(int size) {
                    return new MobileNumber[size];
                }
            };

    private final String mValue;

    private MobileNumber(String value) {
        // Counts characters, not digits, so "abcdefghijk" passes and "12345" throws. A null value
        // fails here on the length call, before any message is built.
        if (value.length() != 11) {
            throw new IllegalArgumentException(
                    "Expected mobile number witch length is 11,rather than the value:" + value);
        }
        this.mValue = value;
    }

    private MobileNumber(Parcel source) {
        // The length check is skipped here: the string is taken exactly as writeToParcel wrote it.
        mValue = Parcels.readStringValue(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeStringValue(dest, mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MobileNumber) {
            MobileNumber that = (MobileNumber) o;
            return this.asString().equals(that.asString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, so equal numbers always hash alike.
        return asString().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }

    public String asString() {
        return mValue;
    }

    public static MobileNumber of(String value) {
        return new MobileNumber(value);
    }

    public static CompositeFunction<MobileNumber, String> toAsString() {
        return new DefaultFunction<MobileNumber, String>() {
            @Override
            public String apply(MobileNumber number) {
                return number == null ? null : number.asString();
            }
        };
    }

    public static CompositeFunction<String, MobileNumber> toValueOfString() {
        return new DefaultFunction<String, MobileNumber>() {
            @Override
            public MobileNumber apply(String s) {
                // A non-null string of the wrong length makes this function throw the
                // constructor's IllegalArgumentException rather than return null.
                return s == null ? null : MobileNumber.of(s);
            }
        };
    }

}
