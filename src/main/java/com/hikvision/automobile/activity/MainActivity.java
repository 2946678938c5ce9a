/*
 * Hosts the app's main pager of fragments and drives the connection to a device reached over its
 * own Wi-Fi network. The pages are CameraFragment and MeFragment by default, or are rebuilt from
 * parcelled FragmentBuilders passed through Builder. When the device SSID is joined, a
 * MSG_WIFI_CONNECTED message brings up the HTTP network, and onWifiAvailable then opens a
 * CalverelApi connection and session. Separately, AmbaUtil replies and notifications arrive in
 * receiverMessage and are replayed through mHandler into handleMessage, which retries, checks rval
 * and dispatches on the message type. Both paths announce results with "connect_success",
 * "connect_error" and "disconnect_shutdown" broadcasts, and notify each attached BaseFragment
 * page. Device notifications update GlobalConfiguration.sSDStatus and show toasts.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.app.BackEventDispatcher;
import com.hikvision.app.BackEventHandler;
import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.base.BaseMainActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PhoneUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description : 主界面
 *
 */
public class MainActivity extends BaseMainActivity implements
        AmbaListener,
        WeakReferenceHandler.IHandler,
        INetworkChangeOnAvailable,
        NotificationListener
{
    /**
     * Also serves as the key under which addSubscribeList registers this activity with AmbaUtil.
     */
    public static final String TAG = "MainActivity";

    /**
     * Carries messages from receiverMessage and the Wi-Fi callbacks into handleMessage, which this
     * class implements as WeakReferenceHandler.IHandler.
     */
    private final WeakReferenceHandler<MainActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Values for mStoragePermission, which selects what the storage-permission callbacks do: 1
     * runs the update check and file migration, and 2 runs the app update itself.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_UPDATE = 2;

    public static boolean DEVICE_ACTIVATED = false;

    /**
     * True from the moment the supplicant completes on a device SSID until the next
     * onWifiDisconnected. It keeps repeated connect callbacks from starting a second connection,
     * and keeps disconnect handling to a single pass.
     */
    private boolean isConnected = false;
    /**
     * Becomes false in onCreate once the "privacy_policy_agreed" preference is true.
     */
    private boolean isFirst = true;

    /**
     * Read by checkStoragePermissionAfter and checkStoragePermissionDenied. The force-update
     * dialog sets it to CHECK_STORAGE_PERMISSION_UPDATE just before it asks for storage
     * permission.
     */
    private int mStoragePermission;
    /**
     * onActivityResult matches this code to recheck the overlay permission after the user returns
     * from the settings screen.
     */
    private static final int PERMISSION_OVERLAY_REQUEST_CODE = 4;

    /**
     * Used for the write-settings screen and the MIUI permission editor, and passed to connectWifi
     * when reconnecting.
     */
    private static final int PERMISSION_REQUEST_CODE = 3;
    /**
     * Time of the last "press again to exit" warning. finishSelf compares it against a 2000 ms
     * window.
     */
    private long mExitTime = 0;

    /**
     * Shares the what-space of handleMessage with AmbaUtil types. handleMessage exempts this type
     * from the empty-payload check and the rval check, because it carries no payload.
     * addSubscribeList registers no type 2.
     */
    private static final int MSG_WIFI_CONNECTED = 2;
    /**
     * Set true only by a successful CalverelApi connect. Connect failure, session failure and
     * disconnect() set it back to false.
     */
    private boolean mDvrConnected;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Offers the back press to each top-level fragment in turn, and stops at the first one that
     * consumes it. Dispatchers forward it to their children, handlers act on it, and other
     * fragments are searched recursively by dispatchBackEventOf. If nothing consumes it,
     * finishSelf applies the exit rules.
     */
    @Override
    public void onBackPressed() {
        boolean consumed = false;
        for (Fragment fragment : Fragments.fragmentsOf(this)) {
            if (fragment instanceof BackEventDispatcher) {
                if (!((BackEventDispatcher) fragment).dispatchBackEvent()) {
                    continue;
                }
            } else if (fragment instanceof BackEventHandler) {
                if (!((BackEventHandler) fragment).onBackPressed()) {
                    continue;
                }
            } else {
                if (!dispatchBackEventOf(fragment)) {
                    continue;
                }
            }

            // Reached only when the current fragment consumed the event, so later fragments are
            // not asked.
            consumed = true;
            break;
        }

        if (consumed) {
            return;
        }
        finishSelf();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * content may be null. handleMessage turns a null obj into an empty string.
     */
    @Override
    public void receiverMessage(int type, String content) {
        // Queuing the message instead of handling it inline means handleMessage processes AmbaUtil
        // results one at a time, in arrival order, from the handler's queue.
        Message message = Message.obtain();
        message.what = type;
        message.obj = content;
        mHandler.sendMessage(message);
    }

    @Override
    public void onWifiConnected() {
        HikLog.infoLog("wifi", "onWifiConnected isConnected = " + isConnected);
        // The SSID label on the camera page is refreshed on every Wi-Fi change, even when the
        // isConnected guard below returns early.
        if (null != mFragmentList.get(0) && mFragmentList.get(0) instanceof CameraFragment) {
            ((CameraFragment) mFragmentList.get(0)).setCurrentWifiSsid();
        }

        // After the first successful pass, later connect callbacks only refresh the label until a
        // disconnect clears isConnected.
        if (isConnected) return;

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        SupplicantState state = info.getSupplicantState();
        // Any state other than COMPLETED falls through and leaves isConnected false, so a later
        // callback can still pick up the connection.
        if (state == SupplicantState.COMPLETED) {
            // WifiInfo.getSSID wraps UTF-8 names in double quotes, so a reported "\"MyNet\""
            // becomes MyNet before the device-SSID check.
            String ssid = info.getSSID().replace("\"", "");
            HikLog.infoLog("wifi", "onWifiConnected " + ssid);

            if (NetworkUtil.isDeviceWifiSSID(ssid)) {
                isConnected = true;
                // reconnectDeviceNewProtocol reads this SSID back and uses it to find the stored
                // password under "<ssid>_AES".
                PreferencesUtils.putString(this, "last_wifi", ssid);

                HikLog.infoLog("wifi", "onWifiConnected connectWifiFromApp = "
                        + GlobalConfiguration.sWiFiConnectedFromApp);
                GlobalConfiguration.sAppHasConnectedDevice = true;
                // If the network was joined outside the app, the device is only marked as seen,
                // and no connection is started.
                if (!GlobalConfiguration.sWiFiConnectedFromApp) return;

                showCustomProgressDialog(getString(R.string.connect_to_device));
                // Starts the chain handleMessage, then NetworkUtil.bringUpHttpNetwork, then
                // onWifiAvailable, then connect.
                mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED);
            }
        }
    }

    @Override
    public void onWifiDisconnected() {
        HikLog.infoLog("wifi", "onWifiDisconnected " + isConnected);
        if (null != mFragmentList.get(0) && mFragmentList.get(0) instanceof CameraFragment) {
            ((CameraFragment) mFragmentList.get(0)).setCurrentWifiSsid();
        }
        // Acts only when a device Wi-Fi connection had been recorded, so a disconnect from any
        // other network just refreshes the label.
        if (!isConnected) return;

        isConnected = false;
        // A landscape screen is forced back to portrait before the disconnect is announced.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        HikLog.infoLog("wifi", "device Wi-Fi disconnected");
        Intent intent = new Intent();
        intent.setAction("disconnect_shutdown");
        // Uses the same broadcast action that device shutdown notifications send through
        // receivedDisconnectShutdown.
        sendBroadcast(intent);
    }

    @Override
    public void reconnectDeviceNewProtocol() {
        super.reconnectDeviceNewProtocol();

        String lastWifi = PreferencesUtils.getString(this,
                "last_wifi", "");
        // The password is stored per SSID. For example, last_wifi "CarCam" is looked up under
        // "CarCam_AES".
        String encryptedPsd = PreferencesUtils.getString(this, lastWifi + "_AES",
                "");
        // The value is first decrypted with the current public key. An empty result sends it to
        // the legacy-key fallback below.
        String lastPsd = AESUtils.AESDecrypt(encryptedPsd,
                SecretKeyUtil.getAESPublicKey());
        if (TextUtils.isEmpty(lastPsd)) {
            // Fall back to the legacy key and store the password again with the current one.
            lastPsd = AESUtil.decrypt(SecretKeyUtil.getAESKey(), encryptedPsd);
            // The value is rewritten only when the legacy key produced a password. If both keys
            // fail, the stored value is left untouched and lastPsd stays empty.
            if (!TextUtils.isEmpty(lastPsd)) {
                PreferencesUtils.putString(this, lastWifi + "_AES",
                        AESUtils.AESEncrypt(lastPsd,
                                SecretKeyUtil.getAESPublicKey()));
            }
        }
        HikLog.secretLog(TAG, "reconnect device last wifi is " + lastWifi);

        // Already on the device Wi-Fi: go straight on to the connection.
        if (NetworkUtil.isCurrentDeviceWifiConnected(this, lastWifi)) {
            showCustomProgressDialog(getString(R.string.connect_to_device));
            mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED);
        } else {
            // With this flag set, onWifiConnected continues into the device connection once
            // connectWifi joins the network. Without it, onWifiConnected would stop after
            // recording the SSID.
            GlobalConfiguration.sWiFiConnectedFromApp = true;
            showCustomProgressDialog(getString(R.string.connect_to_device),
                    30000, false, lastWifi);
            connectWifi(lastWifi, lastPsd, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void disconnectShutdown() {
        // Ends the link with whichever protocol is active, then tells every attached BaseFragment
        // page about the disconnect.
        super.disconnectShutdown();

        if (CalverelApi.getInstance().isNewProtocol()) {
            disconnect();
        } else {
            AmbaUtil.getInstance().stopClient();
        }

        // Casts the adapter to FragmentPagerAdapter and asks it for each page. Fragments that are
        // not attached are skipped, so only live pages receive onWifiDisconnected.
        int count = vpMain.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment =
                    ((FragmentPagerAdapter) vpMain.getAdapter()).getItem(i);
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).onWifiDisconnected();
            }
        }
    }

    /**
     * The checks run in a fixed order: empty payload, send failure, old-protocol connect failure,
     * type 258 with the disconnect flag, nonzero rval, and finally dispatch by type. Each early
     * check returns, so a message reaches the switch only if it passed all of them.
     */
    @Override
    public void handleMessage(Message msg) {

        int type = msg.what;
        String message;
        // A null obj becomes an empty string. This lets MSG_WIFI_CONNECTED, posted by
        // sendEmptyMessage, through the check below.
        if (msg.obj == null) {
            message = "";
        } else {
            message = msg.obj.toString();
        }

        // Every other type needs a payload. An empty one shows a "null" failure toast and is
        // dropped.
        if (type != MSG_WIFI_CONNECTED && TextUtils.isEmpty(message)) {
            showToastFailure(this, "null");
            return;
        }

        // Only type 257 is retried, counted by mSendCount. Failures 1, 2, 4 and 5 resend request
        // 257, and failure 3 restarts the init thread instead. Failure 6 and any after it close
        // the dialog and broadcast a connect failure. Send failures of other types are silently
        // dropped.
        if ("amba_send_failed".equalsIgnoreCase(message)) {

            if (type == 257) {
                mSendCount++;
                HikLog.errorLog(TAG, "receiver send failed count is " + mSendCount);

                if (mSendCount == 3) {
                    // Restart the init thread on the third failure.
                    AmbaUtil.getInstance().restartInitThread(this);
                } else if (mSendCount > 5) {
                    HikLog.errorLog(TAG, "send failed time max than 5");
                    dismissCustomDialog();

                    showConnectFailedDialog();
                } else {
                    AmbaUtil.getInstance().sendRequest(0, 257, null, null);
                }
            }
            return;
        }

        // Applies only to the old protocol. New-protocol connect failures are handled in the
        // ConnectListener set up by connect().
        if ("amba_connect_failed".equals(message) && !CalverelApi.getInstance().isNewProtocol()) {
            HikLog.errorLog(TAG, "connect failed");
            dismissCustomDialog();

            showConnectFailedDialog();
            return;
        }

        // When the app was asked to disconnect with Wi-Fi, type 258 drops the current network and
        // is not processed further. Without the flag, 258 continues to the rval check.
        if (258 == type && GlobalConfiguration.sAppToDisconnectWithWiFi) {
            WifiManagerHelper.getInstance().disableCurrentNetwork();
            return;
        }

        // The result code is parsed from the JSON payload. Zero is treated as success.
        int rval = AnalysicResult.getRval(message);

        // Types 2 and 1 skip the rval check. A nonzero rval on 257 is treated as a failed
        // connection. Any other type shows the error text that ErrorCodesUtil maps from rval.
        if (!(type == MSG_WIFI_CONNECTED || type == 1)
                && rval != 0) {
            if (type == 257) {
                HikLog.errorLog(TAG, "start session error:" + rval);
                showConnectFailedDialog();
            } else {
                showToastFailure(this, ErrorCodesUtil.getAmbaErrorMsg(rval, this));
            }
            return;
        }

        switch (type) {
            case MSG_WIFI_CONNECTED: {

                HikLog.debugLog(TAG, "MSG_WIFI_CONNECTED bringUpHttpNetwork");
                // The activity is passed as the INetworkChangeOnAvailable callback, so its
                // onWifiAvailable starts the CalverelApi connection.
                NetworkUtil.bringUpHttpNetwork(this, this);
                break;
            }

            case 7: {

                // Type 7 carries a device notification whose string type selects the branch. Types
                // not listed here are ignored. The SD insert, removal and error types share
                // receivedSDStatusChange with onNotificationArrive.
                NotificationJson json = AmbaUtil.getNotificationJSON(message);

                String notificationType = json.getType();
                if ("disconnect_shutdown".equalsIgnoreCase(notificationType)
                        || "wifi_shutdown".equalsIgnoreCase(notificationType)) {
                    receivedDisconnectShutdown();
                } else if ("format_success".equalsIgnoreCase(json.getType())) {
                    GlobalConfiguration.sSDStatus = "normal";
                } else if ("format_error".equalsIgnoreCase(json.getType())) {
                    GlobalConfiguration.sSDStatus = "card error";
                } else if ("SD_rm".equalsIgnoreCase(notificationType)) {
                    receivedSDStatusChange(2);
                } else if ("SD_insert".equalsIgnoreCase(notificationType)) {
                    receivedSDStatusChange(1);
                } else if ("SD_err".equalsIgnoreCase(notificationType)) {
                    receivedSDStatusChange(3);
                } else if ("SD_abnormal".equalsIgnoreCase(notificationType)) {
                    GlobalConfiguration.sSDStatus = "card error";
                    showToastWarning(this, getString(R.string.sd_abnormal));
                } else if ("SD_full".equalsIgnoreCase(notificationType)) {
                    GlobalConfiguration.sSDStatus = "card error";
                    showToastWarning(this, getString(R.string.sd_full));
                } else if ("SD_panic".equalsIgnoreCase(notificationType)) {
                    GlobalConfiguration.sSDStatus = "card error";
                    showToastWarning(this, getString(R.string.sd_panic));
                } else if ("SD_format_err".equalsIgnoreCase(notificationType)) {
                    GlobalConfiguration.sSDStatus = "card error";
                    showToastWarning(this, getString(R.string.sd_format_err));
                }

                break;
            }

            case 1: {
                // Type 1 resets the heartbeat timer and, unless the "time_capabilities" preference
                // is false (it defaults to true), checks the device clock against the phone's.
                AmbaUtil.getInstance().clearBeatTime();

                boolean autoTime = PreferencesUtils.getBoolean(this, "time_capabilities", true);
                if (autoTime) {
                    checkDeviceTime(message);
                }

                break;
            }

            case 257: {
                // A successful 257 resets the send-failure counter that the retry path above
                // counts with.
                mSendCount = 0;
                Intent intent = new Intent();
                intent.setAction("connect_success");
                sendBroadcast(intent);
                // The token comes from the reply's param field and is handed to AmbaUtil before
                // the heartbeat is started below.
                int token =
                        JSON.parseObject(message, GetTokenNumberJson.class).getParam();
                JSON.parseObject(message, GetTokenNumberJson.class).getVersion();
                AmbaUtil.getInstance().setTokenNumber(token);
                AmbaUtil.getInstance().clearBeatTime();

                // Only pages that are attached are told the connection is up, the same as in
                // startSession.
                int count = vpMain.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    Fragment fragment =
                            ((FragmentPagerAdapter) vpMain.getAdapter()).getItem(i);
                    if (fragment instanceof BaseFragment && fragment.isAdded()) {
                        ((BaseFragment) fragment).onWifiConnected();
                    }
                }

                AmbaUtil.getInstance().startHeartBeat();

                break;
            }

        }
    }

    /**
     * wifi is available
     */
    @Override
    public void onWifiAvailable() {
        // Called once bringUpHttpNetwork reports the network as available, and opens the
        // CalverelApi connection.
        connect();
    }

    /**
     * Handles CalverelApi notifications, whose type names differ from the type 7 strings but lead
     * to the same handlers. Any other type is ignored.
     */
    @Override
    public void onNotificationArrive(NotificationModel model) {
        if ("disconnectShutdown".equalsIgnoreCase(model.getType())
                || "wifiShutdown".equalsIgnoreCase(model.getType())) {
            receivedDisconnectShutdown();
        } else if ("SDInsert".equalsIgnoreCase(model.getType())) {
            receivedSDStatusChange(1);
        } else if ("SDRemove".equalsIgnoreCase(model.getType())) {
            receivedSDStatusChange(2);
        } else if ("SDErr".equalsIgnoreCase(model.getType())) {
            receivedSDStatusChange(3);
        }
    }

    @Override
    public void onCellularAvailable() {

    }

    // ---------------------------------------------------------------------------------------------
    // Activity API.
    // ---------------------------------------------------------------------------------------------

    private static final String EXTRA_CONTENT_BUILDERS = "extra:contentBuilders";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment list is built before initTabBar is called. Builders parcelled by
        // Builder.contentBuilders take priority, and without them the two default pages are used.
        Intent intent = getIntent();
        List fragmentBuilders =
                intent.getParcelableArrayListExtra(EXTRA_CONTENT_BUILDERS);
        if (fragmentBuilders != null) {
            // Build config from intent.
            mFragmentList = new ArrayList<>(fragmentBuilders.size());
            // The list read from the intent is untyped. This cast relies on Builder having stored
            // only the output of Fragments.parcelBuilder.
            for (FragmentBuilder builder : (List<FragmentBuilder>) fragmentBuilders) {
                mFragmentList.add(builder.build());
            }
        } else {
            // Build default config.
            mFragmentList = new ArrayList<>();
            mFragmentList.add(new CameraFragment());
            mFragmentList.add(new MeFragment());
        }
        initTabBar();

        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the first page stops playback on the camera fragment.
                if (position != 0) {
                    if (null != mFragmentList.get(0)
                            && mFragmentList.get(0) instanceof CameraFragment) {
                        CameraFragment cameraFragment = ((CameraFragment) mFragmentList.get(0));
                        cameraFragment.stopPlay();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Registers for notifications from both CalverelApi and AmbaUtil. onDestroy clears both
        // singletons.
        CalverelApi.getInstance().addNotificationListener(this);
        addSubscribeList();

        // This local variable hides the field. The field becomes false only once the user has
        // agreed to the privacy policy.
        boolean isFirst = PreferencesUtils.getBoolean(this,
                "privacy_policy_agreed", false);
        if (isFirst) {
            this.isFirst = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Permissions.
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void checkStoragePermissionAfter() {
        // Runs once storage access is granted. In normal mode it checks for an update and migrates
        // local files, and in update mode it starts the download through AppUpdateUtil.
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            checkAppUpdate();
            FileUtil.copyOldFilesToNewFolder();
            FileUtil.moveLocalFilesToDatabase(this, null);
        } else if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            AppUpdateUtil.getInstance().appUpdate(this);
        }
    }

    /**
     * Without storage access, normal mode still checks for an update, while update mode closes the
     * activity.
     */
    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();

        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            checkAppUpdate();
        } else if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On API 24 and above, returning from the overlay settings without the permission shows a
        // failure toast.
        if (PERMISSION_OVERLAY_REQUEST_CODE == requestCode) {
            if (Build.VERSION.SDK_INT >= 24 && !Settings.canDrawOverlays(this)) {
                showToastFailure(this, getString(R.string.permission_overlay_denied));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();

        // The Wi-Fi receiver is registered again on every resume.
        registerWifiReceiver(null, null);

        // A pending request to open the main screen switches to the second page once and clears
        // the flag.
        if (GlobalConfiguration.sStartMain) {
            HikLog.infoLog(TAG, "MainActivity onResume() setCurrentItem(1)");
            vpMain.setCurrentItem(1);
            GlobalConfiguration.sStartMain = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down both connection singletons when the activity is destroyed.
        super.onDestroy();
        CalverelApi.getInstance().clearAll();
        AmbaUtil.getInstance().clearAll();
    }

    // ---------------------------------------------------------------------------------------------
    // Util.
    // ---------------------------------------------------------------------------------------------

    public boolean isDvrConnected() {
        return mDvrConnected;
    }

    public void finishSelf() {
        // BackHandlerHelper gets the first chance to consume the press. With remote entry enabled,
        // the app exits on the first press. Otherwise exit needs two presses within 2000 ms. For
        // example, a warning at 10000 followed by a press at 11500 gives 1500 ms, which exits,
        // while a press at 12500 gives 2500 ms and warns again. Since mExitTime starts at 0, the
        // first press always warns.
        if (BackHandlerHelper.handleBackPress(this)) {
        } else if (GlobalConfiguration.sRemoteEntryEnabled) {
            finishInternal();
        } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
            showToastWarning(this, getString(R.string.click_exit_app));
            mExitTime = System.currentTimeMillis();
        } else {
            finishInternal();
        }
    }

    public void finishInternal() {
        // If the phone is still on the device Wi-Fi, the network is dropped and both APIs are
        // cleared before the activity finishes.
        if (NetworkUtil.isDeviceWifiConnected(this)) {
            GlobalConfiguration.sAppHasConnectedDevice = false;
            WifiManagerHelper.getInstance().disableCurrentNetwork();
            CalverelApi.getInstance().clearAll();
            AmbaUtil.getInstance().clearAll();
        }
        finish();
    }

    /**
     * Sends only the "connect_error" broadcast. Any dialog is left to whichever component receives
     * it.
     */
    public void showConnectFailedDialog() {
        Intent intent = new Intent();
        intent.setAction("connect_error");
        sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // New protocol.
    // ---------------------------------------------------------------------------------------------

    public void connect() {
        // Disconnect.
        CalverelApi.getInstance().setDisconnectListener(new DisconnectListener() {

            // When CalverelApi reports a completed disconnect, the AmbaUtil client is started on
            // this activity. This listener is installed before every connect attempt.
            @Override
            public void onDisconnectSuccess(BaseModel model) {
                AmbaUtil.getInstance().initClient(MainActivity.this);
            }

            @Override
            public void onDisconnectFailed(BaseModel model) {
            }
        });

        // Connect.
        CalverelApi.getInstance().connect(this, new ConnectListener() {

            // A successful connect leads straight into startSession, which broadcasts the final
            // success or failure.
            @Override
            public void onConnectSuccess(BaseModel model) {
                mDvrConnected = true;

                // Start session.
                startSession();
            }

            @Override
            public void onConnectFailed(BaseModel model) {
                mDvrConnected = false;
                dismissCustomDialog();

                // The failure is broadcast only if the phone is still on the device Wi-Fi.
                // Otherwise only the progress dialog is closed.
                if (NetworkUtil.isDeviceWifiConnected(MainActivity.this)) {
                    showConnectFailedDialog();
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // MainActivity API.
    // ---------------------------------------------------------------------------------------------

    private void addSubscribeList() {
        // Lists the AmbaUtil message types that are delivered to receiverMessage. handleMessage
        // has cases only for 1, 7 and 257 and special handling for 258. Types -10, -9 and 1537
        // pass through the generic checks, and if they pass them no switch case acts on them.
        List<Integer> receiverActions = new ArrayList<>();
        receiverActions.add(257);
        receiverActions.add(258);
        receiverActions.add(-10);
        receiverActions.add(-9);
        receiverActions.add(1);
        receiverActions.add(7);
        receiverActions.add(1537);
        AmbaUtil.getInstance().registerAmbaListener(TAG, receiverActions, this);
    }

    /**
     * Checks the overlay permission.
     */
    private void checkWriteSettingPermission() {
        checkOverlayPermission();
    }

    /**
     * MIUI phones get their own message text and permission screen. Other phones are sent to the
     * system write-settings screen for this package.
     */
    private void showWriteSettingPermissionDialog() {
        String message;
        if (PhoneUtil.isMiuiPhone()) {
            message = getString(R.string.permission_check_write_setting_for_miui);
        } else {
            message = getString(R.string.permission_check_write_setting);
        }

        showSingleDialog(
                getString(R.string.dialog_title_sure),
                message,
                getString(R.string.sure),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int which) {
                        dialog.dismiss();

                        if (PhoneUtil.isMiuiPhone()) {
                            gotoMiuiPermission(PERMISSION_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                        }
                    }
                });
    }

    /**
     * The MIUI permission editor is started only if some activity resolves the intent. Otherwise
     * nothing happens.
     */
    private void gotoMiuiPermission(int requestCode) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", getPackageName());
        if (getPackageManager().queryIntentActivities(intent, PackageManager
                .MATCH_DEFAULT_ONLY).size() > 0) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * check permission Overlay
     * <br>
     * android 7.0
     */
    private void checkOverlayPermission() {
        // Only API 24 and above are checked. When overlays are not allowed, a dialog leads the
        // user to the settings screen.
        if (Build.VERSION.SDK_INT >= 24 && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        }
    }

    private void showOverlayPermissionDialog() {
        showSingleDialog(
                getString(R.string.dialog_title_sure),
                getString(R.string.permission_check_overlay),
                getString(R.string.sure),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int which) {
                        dialog.dismiss();

                        if (PhoneUtil.isMiuiPhone()) {
                            gotoMiuiPermission(PERMISSION_OVERLAY_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, PERMISSION_OVERLAY_REQUEST_CODE);
                        }
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Update.
    // ---------------------------------------------------------------------------------------------

    private void checkAppUpdate() {
        // The non-forced outcomes (success, failure and exception) all go to showFeedbackDialog. A
        // forced update shows a dialog that closes the activity whichever button is pressed.
        AppUpdateUtil.getInstance().checkAppUpdate(this,
                new AppUpdateUtil.OnAppUpdateCheckedListener() {
                    @Override
                    public void onAppUpdateCheckSuccess(boolean shouldUpdate) {
                        showFeedbackDialog();
                    }

                    @Override
                    public void onAppUpdateCheckFail(String code, String message) {
                        showFeedbackDialog();
                    }

                    @Override
                    public void onAppForceUpdate(String versionName, String msg) {
                        // Concatenating the result with a string keeps only its plain text, so any
                        // styling from the HTML is dropped from the dialog body.
                        Spanned spanned = Html.fromHtml(msg);

                        showDoubleDialog(
                                getString(R.string.dialog_title_update),
                                getString(R.string.dialog_content_update,
                                        versionName) + "\n\n" + spanned,
                                getString(R.string.dialog_button_update),
                                getString(R.string.cancel),
                                new HikDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(HikDialogFragment dialog, int which) {
                                        if (which == ID_BTN_POSITIVE) {
                                            AppUpdateUtil instance = AppUpdateUtil.getInstance();
                                            // The positive button starts the update flow only
                                            // after a completed check has found a newer version.
                                            // The mode must be set before checkStoragePermission,
                                            // so that the granted or denied callback takes the
                                            // update branch.
                                            if (instance.isChecked() && instance.hasNewVersion(
                                                    MainActivity.this)) {
                                                mStoragePermission =
                                                        CHECK_STORAGE_PERMISSION_UPDATE;
                                                checkStoragePermission();
                                            }
                                            dialog.dismiss();
                                            finish();
                                        } else if (which == ID_BTN_NEGATIVE) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onAppUpdateCheckException(Throwable throwable) {
                        showFeedbackDialog();
                    }
                });
    }

    private void showFeedbackDialog() {
        // The first call only records the "feedback_dialog" preference as true, and every later
        // call returns at once.
        boolean firstTime = PreferencesUtils.getBoolean(
                this, "feedback_dialog", false);
        if (firstTime) {
            return;
        }

        PreferencesUtils.putBoolean(this, "feedback_dialog", true);
    }

    // ---------------------------------------------------------------------------------------------
    // Session.
    // ---------------------------------------------------------------------------------------------

    private void disconnect() {
        // The flag is cleared before the disconnect request goes out, and the empty listener
        // ignores its outcome.
        mDvrConnected = false;
        CalverelApi.getInstance().disconnect(new DisconnectListener() {
            @Override
            public void onDisconnectSuccess(BaseModel model) {
            }

            @Override
            public void onDisconnectFailed(BaseModel model) {
            }
        });
    }

    private void checkDeviceTime(String data) {
        // Acts only on replies whose type is "date_time" and whose param is not empty. A param
        // that fails to parse is caught below, and the clock is left alone.
        String type = AnalysicResult.getType(data);
        if ("date_time".equalsIgnoreCase(type)) {

            String patternDateTime = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdfDateTime =
                    new SimpleDateFormat(patternDateTime, Locale.getDefault());
            try {
                String paramTime = AnalysicResult.getParam(data);
                if (TextUtils.isEmpty(paramTime)) {
                    return;
                }
                long cameraMS = sdfDateTime.parse(paramTime).getTime();
                long phoneMS = System.currentTimeMillis();

                // Sync the device clock when it is more than a minute off.
                if (Math.abs(cameraMS - phoneMS) > (1000 * 60)) {
                    HikLog.debugLog(TAG, "auto sync time");
                    // The time sent is the phone's time in the same pattern, followed by a space
                    // and GlobalConfiguration.sTimeZone.
                    String time = sdfDateTime.format(phoneMS) + " " + GlobalConfiguration.sTimeZone;
                    AmbaUtil.getInstance().sendRequest(2, time, "date_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startSession() {
        // On success this repeats the fragment notification of the type 257 path, but it stores no
        // token and starts no heartbeat. On failure the progress dialog is dismissed and a
        // connect-failed broadcast goes out.
        SessionApi.startSession(new CalverelResponseListener<StartSessionBO>() {

            @Override
            public void onCalverelResponseSuccess(StartSessionBO bo) {
                // Resets the same counter that the old-protocol 257 retry path uses.
                mSendCount = 0;
                Intent intent = new Intent();
                intent.setAction("connect_success");
                sendBroadcast(intent);

                int count = vpMain.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    Fragment fragment = ((FragmentPagerAdapter) vpMain.getAdapter()).getItem(i);
                    if (fragment instanceof BaseFragment && fragment.isAdded()) {
                        ((BaseFragment) fragment).onWifiConnected();
                    }
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                // The connected flag is cleared, so isDvrConnected reports false after a failed
                // session, even though the connect itself succeeded.
                mDvrConnected = false;
                dismissCustomDialog();
                showConnectFailedDialog();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Notification.
    // ---------------------------------------------------------------------------------------------

    private void receivedDisconnectShutdown() {
        // Used for shutdown notifications from both protocols. It sends the same broadcast action
        // as onWifiDisconnected.
        HikLog.infoLog(TAG, "device send disconnect shutdown");
        Intent intent = new Intent();
        intent.setAction("disconnect_shutdown");
        sendBroadcast(intent);
    }

    /**
     * The codes mean 1 for card inserted, 2 for no card and 3 for card error. Each sets the shared
     * SD status and shows a toast. Any other value does nothing.
     */
    private void receivedSDStatusChange(int sdStatus) {
        switch (sdStatus) {
            case 3: {
                GlobalConfiguration.sSDStatus = "card error";
                showToastWarning(this, getString(R.string.sd_error));

                break;
            }

            case 1: {
                GlobalConfiguration.sSDStatus = "normal";
                showToastWarning(this, getString(R.string.sd_insert));

                break;
            }

            case 2: {
                GlobalConfiguration.sSDStatus = "no card";
                showToastWarning(this, getString(R.string.sd_remove));

                break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Static API.
    // ---------------------------------------------------------------------------------------------

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the Intent that starts MainActivity. Pages configured through contentBuilders replace
     * the default camera and me pages.
     */
    public static final class Builder extends AbsActivityBuilder {

        Builder() {
            super(MainActivity.class);
        }

        /**
         * Each builder is parcelled in list order, which becomes the page order in onCreate. The
         * list is stored under the same extra key that onCreate reads.
         */
        public Builder contentBuilders(List<FragmentBuilder<?>> builders) {
            ArrayList parcelableList = new ArrayList<>(builders.size());
            for (FragmentBuilder<?> builder : builders) {
                parcelableList.add(Fragments.parcelBuilder(builder));
            }
            arguments().putParcelableArrayList(EXTRA_CONTENT_BUILDERS, parcelableList);
            return this;
        }
    }

    /**
     * Searches a fragment's children depth-first. A dispatcher or handler that consumes the event
     * ends the search with true. A plain child ends the walk: the result for its own subtree is
     * returned, and later siblings are not tried.
     */
    private static boolean dispatchBackEventOf(Fragment fragment) {
        for (Fragment f : Fragments.fragmentsOf(fragment)) {
            if (f instanceof BackEventDispatcher) {
                if (((BackEventDispatcher) f).dispatchBackEvent()) {
                    return true;
                }
            } else if (f instanceof BackEventHandler) {
                if (((BackEventHandler) f).onBackPressed()) {
                    return true;
                }
            } else {
                return dispatchBackEventOf(f);
            }
        }
        return false;
    }

}
