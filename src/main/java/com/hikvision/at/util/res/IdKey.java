/*
 * Wraps an Id as a parcelable resource key. Instances come from the public of(Id) factory, from
 * the checked package-level of(Object) used by Key, or from CREATOR when unparcelled. The Id is
 * the only field written, so writeToParcel and the Parcel constructor must stay symmetric.
 */
package com.hikvision.at.util.res;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hikvision.at.idea.Id;
import com.hikvision.os.Parcels;

public final class IdKey implements Parcelable {

    private IdKey(Id id) {
        mId = id;
    }

    private IdKey(Parcel source) {
        mId = (Id) Parcels.readParcelableValue(source, Id.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeParcelableValue(dest, mId);
    }
    @NonNull
    public Id getId() {
        return mId;
    }

    @NonNull
    public static IdKey of(@NonNull Id id) {
        return new IdKey(id);
    }

    /**
     * False for null and for anything that is not an Id.
     */
    static boolean isValid(@Nullable Object candidate) {
        return candidate instanceof Id;
    }

    @NonNull
    static IdKey of(@Nullable Object object) {
        if (!isValid(object)) {
            throw new IllegalArgumentException(object + " cannot be a valid key.");
        }
        // The cast selects the of(Id) overload; without it this call would resolve to this same
        // method and recurse.
        return of((Id)object);
    }

    @NonNull
    private final Id mId;

    public static final Creator<IdKey> CREATOR = new Creator<IdKey>() {
        @Override
        public IdKey createFromParcel(Parcel source) {
            return new IdKey(source);
        }

        @Override
        public IdKey[] newArray(int size) {
            return new IdKey[size];
        }
    };
}
