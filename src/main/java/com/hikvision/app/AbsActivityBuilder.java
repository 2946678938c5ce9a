/*
 * Base for activity builders. It holds the target activity class and an extras bundle that
 * subclasses fill through extras() or arguments(), and turns them into an ActivityIntent or a
 * standard-mode starter. It can be created fresh, read from a parcel, or copied from another
 * builder. The parcel helpers work only when the concrete subclass implements Parcelable.
 */
package com.hikvision.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Bundles;
import com.hikvision.os.Parcels;

public abstract class AbsActivityBuilder extends PackageImplementer implements ActivityBuilder {

    private final Class<? extends Activity> mActivityClass;
    private final Bundle mExtras;

    protected AbsActivityBuilder(Class<? extends Activity> activityClass) {
        mActivityClass = activityClass;
        mExtras = new Bundle();
    }

    protected AbsActivityBuilder(Parcel in) {
        mActivityClass = Parcels.readClass(in);
        // Reads the class and then the bundle, the same order writeToParcel writes them; the
        // bundle is unparcelled with the concrete subclass's class loader.
        mExtras = in.readBundle(getClass().getClassLoader());
    }

    protected AbsActivityBuilder(AbsActivityBuilder other) {
        this.mActivityClass = other.mActivityClass;
        // A deep clone, so editing the copy's extras leaves the original builder unchanged.
        this.mExtras = Bundles.deepClone(other.mExtras);
    }

    @Override
    public ActivityIntent build() {
        // ActivityIntent.of deep-clones the extras, so later edits to this builder do not change
        // an intent already built.
        return ActivityIntent.of(activityClass(), mExtras);
    }

    @Override
    public ActivityStarter asStarter() {
        return ActivityStarterImpl.of(build(), null, null, ActivityStarter.Mode.STANDARD);
    }

    public int describeContents() {
        // Throws unless the concrete subclass also implements Parcelable.
        if (!(this instanceof Parcelable)) {
            throw new UnsupportedOperationException(this + " does not implements Parcelable.");
        }
        return 0;
    }

    protected void writeToParcel(Parcel out, int flags) {
        Parcels.writeClass(out, mActivityClass);
        out.writeBundle(mExtras);
    }

    protected Class<? extends Activity> activityClass() {
        return mActivityClass;
    }

    protected Bundle extras() {
        return mExtras;
    }

    protected Bundle arguments() {
        // Returns the same bundle as extras().
        return mExtras;
    }
}
