/*
 * Base for the app's screens. It owns at most one loading dialog with its timeout timer and one
 * custom dialog, one optional Wi-Fi receiver, and a receiver for device-connection broadcasts that
 * lives from onCreate to onDestroy. Subclasses react through empty or minimal hooks such as
 * onLoadingTimeout, onWifiConnected, disconnectShutdown and checkStoragePermissionAfter.
 * dismissCustomDialog is the single tear-down for both dialogs and the timer. Both the loading and
 * custom show methods call it first, so a new dialog replaces the old one. Message numbers
 * recorded by subclasses are cancelled on the API singleton when the screen is destroyed.
 */
package com.hikvision.automobile.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.LoadingFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.listener.FragmentListener;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.util.accessor.Accessor;

import easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.utils.MyToast.Prompt;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Activity基类: title bar, loading and custom dialogs, toasts, permission asks, and the Wi-Fi and
 * device-connection events ("disconnect_shutdown", "connect_error", "reconnect_device") that every
 * screen hears while it exists.
 */
public class BaseActivity extends AppCompatActivity implements FragmentListener, EasyPermissions.PermissionCallbacks {

    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * dashCam请求的消息号,销毁时取消
     */
    protected List<Integer> mCalverelRequestList = new ArrayList<Integer>();

    protected WifiManager mWifiManager;
    /**
     * Failed sends of the session request (257) in a row; a started session resets it.
     */
    protected static int mSendCount = 0;

    /**
     * true between onResume and onPause
     */
    protected boolean isResumed = false;

    /**
     * Non-null only while a loading dialog from showCustomProgressDialog has not been dismissed.
     */
    private LoadingFragment mLoadingFragment;
    /**
     * Runs alongside the loading dialog. dismissCustomDialog cancels it, so a dialog that is
     * already closed never times out later.
     */
    private CountDownTimer mLoadingTimer;
    private CustomDialog mCustomDialog;
    /**
     * Holds only the last single or double dialog; dismissCustomDialog does not touch it.
     */
    private HikDialogFragment mHikDialogFragment;

    /**
     * The one receiver registered by registerWifiReceiver, or null when there is none.
     */
    private BroadcastReceiver mWifiReceiver;

