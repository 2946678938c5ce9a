/*
 * Immutable, parcelable identifier holding an Integer, Long or String, compared and hashed by its
 * string form, so Id.of(42L) equals Id.of("42"). Numeric accessors convert a number directly or
 * parse the string form otherwise. The static functions convert between Id and Long or String,
 * mapping null to null. Getter provides a function that reads the Id from any object that exposes
 * one.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * Identifier. Defence for type coupling.<br>
 * <br>
 * <b>Supports both Long and String</b>.<br>
 */
public final class Id implements Parcelable {

    /**
     * when using {@link Integer} and {@code Long}, using number symbol.<br>
     * For example: {@code 0}, {@code 0L} etc..
     */
    private final Object mValue;

    private Id(final Object value) {
        // All three factories take boxed or reference arguments, so any of them can pass null, and
        // it is rejected here.
        this.mValue = Objects.requireNonNull(value);
    }

    private Id(Parcel src) {
        // readValue uses the type tag that writeValue stored, so the same boxed type comes back.
        mValue = src.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mValue);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Id) {
            final Id id = (Id) o;
            // Compares the string forms, so Id.of(3) equals Id.of(3L) and Id.of("3"), but not
            // Id.of("03").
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

    public int intValue() {
        // A Long is narrowed by Number.intValue; a string that is not an integer, such as a UUID
        // text, throws NumberFormatException.
        return (mValue instanceof Number) ? ((Number) mValue).intValue() : Integer.parseInt(asString());
    }

    public long longValue() {
        return (mValue instanceof Number) ? ((Number) mValue).longValue() : Long.parseLong(asString());
    }

    public String asString() {
        return mValue.toString();
    }

    public Integer asInteger() {
        // An Integer is returned as it is; a Long is narrowed and a String is parsed through
        // intValue.
        return (mValue instanceof Integer) ? (Integer) mValue : intValue();
    }

    public Long asLong() {
        // Only an Id built from a Long skips the conversion; an Integer is widened, and a String
        // is parsed and can throw NumberFormatException.
        return (mValue instanceof Long) ? (Long) mValue : longValue();
    }

    public static Id of(final Integer value) {
        return new Id(value);
    }

    public static Id of(final Long value) {
        return new Id(value);
    }

    public static Id of(final String value) {
        return new Id(value);
    }

    public static CompositeFunction<Long, Id> toValueOfLong() {
        return new DefaultFunction<Long, Id>() {

            @Override
            public Id apply(final Long from) {
                // A null Long gives a null Id instead of failing in the constructor.
                return null == from ? null : Id.of(from);
            }
        };
    }

    public static CompositeFunction<String, Id> toValueOfString() {
        return new DefaultFunction<String, Id>() {

            @Override
            public Id apply(final String from) {
                return null == from ? null : Id.of(from);
            }
        };
    }

    public static CompositeFunction<Id, Long> toAsLong() {
        return new DefaultFunction<Id, Long>() {

            @Override
            public Long apply(final Id from) {
                // Goes through asLong, so a String-backed Id that is not numeric throws
                // NumberFormatException here.
                return null == from ? null : from.asLong();
            }
        };
    }

    public static CompositeFunction<Id, String> toAsString() {
        return new DefaultFunction<Id, String>() {

            @Override
            public String apply(final Id from) {
                return null == from ? null : from.asString();
            }
        };
    }

    public static final Creator<Id> CREATOR = new Creator<Id>() {

        @Override
        public Id createFromParcel(Parcel source) {
            return new Id(source);
        }

        @Override
        public Id[] newArray(int size) {
            return new Id[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A template for those Id getter.
     */
    public static interface Getter {

        Id getId();

        /**
         * Reads the id from any Getter, giving null for a null Getter.
         */
        CompositeFunction<Getter, Id> FEATURE_ID = new DefaultFunction<Getter, Id>() {

            @Override
            public Id apply(Getter from) {
                return null == from ? null : from.getId();
            }
        };
    }
}
