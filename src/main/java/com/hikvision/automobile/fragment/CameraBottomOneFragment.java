/*
 * Drives the first bottom page of the camera screen in local mode. findView caches the red dot and
 * the album video button. initView then either dims and disables the image album, video album,
 * settings and upgrade buttons when MainActivity.DEVICE_ACTIVATED is false, or makes this fragment
 * their click listener. onClick opens the matching screen, and for videos it chooses between
 * time-axis playback and the plain video album using capabilities cached in preferences. The
 * upgrade screen is started for a result, and the flag it returns toggles the red dot.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumVideoDeviceActivity;
import com.hikvision.automobile.activity.DeviceUpgradeActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.activity.TimeAxisPlaybackActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.widget.Views;

/**
 * 本地模式 相机第一页Fragment
 */
public class CameraBottomOneFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CameraBottomOneFragment";
    /**
     * Red dot that shows while the upgrade screen last reported a newer version; it stays null
     * until findView runs.
     */
    private ImageView ivRedDot;
    /**
     * Kept as a field so showAlbumVideo can reach the button after the view is built.
     */
    private Button btnAlbumVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_bottom_one);
    }

    @Override
    public void findView(View rootView) {
        ivRedDot = (ImageView) rootView.findViewById(R.id.iv_red_dot);
        btnAlbumVideo = (Button) rootView.findViewById(R.id.btn_album_video);
    }

    /**
     * Relies on findView having run first, because it dereferences btnAlbumVideo without a null
     * check.
     */
    @Override
    public void initView(View rootView) {
        View simInfoView = rootView.findViewById(R.id.btn_sim_info);
        simInfoView.setVisibility(View.GONE);
        btnAlbumVideo.setVisibility(View.VISIBLE);
        // Disabled buttons get no listener, so taps do nothing, and the 0.5 alpha marks them as
        // unavailable until the view is rebuilt with the device activated.
        if (!MainActivity.DEVICE_ACTIVATED) {
            rootView.findViewById(R.id.btn_album_image).setEnabled(false);
            rootView.findViewById(R.id.btn_album_image).setAlpha(0.5F);
            btnAlbumVideo.setEnabled(false);
            btnAlbumVideo.setAlpha(0.5F);
            rootView.findViewById(R.id.btn_camera_setting).setEnabled(false);
            rootView.findViewById(R.id.btn_camera_setting).setAlpha(0.5F);
            rootView.findViewById(R.id.btn_camera_upgrade).setEnabled(false);
            rootView.findViewById(R.id.btn_camera_upgrade).setAlpha(0.5F);
        } else {
            rootView.findViewById(R.id.btn_album_image).setOnClickListener(this);
            btnAlbumVideo.setOnClickListener(this);
            rootView.findViewById(R.id.btn_camera_setting).setOnClickListener(this);
            rootView.findViewById(R.id.btn_camera_upgrade).setOnClickListener(this);
            Views.findViewFrom(rootView, R.id.btn_sim_info).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_album_image) {
            startActivity(new Intent(mActivity, AlbumImageActivity.class));
        } else if (viewId == R.id.btn_album_video) {
            // Capabilities are read back from preferences stored under the current firmware info
            // rather than queried from the device. A null result, such as when nothing has been
            // cached yet, falls through to the plain video album.
            String firmName = FirmwareUtil.getInstance(mActivity).getFirmInfo();
            GetDeviceCapabilitiesBO responseBody = (GetDeviceCapabilitiesBO)
                    PreferencesUtils.getObjFromSp(mActivity, firmName, "device_capabilities");
            if (responseBody != null && responseBody.hasTimeAxis()) {
                Intent i = new Intent(mActivity, TimeAxisPlaybackActivity.class);
                startActivity(i);
            } else {
                startActivity(new Intent(mActivity, AlbumVideoDeviceActivity.class));
            }
        } else if (viewId == R.id.btn_camera_setting) {
            startActivity(new Intent(mActivity, SettingActivity.class));
        } else if (viewId == R.id.btn_camera_upgrade) {
            final Intent intent = new Intent(mActivity, DeviceUpgradeActivity.class);
            // Request code 1 is the one onActivityResult checks to update the red dot.
            startActivityForResult(intent, 1);
        }
    }

    public void setRedDotVisibility(boolean visible) {
        // This guard turns the call into a no-op before findView has run, or if the layout has no
        // dot.
        if (ivRedDot != null) {
            ivRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideAlbumVideo() {

    }

    public void showAlbumVideo() {
        // Null until findView runs, so calls made earlier are dropped.
        if (btnAlbumVideo != null) {
            btnAlbumVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent counts. A missing result_new_version
        // extra reads as false and hides the dot, while a null Intent leaves the dot unchanged.
        if (requestCode == 1) {
            if (null != data) {
                boolean has = data.getBooleanExtra("result_new_version", false);
                setRedDotVisibility(has);
            }
        }
    }

}
