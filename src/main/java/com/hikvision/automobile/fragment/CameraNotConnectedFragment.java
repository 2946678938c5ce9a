/*
 * Screen shown when no device is connected; it lists three default device SSIDs and offers a
 * connect button that runs attemtToConnectWifi. That method either sends the user to choose a
 * device network, in system Wi-Fi settings or in WifiListActivity once location permission is
 * granted, or saves the current device SSID and brings up the HTTP network. The network callback
 * onWifiAvailable then hands off to MainActivity.connect, and only when the host really is a
 * MainActivity. attemtToConnectWifi is public, so it can also be run without a click.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;

/**
 * <p> 未添加设备Fragment。
 */

public class CameraNotConnectedFragment extends BaseFragment implements View.OnClickListener, INetworkChangeOnAvailable {
    public static final String TAG = "CameraNotConnectedFragment";

    private TextView tvSsid1;
    private TextView tvSsid2;
    private TextView tvSsid3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_not_connected);
    }

    @Override
    public void findView(View view) {
        view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);

        tvSsid1 = (TextView) view.findViewById(R.id.tv_ssid_1);
        tvSsid2 = (TextView) view.findViewById(R.id.tv_ssid_2);
        tvSsid3 = (TextView) view.findViewById(R.id.tv_ssid_3);
    }

    @Override
    public void initView(View view) {
        // Config.WIFI_SSID_LIST needs at least three entries for these fixed indexes.
        tvSsid1.setText(Config.WIFI_SSID_LIST[0]);
        tvSsid2.setText(Config.WIFI_SSID_LIST[1]);
        tvSsid3.setText(Config.WIFI_SSID_LIST[2]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_wifi:
                attemtToConnectWifi();
                break;
            default:
                break;
        }
    }

    /**
     * Example: on a home network isDeviceWifiConnected is false, so the picker path runs; on a
     * device network whose SSID is in no card, the SSID is saved as last_wifi and the HTTP network
     * is brought up.
     */
    public void attemtToConnectWifi() {
        String ssid = NetworkUtil.getCurrentSsid(mActivity);
        // 先判断WiFi名是否是设备端WiFi名，接着判断WiFi名是否在保存的WiFi名列表中（根据sn获取wifi名）
        if (!NetworkUtil.isDeviceWifiConnected(mActivity) ||
                NetworkUtil.isCurrentSsidExistedInCard(mActivity, ssid)) {
            // Marks a new-device pairing in shared state and disables the current network before
            // the user picks another one.
            GlobalConfiguration.sConnectNewDevice = true;
            WifiManagerHelper.getInstance().disableCurrentNetwork();
            prepareWifiListActivity();
        } else {
            // 记录上次连接的wifi ssid
            PreferencesUtils.putString(mActivity, "last_wifi", ssid);
            // The dialog's 15000 timeout argument bounds the wait for onWifiAvailable after
            // bringUpHttpNetwork.
            mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 15000);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        }
    }

    public void prepareWifiListActivity() {
        // The SDK level decides between the system settings screen, which first clears
        // sWiFiConnectedFromApp, and the permission-gated in-app list.
        if (Build.VERSION.SDK_INT >= 100) {
            HikLog.infoLog("wifi", "is Android 8.0 " + Build.VERSION.SDK_INT);
            GlobalConfiguration.sWiFiConnectedFromApp = false;
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else {
            checkLocationPermission();
        }
    }

    @Override
    protected void checkLocationPermissionAfter() {
        super.checkLocationPermissionAfter();
        // Reached once location permission is granted; opens the in-app Wi-Fi list.
        startActivity(new Intent(getActivity(), WifiListActivity.class));
    }

    @Override
    protected void checkLocationPermissionDenied() {
        // A denial adds nothing to the base handling, so no list is shown.
        super.checkLocationPermissionDenied();
    }

    @Override
    public void onWifiAvailable() {
        // The instanceof check makes the callback do nothing when this fragment sits in another
        // activity.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).connect();
        }
    }

    @Override
    public void onCellularAvailable() {

    }
}
