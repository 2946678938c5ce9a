/*
 * Drives the first bottom page of the camera screen in remote mode. All setup happens in findView:
 * the settings button is disabled and dimmed, and the upgrade row, the album video button and the
 * SIM info button are hidden. Every button gets this fragment as its click listener. onClick maps
 * each button to its remote album, settings, SIM card info or upgrade screen, and the upgrade
 * screen is started for a result whose boolean flag toggles the red dot.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageRemoteActivity;
import com.hikvision.automobile.activity.AlbumVideoRemoteActivity;
import com.hikvision.automobile.activity.DeviceUpgradeActivity;
import com.hikvision.automobile.activity.SIMCardInfoActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.base.BaseFragment;

/**
 * 远程模式本页
 */
public class CameraBottomOneRemoteFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "CameraBottomOneRemoteFragment";

    private ImageView ivRedDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_bottom_one_remote);
    }

    @Override
    public void findView(View rootView) {
        // The settings button still gets a listener below, but while it is disabled it does not
        // report clicks, so the settings branch of onClick cannot fire from it.
        rootView.findViewById(R.id.btn_camera_setting).setEnabled(false);
        rootView.findViewById(R.id.btn_camera_setting).setAlpha(0.5F);
        View updateFirmware = rootView.findViewById(R.id.rl_camera_upgrade);
        updateFirmware.setVisibility(View.GONE);
        ivRedDot = (ImageView) rootView.findViewById(R.id.iv_red_dot);

        // Listeners are attached before the visibility changes below, so making a hidden button
        // visible again is enough to bring its handler back.
        rootView.findViewById(R.id.btn_album_image).setOnClickListener(this);
        rootView.findViewById(R.id.btn_album_video).setOnClickListener(this);
        rootView.findViewById(R.id.btn_camera_setting).setOnClickListener(this);
        rootView.findViewById(R.id.btn_camera_upgrade).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sim_info).setOnClickListener(this);
        rootView.findViewById(R.id.btn_album_video).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_sim_info).setVisibility(View.GONE);
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_album_image) {
            startActivity(new Intent(mActivity, AlbumImageRemoteActivity.class));
        } else if (i == R.id.btn_album_video) {
            startActivity(new Intent(mActivity, AlbumVideoRemoteActivity.class));
        } else if (i == R.id.btn_camera_setting) {
            startActivity(new Intent(mActivity, SettingActivity.class));
        } else if (i == R.id.btn_sim_info) {
            startActivity(new Intent(mActivity, SIMCardInfoActivity.class));
        } else if (i == R.id.btn_camera_upgrade) {
            final Intent intent = new Intent(mActivity, DeviceUpgradeActivity.class);
            // Request code 1 is the one onActivityResult checks to update the red dot.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled and resultCode is ignored. A missing extra hides the dot,
        // while a null Intent leaves it as it is.
        if (requestCode == 1) {
            if (null != data) {
                boolean has = data.getBooleanExtra("result_new_version", false);
                setRedDotVisibility(has);
            }
        }
    }

    public void setRedDotVisibility(boolean visible) {
        // Null until findView runs, so calls made earlier are dropped.
        if (ivRedDot != null) {
            ivRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
