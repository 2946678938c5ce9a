/*
 * Shows an empty-state layout for album, order and message lists, chosen from the PARAM_TYPE
 * argument and placed in a pull-to-refresh container. Pulling the container calls the host
 * activity's reload method for that type, but only inside an isParentActivityAlive check for the
 * matching activity class. Type codes share their values with AlbumErrorFragment's, so one code
 * can select either fragment.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumImageRemoteActivity;
import com.hikvision.automobile.activity.AlbumVideoDeviceActivity;
import com.hikvision.automobile.activity.AlbumVideoRemoteActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.activity.SIMCardOrderListActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 相册，相册视频-通用空布局
 */

public class AlbumEmptyFragment extends BaseFragment {

    /**
     * Value 7 is not defined here; the local photo and video types have layouts but no refresh
     * action.
     */
    public static final int PARAM_TYPE_PHOTO = 1;
    public static final int PARAM_TYPE_EVENT = 2;
    public static final int PARAM_TYPE_NORMAL = 3;
    public static final int PARAM_TYPE_PHOTO_REMOTE = 4;
    public static final int PARAM_TYPE_EVENT_REMOTE = 5;
    public static final int PARAM_TYPE_NORMAL_REMOTE = 6;
    public static final int PARAM_TYPE_ORDER = 8;
    public static final int PARAM_TYPE_PHOTO_LOCAL = 9;
    public static final int PARAM_TYPE_VIDEO_LOCAL = 10;
    public static final int PARAM_TYPE_MESSAGE = 11;
    public static final String PARAM_TYPE = "param_type";
    public static final String TAG = "AlbumEmptyFragment";
    private SmartRefreshLayout srlEmpty;
    private int mType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must not be null; a missing key reads as 0, which matches no type.
        mType = getArguments().getInt(PARAM_TYPE);
        // Stays null for any type not listed below, and then the fragment has no view.
        View view = null;
        // Example: type 4 (PARAM_TYPE_PHOTO_REMOTE) takes the photo layout, and type 6
        // (PARAM_TYPE_NORMAL_REMOTE) takes the video layout.
        if (mType == PARAM_TYPE_PHOTO || mType == PARAM_TYPE_PHOTO_REMOTE || PARAM_TYPE_PHOTO_LOCAL == mType) {
            view = super.onCreateView(inflater, container, R.layout.common_empty_layout_photo);
        } else if (mType == PARAM_TYPE_EVENT || mType == PARAM_TYPE_EVENT_REMOTE || mType == PARAM_TYPE_NORMAL
                || mType == PARAM_TYPE_NORMAL_REMOTE || PARAM_TYPE_VIDEO_LOCAL == mType) {
            view = super.onCreateView(inflater, container, R.layout.common_empty_layout_video);
        } else if (mType == PARAM_TYPE_ORDER) {
            view = super.onCreateView(inflater, container, R.layout.common_empty_layout_order);
        } else if (mType == PARAM_TYPE_MESSAGE) {
            view = super.onCreateView(inflater, container, R.layout.common_empty_layout_message);
        }

        return view;
    }

    @Override
    public void findView(View view) {
        // initView uses srlEmpty, so findView must run before it.
        srlEmpty = (SmartRefreshLayout) view.findViewById(R.id.srl_empty);
    }

    @Override
    public void initView(View view) {
        // Load-more is always off; refresh is off only for the two local types, which have no
        // branch in the listener below.
        srlEmpty.setEnableLoadmore(false);
        if (mType == PARAM_TYPE_PHOTO_LOCAL
                || mType == PARAM_TYPE_VIDEO_LOCAL) {
            srlEmpty.setEnableRefresh(false);
        } else {
            srlEmpty.setEnableRefresh(true);
        }
        srlEmpty.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each branch casts mActivity only inside the isParentActivityAlive check for that
                // class, so a host of any other class gets no call.
                if (mType == PARAM_TYPE_PHOTO) {
                    if (isParentActivityAlive(mActivity, AlbumImageActivity.class)) {
                        ((AlbumImageActivity) mActivity).prepareGetFileList(0);
                    }
                } else if (mType == PARAM_TYPE_PHOTO_REMOTE) {
                    if (isParentActivityAlive(mActivity, AlbumImageRemoteActivity.class)) {
                        ((AlbumImageRemoteActivity) mActivity).showLoadingFragment();
                    }
                } else if (mType == PARAM_TYPE_EVENT || mType == PARAM_TYPE_NORMAL) {
                    if (isParentActivityAlive(mActivity, AlbumVideoDeviceActivity.class)) {
                        ((AlbumVideoDeviceActivity) mActivity).prepareGetFileList(0);
                    }
                } else if (mType == PARAM_TYPE_EVENT_REMOTE || mType == PARAM_TYPE_NORMAL_REMOTE) {
                    if (isParentActivityAlive(mActivity, AlbumVideoRemoteActivity.class)) {
                        ((AlbumVideoRemoteActivity) mActivity).showLoadingFragment();
                    }
                } else if (mType == PARAM_TYPE_ORDER) {
                    if (isParentActivityAlive(mActivity, SIMCardOrderListActivity.class)) {
                        ((SIMCardOrderListActivity) mActivity).querySimOrder();
                    }
                } else if (mType == PARAM_TYPE_MESSAGE) {
                    if (isParentActivityAlive(mActivity, MessageCenterActivity.class)) {
                        ((MessageCenterActivity) mActivity).getMessageList(0, 20);
                    }
                }
            }
        });
    }

}
