/*
 * Parcelable fragment builder that keeps a fragment class and an optional arguments Bundle. of
 * deep-clones the incoming Bundle, so the builder owns its copy. Each build creates a new fragment
 * through Fragments.newFragment. asAttacher and asNavigator both rely on build, so each attacher
 * wraps a newly built instance. The class is written before the Bundle in the Parcel, and the
 * Parcel constructor reads them back in that order.
 */
package com.hikvision.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.hikvision.os.Bundles;
import com.hikvision.os.Parcels;
import com.hikvision.util.Optionals;

final class SimpleFragmentBuilder<T extends Fragment> extends PackageImplementer implements FragmentBuilder<T>, Parcelable {

    /**
     * Creates raw-typed instances, since the type parameter cannot be recovered from a Parcel.
     */
    public static final Creator<SimpleFragmentBuilder> CREATOR = new Creator<SimpleFragmentBuilder>() {
        @Override
        public SimpleFragmentBuilder[] newArray(int size) {
            return new SimpleFragmentBuilder[size];
        }

        @Override
        public SimpleFragmentBuilder createFromParcel(Parcel source) {
            return new SimpleFragmentBuilder(source);
        }
    };

    private final Class<? extends T> mFragmentClass;
    /**
     * Null when no arguments were given; build then leaves the fragment's arguments null.
     */
    private final Bundle mArguments;

    private SimpleFragmentBuilder(Class<? extends T> fragmentClass, Bundle args) {
        mFragmentClass = fragmentClass;
        mArguments = args;
    }

    private SimpleFragmentBuilder(Parcel in) {
        mFragmentClass = Parcels.readClass(in);
        // Uses this class's loader so the Bundle can be read back; build sets the fragment class's
        // loader later.
        mArguments = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public T build() {
        final T result = Fragments.newFragment(mFragmentClass, null);

        if(mArguments != null) {
            // The Bundle is given the fragment class's loader so custom Parcelable values inside
            // it can be unmarshalled.
            mArguments.setClassLoader(mFragmentClass.getClassLoader());
        }

        // Every built instance receives its own copy of the Bundle.
        result.setArguments(mArguments == null ? null : new Bundle(mArguments));
        return result;
    }

    @Override
    public FragmentAttacher<T> asAttacher() {
        // Builds a new fragment on each call, so two attachers never share one instance.
        return FragmentAttacherImpl.of(build());
    }

    @Override
    public FragmentNavigator<T> asNavigator() {
        // The navigator's constructor calls asAttacher at once, so the fragment is built when the
        // navigator is created.
        return new FragmentNavigatorImpl<T>(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: class first, then Bundle.
        Parcels.writeClass(dest, mFragmentClass);
        dest.writeBundle(mArguments);
    }

    public static <T extends Fragment> SimpleFragmentBuilder<T> of(Class<? extends T> fragmentClass, Bundle args) {
        // The deep clone keeps later changes to the caller's Bundle out of this builder.
        final Bundle arguments = Optionals.optional(args).map(Bundles.toDeepClone()).orNull();
        return new SimpleFragmentBuilder<T>(fragmentClass, arguments);
    }

}
