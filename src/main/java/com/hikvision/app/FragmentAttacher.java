/*
 * Fluent contract for adding a fragment to an activity or to a parent fragment. Its options choose
 * a container, a tag and whether the host's saved state must be respected, and attachTo commits
 * and returns the fragment. Container chooses between adding on top and replacing.
 */
package com.hikvision.app;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public interface FragmentAttacher<T extends Fragment> extends NonPublicImplementer {

    T attachTo(FragmentActivity activity);

    T attachTo(Fragment fragment);

    FragmentAttacher<T> withoutContainer();

    Container<T> intoContainer(@IdRes int containerViewId);

    FragmentAttacher<T> ignoreHostState();

    FragmentAttacher<T> requireHostState();

    FragmentAttacher<T> tag(String tag);

    interface Container<T extends Fragment> extends NonPublicImplementer {

        FragmentAttacher<T> top();

        FragmentAttacher<T> replaceElse();

    }

}
