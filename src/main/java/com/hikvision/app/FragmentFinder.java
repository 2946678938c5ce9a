/*
 * Fluent query for a fragment of type T, narrowed by container id and tag, that searches an
 * activity or a parent fragment and returns its result as an Optional.
 */
package com.hikvision.app;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hikvision.util.Optional;

public interface FragmentFinder<T extends Fragment> extends NonPublicImplementer {

    FragmentFinder<T> inContainer(@IdRes int containerViewId);

    FragmentFinder<T> anyContainer();

    FragmentFinder<T> anyTag();

    FragmentFinder<T> withTag(String tag);

    Optional<T> findIn(FragmentActivity activity);

    Optional<T> findIn(Fragment fragment);

}