    /**
     * Device-connection events sent by MainActivity and the connection screens.
     */
    private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered with registerReceiver runs on the main thread, so the hooks it
            // calls may touch views.
            String action = intent.getAction();
            if ("disconnect_shutdown".equals(action)) {
                disconnectShutdown();
            } else if ("connect_error".equals(action)) {
                connectError();
            } else if ("reconnect_device".equals(action)) {
                reconnectDeviceNewProtocol();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the system Wi-Fi service from holding on to the activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect_shutdown");
        filter.addAction("connect_error");
        filter.addAction("reconnect_device");
        // Registered for the screen's whole life, not just while it is resumed, so paused screens
        // below the top one react too.
        registerReceiver(mConnectionReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Dialogs and the timer are closed first, so the timer's onFinish cannot run callbacks on
        // a destroyed screen.
        dismissCustomDialog();
        unRegisterWifiReceiver();
        unregisterReceiver(mConnectionReceiver);
        // Replies to the recorded message numbers are not delivered once the screen is gone.
        for (Integer msgNo : mCalverelRequestList) {
            CalverelApi.getInstance().cancelRequest(msgNo);
        }
        mCalverelRequestList.clear();
        super.onDestroy();
    }

    /* ------------------------------ title bar ------------------------------ */

    /**
     * Sets the title text (R.id.tv_title) and makes R.id.ib_back go back, where the layout has them.
     */
    protected void initTitleBar(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View back = findViewById(R.id.ib_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through onBackPressed, so a subclass that overrides it gets the
                    // same behaviour from this button.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Title of a file screen: the file's start time when known, else its name.
     */
    protected void initTitleBarFile(String filePath, String startTime) {
        if (!TextUtils.isEmpty(startTime)) {
            initTitleBar(startTime);
        } else {
            // A null path gives an empty title rather than an exception.
            initTitleBar(filePath == null ? "" : FileUtil.getFileNameWithType(filePath));
        }
    }

    /* ------------------------------ state ------------------------------ */

    /**
     * 检测Activity的状态是否还存活
     */
    public boolean isAlive() {
        // Screens that are finishing also count as dead, so no dialog is shown while leaving.
        return !isDestroyed() && !isFinishing();
    }

    /**
     * 判断Fragment存活
     */
    protected boolean isChildFragmentAlive(Fragment fragment, Class clazz) {
        // The class must match exactly, so an instance of a subclass of clazz counts as not alive.
        return fragment != null && fragment.getClass() == clazz && fragment.isAdded();
    }

    /**
     * 公共处理rval返回值: true only for a JSON object whose "rval" is 0.
     */
    protected boolean preHandleMessage(String message) {
        // Empty or null text gives the failure toast "Message is null!".
        if (TextUtils.isEmpty(message)) {
            dismissCustomDialog();
            showToastFailure(this, "Message is null!");
            return false;
        }
        try {
            JSONObject json = JSON.parseObject(message);
            // fastjson reads a missing "rval" as 0, so a JSON object without one passes. A value
            // such as {"rval":-4} fails, with the message that ErrorCodesUtil maps from -4.
            int rval = json.getIntValue("rval");
            if (0 != rval) {
                dismissCustomDialog();
                showToastFailure(this, ErrorCodesUtil.getAmbaErrorMsg(rval, this));
                return false;
            }
        } catch (Exception e) {
            dismissCustomDialog();
            return false;
        }
        return true;
    }

    /* ------------------------------ dialogs ------------------------------ */

    public void showCustomProgressDialog(String text) {
        // Defaults: a 30000 ms timeout that does not count as a Wi-Fi disconnect, and an empty
        // hint.
        showCustomProgressDialog(text, 30000, false, "");
    }

    public void showCustomProgressDialog(String text, int timeoutMillis) {
        showCustomProgressDialog(text, timeoutMillis, false, "");
    }

    /**
     * Shows the loading dialog. After timeoutMillis it is dismissed: a hint that is the device
     * hotspot's SSID opens the system Wi-Fi settings, another hint is shown as a failure toast;
     * then onWifiDisconnected (timeoutToDisconnect) or onLoadingTimeout runs.
     */
    public void showCustomProgressDialog(String text, int timeoutMillis, final boolean timeoutToDisconnect,
                                         final String timeoutHint) {
        // A dying screen shows nothing and starts no timer.
        if (!isAlive()) {
            return;
        }
        // Replaces any earlier loading or custom dialog and cancels the earlier timer, so at most
        // one timeout is pending.
        dismissCustomDialog();
        mLoadingFragment = LoadingFragment.obtain();
        mLoadingFragment.showLoading(getSupportFragmentManager(), text);
        // Only onFinish does work; the 1000 ms tick is empty.
        mLoadingTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared first because the timer has already ended, so dismissCustomDialog below
                // only closes the dialogs.
                mLoadingTimer = null;
                dismissCustomDialog();
                // This branch returns early, so neither onWifiDisconnected nor onLoadingTimeout
                // runs when the user is sent to the system Wi-Fi settings.
                if (NetworkUtil.isDeviceWifiSSID(timeoutHint)) {
                    Toast.makeText(BaseActivity.this, getString(R.string.system_wifi_connect_hint, timeoutHint),
                            Toast.LENGTH_SHORT).show();
                    GlobalConfiguration.sWiFiConnectedFromApp = false;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    return;
                }
                // Any other non-empty hint is shown as a failure toast before the hook runs.
                if (!TextUtils.isEmpty(timeoutHint)) {
                    showToastFailure(BaseActivity.this, timeoutHint);
                }
                if (timeoutToDisconnect) {
                    onWifiDisconnected();
                } else {
                    onLoadingTimeout();
                }
            }
        };
        mLoadingTimer.start();
    }

    /**
     * Hook for the plain timeout path; it is empty here.
     */
    public void onLoadingTimeout() {
    }

    /**
     * Shows view in a CustomDialog of the given theme, 80% of the screen wide.
     */
    public void showCustomDialog(View view, int theme, DialogInterface.OnShowListener onShowListener,
                                 DialogInterface.OnDismissListener onDismissListener,
                                 DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
        if (!isAlive()) {
            return;
        }
        // This also closes the loading dialog and its timer, because both dialog kinds share
        // dismissCustomDialog.
        dismissCustomDialog();
        mCustomDialog = new CustomDialog(this, theme);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCancelable(cancelable);
        mCustomDialog.setOnShowListener(onShowListener);
        mCustomDialog.setOnDismissListener(onDismissListener);
        mCustomDialog.setOnCancelListener(onCancelListener);
        mCustomDialog.show();
        mCustomDialog.init();
    }

    /**
     * 销毁公共等待框和自定义对话框
     */
    public void dismissCustomDialog() {
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
        if (mLoadingFragment != null) {
            // Any exception is logged and the reference is still cleared, so a later call starts
            // fresh.
            try {
                mLoadingFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                HikLog.errorLog(TAG, e.getMessage());
            }
            mLoadingFragment = null;
        }
        if (mCustomDialog != null) {
            // A dialog the user has already closed is not dismissed again, but the reference is
            // still dropped.
            if (mCustomDialog.isShowing()) {
                mCustomDialog.dismiss();
            }
            mCustomDialog = null;
        }
    }

    public void showSingleDialog(CharSequence title, CharSequence message, CharSequence btnText,
                                 HikDialogFragment.OnClickListener clickListener) {
        // Unlike the loading and custom dialogs, an earlier single or double dialog is not
        // dismissed first.
        if (!isAlive()) {
            return;
        }
        mHikDialogFragment = HikDialogFragment.obtain();
        mHikDialogFragment.showSingle(getSupportFragmentManager(), title, message, btnText, clickListener);
    }

    public void showDoubleDialog(CharSequence title, CharSequence message,
                                 HikDialogFragment.OnClickListener clickListener) {
        // The left and right buttons default to the "sure" and "cancel" strings.
        showDoubleDialog(title, message, getString(R.string.sure), getString(R.string.cancel), clickListener);
    }

    public void showDoubleDialog(CharSequence title, CharSequence message, CharSequence btnTextLeft,
                                 CharSequence btnTextRight, HikDialogFragment.OnClickListener clickListener) {
        if (!isAlive()) {
            return;
        }
        mHikDialogFragment = HikDialogFragment.obtain();
        mHikDialogFragment.showDouble(getSupportFragmentManager(), title, message, btnTextLeft, btnTextRight,
                clickListener);
    }

    /* ------------------------------ toasts ------------------------------ */

    /**
     * 提示类型toast:成功. Without overlay permission (API 24+) a plain Toast is used.
     */
    public void showToastSuccess(Context context, String message) {
        showPrompt(context, message, Prompt.SUCCESS);
    }

    public void showToastFailure(Context context, String message) {
        showPrompt(context, message, Prompt.ERROR);
    }

    public void showToastWarning(Context context, String message) {
        showPrompt(context, message, Prompt.WARNING);
    }

    /**
     * Success toast that runs listener when tapped (the plain Toast, without overlay permission,
     * is not tappable).
     */
    public void showToastSuccess(Context context, String message, SnackbarToast.IOnToastClickListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            SnackbarToast.make(context, message, 3000L).setPromptThemBackground(Prompt.SUCCESS)
                    .setOnClickListener(listener).show();
        }
    }

