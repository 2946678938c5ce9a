/*
 * Immutable pair of a Key and an optional value that exposes the key's Id through Id.Getter.
 */
package com.hikvision.at.util.res;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hikvision.at.idea.Id;

final class Res<T> implements Id.Getter {

    private Res(@NonNull Key key, @Nullable T value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public Id getId() {
        // Throws IllegalArgumentException when the key's value is not an Id, because asIdKey
        // validates it first.
        return mKey.asIdKey().getId();
    }
    @NonNull
    public Key getKey() {
        return mKey;
    }
    @Nullable
    public T getValue() {
        return mValue;
    }

    @NonNull
    public static <T> Res<T> of(@NonNull Key key, @Nullable T value) {
        return new Res<>(key, value);
    }

    @NonNull
    private final Key mKey;
    @Nullable
    private final T mValue;
}
