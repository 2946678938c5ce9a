/*
 * Shows an error layout with a retry button for album, SIM, order and message screens, chosen from
 * the PARAM_TYPE argument. Retry calls the host activity's reload method for that type, inside an
 * isParentActivityAlive check for the matching activity class. Type codes match
 * AlbumEmptyFragment's where both define them, and this class adds PARAM_TYPE_SIM.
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
import com.hikvision.automobile.activity.SIMCardInfoActivity;
import com.hikvision.automobile.activity.SIMCardOrderListActivity;
import com.hikvision.automobile.base.BaseFragment;

/**
 * 相册，相册视频-通用错误布局
 */

public class AlbumErrorFragment extends BaseFragment {

    public static final int PARAM_TYPE_PHOTO = 1;
    public static final int PARAM_TYPE_EVENT = 2;
    public static final int PARAM_TYPE_NORMAL = 3;
    public static final int PARAM_TYPE_PHOTO_REMOTE = 4;
    public static final int PARAM_TYPE_EVENT_REMOTE = 5;
    public static final int PARAM_TYPE_NORMAL_REMOTE = 6;
    /**
     * AlbumEmptyFragment has no value 7; here it selects the SIM layout and retries through
     * SIMCardInfoActivity.
     */
    public static final int PARAM_TYPE_SIM = 7;
    public static final int PARAM_TYPE_ORDER = 8;
    public static final int PARAM_TYPE_MESSAGE = 11;
    public static final String PARAM_TYPE = "param_type";
    public static final String TAG = "AlbumErrorFragment";
    private int mType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must not be null; unlisted types, including 0 for a missing key, leave view
        // null, and the local photo and video types are not handled here.
        mType = getArguments().getInt(PARAM_TYPE);
        View view = null;
        if (mType == PARAM_TYPE_PHOTO || mType == PARAM_TYPE_PHOTO_REMOTE) {
            view = super.onCreateView(inflater, container, R.layout.common_error_layout_photo);
        } else if (mType == PARAM_TYPE_EVENT || mType == PARAM_TYPE_EVENT_REMOTE || mType == PARAM_TYPE_NORMAL
                || mType == PARAM_TYPE_NORMAL_REMOTE) {
            view = super.onCreateView(inflater, container, R.layout.common_error_layout_video);
        } else if (mType == PARAM_TYPE_SIM) {
            view = super.onCreateView(inflater, container, R.layout.common_error_layout_sim);
        } else if (mType == PARAM_TYPE_ORDER) {
            view = super.onCreateView(inflater, container, R.layout.common_error_layout_order);
        } else if (mType == PARAM_TYPE_MESSAGE) {
            view = super.onCreateView(inflater, container, R.layout.common_error_layout_message);
        }
        return view;
    }

    @Override
    public void findView(View view) {
        // Every layout above must contain btn_retry, or this line throws; the handler reads mType,
        // which onCreateView has already set.
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: type 5 (PARAM_TYPE_EVENT_REMOTE) calls showLoadingFragment on an
                // AlbumVideoRemoteActivity host, and type 7 calls getDeviceSignal on a
                // SIMCardInfoActivity host.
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
                } else if (mType == PARAM_TYPE_SIM) {
                    if (isParentActivityAlive(mActivity, SIMCardInfoActivity.class)) {
                        ((SIMCardInfoActivity) mActivity).getDeviceSignal();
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

    /**
     * Nothing to set up here, because findView already wires the only control.
     */
    @Override
    public void initView(View view) {

    }

}
