package com.hikvision.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The dangerous permissions the application asks for.
 */
public enum Permission {

    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String mName;

    Permission(String name) {
        mName = name;
    }

    /**
     * @return The name that the platform knows this permission by.
     */
    public String getName() {
        return mName;
    }

    public boolean isGrantedIn(Context context) {
        return ContextCompat.checkSelfPermission(context, mName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return An asker that asks the user for this permission.
     */
    public Asker make() {
        return new Asker(this);
    }

}
