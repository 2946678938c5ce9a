/*
 * Runs the app's launch screen. onCreate records whether the device Wi-Fi is connected, shows the
 * title and version, switches off library logging, and starts the Wi-Fi receiver and notch checks.
 * When remote entry is enabled it waits for the user to choose direct mode (MainActivity) or
 * remote mode (saved-session auto login, or LoginActivity). Otherwise it moves to GuideActivity or
 * MainActivity after 1.5 s and finishes itself. The update-check path ends in showFeedbackDialog,
 * which after the first run may prompt the user to turn on notifications.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;
import com.hikvision.at.dvr.h1.general.GuideActivity;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.receiver.BackgroundWiFiReceiver;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.playerlibrary.HikPlayerLog;
import com.hikvision.util.accessor.Accessor;

import uk.co.senab.photoview.utils.MyToast.MyToast;

/**
 * 启动界面
 */
public class EntryActivity extends BaseActivity {

    private static final String TAG = "EntryActivity";

    /**
     * Guards registerBackgroundWifiReceiver so that this instance registers the receiver at most
     * once.
     */
    private boolean isWifiReceiverRegistered;

    // 防止同时多次申请
    private int mStoragePermission;
    /**
     * Only CHECK_STORAGE_PERMISSION_UPDATE is assigned here: the force-update dialog sets it just
     * before calling checkStoragePermission.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_UPDATE = 2;
    private static final int PERMISSION_OVERLAY_REQUEST_CODE = 4;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long mExitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calverel_activity_entry);

        GlobalConfiguration.sAppLaunchWithDeviceWiFi = NetworkUtil.isDeviceWifiConnected(this);

        TextView tvName = (TextView) findViewById(R.id.tv_title);
        if (GlobalConfiguration.sIsCN) {
            SpannableString ss = new SpannableString(getString(R.string.splash_title_1));
            AbsoluteSizeSpan firstSize = new AbsoluteSizeSpan(80);
            // Span 1..2 covers only the second character, enlarged to 80 px. For a title "ABC",
            // only "B" grows.
            ss.setSpan(firstSize, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvName.setText(ss);
        } else {
            tvName.setText(getString(R.string.splash_title_1));
        }

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        String calverel_version = PackageUtils.getAppVersionName(this);
        tvVersion.setText(getString(R.string.splash_version, calverel_version));

        // In this mode nothing is scheduled. The screen waits for a tap, and neither tap handler
        // finishes the activity, so it stays beneath the next screen.
        if (GlobalConfiguration.sRemoteEntryEnabled) {

            // 显示入口
            findViewById(R.id.ll_entry).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_direct).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // sEntry is set before the next activity starts, so that activity sees 0 for
                    // direct mode or 1 for remote mode.
                    GlobalConfiguration.sEntry = 0;
                    startActivity(new Intent(EntryActivity.this, MainActivity.class));
                }
            });
            findViewById(R.id.ll_remote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalConfiguration.sEntry = 1;
                    // Auto login needs both a stored session and the "auto_login" preference. If
                    // either is missing, the user gets the manual LoginActivity.
                    Session session = PreferencesUtils.readSession(EntryActivity.this);
                    // 自动登录
                    if (session != null && PreferencesUtils.getBoolean(EntryActivity.this, "auto_login")) {
                        autoLogin(session);
                    } else {
                        startActivity(new Intent(EntryActivity.this, LoginActivity.class));
                    }
                }
            });
        }
        if (!GlobalConfiguration.sRemoteEntryEnabled ) {
            // "isFirst" defaults to true, so a fresh install goes to GuideActivity. The flag is
            // cleared only when the delayed task runs.
            if (PreferencesUtils.getBoolean(EntryActivity.this, "isFirst", true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferencesUtils.putBoolean(EntryActivity.this, "isFirst", false);
                        Intent intent = new Intent(EntryActivity.this, GuideActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                }, 1500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(EntryActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1500);
            }
        }

        // Cleared on every launch so the device list counts as not yet uploaded in this run.
        GlobalConfiguration.sDeviceListHasUploaded = false;

        GlobalConfiguration.sWiFiConnectedFromApp = NetworkUtil.isDeviceWifiConnected(EntryActivity.this);
        HikLog.infoLog("wifi", "SplashActivity onCreate with device wifi = " + GlobalConfiguration.sWiFiConnectedFromApp);
        registerBackgroundWifiReceiver();
        // 关闭日志输出
        CalverelLog.setDebug(false);
        HikPlayerLog.setDebug(false);
        HikLog.setDebug(false);
        FileDownloadingDialogFragment.setDebug(false);

        // 检测是否为刘海屏
        final View decorView = getWindow().getDecorView();
        // Posted through the decor view with a 100 ms delay instead of running inline, because the
        // window is not yet attached during onCreate.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalConfiguration.isNotchScreen = ScreenUtil.isNotchScreen(decorView);
                // The photo viewer's toast is given the same notch flag so it can use it too.
                MyToast.setIsNotchScreen(GlobalConfiguration.isNotchScreen); // use for photoview
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null unbinds the process from any network it was bound to, so sockets follow
            // the system default network again each time this screen resumes.
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * 检查APP更新
     */
    private void checkAppUpdate() {
        // Success, failure and exception all continue to showFeedbackDialog. Only a forced update
        // shows its own dialog, and both of that dialog's buttons finish this activity.
        AppUpdateUtil.getInstance().checkAppUpdate(this, new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean hasNewVersion) {
                showFeedbackDialog();
            }

            @Override
            public void onAppUpdateCheckFail(String errMsg, String retMsg) {
                showFeedbackDialog();
            }

            @Override
            public void onAppForceUpdate(String newVersion, String releaseNotes) {
                String dialogContent = getString(R.string.dialog_content_update, newVersion);
                if (!TextUtils.isEmpty(releaseNotes)) {
                    // The HTML release notes are joined to a String, so only their plain text
                    // reaches the dialog and the markup styling is lost.
                    Spanned spanned = Html.fromHtml(releaseNotes);
                    dialogContent = getString(R.string.dialog_content_update, newVersion) + "\n\n" + spanned;
                }

                showDoubleDialog(getString(R.string.dialog_title_update), dialogContent,
                        getString(R.string.dialog_button_update), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialogFragment, int which) {
                                if (which == ID_BTN_POSITIVE) {
                                    final AppUpdateUtil updateUtil = AppUpdateUtil.getInstance();
                                    // Storage permission is requested only if the check has
                                    // finished and a newer version exists. The activity finishes
                                    // right after either way.
                                    if (updateUtil.isChecked() && updateUtil.hasNewVersion(EntryActivity.this)) {
                                        mStoragePermission = CHECK_STORAGE_PERMISSION_UPDATE;
                                        checkStoragePermission();
                                    }
                                    dialogFragment.dismiss();
                                    finish();

                                } else if (which == ID_BTN_NEGATIVE) {
                                    dialogFragment.dismiss();
                                    finish();
                                }
                            }
                        });
            }

            @Override
            public void onAppUpdateCheckException(Throwable t) {
                showFeedbackDialog();
            }
        });
    }

    /**
     * 显示反馈提示
     */
    private void showFeedbackDialog() {
        // 展示反馈弹框
        boolean hasTipFeedback = PreferencesUtils.getBoolean(this, "feedback_dialog", false);
        // On the first call this only records the flag. From the second call onward it goes on to
        // the notification check.
        if (hasTipFeedback) {
            checkNotificationSwitch();
        } else {
            PreferencesUtils.putBoolean(this, "feedback_dialog", true);
        }
    }

    /**
     * 检测是否开启通知权限
     */
    private void checkNotificationSwitch() {
        // 通知权限开关
        boolean isNotificationOpened = NotificationManagerCompat.from(EntryActivity.this).areNotificationsEnabled();
        // The prompt appears only when notifications are disabled for the app. If they are
        // enabled, nothing is shown.
        if (!isNotificationOpened) {
            // 提示用户打开推送
            showDoubleDialog(getString(R.string.dialog_title_notification), getString(R.string.dialog_content_notification),
                    getString(R.string.dialog_button_allow), getString(R.string.dialog_button_not_allow), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment dialogFragment, int which) {
                            if (which == ID_BTN_POSITIVE) {
                                Intent intent = new Intent();
                                // 根据系统版本跳转到对应页面，去打开App通知权限
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra("app_package", getPackageName());
                                    intent.putExtra("app_uid", getApplicationInfo().uid);
                                } else {
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                }
                                // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own
                                // task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialogFragment.dismiss();
                            } else if (which == ID_BTN_NEGATIVE) {
                                dialogFragment.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Without remote entry, Back is ignored, so the timed navigation cannot be interrupted.
        if (!GlobalConfiguration.sRemoteEntryEnabled ) {
            return;
        }
        // BackHandlerHelper gets the press first. The double-press exit logic runs only if nothing
        // handled it.
        boolean handled = BackHandlerHelper.handleBackPress(this);
        if (!handled) {
            // Example: a press at 10000 ms shows the toast. A second press at 11500 ms is 1500 ms
            // later, within 2000, so the app exits. A press at 12500 ms instead would show the
            // toast again and reset the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) { //如果两次按键时间间隔大于2000毫秒，则不退出
                showToastWarning(EntryActivity.this, getString(R.string.click_exit_app));
                mExitTime = System.currentTimeMillis();//更新mExitTime

            } else {
                // When leaving while on the device Wi-Fi, the code marks the device as
                // disconnected, disables that network and clears the Calverel and Amba state.
                if (NetworkUtil.isDeviceWifiConnected(this)) {
                    GlobalConfiguration.sAppHasConnectedDevice = false;
                    WifiManagerHelper.getInstance().disableCurrentNetwork();
                    CalverelApi.getInstance().clearAll();
                    AmbaUtil.getInstance().clearAll();
                }
                EntryActivity.this.finish();
            }
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin(Session session) {
        // A progress dialog with a 60 s limit covers the login request.
        showCustomProgressDialog(getString(R.string.dialog_loading_login), 60 * 1000);
        String id = PreferencesUtils.getString(EntryActivity.this, "getui_id", "");
        Users.connections().toLoginByPrevious().previous(session).notificationId(Id.of(id)).asAccessor()
                .access(new Accessor.Callback<SessionByPreviousCreation.Result>() {
            @Override
            public void onResult(SessionByPreviousCreation.Result result) {
                // The returned session replaces the stored one, auto login stays on, and the
                // username is saved as "mobile_num" before the remote main screen opens with an
                // empty serial number.
                Session session = result.getSession();
                PreferencesUtils.writeSession(EntryActivity.this, session);
                PreferencesUtils.putBoolean(EntryActivity.this, "auto_login", true);
                PreferencesUtils.putString(EntryActivity.this, "mobile_num", session.getUsername());
                dismissCustomDialog();
                MainRemoteActivity.builder().serialNumber("").asStarter().startFrom(EntryActivity.this);
            }

            @Override
            public void onException(Exception e) {
                // On failure the dialog is dismissed, the HTTP error text is shown, and the user
                // falls back to manual login.
                dismissCustomDialog();
                showToastFailure(EntryActivity.this, ErrorCodesUtil.getHttpErrorMsg(e));
                startActivity(new Intent(EntryActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Android 8.0及以上，动态注册WiFi广播以监听WiFi状态
     */
    private void registerBackgroundWifiReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (isWifiReceiverRegistered) {
            return;
        } else {
            // The flag is set before the filter is built, so a second call in this instance
            // returns early.
            isWifiReceiverRegistered = true;
        }

        IntentFilter filter = new IntentFilter();
        // 系统Wi-Fi开关状态发生变化
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Wifi连接状态改变
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // 加密WiFi已连接
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // 非加密WiFi已连接
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for four actions: Wi-Fi switch changes, network state changes, supplicant state
        // changes and connectivity changes, all handled by BackgroundWiFiReceiver.
        registerReceiver(new BackgroundWiFiReceiver(), filter);
    }

}
