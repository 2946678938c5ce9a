/*
 * Immutable starter that turns an ActivityIntent into an Intent, adds the flags of its Mode, and
 * launches it from a Fragment or a Context. It launches plainly, or for a result when a request
 * code is set. forResult and withMode never change the current object; they return new instances
 * that carry over the other fields, so one configured starter can be reused. The parameterless
 * asIntent builds the intent against the application context from Contexts.
 */
package com.hikvision.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.hikvision.os.Bundles;
import com.hikvision.util.Optionals;

final class ActivityStarterImpl extends AbsActivityStarter implements ActivityStarter {

    private final ActivityIntent mTarget;

    /**
     * A null request code selects startActivity; a non-null one selects startActivityForResult.
     */
    @Nullable
    private final Integer mRequestCode;

    @Nullable
    private final Bundle mOptions;

    private final Mode mMode;

    private ActivityStarterImpl(ActivityIntent target, @Nullable Integer requestCode, @Nullable Bundle options, Mode mode) {
        mTarget = target;
        mRequestCode = requestCode;
        mOptions = options;
        mMode = mode;
    }

    /**
     * addFlags ORs the mode's flags into whatever flags the target intent already carries, so mode
     * flags add to them rather than replace them.
     */
    private Intent asIntent(Context context) {
        Intent intent = mTarget.asIntent(context);
        intent.addFlags(mMode.asFlags());
        return intent;
    }

    @Override
    public void startFrom(Fragment fragment) {
        if (mRequestCode == null) {
            fragment.startActivity(asIntent(fragment.getContext()), mOptions);
        } else {
            fragment.startActivityForResult(asIntent(fragment.getContext()), mRequestCode,
                    mOptions);
        }
    }

    @Override
    public void startFrom(Context context) {
        if (mRequestCode == null) {
            // The overload taking an options Bundle exists only from Jelly Bean (API 16); on older
            // devices the options are dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(asIntent(context), mOptions);
            } else {
                context.startActivity(asIntent(context));
            }
        } else {
            // Only an Activity can receive a result, so any other context combined with a request
            // code ends in IllegalArgumentException.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityForResult(asIntent(activity), mRequestCode, mOptions);
                } else {
                    activity.startActivityForResult(asIntent(activity), mRequestCode);
                }
            } else {
                throw new IllegalArgumentException("Cannot expected a result,cause by " + context
                        + " is not a activity.");
            }
        }
    }

    @Override
    public Requester forResult() {
        return new Requester() {
            @Override
            public ActivityStarter requestCode(int requestCode) {
                // Present options are mapped through Bundles.toDeepClone before being handed on;
                // null options stay null.
                Bundle options = Optionals.optional(mOptions)
                        .map(Bundles.toDeepClone())
                        .orNull();
                return new ActivityStarterImpl(mTarget, requestCode, options, mMode);
            }
        };
    }

    @Override
    public ActivityStarter withMode(Mode mode) {
        // The options Bundle reference is passed on as is, so this starter and the returned one
        // hold the same Bundle.
        return new ActivityStarterImpl(mTarget, mRequestCode, mOptions, mode);
    }

    @Override
    protected Intent asIntent() {
        return asIntent(Contexts.appContext());
    }

    static ActivityStarterImpl of(ActivityIntent target, @Nullable Integer requestCode, @Nullable Bundle options, Mode mode) {
        return new ActivityStarterImpl(target, requestCode, options, mode);
    }

}
