/*
 * Holds either an automatic or a manual gear position behind one parcelable type. From code it is
 * built only through the two of factories. Callers test the kind with isManual or isAutomatic
 * before calling the matching as method, and shortName dispatches the same way.
 */
package com.hikvision.at.vehicle.idea;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.hikvision.os.Parcels;
import com.hikvision.res.Text;

public final class TransmissionState implements Parcelable {

    private TransmissionState(Enum<?> state) {
        mTransmissionState = state;
    }

    private TransmissionState(Parcel source) {
        // Must read back exactly what writeToParcel wrote through the Parcels enum helpers.
        mTransmissionState = Parcels.readEnumValue(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeEnumValue(dest, mTransmissionState);
    }

    public boolean isManual() {
        return mTransmissionState instanceof ManualTransmissionState;
    }

    public boolean isAutomatic() {
        return mTransmissionState instanceof AutomaticTransmissionState;
    }

    public ManualTransmissionState asManual() {
        // Throws ClassCastException when the state is automatic; check isManual first.
        return (ManualTransmissionState) mTransmissionState;
    }

    public AutomaticTransmissionState asAutomatic() {
        return (AutomaticTransmissionState) mTransmissionState;
    }

    @NonNull
    public Text shortName() {
        // Any state that is not manual is treated as automatic here.
        return isManual() ? asManual().shortName() : asAutomatic().shortName();
    }

    @NonNull
    public static TransmissionState of(AutomaticTransmissionState state) {
        return new TransmissionState(state);
    }

    @NonNull
    public static TransmissionState of(ManualTransmissionState state) {
        return new TransmissionState(state);
    }

    @NonNull
    private final Enum<?> mTransmissionState;

    public static final Creator<TransmissionState> CREATOR = new Creator<TransmissionState>() {
        @Override
        public TransmissionState createFromParcel(Parcel source) {
            return new TransmissionState(source);
        }

        @Override
        public TransmissionState[] newArray(int size) {
            return new TransmissionState[size];
        }
    };
}
