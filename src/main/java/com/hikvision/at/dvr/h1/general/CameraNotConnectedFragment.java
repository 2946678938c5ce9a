/*
 * Gets the phone onto the dashcam's Wi-Fi and then hands the ready network to the host activity.
 * The public attemptToConnectWifi brings up the HTTP network at once if the phone is already on
 * device Wi-Fi; otherwise it drops the current network and sends the user to pick one. The
 * package-private overload stores a WifiRecord and runs the location-permission check. In
 * checkLocationPermissionAfter, that record decides whether to connect directly, open a Wi-Fi
 * list, ask for a password or open system settings. After a connection, onWifiConnected starts the
 * HTTP network, and onWifiAvailable forwards to the activity.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.WifiRecord;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;

public class CameraNotConnectedFragment extends BaseFragment implements View.OnClickListener, INetworkChangeOnAvailable {
    public static final String TAG = CameraNotConnectedFragment.class.getSimpleName();
    private TextView tvSsid1,tvSsid2,tvSsid3;
    /**
     * Target network from attemptToConnectWifi(WifiRecord); while it is null no specific SSID is
     * required, which loosens the checks in checkLocationPermissionAfter and onWifiConnected.
     */
    private WifiRecord mWifiRecord;

    public CameraNotConnectedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_not_connected);
    }

    @Override
    public void findView(View contentView) {
        View tv_connect = contentView.findViewById(R.id.btn_connect_wifi);
        tv_connect.setOnClickListener(this);
        tvSsid1= (TextView) contentView.findViewById(R.id.tv_ssid_1);
        tvSsid2= (TextView) contentView.findViewById(R.id.tv_ssid_2);
        tvSsid3= (TextView) contentView.findViewById(R.id.tv_ssid_3);
    }

    @Override
    public void initView(View contentView) {
        // Assumes Config.WIFI_SSID_LIST holds at least three entries.
        tvSsid1.setText(Config.WIFI_SSID_LIST[0]);
        tvSsid2.setText(Config.WIFI_SSID_LIST[1]);
        tvSsid3.setText(Config.WIFI_SSID_LIST[2]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_wifi:
                attemptToConnectWifi();
                break;
            default:
                break;
        }
    }


    public void attemptToConnectWifi(){
        // Read before branching, but saved as last_wifi only when device Wi-Fi is connected.
        String ssid = NetworkUtil.getCurrentSsid(mActivity);

        if (NetworkUtil.isDeviceWifiConnected(mActivity)) {
            PreferencesUtils.putString(mActivity, "last_wifi", ssid);
            // The progress dialog is given 15 s (15 * 1000 ms), and this fragment is passed as the
            // listener for bringUpHttpNetwork.
            mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 15 * 1000);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        } else {
            // Flags that a new device is being connected and drops the current network before the
            // user chooses one.
            GlobalConfiguration.sConnectNewDevice = true;
            WifiManagerHelper.getInstance().disableCurrentNetwork();
            prepareWifiListActivity();
        }
    }

    @Override
    protected void checkLocationPermissionAfter() {
        super.checkLocationPermissionAfter();
        // With no stored record, ssid and password stay null and the connected check below gets a
        // null SSID.
        String ssid = null;
        String password = null;
        if (mWifiRecord != null) {
            ssid = mWifiRecord.getSsid();
            password = mWifiRecord.getPassword();
        }
        if(NetworkUtil.isCurrentDeviceWifiConnected(mActivity, ssid)){
            mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 15 * 1000);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        }else {
            // Inside ConnectionActivity or MainActivity the user picks the device network from
            // WifiListActivity; the stored password is not used on this path.
            if (mActivity instanceof ConnectionActivity || mActivity instanceof MainActivity) {
                //提示去连接设备wifi
                Intent intent = new Intent(getActivity(), WifiListActivity.class);
                startActivity(intent);

            } else if (null != mActivity) {
                // At or above this SDK level the app does not join the network itself: it clears
                // sWiFiConnectedFromApp and opens the system Wi-Fi settings.
                if (Build.VERSION.SDK_INT >= 100) {
                    HikLog.infoLog("wifi", "is Android 8.0 " + Build.VERSION.SDK_INT);
                    GlobalConfiguration.sWiFiConnectedFromApp = false;
                    Intent wifintent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifintent);

                } else {
                    WifiManagerHelper.getInstance().disableCurrentNetwork();
                    // Without a stored password, WifiConnectActivity asks for one, given the SSID
                    // and a PSK cipher.
                    if (TextUtils.isEmpty(password)) {
                        Intent intent = new Intent(mActivity, WifiConnectActivity.class);
                        intent.putExtra("param_ssid", ssid);
                        intent.putExtra("param_cipher", WifiListActivity.SECURITY_PSK);
                        startActivity(intent);
                    } else {
                        // The stored password is tried with the current key first and then the
                        // older key; if both give empty, the user is asked to enter it, as in the
                        // no-password case.
                        String newPassword=AESUtils.AESDecrypt(password,SecretKeyUtil.getAESPublicKey());
                        if(TextUtils.isEmpty(newPassword)){
                            newPassword=AESUtil.decrypt(SecretKeyUtil.getAESKey(),password);
                            if(TextUtils.isEmpty(newPassword)){
                                Intent intent = new Intent(mActivity, WifiConnectActivity.class);
                                intent.putExtra("param_ssid", ssid);
                                intent.putExtra("param_cipher", WifiListActivity.SECURITY_PSK);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Marks the join as started by the app; this dialog allows 30 s, twice the
                        // HTTP bring-up limit used elsewhere in this class.
                        GlobalConfiguration.sWiFiConnectedFromApp = true;
                        mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 30 * 1000, false, ssid);
                        mActivity.connectWifi(ssid, newPassword, 3);
                    }

                }
            }
        }
    }

    /**
     * Uses the same SDK-level split as checkLocationPermissionAfter; below it, the permission
     * check runs with whatever mWifiRecord currently holds.
     */
    public void prepareWifiListActivity() {
        if (Build.VERSION.SDK_INT >= 100) {
            HikLog.infoLog("wifi", "is Android 8.0 " + Build.VERSION.SDK_INT);
            GlobalConfiguration.sWiFiConnectedFromApp = false;
            Intent wifiintent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiintent);

        } else {
            checkLocationPermission();
        }
    }

    /**
     * Package-private entry that stores the target network for the later steps before running the
     * permission check.
     */
    void attemptToConnectWifi(WifiRecord wifiRecord) {
        mWifiRecord = wifiRecord;
        checkLocationPermission();
    }

    @Override
    protected void checkLocationPermissionDenied() {
        super.checkLocationPermissionDenied();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        // Goes on when no record was requested or when the phone is on the record's SSID; a
        // connection to any other network is ignored.
        if (null == mWifiRecord
                || NetworkUtil.isCurrentDeviceWifiConnected(mActivity, mWifiRecord.getSsid())) {//判断是否连接指定wifi
            mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 15 * 1000);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        }
    }

    @Override
    public void onWifiAvailable() {
        // The host activity opens the calverel session.
        if (mActivity instanceof INetworkChangeOnAvailable) {
            ((INetworkChangeOnAvailable) mActivity).onWifiAvailable();
        }
    }

    /**
     * Cellular availability is ignored here.
     */
    @Override
    public void onCellularAvailable() {

    }
}
