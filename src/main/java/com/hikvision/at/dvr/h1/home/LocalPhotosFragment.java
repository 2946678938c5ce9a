/*
 * Wraps AlbumImageLocalFragment in a container. On view creation it attaches the album fragment
 * only if the container is empty. Each time the page becomes visible, it detaches and re-attaches
 * that child in one transaction, which destroys and recreates the child's view. Hiding the page
 * changes nothing.
 */
package com.hikvision.at.dvr.h1.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.automobile.support.AlbumImageLocalFragment;
import com.hikvision.util.function.Consumer;

public final class LocalPhotosFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_container_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the fragment manager can restore the child on its own. This check
        // stops a second album fragment from being attached on top of it.
        boolean isContentMissing = Fragments.finder()
                .inContainer(R.id.layout_content)
                .findIn(this)
                .isNotPresent();
        if (isContentMissing) {
            attachContentFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detach followed by attach in one commit recreates the child's view. The manager can be
        // null when the child has not been added, and then nothing happens.
        if (isVisibleToUser) {
            Fragments.finder()
                    .inContainer(R.id.layout_content)
                    .findIn(this)
                    .ifPresent(new Consumer<Fragment>() {
                        @Override
                        public void accept(Fragment fragment) {
                            FragmentManager manager = fragment.getFragmentManager();
                            if (manager != null) {
                                manager.beginTransaction()
                                        .detach(fragment)
                                        .attach(fragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
        }
    }

    /**
     * Added without arguments, unlike the album tab built in FragmentFactory, which passes
     * isTabPage.
     */
    private void attachContentFragment() {
        Fragments.builderOf(AlbumImageLocalFragment.class)
                .asAttacher()
                .intoContainer(R.id.layout_content)
                .replaceElse()
                .attachTo(LocalPhotosFragment.this);

    }
}
