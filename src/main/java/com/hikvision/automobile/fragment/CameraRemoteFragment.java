/*
 * Hosts the remote camera screen for one device serial passed in through newInstance. initView
 * attaches a CameraCardListRemoteFragment outside any container, giving it the serial first when
 * there is one. It then attaches a CameraConnectedRemoteFragment into the layout container through
 * the Fragments builder. enterCameraConnectedRemoteFragment attaches a preview built with the
 * serial, and exitCameraConnectedRemoteFragment finishes the host activity. Visibility hints,
 * loading timeouts, stop-play and the back key are handled the same way as in CameraFragment.
 */
package com.hikvision.automobile.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.app.Fragments;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.listener.FragmentBackHandler;

import java.util.List;

/**
 * {@link CameraRemoteFragment#newInstance(String)}
 */

public class CameraRemoteFragment extends BaseFragment implements FragmentBackHandler {
    public static final String TAG = "CameraRemoteFragment";
    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";

    private String mSerialNumber;

    private CameraCardListRemoteFragment mCardListRemoteFragment;

    private CameraConnectedRemoteFragment mConnectedRemoteFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made through newInstance, because a missing Bundle throws here; a
        // null serial is allowed and only skips the connect call on the card list.
        mSerialNumber = getArguments().getString(EXTRA_SERIAL_NUMBER);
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
        // The card list is attached first, then the preview; enterCameraConnectedRemoteFragment
        // later replaces the mConnectedRemoteFragment reference.
        attachCardListRemoteFragmentCompat();
        mConnectedRemoteFragment = Fragments.builderOf(CameraConnectedRemoteFragment.class)
                .asAttacher()
                .intoContainer(R.id.fl_fragment_container)
                .replaceElse()
                .attachTo(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    @Override
    public void onLoadingTimeout() {
        super.onLoadingTimeout();
        // Once loading times out, the capture button is enabled again on an attached preview.
        if (mConnectedRemoteFragment != null && mConnectedRemoteFragment.isAdded()) {
            mConnectedRemoteFragment.enableCaptureButton();
        }
    }

    public void attachCardListRemoteFragmentCompat() {
        mCardListRemoteFragment = new CameraCardListRemoteFragment();
        if (mSerialNumber != null) {
            // The serial is passed to the card list before its add transaction is committed.
            mCardListRemoteFragment.connect(mSerialNumber);
        }
        // Added with no container id and no tag, so the card list is not placed in any view of
        // this layout.
        getChildFragmentManager().beginTransaction().add(mCardListRemoteFragment, null).commitAllowingStateLoss();
    }

    /**
     * Stores the serial in the arguments so that onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static CameraRemoteFragment newInstance(String serialNumber) {
        Bundle args = new Bundle();
        args.putString(EXTRA_SERIAL_NUMBER, serialNumber);
        CameraRemoteFragment fragment = new CameraRemoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Consumes the back press to leave landscape while the preview is attached and visible;
     * otherwise it goes to BackHandlerHelper. mConnectedRemoteFragment is set in initView and used
     * here without a null check.
     */
    @Override
    public boolean onBackPressed() {
        // Camera预览横屏时先退出横屏
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && mConnectedRemoteFragment.isAdded()
                && mConnectedRemoteFragment.getUserVisibleHint()) {
            mConnectedRemoteFragment.onBackPressedPreviewZoomIn();
            return true;
        }

        return BackHandlerHelper.handleBackPress(this);
    }

    public void stopPlay() {
        if (mConnectedRemoteFragment != null && mConnectedRemoteFragment.isAdded()) {
            mConnectedRemoteFragment.stopPlay();
        }
    }

    /**
     * Unlike the preview built in initView, this one carries mSerialNumber through its builder and
     * goes into the same container.
     */
    public void enterCameraConnectedRemoteFragment() {
        mConnectedRemoteFragment = CameraConnectedRemoteFragment.builder()
                .serialNumber(mSerialNumber)
                .asAttacher()
                .intoContainer(R.id.fl_fragment_container)
                .replaceElse()
                .attachTo(this);
    }

    /**
     * Leaving the preview closes the whole activity; getActivity() returns null once the fragment
     * is detached, hence the check.
     */
    public void exitCameraConnectedRemoteFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
