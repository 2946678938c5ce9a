/*
 * Swaps out a fragment by removing it and then attaching a newly built one in its place. The
 * attacher comes from the builder at construction, and the host-state setting is kept in step
 * between this navigator and that attacher. navigateFrom reads the container ID and the parent
 * before the remove, because those values are needed to place the new instance.
 */
package com.hikvision.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

final class FragmentNavigatorImpl<T extends Fragment> extends PackageImplementer implements FragmentNavigator<T> {
    private final FragmentAttacher<T> mAttacher;
    /**
     * Defaults to false, so removals use commitAllowingStateLoss until requireHostState is called.
     */
    private boolean mRequireHostState;

    FragmentNavigatorImpl(FragmentBuilder<T> builder) {
        mAttacher = builder.asAttacher();
    }

    @Override
    public T navigateFrom(Fragment current) {
        final int containerId = current.getId();
        final Fragment parent = current.getParentFragment();

        // A nested fragment is replaced inside its parent; a top-level one is replaced inside its
        // activity.
        if (parent != null) {
            removeCurrent(current);
            return inheritContainer(containerId).attachTo(parent);
        } else {
            final FragmentActivity activity = current.getActivity();
            // The check comes before the removal, so a fragment that is not added is left
            // untouched when this throws.
            if (activity == null)
                throw new IllegalArgumentException(current + " is not added.");

            removeCurrent(current);
            return inheritContainer(containerId).attachTo(activity);
        }

    }

    @Override
    public FragmentNavigator<T> ignoreHostState() {
        mRequireHostState = false;
        mAttacher.ignoreHostState();
        return this;
    }

    @Override
    public FragmentNavigator<T> requireHostState() {
        mRequireHostState = true;
        mAttacher.requireHostState();
        return this;
    }

    @Override
    public FragmentNavigator<T> tag(String tag) {
        mAttacher.tag(tag);
        return this;
    }

    private void removeCurrent(Fragment current) {
        final FragmentTransaction transaction = current.getFragmentManager().beginTransaction().remove(current);
        if (mRequireHostState) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    private FragmentAttacher<T> inheritContainer(int containerId) {
        // A positive ID puts the new fragment into the same container with top(); an ID of 0 or
        // less attaches it with no container.
        return containerId > 0 ? mAttacher.intoContainer(containerId).top() : mAttacher.withoutContainer();
    }

}
