/*
 * Parcelable open-or-closed window status with two shared instances, CLOSED and OPENED; the
 * private State enum stops callers from creating any other value.
 */
package com.hikvision.at.vehicle.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;

public final class Window implements Parcelable {

    private Window(State state) {
        mState = state;
    }

    /**
     * Each unparcelled Window is a fresh object and equals is not overridden, so use isClosed or
     * isOpened rather than == against CLOSED or OPENED.
     */
    private Window(Parcel source) {
        mState = Parcels.readEnumValue(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the enum is written, and the Parcel constructor reads it back in the same way.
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

    public static final Window CLOSED = new Window(State.CLOSED);
    public static final Window OPENED = new Window(State.OPENED);

    public static final Parcelable.Creator<Window> CREATOR = new Creator<Window>() {
        @Override
        public Window createFromParcel(Parcel source) {
            return new Window(source);
        }

        @Override
        public Window[] newArray(int size) {
            return new Window[size];
        }
    };
}
