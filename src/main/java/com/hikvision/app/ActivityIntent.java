/*
 * Describes an activity launch: a target class and optional extras. It can be turned into an
 * Intent, parsed back from one, parcelled, or Java-serialized. Extras are deep-cloned on
 * construction and again in getExtras, so callers never hold the stored bundle. Java serialization
 * writes the class as a field and the bundle as marshalled Parcel bytes; readObject keeps the
 * bytes and readResolve rebuilds a new instance from them.
 */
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public final class ActivityIntent implements Serializable, Parcelable {

    private final Class<? extends Activity> mActivityClass;
    private final Bundle mExtras;
    /**
     * Filled only while deserializing; holds the bytes between readObject and readResolve.
     */
    private transient byte[] mParceledExtras;

    private ActivityIntent(Class<? extends Activity> activityClass, Bundle extras) {
        mActivityClass = activityClass;
        // Null extras stay null instead of becoming an empty bundle.
        mExtras = Optionals.optional(extras).map(Bundles.toDeepClone()).orNull();
    }

    private ActivityIntent(Parcel in) {
        mActivityClass = Parcels.readClass(in);
        // Same order as writeToParcel: class, then bundle. The bundle read here is not
        // deep-cloned.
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        ObjectOutputStream.PutField fields = out.putFields();
        // PutField keeps the normal serialized field layout, with the extras slot written as null.
        fields.put("mActivityClass", mActivityClass);
        // Bundle is not Serializable; it is written as parcel bytes after the fields.
        fields.put("mExtras", null);
        out.writeFields();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(mExtras);
            // The byte array follows the fields, and readObject reads it in the same order.
            out.writeObject(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Sets the class and the extras field; the extras field is null for streams written by
        // writeObject.
        in.defaultReadObject();
        try {
            mParceledExtras = (byte[]) in.readObject();
        } catch (OptionalDataException e) {
            // Written without parcel bytes; the extras field read above is used.
            if (!e.eof) {
                // Any optional-data case other than end of data is rethrown.
                throw e;
            }
        }
    }

    private Object readResolve() {
        // No parcel bytes: the instance as read from the fields is kept.
        if (mParceledExtras == null) {
            return this;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(mParceledExtras, 0, mParceledExtras.length);
            // unmarshall leaves the position at the end of the data, so it is reset before the
            // bundle is read.
            parcel.setDataPosition(0);
            // The constructor deep-clones the bundle just read, and this new object replaces the
            // deserialized one.
            return new ActivityIntent(mActivityClass, parcel.readBundle(getClass().getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }

    Class<? extends Activity> getActivityClass() {
        return mActivityClass;
    }

    Bundle getExtras() {
        // A fresh deep copy on each call, or null when there are no extras.
        return Optionals.optional(mExtras).map(Bundles.toDeepClone()).orNull();
    }

    public Intent asIntent(Context context) {
        Intent intent = new Intent(context, mActivityClass);
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        return intent;
    }

    public static ActivityIntent of(Class<? extends Activity> activityClass, Bundle extras) {
        return new ActivityIntent(activityClass, extras);
    }

    public static ActivityIntent parseFrom(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Throws for an intent with no component, such as an implicit one.
        Objects.requireNonNull(componentName);
        try {
            // noinspection unchecked
            return ActivityIntent.of((Class<? extends Activity>) Class.forName(componentName.getClassName()),
                    intent.getExtras());
        } catch (ClassNotFoundException | RuntimeException e) {
            // A class that cannot be found, and other runtime failures, are reported as
            // IllegalArgumentException with the intent attached.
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
