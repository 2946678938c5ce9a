/*
 * "Me" tab with rows for local photos, local videos, general settings, feedback, help and version,
 * each of which opens its own activity. The layout is inflated through the base class. findView
 * keeps the version red dot and initView routes the six rows to onClick. When the tab becomes
 * visible it saves the status bar colour, replaces it with the dark primary colour and asks
 * NetworkUtil to bring up the cellular network. Once cellular is reported available, an app update
 * check runs and shows the red dot if a newer version exists. Hiding the tab restores the saved
 * colour.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hikvision.automobile.BuildConfig;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.activity.WebViewActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.NetworkUtil;

/**
 * @description ：我
 */
public class MeFragment extends BaseFragment implements INetworkChangeOnAvailable, View.OnClickListener {

    /**
     * 检查新版本的小红点
     */
    private View vVersionRedDot;

    /**
     * 记录主界面状态栏颜色
     */
    private int mPreviousColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container, R.layout.fragment_me);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void findView(View view) {
        vVersionRedDot = view.findViewById(R.id.version_reddot);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.rl_my_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_my_video).setOnClickListener(this);
        view.findViewById(R.id.rl_general).setOnClickListener(this);
        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_help).setOnClickListener(this);
        view.findViewById(R.id.rl_version).setOnClickListener(this);
        // When BuildConfig.NETURAL is true the help row is hidden, so its click case cannot be
        // reached in that build.
        if (BuildConfig.NETURAL) {
            view.findViewById(R.id.rl_help).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passing this makes the fragment the INetworkChangeOnAvailable listener, whose
        // onCellularAvailable starts the update check.
        if (isVisibleToUser) {
            NetworkUtil.bringUpCellularNetwork(mActivity, this);
        }
        FragmentActivity activity = getActivity();
        // This hint can arrive while no activity is attached, and then the status bar is left
        // untouched. A hidden call restores whatever mPreviousColor holds, which is 0 until a
        // visible call has stored a colour.
        if (activity != null) {
            Window window = activity.getWindow();
            if (isVisibleToUser) {
                mPreviousColor = window.getStatusBarColor();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            } else {
                window.setStatusBarColor(mPreviousColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the six rows opens one activity; clicks with any other id are ignored.
        switch (v.getId()) {
            case R.id.rl_my_photo:
                startActivity(new Intent(mActivity, AlbumImageLocalActivity.class));
                break;
            case R.id.rl_my_video:
                startActivity(new Intent(mActivity, AlbumVideoLocalActivity.class));
                break;
            case R.id.rl_general:
                startActivity(new Intent(mActivity, GeneralActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.rl_help:
                startActivity(new Intent(getActivity(), WebViewActivity.class));
                break;
            case R.id.rl_version:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
        }
    }

    @Override
    public void onWifiAvailable() {
        // 我们页面暂不需要关心wifi状态
    }

    @Override
    public void onCellularAvailable() {
        // 获取到流量路由，检查APP新版本
        checkAppUpdate();
    }

    /**
     * 检查APP更新
     */
    private void checkAppUpdate() {
        // Only a successful check acts. The forced-update, failure and exception callbacks do
        // nothing, and the red dot is only ever made visible here, never hidden again.
        AppUpdateUtil.getInstance().checkAppUpdate(mActivity, new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean hasUpdate) {
                // 检测完成供更新得到结果,有新版本则显示小红点提示
                if (hasUpdate) {
                    // The check is asynchronous, so the dot is null-checked in case the result
                    // arrives before findView has stored it.
                    if (null != vVersionRedDot) {
                        vVersionRedDot.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAppForceUpdate(String versionName, String url) {
                // 强制更新APP
            }

            @Override
            public void onAppUpdateCheckFail(String errorCode, String errorMsg) {
                // 检查升级请求失败
            }

            @Override
            public void onAppUpdateCheckException(Throwable e) {
                // 检测更新异常
            }
        });
    }
}
