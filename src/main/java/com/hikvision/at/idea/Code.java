/*
 * Immutable, parcelable value holding an Integer, Long or String, compared and hashed by its
 * string form, so Code.of(5), Code.of(5L) and Code.of("5") are equal. The numeric accessors
 * convert a number directly or parse the string form otherwise. The static functions turn Long or
 * String into Code, and Code into String, mapping null to null.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * A simple wrapper for String or number.
 */
public final class Code implements Parcelable {

    /**
     * Holds an Integer from of(int), a Long from of(long) or a String from of(String).
     */
    private final Object mValue;

    private Code(final Object value) {
        // Of the factories only of(String) can pass null, and it is rejected here.
        this.mValue = Objects.requireNonNull(value);
    }

    private Code(Parcel src) {
        // writeValue stores a type tag with the value, so readValue brings back the same boxed
        // type that was written.
        mValue = src.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mValue);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Code) {
            final Code code = (Code) o;
            // Compares the string forms, so Code.of(7) equals Code.of("7"), but Code.of("07") does
            // not equal Code.of(7).
            return asString().equals(code.asString());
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
        // A Long is narrowed by Number.intValue, so Code.of(4294967297L).intValue() gives 1. A
        // non-numeric string such as EMPTY's "" throws NumberFormatException from the parse.
        return (mValue instanceof Number) ? ((Number) mValue).intValue() : Integer.parseInt(asString());
    }

    public long longValue() {
        return (mValue instanceof Number) ? ((Number) mValue).longValue() : Long.parseLong(asString());
    }

    public String asString() {
        return mValue.toString();
    }

    public Integer asInteger() {
        // An Integer value is returned as it is; a Long or String value goes through intValue with
        // the narrowing and parsing described there.
        return (mValue instanceof Integer) ? (Integer) mValue : intValue();
    }

    public Long asLong() {
        return (mValue instanceof Long) ? (Long) mValue : longValue();
    }

    public static Code of(final int value) {
        return new Code(value);
    }

    public static Code of(final long value) {
        return new Code(value);
    }

    public static Code of(final String value) {
        return new Code(value);
    }

    /**
     * ZERO holds an Integer and EMPTY holds a String, and the two are not equal, since "0" differs
     * from "".
     */
    public static final Code ZERO = of(0);
    public static final Code EMPTY = of("");

    public static CompositeFunction<Long, Code> toValueOfLong() {
        return new DefaultFunction<Long, Code>() {

            @Override
            public Code apply(final Long from) {
                // A null input gives a null Code instead of hitting the non-null check in the
                // constructor.
                return null == from ? null : Code.of(from.longValue());
            }
        };
    }

    public static CompositeFunction<String, Code> toValueOfString() {
        return new DefaultFunction<String, Code>() {

            @Override
            public Code apply(final String from) {
                return null == from ? null : Code.of(from);
            }
        };
    }

    public static CompositeFunction<Code, String> toAsString() {
        return new DefaultFunction<Code, String>() {

            @Override
            public String apply(final Code from) {
                return null == from ? null : from.asString();
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Code> CREATOR = new Creator<Code>() {

        @Override
        public Code createFromParcel(Parcel source) {
            return new Code(source);
        }

        @Override
        public Code[] newArray(int size) {
            return new Code[size];
        }
    };

}
