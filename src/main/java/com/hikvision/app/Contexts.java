/*
 * Supplies the application Context without needing one passed in: it asks
 * android.app.ActivityThread through reflection and caches the result in a static field.
 */
package com.hikvision.app;

import android.content.Context;
import android.os.Build;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Logger;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

public abstract class Contexts {

    private static final String TAG = "Contexts";

    private static Context sAppContext = null;

    private Contexts() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static Context appContext() {
        // A failed lookup leaves the cache null, so every later call retries the lookup before
        // throwing IllegalStateException.
        if (sAppContext == null) {
            sAppContext = appContextOfActivityThread();
        }
        if (sAppContext == null) {
            throw new IllegalStateException("Instance of Application cannot obtain.");
        }
        return sAppContext;
    }

    public static <T> Optional<T> optSystemServiceOf(Class<T> service) {
        Context context = appContext();
        // getSystemService(Class) exists only from API 23 (M); on older devices the result is
        // always absent, even when the service exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Optionals.optional(context.getSystemService(service));
        }
        return Optionals.absent();
    }

    private static Context appContextOfActivityThread() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so the receiver passed to invoke is ignored.
            Object currentAT = at.getMethod("currentActivityThread").invoke(at);
            Context app = (Context) at.getMethod("getApplication").invoke(currentAT);
            return app.getApplicationContext();
        } catch (Throwable t) {
            Logger.w(TAG, t);
            return null;
        }
    }

}
