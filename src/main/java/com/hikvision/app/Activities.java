/*
 * Static helpers for activities. They create builders and starters, list an activity's fragments,
 * move ActivityBuilder instances through parcels, and ask the shared observer whether any activity
 * is visible or resumed. The constructor throws, so the class is never instantiated.
 */
package com.hikvision.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.os.Parcels;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

import java.util.List;

public abstract class Activities {

    /**
     * Obtained once, when this class loads; each query below reads it.
     */
    private static final ActivityObserver ACTIVITY_OBSERVER = ActivityObserver.ofObserving();

    private Activities() throws UnsupportedInstantiationException {
    	throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static ActivityBuilder builderOf(Class<? extends Activity> activityClass) {
        return SimpleActivityBuilder.of(activityClass, null);
    }

    public static ActivityBuilder builderOf(Class<? extends Activity> activityClass, Bundle extras) {
        return SimpleActivityBuilder.of(activityClass, extras);
    }

    public static ActivityStarter starterOf(Class<? extends Activity> activityClass) {
        // A standard-mode starter with no extras and no request code.
        return ActivityStarterImpl.of(ActivityIntent.of(activityClass, null), null, null, ActivityStarter.Mode.STANDARD);
    }

    public static List<Fragment> fragmentsOf(FragmentActivity activity) {
        return Fragments.fragmentsOf(activity);
    }

    public static Parcelable parcelBuilder(ActivityBuilder builder) {
        // A Parcelable builder is passed through as is. Any other builder is rebuilt as a
        // SimpleActivityBuilder from its class and extras, so state outside those two is not
        // carried.
        if (builder instanceof Parcelable) {
            return (Parcelable) builder;
        }
        ActivityIntent intent = builder.build();
        return SimpleActivityBuilder.of(intent.getActivityClass(), intent.getExtras());
    }

    public static void writeBuilderToParcel(Parcel dest, ActivityBuilder builder) {
        if (builder == null) {
            // A null builder is written as a null marker, so optBuilderFrom returns an empty
            // optional for it.
            Parcels.writeNull(dest);
        } else {
            Parcels.writeParcelableValue(dest, parcelBuilder(builder));
        }
    }

    public static ActivityBuilder readBuilderFrom(Parcel in) {
        // Expects that a non-null builder was written.
        return optBuilderFrom(in).get();
    }

    public static Optional<ActivityBuilder> optBuilderFrom(Parcel in) {
        // Values are read with ActivityBuilder's class loader.
        return Optionals.optional((ActivityBuilder) Parcels.readParcelableValue(in, ActivityBuilder.class.getClassLoader()));
    }

    public static boolean isAnyActivityVisible() {
        return observer().isAnyActivityVisible();
    }

    public static boolean isAnyActivityRunning() {
        return observer().isAnyActivityRunning();
    }

    public static ActivityObserver observer() {
        return ACTIVITY_OBSERVER;
    }
}
