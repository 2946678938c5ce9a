/*
 * Static helpers for Android Bundles: a recursive copy, enum storage through the Serializable
 * slot, and reusable CompositeFunction wrappers that read a keyed value or clone a Bundle when
 * applied. The enum helpers work as a pair, since putEnum writes exactly what getEnum and
 * toGetEnum read back. Two private helpers turn a Bundle into a byte array and back through a
 * pooled Parcel.
 */
package com.hikvision.os;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.io.Serializable;

public abstract class Bundles {

    private Bundles() throws UnsupportedInstantiationException {
        // Throwing here blocks instantiation, even through reflection.
        throw new UnsupportedInstantiationException(getClass()
                + " Cannot be instantiated.");
    }

    public static Bundle deepClone(final Bundle bundle) {
        // The copy constructor copies entries shallowly, so the loop below replaces each nested
        // Bundle with its own recursive clone. Other mutable values, such as arrays, stay shared
        // with the source.
        Bundle clone = new Bundle(bundle);
        for (String key : clone.keySet()) {
            Object value = clone.get(key);
            if (value instanceof Bundle) {
                clone.putBundle(key, deepClone((Bundle) value));
            }
        }
        return clone;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<?>> E getEnum(Bundle bundle, String key) {
        // A stored value that is not an enum fails this cast with ClassCastException. A mismatch
        // with the caller's enum type shows up only where the result is assigned.
        Enum<?> e = (Enum<?>) bundle.getSerializable(key);
        return (E) Objects.requireNonNull(e);
    }

    public static void putEnum(Bundle bundle, String key, Enum<?> value) {
        bundle.putSerializable(key, value);
    }

    public static CompositeFunction<Bundle, Bundle> toDeepClone() {
        return new DefaultFunction<Bundle, Bundle>() {

            @Override
            protected Bundle applyValue(final Bundle bundle) {
                return deepClone(bundle);
            }
            
        };
    }
    
    public static <T extends Parcelable> CompositeFunction<Bundle, T> toGetParcelable(
            final String key) {
        return new DefaultFunction<Bundle, T>() {

            @Override
            @SuppressWarnings("unchecked")
            protected T applyValue(Bundle value) {
                Parcelable parcelable = value.getParcelable(key);
                return (T) parcelable;
            }

        };
    }

    public static CompositeFunction<Bundle, Boolean> toGetBoolean(String key) {
        return new DefaultFunction<Bundle, Boolean>() {

            @Override
            protected Boolean applyValue(Bundle value) {
                // A missing key yields false rather than null, because Bundle.getBoolean defaults
                // to false.
                return value.getBoolean(key);
            }

        };
    }

    private static Bundle unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the position at the end of the data, so it is rewound before
            // the Bundle is read.
            parcel.setDataPosition(0);
            return parcel.readBundle(Bundle.class.getClassLoader());
        } finally {
            // Recycling in finally returns the pooled Parcel even when reading throws.
            parcel.recycle();
        }
    }

    private static byte[] marshall(Bundle clone) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(clone);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <E extends Enum<E>> CompositeFunction<Bundle, E> toGetEnum(
            final String key) {
        return new DefaultFunction<Bundle, E>() {

            @Override
            @SuppressWarnings("unchecked")
            protected E applyValue(Bundle value) {
                Serializable s;
                s = value.getSerializable(key);
                return (E) s;
            }

        };
    }

}
