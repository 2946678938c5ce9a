/*
 * Parcelable and Serializable activity builder whose parcel layout is handled entirely by
 * AbsActivityBuilder. of creates an instance for a class and copies any given arguments into it.
 * CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.hikvision.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

final class SimpleActivityBuilder extends AbsActivityBuilder implements Serializable, Parcelable {

    /**
     * Android requires this public static CREATOR to rebuild the builder from a Parcel.
     */
    public static final Creator<SimpleActivityBuilder> CREATOR = new Creator<SimpleActivityBuilder>() {
        @Override
        public SimpleActivityBuilder[] newArray(int size) {
            return new SimpleActivityBuilder[size];
        }

        @Override
        public SimpleActivityBuilder createFromParcel(Parcel in) {
            return new SimpleActivityBuilder(in);
        }
    };

    private SimpleActivityBuilder(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    private SimpleActivityBuilder(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the superclass state, which the Parcel constructor reads back through
        // super(in).
        super.writeToParcel(dest, flags);
    }

    static SimpleActivityBuilder of(Class<? extends Activity> activityClass, Bundle args) {
        final SimpleActivityBuilder result = new SimpleActivityBuilder(activityClass);
        if (args != null) {
            // Copies the entries into the builder's own Bundle, so putting keys into args later
            // does not change the builder.
            result.arguments().putAll(args);
        }
        return result;
    }

}
