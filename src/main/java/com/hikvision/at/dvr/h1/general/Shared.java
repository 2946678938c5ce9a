/*
 * Stores the list of connected DVRs as a single string in a private SharedPreferences file. The
 * list is written into a Parcel, marshalled to bytes and Base64 encoded. getConnectedDvrs reverses
 * the same steps to read it back. deleteConnectedDvr reads the stored list, drops one entry that
 * matches by Wi-Fi SSID, and writes the remaining list back through shareConnectedDvrs.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.util.Collections;

import java.util.List;

final class Shared {

    private static final String GENERAL_SHARED = "GeneralShared";

    private static final String SHARED_CONNECTED_DVRS = "shared:connectedDvrs";

    private final Context mContext;

    @SuppressWarnings("FieldCanBeLocal")
    private final SharedPreferences mPreferences;

    private Shared(Context context) {
        this.mContext = context;
        this.mPreferences = context.getSharedPreferences(GENERAL_SHARED, Context.MODE_PRIVATE);
    }


    @SuppressWarnings("WeakerAccess")
    public List<Dvr> getConnectedDvrs() {
        // With nothing stored, the method skips decoding and returns an empty list.
        String text = mPreferences.getString(SHARED_CONNECTED_DVRS, null);
        if (text != null) {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so it is reset to 0;
                // otherwise createTypedArrayList would read past the list.
                parcel.setDataPosition(0);
                return parcel.createTypedArrayList(Dvr.CREATOR);
            } finally {
                // The Parcel goes back to the pool on every path, including when decoding throws.
                parcel.recycle();
            }
        }
        return Collections.emptyList();
    }


    /**
     * Overwrites the whole stored value each time. apply() writes to disk asynchronously, so a
     * read straight afterwards still sees the new value in memory.
     */
    public void shareConnectedDvrs(List<Dvr> dvrs) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(dvrs);
            byte[] bytes = parcel.marshall();
            String text = Base64.encodeToString(bytes, Base64.DEFAULT);
            mPreferences.edit().putString(SHARED_CONNECTED_DVRS, text).apply();
        } finally {
            parcel.recycle();
        }
    }


    /**
     * Entries are matched only by SSID, and at most one is removed because of the break. The list
     * is saved even when nothing matched. Example: stored [A with SSID "x", B with SSID "y"];
     * deleting any Dvr whose SSID is "y" saves and returns [A].
     */
    public List<Dvr> deleteConnectedDvr(Dvr dvr) {
        List<Dvr> dvrs = getConnectedDvrs();
        String ssid = dvr.getWifiRecord().getSsid();
        for (int i = 0; i < dvrs.size(); i++) {
            if (dvrs.get(i).getWifiRecord().getSsid().equals(ssid)) {
               dvrs.remove(i);
               break;
            }
        }
        shareConnectedDvrs(dvrs);
        return dvrs;
    }


    public static Shared of(Context context) {
        return new Shared(context);
    }


}
