/*
 * Application base that, on creation, registers the activity observer with the application and
 * installs the general exception catcher on the thread that runs onCreate.
 */
package com.hikvision.app;

import android.app.Application;

import com.hikvision.util.ExceptionCatcher;

public abstract class AbsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep activity observer.
        ActivityObserver.keep(Apps.application());
        // Keep caught uncaught exception.
        ExceptionCatcher.ofGeneral().keep(Thread.currentThread());
    }

    private interface Holder {
        final class DefaultApplication extends AbsApplication { }
    }
}
