/*
 * Hosts the local camera screen, swapping a device card list and the connected preview inside one
 * container. initView adds a CameraCardListFragment. onWifiConnected replaces it with a fresh
 * CameraConnectedFragment, and onWifiDisconnected puts back a new card list only when none is
 * attached. Visibility hints, the back key, loading timeouts, stop-play and SSID refresh requests
 * go to whichever child is currently added.
 */
package com.hikvision.automobile.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.FragmentBackHandler;

import java.util.List;

/**
 * 主页显示Camera的Fragment。
 */

public class CameraFragment extends BaseFragment implements FragmentBackHandler {
    public static final String TAG = "CameraFragment";

    /**
     * Current child instances; the Wi-Fi callbacks create new ones, so each reference is checked
     * with isAdded before use.
     */
    private CameraCardListFragment mCardListFragment;

    private CameraConnectedFragment mConnectedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera);
    }

    @Override
    public void findView(View view) {

    }

    @Override
    public void initView(View view) {
        mCardListFragment = new CameraCardListFragment();
        // Created but not added; onBackPressed dereferences mConnectedFragment without a null
        // check, so it must exist before the first back press.
        mConnectedFragment = new CameraConnectedFragment();

        // The card list fills the container until a Wi-Fi connection brings in the connected
        // fragment.
        getChildFragmentManager().beginTransaction().add(R.id.fl_fragment_container, mCardListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onWifiConnected() {
        // Closes the pending progress dialog and installs a new preview instance each time,
        // replacing whatever fills the container.
        dismissCustomDialog();
        mConnectedFragment = new CameraConnectedFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, mConnectedFragment).commitAllowingStateLoss();
    }

    @Override
    public void onWifiDisconnected() {
        // Skips the swap when the card list is already attached, so repeated disconnect events do
        // not rebuild it.
        if (mCardListFragment == null || !mCardListFragment.isAdded()) {
            mCardListFragment = new CameraCardListFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, mCardListFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoadingTimeout() {
        super.onLoadingTimeout();
        // After a loading timeout the capture button on the preview is enabled again, but only if
        // the preview is attached.
        if (mConnectedFragment != null && mConnectedFragment.isAdded()) {
            mConnectedFragment.enableCaptureButton();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the visibility hint on to every attached child; before this fragment is added the
        // child manager is not touched.
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    /**
     * Landscape preview comes first: the back press is consumed to leave landscape; otherwise it
     * is delegated to BackHandlerHelper.
     */
    @Override
    public boolean onBackPressed() {
        // Camera预览横屏时先退出横屏
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && mConnectedFragment.isAdded()
                && mConnectedFragment.getUserVisibleHint()) {
            mConnectedFragment.onBackPressedPreviewZoomIn();
            return true;
        }

        return BackHandlerHelper.handleBackPress(this);
    }

    public void stopPlay() {
        if (mConnectedFragment != null && mConnectedFragment.isAdded()) {
            mConnectedFragment.stopPlay();
        }
    }

    public void setCurrentWifiSsid() {
        if (mCardListFragment != null && mCardListFragment.isAdded()) {
            mCardListFragment.setCurrentWifiSsid();
        }
    }
}
