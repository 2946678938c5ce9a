/*
 * Wraps AlbumVideoLocalFragment in a container. It attaches the album fragment on view creation
 * only when the container holds nothing. Each time the page becomes visible, it detaches and
 * re-attaches that child in one transaction to rebuild its view. Becoming hidden triggers nothing.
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
import com.hikvision.automobile.support.AlbumVideoLocalFragment;
import com.hikvision.util.function.Consumer;

public final class LocalVideosFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_container_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips attaching when a child already fills the container, for example one restored by
        // the manager after the activity was recreated.
        boolean isContentMissing = Fragments.finder()
                .inContainer(R.id.layout_content)
                .findIn(this)
                .isNotPresent();
        if (isContentMissing) {
            attachContentFragment();
        }
    }

    /**
     * The video album is added without the isTabPage argument that FragmentFactory gives its own
     * album tab.
     */
    private void attachContentFragment() {
        Fragments.builderOf(AlbumVideoLocalFragment.class)
                .asAttacher()
                .intoContainer(R.id.layout_content)
                .replaceElse()
                .attachTo(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible transition acts. The null check on the manager skips a child that has
        // not been added yet, and the detach and attach share one commit.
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
}
