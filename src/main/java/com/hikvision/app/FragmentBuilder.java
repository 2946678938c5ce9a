/*
 * Contract for creating a fragment of type T, either directly through build or by turning the
 * builder into a FragmentNavigator or a FragmentAttacher.
 */
package com.hikvision.app;

import android.support.v4.app.Fragment;

import com.hikvision.lang.Builder;

public interface FragmentBuilder<T extends Fragment> extends Builder<T>, NonPublicImplementer {

    T build();

    FragmentNavigator<T> asNavigator();

    FragmentAttacher<T> asAttacher();

}
