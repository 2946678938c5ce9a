// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), which no registry serves.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * The map SDK needs its initialize call before any map is made; this stand-in only reports it.
 */
public class SDKInitializer {

    private static final String TAG = "SDKInitializer";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getApplicationContext().getPackageName());
    }
}
