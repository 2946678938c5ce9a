/*
 * Shows the invalid-card layout for the photo or video album, picked from the PARAM_TYPE argument;
 * the layout has no controls to wire, so findView and initView are empty.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/**
 * 相册，相册视频-流量卡失效专用布局
 */

public class AlbumErrorCardFragment extends BaseFragment {

    public static final int PARAM_TYPE_PHOTO = 1;
    public static final int PARAM_TYPE_VIDEO = 2;
    public static final String PARAM_TYPE = "param_type";
    public static final String TAG = "AlbumErrorCardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must not be null; any value other than PARAM_TYPE_VIDEO, including 0 for a
        // missing key, gets the photo layout, so this always returns a view.
        int mType = getArguments().getInt(PARAM_TYPE);
        View view;
        if (mType == PARAM_TYPE_PHOTO) {
            view = super.onCreateView(inflater, container, R.layout.common_error_card_layout_photo);
        } else if (mType == PARAM_TYPE_VIDEO) {
            view = super.onCreateView(inflater, container, R.layout.common_error_card_layout_video);
        } else {
            view = super.onCreateView(inflater, container, R.layout.common_error_card_layout_photo);
        }
        return view;
    }

    @Override
    public void findView(View view) {

    }

    @Override
    public void initView(View view) {

    }

}
