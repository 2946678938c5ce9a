package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/**
 * Page 0 of the remote card list, before the bound devices' cards: says that the cards that follow are the devices bound to the account.
 */
public class CameraNotConnectedRemoteFragment extends BaseFragment {
    public static final String TAG = "CameraNotConnectedRemoteFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_not_connected_remote);
    }

    @Override
    public void findView(View view) {
    }

    @Override
    public void initView(View view) {
    }
}
