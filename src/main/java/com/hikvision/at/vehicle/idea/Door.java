/*
 * Parcelable open-or-closed door status with two shared instances, CLOSED and OPENED; the private
 * State enum keeps callers from building any other value.
 */
package com.hikvision.at.vehicle.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;

public final class Door implements Parcelable {

    private Door(State state) {
        mState = state;
    }

    /**
     * Unparcelling creates a new instance and equals is not overridden, so test with isClosed or
     * isOpened instead of comparing against the constants with ==.
     */
    private Door(Parcel source) {
        mState = Parcels.readEnumValue(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the enum is written, and the Parcel constructor reads it back the same way.
        Parcels.writeEnumValue(dest, mState);
    }

    public boolean isClosed() {
        return mState == State.CLOSED;
    }

    public boolean isOpened() {
        return mState == State.OPENED;
    }

    private enum State {CLOSED, OPENED}

    private final State mState;

    public static final Door CLOSED = new Door(State.CLOSED);
    public static final Door OPENED = new Door(State.OPENED);

    public static final Parcelable.Creator<Door> CREATOR = new Creator<Door>() {
        @Override
        public Door createFromParcel(Parcel source) {
            return new Door(source);
        }

        @Override
        public Door[] newArray(int size) {
            return new Door[size];
        }
    };
}
