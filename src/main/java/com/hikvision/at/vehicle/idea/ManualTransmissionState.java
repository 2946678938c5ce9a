/*
 * Manual gear positions whose short name is the ordinal as text: NEUTRAL is "0", THIRD is "3".
 */
package com.hikvision.at.vehicle.idea;

import android.support.annotation.NonNull;

import com.hikvision.res.Text;

public enum ManualTransmissionState {
    NEUTRAL, FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH;
    @NonNull
    public Text shortName() {
        return Text.of(String.valueOf(ordinal()));
    }

}