    private static void showPrompt(Context context, String message, Prompt prompt) {
        // The overlay check applies only from API 24. Below that the snackbar toast is always
        // used, shown for 3000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            SnackbarToast.make(context, message, 3000L).setPromptThemBackground(prompt).show();
        }
    }

    /* ------------------------------ Wi-Fi ------------------------------ */

    /**
     * Registers receiver for actions; with nulls, the default receiver that turns Wi-Fi network
     * changes into onWifiConnected/onWifiDisconnected and an authentication error into onAuthError.
     */
    public void registerWifiReceiver(String[] actions, BroadcastReceiver receiver) {
        // Only one Wi-Fi receiver exists at a time, so the old one is removed first.
        unRegisterWifiReceiver();
        IntentFilter filter = new IntentFilter();
        // With null actions, the filter covers network-state and supplicant-state changes.
        if (actions == null) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        } else {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        // A custom receiver gets the filter as built. The default receiver acts only on the two
        // default actions, so custom actions paired with a null receiver do nothing.
        mWifiReceiver = receiver != null ? receiver : new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Without network info there is nothing to report.
                    if (networkInfo == null) {
                        return;
                    }
                    // Only CONNECTED and DISCONNECTED are passed on; intermediate states such as
                    // CONNECTING are dropped.
                    if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                        onWifiConnected();
                    } else if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                        onWifiDisconnected();
                    }
                } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                    // The error extra defaults to -1, so supplicant changes that carry no error
                    // never reach onAuthError.
                    if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                        onAuthError();
                    }
                }
            }
        };
        registerReceiver(mWifiReceiver, filter);
    }

    public void unRegisterWifiReceiver() {
        if (mWifiReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // The exception is logged and the field is still cleared.
                unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException e) {
                HikLog.errorLog(TAG, e.getMessage());
            }
            mWifiReceiver = null;
        }
    }

    /**
     * Joins the Wi-Fi ssid with a WPA password (open when the password is empty). On API 23+ the
     * app needs the write-settings grant first: without it the settings screen opens with
     * requestCode.
     */
    public void connectWifi(final String ssid, final String password, int requestCode) {
        // Without the grant nothing is joined. The caller gets onActivityResult with requestCode
        // and can call again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(android.net.Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, requestCode);
            return;
        }
        // The Wi-Fi manager calls run on a plain thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(true);
                }
                // On API 27 and later, the current network is disabled first when the phone is not
                // already on the device's Wi-Fi.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && !NetworkUtil.isDeviceWifiConnected(BaseActivity.this)) {
                    WifiManagerHelper.getInstance().disableCurrentAnyNetwork();
                }
                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes,
                // so Cam01 is stored as "Cam01" with the quote marks.
                config.SSID = "\"" + ssid + "\"";
                if (TextUtils.isEmpty(password)) {
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    config.preSharedKey = "\"" + password + "\"";
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                }
                // addNetwork returns -1 on failure. enableNetwork then fails, and the only trace
                // is false in this log line.
                int id = mWifiManager.addNetwork(config);
                HikLog.infoLog("wifi", "connectWifi " + ssid + " enable " + id + " result is "
                        + mWifiManager.enableNetwork(id, true));
            }
        }).start();
    }

    /**
     * These FragmentListener hooks are called by the default Wi-Fi receiver, and
     * onWifiDisconnected also by a loading timeout with timeoutToDisconnect.
     */
    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
    }

    public void onAuthError() {
    }

    /**
     * The device shut down or the phone left its Wi-Fi ("disconnect_shutdown").
     */
    public void disconnectShutdown() {
        HikLog.infoLog(TAG, getClass().getSimpleName() + " disconnectShutdown");
        // Overrides call super so that dialogs close and the loading timer stops;
        // HorizontalLineActivity, for one, then finishes.
        dismissCustomDialog();
    }

    /**
     * Connecting to the device failed ("connect_error").
     */
    public void connectError() {
        HikLog.infoLog(TAG, getClass().getSimpleName() + " connectError");
        dismissCustomDialog();
    }

    /**
     * Asked to connect to the last device again ("reconnect_device").
     */
    public void reconnectDeviceNewProtocol() {
        // Only logs here; a screen that reconnects overrides it.
        HikLog.infoLog(TAG, getClass().getSimpleName() + " reconnectDeviceNewProtocol");
    }

    /**
     * The saved configuration of the Wi-Fi ssid, or null (the Wi-Fi screens ask before joining).
     */
    public WifiConfiguration isExist(String ssid) {
        return WifiManagerHelper.getInstance().isExist(ssid);
    }

    /**
     * 自动续登录: logs in again with the stored session, as BaseFragment.autoLogin does; the new
     * session is stored and the listener told, unless this screen is gone by then.
     */
    protected void autoLogin(final AutoLoginListener autoLoginListener) {
        Session session = PreferencesUtils.readSession(this);
        // The stored notification id defaults to an empty string.
        String getuiId = PreferencesUtils.getString(this, "getui_id", "");
        Users.connections()
                .toLoginByPrevious()
                .previous(session)
                .notificationId(Id.of(getuiId))
                .asAccessor()
                .access(new Accessor.Callback<SessionByPreviousCreation.Result>() {
                    @Override
                    public void onResult(SessionByPreviousCreation.Result result) {
                        // A result that arrives after the screen is gone is dropped, including the
                        // new session, which is then not stored.
                        if (!isAlive()) {
                            return;
                        }
                        Session sessionNew = result.getSession();
                        PreferencesUtils.writeSession(BaseActivity.this, sessionNew);
                        // Turns automatic login on and stores the account name taken from the new
                        // session.
                        PreferencesUtils.putBoolean(BaseActivity.this, "auto_login", true);
                        PreferencesUtils.putString(BaseActivity.this, "mobile_num", sessionNew.getUsername());
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginSuccess();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // On failure the previously stored session is left as it was.
                        if (!isAlive()) {
                            return;
                        }
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginFailure();
                        }
                    }
                });
    }

    /* ------------------------------ permissions ------------------------------ */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code 2 is storage, as passed to EasyPermissions.requestPermissions below.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 2) {
            checkStoragePermissionAfter();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 2) {
            checkStoragePermissionDenied();
            // A permission with no rationale to show counts as "never ask again", and one such
            // permission is enough.
            boolean deniedForever = false;
            for (String perm : perms) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    deniedForever = true;
                }
            }
            // checkStoragePermissionDenied has just set the flag. A plain denial clears it again,
            // so the next checkStoragePermission asks once more. A permanent denial keeps it, so
            // later checks only warn.
            if (!deniedForever) {
                PreferencesUtils.putBoolean(this, "permission_storage_denied", false);
            }
            List<String> deniedPermissions = new ArrayList<>();
            // The list is always both storage permissions, whatever perms contains.
            deniedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                    getString(R.string.permission_write_storage_denied_forever),
                    R.string.sure, R.string.cancel, deniedPermissions);
        }
    }

    /**
     * 访问手机存储动态权限检测: same flow as BaseFragment.checkStoragePermission.
     */
    public void checkStoragePermission() {
        final String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Three cases: already granted, denied for good earlier (the flag is set), or a first ask
        // behind an explanation dialog with request code 2.
        if (EasyPermissions.hasPermissions(this, permissionArray)) {
            checkStoragePermissionAfter();
        } else if (PreferencesUtils.getBoolean(this, "permission_storage_denied", false)) {
            showToastWarning(this, getString(R.string.permission_write_storage_denied_forever));
            checkStoragePermissionDenied();
        } else {
            showSingleDialog(getString(R.string.permission_write_storage_denied),
                    getString(R.string.permission_manager_storage_hint),
                    getString(R.string.sure), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment dialog, int clickId) {
                            // The system request starts only after the user confirms the
                            // explanation dialog.
                            dialog.dismiss();
                            EasyPermissions.requestPermissions(BaseActivity.this,
                                    getString(R.string.permission_write_storage_denied), 2, permissionArray);
                        }
                    });
        }
    }

    /**
     * Overrides must call super, so the stored state follows the user's choice.
     */
    protected void checkStoragePermissionAfter() {
        // Clearing the flag means that if the permission is later revoked, the user is asked again
        // instead of only warned.
        PreferencesUtils.putBoolean(this, "permission_storage_denied", false);
    }

    protected void checkStoragePermissionDenied() {
        // Sets the flag that onPermissionsDenied clears again for a denial that is not permanent.
        PreferencesUtils.putBoolean(this, "permission_storage_denied", true);
    }

    /**
     * Checks that location (GPS) is switched on, which Wi-Fi scans need.
     */
    protected void checkGPSSwitch() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off, and only the GPS provider is checked.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            checkGPSEnabledAfter();
        } else {
            checkGPSDisabledAfter();
        }
    }

    /**
     * Both hooks are empty here, so subclasses supply what happens after the check.
     */
    protected void checkGPSEnabledAfter() {
    }

    protected void checkGPSDisabledAfter() {
    }
}
