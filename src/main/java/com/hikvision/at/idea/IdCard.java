/*
 * Immutable, parcelable wrapper around a single string. It is compared, hashed and printed by that
 * string, and static functions convert between IdCard and String with null mapped to null. Unlike
 * Id and Code, of() does not reject null, but equals and hashCode dereference the value, so they
 * need an IdCard built from a non-null string.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

public final class IdCard implements Parcelable {

    private final String mValue;

    private IdCard(final String value) {
        this.mValue = value;
    }

    private IdCard(Parcel src) {
        // Reads with Parcels.readStringValue to match the Parcels.writeStringValue call in
        // writeToParcel.
        mValue = Parcels.readStringValue(src);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeStringValue(dest, mValue);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof IdCard) {
            final IdCard id = (IdCard) o;
            // The comparison calls equals on this instance's string, so this side's value must be
            // non-null.
            return asString().equals(id.asString());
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
        // Returns the stored string, which is null when of(null) was used.
        return mValue;
    }

    public static IdCard of(final String value) {
        return new IdCard(value);
    }

    public static CompositeFunction<IdCard, String> toAsString() {
        return new DefaultFunction<IdCard, String>() {

            @Override
            public String apply(final IdCard from) {
                return null == from ? null : from.asString();
            }
        };
    }

    public static CompositeFunction<String, IdCard> toValueOfString() {
        return new DefaultFunction<String, IdCard>() {

            @Override
            public IdCard apply(final String from) {
                // A null input gives a null IdCard, not an IdCard holding null.
                return null == from ? null : IdCard.of(from);
            }
        };
    }

    public static final Creator<IdCard> CREATOR = new Creator<IdCard>() {

        @Override
        public IdCard createFromParcel(Parcel source) {
            return new IdCard(source);
        }

        @Override
        public IdCard[] newArray(int size) {
            return new IdCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
