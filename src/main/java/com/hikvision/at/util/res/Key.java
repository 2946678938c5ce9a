/*
 * Abstract parcelable key holding a raw value; the package-private constructor limits subclasses
 * to this package, and they must supply the Parcelable methods.
 */
package com.hikvision.at.util.res;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.hikvision.lang.NotImplementedError;

public abstract class Key implements Parcelable {

    Key(@NonNull Object value) {
        mValue = value;
    }

    boolean isIdKey() {
        return IdKey.isValid(mValue);
    }

    boolean isCodeKey() {
        throw new NotImplementedError();
    }
    boolean isStringKey() {
        throw new NotImplementedError();
    }

    /**
     * Throws IllegalArgumentException unless isIdKey is true.
     */
    public IdKey asIdKey() {
        return IdKey.of(mValue);
    }
    @NonNull
    private final Object mValue;
}
