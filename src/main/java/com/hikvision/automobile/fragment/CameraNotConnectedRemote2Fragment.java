package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/**
 * The only page of the remote card list when no device is bound to the account.
 */
public class CameraNotConnectedRemote2Fragment extends BaseFragment {
    public static final String TAG = "CameraNotConnectedRemote2Fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_not_connected_remote_2);
    }

    @Override
    public void findView(View view) {
    }

    @Override
    public void initView(View view) {
    }
}
