/*
 * Hands each Application lifecycle step to one MyApplication instance it creates and owns:
 * base-context attachment, creation, low-memory notice and on-demand SDK start-up. Each override
 * calls the framework superclass first, so the delegate always runs after the platform has done
 * its own part.
 */
package com.hikvision.at.dvr.h1;

import android.app.Application;
import android.content.Context;

import com.hikvision.automobile.MyApplication;
import com.hikvision.util.Logger;

public final class DvrApplication extends Application {

    private static final String TAG = "DvrApplication";

    private final MyApplication mApplication = new MyApplication();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApplication.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication.onCreate();

        mutateDefaultLogger(Logger.RELEASE);
    }

    private static void mutateDefaultLogger(Logger logger) {
    }

    public void initSDK() {
        mApplication.initSDK();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mApplication.onLowMemory();
    }
}
