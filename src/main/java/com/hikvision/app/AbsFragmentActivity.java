/*
 * FragmentActivity base with the same debug-only lifecycle logging, under "ActivityLifecycle", and
 * the same back-press routing as the fragment base. onBackPressed first offers the event to the
 * child fragments and to onBackEvent, and calls the framework default only under the Condition
 * check on that result.
 */
package com.hikvision.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hikvision.util.Condition;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;

public abstract class AbsFragmentActivity extends FragmentActivity {

    /**
     * Initializing this field loads Activities and its shared observer.
     */
    private static final ActivityObserver ACTIVITY_OBSERVER = Activities.observer();

    public final Context context = this;
    public final AbsFragmentActivity activity = this;
    private final String mName;

    public AbsFragmentActivity() {
        // Fixed per instance; a null name disables every lifecycle log of this activity.
        mName = DebugUtils.isPrimaryLoggerDebugOrBeta() ? getClass().getSimpleName() : null;
    }

    protected boolean onBackEvent() {
        return false;
    }

    protected boolean onInterceptBackEvent() {
        return false;
    }

    protected boolean dispatchBackEvent() {
        if (Condition.of(onInterceptBackEvent()).isInvalid()) {
            // First consumer wins. A dispatcher recurses into its own children, while a plain
            // handler is asked only for its onBackPressed.
            for (Fragment it : Fragments.fragmentsOf(activity)) {
                if (it instanceof BackEventDispatcher) {
                    if (((BackEventDispatcher)it).dispatchBackEvent()) {
                        return true;
                    }
                } else if (it instanceof BackEventHandler) {
                    if (((BackEventHandler)it).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        // The activity's own handler, reached when the walk was skipped or no fragment consumed
        // the event.
        return onBackEvent();
    }

    @Override
    public void onBackPressed() {
        if (Condition.of(dispatchBackEvent()).isInvalid()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mName != null) {
            // extras() may be null when the launching intent had no extras.
            Logger.d("ActivityLifecycle", DebugUtils.onCreateLog(mName, extras(), savedInstanceState));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onDestroyLog(mName));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onPauseLog(mName));
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onResumeLog(mName));
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onSaveInstanceStateLog(mName, outState));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onStartLog(mName));
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onStopLog(mName));
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        if (mName != null) {
            Logger.d("ActivityLifecycle", DebugUtils.onRestartLog(mName));
        }
        super.onRestart();
    }

    protected final Bundle extras() {
        // Null when the launching intent carries no extras.
        return getIntent().getExtras();
    }

    protected final Bundle requireExtras() {
        // Throws with the activity's description when the intent has no extras.
        return Objects.requireNonNull(extras(), activity + " no arguments.");
    }
}
