/*
 * Lists automatic gear positions, each tied to a string resource for its short display name.
 */
package com.hikvision.at.vehicle.idea;

import android.support.annotation.NonNull;

import com.hikvision.at.R;
import com.hikvision.res.Text;

public enum AutomaticTransmissionState {
    NEUTRAL(R.string.transmission_state_automatic_short_name_neutral),
    DRIVE(R.string.transmission_state_automatic_short_name_drive),
    REVERSE(R.string.transmission_state_automatic_short_name_reverse),
    PARKING(R.string.transmission_state_automatic_short_name_parking);

    AutomaticTransmissionState(int shortNameRes) {
        // Built once per constant, so shortName returns the same Text instance on every call.
        mShortName = Text.of(shortNameRes);
    }

    @NonNull
    public Text shortName() {
        return mShortName;
    }

    @NonNull
    private final Text mShortName;

}
