package com.hikvision.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Bundles;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;

import java.io.Serializable;

public final class ActivityIntent implements Serializable, Parcelable {

    private final Class<? extends Activity> mActivityClass;
    private final Bundle mExtras;

    private ActivityIntent(Class<? extends Activity> activityClass, Bundle extras) {
        mActivityClass = activityClass;
        // Stored as a deep clone, so later changes to the caller's bundle don't leak in; null
        // stays null.
        mExtras = Optionals.optional(extras).map(Bundles.toDeepClone()).orNull();
    }

    private ActivityIntent(Parcel in) {
        mActivityClass = Parcels.readClass(in);
        // Reads in the order writeToParcel writes: class, then bundle.
        mExtras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeClass(dest, mActivityClass);
        dest.writeBundle(mExtras);
    }

    Class<? extends Activity> getActivityClass() {
        return mActivityClass;
    }

    Bundle getExtras() {
        // Each call returns a fresh deep clone, so callers cannot change the stored extras.
        return Optionals.optional(mExtras).map(Bundles.toDeepClone()).orNull();
    }

    public Intent asIntent(Context context) {
        Intent intent = new Intent(context, mActivityClass);
        if (mExtras != null) {
            // A null bundle is skipped, so the intent gets no extras.
            intent.putExtras(mExtras);
        }
        return intent;
    }

    public static ActivityIntent of(Class<? extends Activity> activityClass, Bundle extras) {
        return new ActivityIntent(activityClass, extras);
    }

    public static ActivityIntent parseFrom(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Only explicit intents parse; one without a component is rejected here.
        Objects.requireNonNull(componentName);
        try {
            // noinspection unchecked
            return ActivityIntent.of((Class<? extends Activity>) Class.forName(componentName.getClassName()),
                    intent.getExtras());
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot parse the intent:" + intent, e);
        }
    }

    public static final Creator<ActivityIntent> CREATOR = new Creator<ActivityIntent>() {

        @Override
        public ActivityIntent createFromParcel(Parcel source) {
            return new ActivityIntent(source);
        }

        @Override
        public ActivityIntent[] newArray(int size) {
            return new ActivityIntent[size];
        }
    };
}
