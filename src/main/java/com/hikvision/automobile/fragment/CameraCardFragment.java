/*
 * Shows one saved device as a card with its name, its saved Wi-Fi SSID, a picture chosen from the
 * model string and a last-seen time that is refreshed every minute. All device data comes from the
 * fragment arguments, which initView reads. Firmware checks and downloads both first call
 * NetworkUtil.bringUpCellularNetwork, and mCellularAction records which of the two was asked for,
 * so onCellularAvailable knows what to run when the network is up. A successful check stores the
 * version, URL, local path and hash that the upgrade click and the download dialog use later. The
 * connect button goes through the location-permission check before it either reuses an existing
 * device Wi-Fi link or starts a new connection.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.model.httpbo.GetNewFirmwareBO;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.TimeDifferenceFormat;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own clicks, for network availability from NetworkUtil, for check
 * results from FirmwareUtil and for results from the download dialog it shows as a child fragment.
 */
public class CameraCardFragment extends BaseFragment
        implements View.OnClickListener, INetworkChangeOnAvailable,
        FirmwareUtil.ICheckUpgradeListener,
        FirmwareDownloadingDialogFragment.IDownloadUpgradeListener {

    public static final String TAG = "CameraCardFragment";

    private TextView tvName;
    private TextView tvSsid;
    private TextView tvUpgrade;
    private TextView tvLast;
    private ImageView ivDevice;

    /**
     * Keys for the arguments Bundle. initView reads them with no null check on getArguments(), so
     * whoever creates the card must set the arguments; a missing PARAM_DEVICE_LAST reads as 0
     * through getLong.
     */
    public static final String PARAM_DEVICE_NAME = "param_device_name";
    public static final String PARAM_DEVICE_SSID = "param_device_ssid";
    public static final String PARAM_DEVICE_PASSWORD = "param_device_password";
    public static final String PARAM_DEVICE_LAST = "param_device_last";
    public static final String PARAM_DEVICE_MODEL = "param_device_model";
    public static final String PARAM_DEVICE_LANGUAGE = "param_device_language";
    public static final String PARAM_DEVICE_VERSION = "param_device_version";

    /**
     * Matched in onActivityResult to the result of ModifyDeviceNameActivity.
     */
    private static final int REQUEST_CODE_MODIFY_NAME = 0x01;

    //变更设备名称，固件相关数据
    private String mName;
    private String mSsid;
    private String mPassword;
    private String mVersion;
    private String mLanguage;

    private String mModel;
    /**
     * Filled only by onCheckUpgradeSuccess. They stay null until a check succeeds, and tvUpgrade
     * is made visible only on that same path.
     */
    private String mNewVersion;
    private String mFirmWareUrl;
    private String mFirmwarePath;
    private String mFirmwareSha256;

    /**
     * Passed to TimeDifferenceFormat.getTimeDifference on the first bind and on every timer tick.
     */
    private long mLast;
    /**
     * Lets setUserVisibleHint tell whether the views exist yet, because that method can be called
     * before onViewCreated.
     */
    private boolean isViewCreated;
    private Timer mTimer;
    private TimerTask mTask;
    private static final int CELLULAR_ACTION_CHECK_UPGRADE = 0x01;
    private static final int CELLULAR_ACTION_DOWNLOAD = 0x02;
    /**
     * Holds one of the two CELLULAR_ACTION values. It is set just before each cellular request,
     * and onCellularAvailable reads it to choose between checking and downloading.
     */
    private int mCellularAction;

    public CameraCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_card);
    }

    @Override
    public void findView(View view) {
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvSsid = (TextView) view.findViewById(R.id.tv_ssid);
        tvLast = (TextView) view.findViewById(R.id.tv_last);
        ivDevice = (ImageView) view.findViewById(R.id.iv_device);

        tvUpgrade = (TextView) view.findViewById(R.id.tv_upgrade);
        tvUpgrade.setOnClickListener(this);
        view.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);
    }

    @Override
    public void initView(View view) {
        // Reads all device data from the arguments. The name, SSID, password, model, language and
        // version can each be null if they were not supplied.
        mName = getArguments().getString(PARAM_DEVICE_NAME);
        mSsid = getArguments().getString(PARAM_DEVICE_SSID);
        mPassword = getArguments().getString(PARAM_DEVICE_PASSWORD);
        mModel = getArguments().getString(PARAM_DEVICE_MODEL);
        mLanguage = getArguments().getString(PARAM_DEVICE_LANGUAGE);
        mVersion = getArguments().getString(PARAM_DEVICE_VERSION);
        mLast = getArguments().getLong(PARAM_DEVICE_LAST);

        // With no name stored, a placeholder text is shown, and startModifyDeviceNameActivity then
        // sends "" rather than that placeholder.
        if (TextUtils.isEmpty(mName)) {
            tvName.setText(getString(R.string.device_name_not_set));
        } else {
            tvName.setText(mName);
        }

        // Marks whether the phone is on this device's Wi-Fi right now. The same method can be
        // called again later when the Wi-Fi changes.
        setCurrentWifi(NetworkUtil.getCurrentSsid(mActivity));

        // Shows the text at once, because the timer first fires only after 60 s.
        tvLast.setText(getString(R.string.device_last_time, TimeDifferenceFormat.getTimeDifference(mLast)));
        startTimerTask();

        // Checks run from top to bottom and the first match wins. For example "X-C4" gets the c4
        // image even though it also contains "-C", which would otherwise pick c2. If the model is
        // empty, ivDevice keeps what the layout set.
        if (!TextUtils.isEmpty(mModel)) {
            if (mModel.startsWith("AE-DN2016") || mModel.startsWith("AE-CN2016")
                    || mModel.equals("CS-02-2018")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_f1).into(ivDevice);
            } else if (mModel.startsWith("AE-DN2017") || mModel.equals("CS-02-2017")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_f2).into(ivDevice);
            } else if (mModel.endsWith("-C4")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_c4).into(ivDevice);
            } else if (mModel.contains("-C") || mModel.contains("-R")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_c2).into(ivDevice);
            } else if (mModel.contains("-G2")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_g2).into(ivDevice);
            } else if (mModel.contains("-M2")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_m2).into(ivDevice);
            } else if (mModel.contains("-B1")) {
                Glide.with(mActivity).load(R.drawable.previewcard_image_b1).into(ivDevice);
            } else {
                Glide.with(mActivity).load(R.drawable.previewcard_image_mirror).into(ivDevice);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        // Covers a card that is already visible when its view is built, since the earlier
        // setUserVisibleHint call was skipped while isViewCreated was false. When the app started
        // on device Wi-Fi, this one check is skipped and the flag is cleared, so the next card
        // that becomes visible does check.
        if (getUserVisibleHint()) {
            if (GlobalConfiguration.sAppLaunchWithDeviceWiFi) {
                GlobalConfiguration.sAppLaunchWithDeviceWiFi = false;
            } else {
                checkNewFirmware();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs a new firmware check each time the card becomes visible once its views exist.
        if (isViewCreated && isVisibleToUser) {
            checkNewFirmware();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the minute ticks so no more messages update tvLast after the view is gone.
        stopTimerTask();
    }

    /**
     * Returns early when the fragment is not attached or no SSID is saved. The match ignores case,
     * so a saved "CamA" and a current "cama" count as the same network.
     */
    public void setCurrentWifi(String ssid) {
        if (!isAdded() || TextUtils.isEmpty(mSsid)) {
            return;
        }
        if (mSsid.equalsIgnoreCase(ssid)) {
            tvSsid.setText(getString(R.string.current_wifi_ssid, mSsid));
        } else {
            tvSsid.setText(getString(R.string.current_wifi_ssid_different, mSsid));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_wifi:
                checkLocationPermission();
                break;
            case R.id.tv_upgrade:
                // If the file for this model, language and new version is already stored, only a
                // notice is shown. Otherwise the stored firmware for this model and language is
                // deleted first, and the download starts through the cellular path.
                if (FirmwareUtil.getInstance(mActivity).checkLocalFirmware(mModel, mLanguage, mNewVersion)) {
                    showSingleDialog(
                            getString(R.string.dialog_title_sure),
                            getString(R.string.dialog_content_firmware_download),
                            getString(R.string.sure), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment dialog, int which) {
                            if (which == ID_BTN_POSITIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    FirmwareUtil.getInstance(mActivity).deleteFirmwareByModel(mModel, mLanguage);
                    downloadNewFirmware();
                }
                break;
        }
    }

    @Override
    protected void checkLocationPermissionAfter() {
        super.checkLocationPermissionAfter();
        // If the phone is already on the device's Wi-Fi, a progress dialog is shown for up to 15 s
        // and the HTTP network is brought up. This fragment is passed as the listener, so
        // onWifiAvailable follows when NetworkUtil reports that the network is ready.
        if (NetworkUtil.isCurrentDeviceWifiConnected(mActivity, mSsid)) {
            mActivity.showCustomProgressDialog(getString(R.string.connect_to_device), 15 * 1000);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        } else {
            // Connecting is done only when the host is MainActivity, because connectWifi is called
            // on mActivity.
            if (mActivity != null && mActivity instanceof MainActivity) {
                // This branch sends the user to the system Wi-Fi settings and records that the
                // connection was not made by the app.
                if (Build.VERSION.SDK_INT >= 100) {
                    HikLog.infoLog("wifi", "is Android 8.0 " + Build.VERSION.SDK_INT);
                    GlobalConfiguration.sWiFiConnectedFromApp = false;
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } else {
                    // Drops the current network before the app joins the device's network.
                    WifiManagerHelper.getInstance().disableCurrentNetwork();

                    // With no stored password, the user types it in WifiConnectActivity. The
                    // screen is given the SSID and a PSK cipher.
                    if (TextUtils.isEmpty(mPassword)) {
                        // 跳转WifiConnectActivity
                        Intent intent = new Intent(mActivity, WifiConnectActivity.class);
                        intent.putExtra("param_ssid", mSsid);
                        intent.putExtra("param_cipher", WifiListActivity.SECURITY_PSK);
                        startActivity(intent);
                    } else {
                        // The stored password is encrypted. It is decrypted with AESUtils and the
                        // public key first, and with AESUtil and the other key only if that gives
                        // an empty result. If both are empty, the manual-entry screen opens, and
                        // the return stops a connection attempt with an empty password.
                        String tmpPassword = AESUtils.AESDecrypt(mPassword, SecretKeyUtil.getAESPublicKey());
                        if (TextUtils.isEmpty(tmpPassword)) {
                            tmpPassword = AESUtil.decrypt(SecretKeyUtil.getAESKey(), mPassword);

                            if (TextUtils.isEmpty(tmpPassword)) {
                                // 跳转WifiConnectActivity
                                Intent intent = new Intent(mActivity, WifiConnectActivity.class);
                                intent.putExtra("param_ssid", mSsid);
                                intent.putExtra("param_cipher", WifiListActivity.SECURITY_PSK);
                                startActivity(intent);
                                return;
                            }
                        }
                        // The flag is set before connectWifi, and the progress dialog runs for up
                        // to 30 s for this SSID.
                        GlobalConfiguration.sWiFiConnectedFromApp = true;
                        mActivity.showCustomProgressDialog(getString(R.string.connect_to_device),
                                30 * 1000, false, mSsid);
                        mActivity.connectWifi(mSsid, tmpPassword, 3);
                    }
                }
            }
        }
    }

    @Override
    protected void checkLocationPermissionDenied() {
        super.checkLocationPermissionDenied();
    }

    /**
     * Sends "" when no name is stored, so the placeholder text in tvName is never sent as a name.
     * The result comes back in onActivityResult under REQUEST_CODE_MODIFY_NAME.
     */
    public void startModifyDeviceNameActivity(String serialNo) {
        // 跳转ModifyDeviceNameActivity
        Intent intent = new Intent(mActivity, ModifyDeviceNameActivity.class);
        intent.putExtra("param_device_ssid", mSsid);
        intent.putExtra("param_device_name", TextUtils.isEmpty(mName) ? "" : tvName.getText().toString());
        intent.putExtra("param_device_serial", serialNo);
        startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result that carries data is handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NAME:
                    boolean isDelete = data.getBooleanExtra("param_device_delete", false);
                    // When the device was deleted and the phone is still on its Wi-Fi, that
                    // network is disabled. After that, every OK result makes a live parent list
                    // mark a delete and rebuild its cards.
                    if (isDelete && NetworkUtil.isCurrentDeviceWifiConnected(mActivity, mSsid)) {
                        WifiManagerHelper.getInstance().disableCurrentNetwork();
                    }
                    if (isParentFragmentAlive(getParentFragment(), CameraCardListFragment.class)) {
                        ((CameraCardListFragment) getParentFragment()).setDelete(true);
                        ((CameraCardListFragment) getParentFragment()).initCameraCardList();
                    }
                    break;
            }
        }
    }

    /**
     * The action is set before the request so that onCellularAvailable takes the check branch.
     */
    private void checkNewFirmware() {
        mCellularAction = CELLULAR_ACTION_CHECK_UPGRADE;

        NetworkUtil.bringUpCellularNetwork(mActivity, this);
    }

    /**
     * Used by the upgrade click and by the retry button after a failed download.
     */
    private void downloadNewFirmware() {
        mCellularAction = CELLULAR_ACTION_DOWNLOAD;

        NetworkUtil.bringUpCellularNetwork(mActivity, this);
    }

    @Override
    public void onWifiAvailable() {
        // Once the device network is up, MainActivity is told to connect, but only while that
        // activity is still alive.
        if (isParentActivityAlive(mActivity, MainActivity.class)) {
            ((MainActivity) mActivity).connect();
        }
    }

    /**
     * Force-upgrade notices are ignored on this card.
     */
    @Override
    public void onCheckForceUpgrade(String newVersion, String updateInfo) {
    }

    @Override
    public void onCellularAvailable() {
        // The listener is registered before the check starts, so the results come back to this
        // card. A live parent list is also asked to upload its device list. Any other action opens
        // the download dialog with the stored URL, path and hash, and showAllowingStateLoss lets
        // it appear even after the state has been saved.
        if (CELLULAR_ACTION_CHECK_UPGRADE == mCellularAction) {
            FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(this);
            FirmwareUtil.getInstance(mActivity).checkNewFirmware(getContext(), mModel, mLanguage, mVersion);
            if (isParentFragmentAlive(getParentFragment(), CameraCardListFragment.class)) {
                ((CameraCardListFragment) getParentFragment()).uploadDeviceListToPlatform();
            }
        } else {
            FirmwareDownloadingDialogFragment dialogFragment = new FirmwareDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("param_firmware_url", mFirmWareUrl);
            bundle.putSerializable("param_firmware_path", mFirmwarePath);
            bundle.putSerializable("param_firmware_md5", mFirmwareSha256);
            dialogFragment.setArguments(bundle);
            dialogFragment.showAllowingStateLoss(getChildFragmentManager());
        }
    }

    @Override
    public void onCheckUpgradeSuccess(GetNewFirmwareBO firmware) {
        // The null check is there because the callback can arrive before findView has run.
        if (null != tvUpgrade) {
            tvUpgrade.setVisibility(View.VISIBLE);
        }

        // The version is used both as the new version and to build the local file path, so
        // checkLocalFirmware and deleteFirmwareByModel look at the same file.
        mNewVersion = firmware.getVersion();
        mFirmWareUrl = firmware.getResourceUrl();
        mFirmwarePath = FirmwareUtil.getInstance(mActivity)
                .getFirmwareLocalPath(mModel, mLanguage, firmware.getVersion());
        // Passed on as param_firmware_md5.
        mFirmwareSha256 = firmware.getSha256();
    }

    @Override
    public void onCheckUpgradeSuccessException(String error) {
        // Hides the upgrade entry when the check returns an error.
        if (null != tvUpgrade) {
            tvUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckUpgradeFailure(String error) {
        // Hides the upgrade entry when the check itself fails.
        if (null != tvUpgrade) {
            tvUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadUpgradeSuccess() {
        // Tells the user the firmware is now stored. The only button just dismisses the dialog.
        showSingleDialog(getString(R.string.dialog_title_downloaded),
                getString(R.string.dialog_content_firmware_download),
                getString(R.string.sure), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialog, int which) {
                if (which == ID_BTN_POSITIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDownloadUpgradeFailure(String error) {
        String str = getString(R.string.dialog_content_firmware_download_failed);
        // error must not be null. Messages containing "ENOSPC" or "can not create" show the
        // no-space text, and any other message shows the general failure text.
        if (error.contains("ENOSPC") || error.contains("can not create")) {
            str = getString(R.string.download_failure_with_no_space);
        }

        // Retry goes back through downloadNewFirmware and the cellular path. The stored files are
        // deleted right after this dialog is shown, before the user taps anything.
        showDoubleDialog(
                getString(R.string.dialog_title_download_failed),
                str,
                getString(R.string.retry),
                getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            downloadNewFirmware();
                            dialog.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });

        // 删除该设备型号下所有固件
        FirmwareUtil.getInstance(mActivity).deleteFirmwareByModel(mModel, mLanguage);
    }

    /**
     * Bound to the main looper because the TimerTask runs on the Timer's own thread, and tvLast
     * must be updated on the main thread. The handler ignores msg.what.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            tvLast.setText(getString(R.string.device_last_time,
                    TimeDifferenceFormat.getTimeDifference(mLast)));
        }
    };
    
    /**
     * The first tick comes after 60 s and then one every 60 s. Each tick only posts a message, and
     * the handler redraws the text.
     */
    private void startTimerTask() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        mTimer.schedule(mTask, 60 * 1000L, 60 * 1000L);
    }

    /**
     * Cancels the task and then the timer, and clears both fields, so calling this again does
     * nothing.
     */
    private void stopTimerTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
