/*
 * Tracks, through application lifecycle callbacks, the latest started activity and the latest
 * resumed activity, each held by a weak Reference. A slot is cleared only when the same activity
 * stops or pauses. For example, if A resumes, then B resumes, then A pauses, the running slot
 * still holds B.
 */
package com.hikvision.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hikvision.lang.Reference;
import com.hikvision.util.Optional;

public final class ActivityObserver {

    /**
     * Created at class load; it registers its callbacks with the application at that point.
     */
    private final static ActivityObserver INSTANCE = keep(Apps.application());

    private Reference<Activity> mVisibleActivityReference = Reference.absent();
    private Reference<Activity> mRunningActivityReference = Reference.absent();

    private ActivityObserver(Application application) {
        // Each instance registers its own callbacks with the application, so each call to keep
        // adds another set.
        application.registerActivityLifecycleCallbacks(new Callbacks());
    }

    public boolean isAnyActivityVisible() {
        return optVisibleActivity().isPresent();
    }

    public boolean isAnyActivityRunning() {
        return optRunningActivity().isPresent();
    }

    public Optional<Activity> optVisibleActivity() {
        return mVisibleActivityReference.opt();
    }

    public Optional<Activity> optRunningActivity() {
        return mRunningActivityReference.opt();
    }

    private final class Callbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            // The last activity started wins, even if an earlier one has not stopped yet.
            mVisibleActivityReference = Reference.weak(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mRunningActivityReference = Reference.weak(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // An identity check, so pausing an activity that was already replaced leaves the slot
            // alone.
            if (mRunningActivityReference.get() == activity) {
                mRunningActivityReference = Reference.absent();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mVisibleActivityReference.get() == activity) {
                mVisibleActivityReference = Reference.absent();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    public static ActivityObserver ofObserving() {
        return INSTANCE;
    }

    /**
     * Creates and registers a new observer on every call; ofObserving always returns the one made
     * at class load.
     */
    static ActivityObserver keep(Application application) {
        return new ActivityObserver(application);
    }
}
