/*
 * Base for fragment builders. It holds an arguments bundle, finds the fragment class from the
 * subclass's generic type argument, creates the fragment through Fragments.newFragment and gives
 * it the bundle. The attacher wraps a freshly built fragment, and the navigator wraps the builder
 * itself. The parcel helpers write only the bundle and require the subclass to implement
 * Parcelable.
 */
package com.hikvision.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.hikvision.os.Bundles;

import java.lang.reflect.ParameterizedType;

public abstract class AbsFragmentBuilder<T extends Fragment> extends PackageImplementer implements FragmentBuilder<T> {

    private final Bundle mArguments;

    protected AbsFragmentBuilder() {
        mArguments = new Bundle();
    }

    protected AbsFragmentBuilder(Parcel in) {
        mArguments = in.readBundle(getClass().getClassLoader());
    }

    protected AbsFragmentBuilder(AbsFragmentBuilder other) {
        this.mArguments = Bundles.deepClone(other.mArguments);
    }

    @Override
    public T build() {
        Class<? extends T> clazz = fragmentClass();
        Fragment ft = Fragments.newFragment(clazz, null);
        // The bundle uses the fragment's class loader, so Parcelable or Serializable values in the
        // arguments can be read back as the fragment's own classes.
        mArguments.setClassLoader(clazz.getClassLoader());
        // The builder's own bundle is set, not a copy, so fragments from repeated build() calls
        // share it with each other and with this builder.
        ft.setArguments(mArguments);
        //noinspection unchecked
        return (T)ft;
    }

    @Override
    public FragmentAttacher<T> asAttacher() {
        return FragmentAttacherImpl.of(build());
    }

    @Override
    public FragmentNavigator<T> asNavigator() {
        return new FragmentNavigatorImpl<>(this);
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends T> fragmentClass() {
        try {
            // This resolves only when the direct superclass is parameterized with a concrete
            // class. For example, a builder extending AbsFragmentBuilder<MyFragment> yields
            // MyFragment. A raw superclass or a type-variable argument fails a cast and is
            // reported as an IllegalStateException.
            return (Class<? extends T>) ((ParameterizedType)getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
        } catch (RuntimeException e) {
            throw new IllegalStateException("Cannot resolve the specific generic type of fragment by subclass:" + getClass(), e);
        }
    }

    /**
     * Throws unless the concrete subclass also implements Parcelable.
     */
    public int describeContents() {
        if (!(this instanceof Parcelable)) {
            throw new UnsupportedOperationException(this + " does not implements Parcelable.");
        }
        return 0;
    }

    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mArguments);
    }

    protected Bundle arguments() {
        return mArguments;
    }
}
