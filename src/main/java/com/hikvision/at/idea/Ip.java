/*
 * Wraps a string as an immutable IP address value that can cross process boundaries as a
 * Parcelable and convert to and from plain strings through function objects. No format check is
 * made, and equality, hashing and text form all come from the wrapped string, so two instances
 * with the same text are interchangeable.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 网际协议地址
 *
 */
public final class Ip implements Parcelable {

    public static final Parcelable.Creator<Ip> CREATOR = new Parcelable.Creator<Ip>() {

        @Override
        public Ip createFromParcel(Parcel source) {
            return new Ip(source);
        }

        @Override
        public Ip[] newArray(int size) {
            return new Ip[size];
        }
    };

    private final String mValue;

    private Ip(String value) {
        mValue = value;
    }

    private Ip(Parcel source) {
        // Reads the single string field written by writeToParcel, so the two must stay in step.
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
        if (o instanceof Ip) {
            Ip that = (Ip) o;
            // Compares by text only, so equality is exact and case-sensitive. The value must be
            // non-null, because both equals and hashCode dereference it.
            return this.asString().equals(that.asString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return asString().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }

    public String asString() {
        return mValue;
    }

    public static Ip of(String value) {
        return new Ip(value);
    }

    public static CompositeFunction<Ip, String> toAsString() {
        return new DefaultFunction<Ip, String>() {

            @Override
            public String apply(Ip ip) {
                return ip == null ? null : ip.asString();
            }
        };
    }

    public static CompositeFunction<String, Ip> toValueOfString() {
        return new DefaultFunction<String, Ip>() {

            @Override
            public Ip apply(String s) {
                // Null passes through as null instead of being wrapped.
                return s == null ? null : Ip.of(s);
            }
        };
    }
}
