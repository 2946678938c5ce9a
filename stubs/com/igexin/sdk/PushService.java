// Stand-in for the Getui push SDK's PushService: the push connection service (no push network here).
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/** Keeps no connection: it logs each start it is given. Pushes reach the app through {@link GTIntentService}. */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PushService", "started with " + intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
