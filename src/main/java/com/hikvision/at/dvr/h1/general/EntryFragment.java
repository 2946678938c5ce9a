/*
 * Runs the app's entry screen. When the view is created, it records in the global configuration
 * whether the phone is on the device Wi‑Fi, fills in the title and version text, and then takes
 * one of two paths. If remote entry is enabled, it shows the direct and remote connection choices.
 * Otherwise it posts a 1.5 second delayed jump to the guide screen on first launch, or to the main
 * screen after that. It also registers a background Wi‑Fi receiver on newer Android versions,
 * turns off several debug loggers and detects notch screens after a short delay. A back press is
 * offered to child fragments through dispatchBackEvent and then falls to a double-press-to-exit
 * rule. The storage-permission callbacks read mStoragePermission to decide between checking for
 * updates and starting one. checkAppUpdate continues into a one-time feedback flag and a
 * notification-settings prompt.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;
import com.hikvision.app.BackEventDispatcher;
import com.hikvision.app.BackEventHandler;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MainRemoteActivity;
import com.hikvision.automobile.base.BaseFragment;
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
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accessor;

import uk.co.senab.photoview.utils.MyToast.MyToast;

public class EntryFragment extends BaseFragment implements BackEventDispatcher{

    private static final String TAG = "EntryFragment";
    private static final int PERMISSION_OVERLAY_REQUEST_CODE = 4;

    /**
     * Mode values for mStoragePermission. NORMAL sends the permission result on to checkAppUpdate.
     * UPDATE either starts the update download or, on denial, finishes the activity.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_UPDATE = 2;
    /**
     * The forced-update dialog sets this to CHECK_STORAGE_PERMISSION_UPDATE before it calls
     * checkStoragePermission. Any other value, including the default 0, makes both permission
     * callbacks do nothing beyond their super calls.
     */
    private int mStoragePermission;
    /**
     * Guards registerBackgroundWifiReceiver, so a second call on the same instance does not
     * register another receiver.
     */
    private boolean isWifiReceiverRegistered;

    public EntryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.calverel_activity_entry);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HikLog.infoLog("test", "entry onViewCreated");
        // Records whether the app was launched while connected to the device Wi‑Fi. The value is
        // read when the view is created, not updated later here.
        GlobalConfiguration.sAppLaunchWithDeviceWiFi = NetworkUtil.isDeviceWifiConnected(getContext());

        TextView tvTitle = findViewById(R.id.tv_title);
        if (GlobalConfiguration.sIsCN) {
            SpannableString s = new SpannableString(getString(R.string.splash_title_1));
            // In the CN build only the second character (span 1 to 2, end exclusive) is enlarged.
            // With dip set to false, AbsoluteSizeSpan treats 80 as pixels.
            s.setSpan(new AbsoluteSizeSpan(80, false), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(s);
        } else {
            tvTitle.setText(getString(R.string.splash_title_1));
        }
        TextView tvVersion = findViewById(R.id.tv_version);
        // The splash_version format string is filled with the installed app's version name.
        String version = getString(R.string.splash_version,
                PackageUtils.getAppVersionName(getActivity()));
        tvVersion.setText(version);




        /**
         * 直连远程
         */
        if (GlobalConfiguration.sRemoteEntryEnabled) {
            // The connection-choice layout is made visible only in this branch. Without remote
            // entry it keeps its layout-defined visibility, and the delayed jump below is used
            // instead.
            findViewById(R.id.ll_entry).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_direct).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickDirectConnection();
                }
            });

            findViewById(R.id.ll_remote).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickRemoteConnection();
                }
            });
        }





        /**
         * 不显示入口选择时，延时进入引导页或主页
         */
        if (!GlobalConfiguration.sRemoteEntryEnabled) {
            // "isFirst" defaults to true, so a fresh install goes to the guide. The flag is
            // cleared inside the runnable, so if the fragment detaches within the 1500 ms delay
            // the flag stays true and the guide shows again on the next launch.
            if (PreferencesUtils.getBoolean(getActivity(), "isFirst", true)) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // After the 1500 ms delay the fragment may already be detached, and
                        // getActivity() is then null. Returning here avoids a NullPointerException
                        // on the calls below.
                        if (getActivity() == null) {
                            return;
                        }
                        PreferencesUtils.putBoolean(getActivity(), "isFirst", false);
                        Intent intent = new Intent(getActivity(), GuideActivity.class);
                        getActivity().startActivity(intent);
                        // Finishes the entry activity after the next screen starts, so the entry
                        // screen is not left on the back stack.
                        getActivity().finish();
                    }

                }, 1500);

            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }

                }, 1500);
            }
        }





        // Resets the device-list upload flag for this launch.
        GlobalConfiguration.sDeviceListHasUploaded = false;
        // The same connectivity check as above is stored in a second global. Both reflect the
        // state at view creation.
        GlobalConfiguration.sWiFiConnectedFromApp = NetworkUtil.isDeviceWifiConnected(getActivity());
        HikLog.infoLog("wifi","SplashActivity onCreate with device wifi = "  +  GlobalConfiguration.sWiFiConnectedFromApp );
        registerBackgroundWifiReceiver();

        //调试日志打印开关统一管理
        CalverelLog.setDebug(false);
        HikPlayerLog.setDebug(false);
        HikLog.setDebug(false);
        FileDownloadingDialogFragment.setDebug(false);






        /**
         * 刘海屏
         */
        final View decorView = getWindow().getDecorView();
        // Notch detection is queued on the decor view 100 ms later rather than run at once. The
        // result goes both to the global flag and to MyToast.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalConfiguration.isNotchScreen = ScreenUtil.isNotchScreen(decorView);
                MyToast.setIsNotchScreen(GlobalConfiguration.isNotchScreen);
            }
        }, 100);
    }



    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null clears any process-wide network binding, so traffic uses the system
            // default network again on every resume. The method exists from API 21.
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    @Override
    public boolean dispatchBackEvent() {
        if (!onInterceptBackEvent()) {
            for (Fragment fragment : Fragments.fragmentsOf(this)) {
                if (fragment instanceof BackEventDispatcher) {
                    if (((BackEventDispatcher) fragment).dispatchBackEvent()) {
                        return true;
                    }
                } else if (fragment instanceof BackEventHandler) {
                    if (((BackEventHandler) fragment).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return onBackPressed();
    }

    /**
     * Hook for subclasses. Returning true skips the child fragments and goes straight to
     * onBackPressed.
     */
    protected boolean onInterceptBackEvent() {
        return false;
    }


    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            checkAppUpdate();
        } else if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            // In UPDATE mode, once permission is granted, the update itself is started through
            // AppUpdateUtil.
            AppUpdateUtil.getInstance().appUpdate(getActivity());
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            checkAppUpdate();
        } else if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            // In UPDATE mode, a denial finishes the activity instead of continuing.
            getActivity().finish();
        }
    }

    /**
     * Time of the last warning press. It starts at 0, so the first back press always falls in the
     * toast branch.
     */
    private long mExitTime = 0;
    private  Window getWindow() {
        // requireNonNull throws if the fragment is not attached to an activity.
        return Objects.requireNonNull(getActivity()).getWindow();
    }

    /**
     * Returns false when remote entry is disabled, and also when BackHandlerHelper reports that it
     * handled the press. Otherwise two presses within 2000 ms exit. For example, presses at
     * t=10000 and t=11500 give a gap of 1500, which is not above 2000. The second press therefore
     * disconnects from the device Wi‑Fi if connected, clears both API caches and finishes the
     * activity.
     */
    public boolean onBackPressed() {
        if (!GlobalConfiguration.sRemoteEntryEnabled){
            return false;
        }
        if (!BackHandlerHelper.handleBackPress(getActivity())) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToastWarning(getActivity(),getString(R.string.click_exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                if (NetworkUtil.isDeviceWifiConnected(getActivity())) {
                    // The connected flag is cleared before the Wi‑Fi network is disabled and the
                    // cached state in both APIs is dropped.
                    GlobalConfiguration.sAppHasConnectedDevice = false;
                    WifiManagerHelper.getInstance().disableCurrentNetwork();
                    CalverelApi.getInstance().clearAll();
                    AmbaUtil.getInstance().clearAll();
                }
                getActivity().finish();
            }
            return true;
        }
        return false;
    }


    @Override
    public void initView(View view) {

    }

    @Override
    public void findView(View view) {

    }



    /**
     * 直接连接
     */
    void onClickDirectConnection() {
        // Only records the direct-connection choice as 0. No navigation happens here.
        GlobalConfiguration.sEntry = 0;
    }

    /**
     * 远程连接
     */
    void onClickRemoteConnection(){
        // Records the remote choice as 1. The following steps pick between auto login and the
        // login screen.
        GlobalConfiguration.sEntry = 1;

        Session session = PreferencesUtils.readSession(getActivity());
        boolean isAutoLogin = PreferencesUtils.getBoolean(getActivity(), "auto_login");
        // Auto login needs both a stored session and the "auto_login" flag. Otherwise
        // LoginActivity opens, given the DVR serial number when the host is an EntryActivity.
        if (session != null && isAutoLogin) {
            autoLogin(session);
        } else {
            LoginActivity.Builder builder = LoginActivity.builder();
            android.support.v4.app.FragmentActivity activity = getActivity();
            if(activity instanceof EntryActivity) {
                builder.serialNumber(((EntryActivity) activity).getDvr().getSerialNumber());
            }
            builder.asStarter().startFrom(this);
        }
    }

    /**
     * Unchecked cast to whatever view type the caller assigns to. It fails if the view has not
     * been created or the id is not in the layout.
     */
    private <T extends View> T findViewById(int id) {
        return (T) Objects.requireNonNull(getView().findViewById(id));
    }

    private void checkAppUpdate() {
        // The three non-forced outcomes (success, failure and exception) all lead to
        // showFeedbackDialog. Only a forced update shows the update dialog.
        AppUpdateUtil.getInstance().checkAppUpdate(getActivity(), new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean forceUpdate) {
                showFeedbackDialog();
            }

            @Override
            public void onAppUpdateCheckFail(String code, String msg) {
                showFeedbackDialog();
            }

            @Override
            public void onAppForceUpdate(String version, String updateLog) {
                String msg = getString(R.string.dialog_content_update, version);
                // Non-empty release notes are parsed as HTML and appended after a blank line. Null
                // or empty notes leave only the base message.
                if (!TextUtils.isEmpty(updateLog)) {
                    Spanned htmlSpanned = Html.fromHtml(updateLog);
                    msg = getString(R.string.dialog_content_update, version) + "\n\n" + htmlSpanned;
                }
                showDoubleDialog(getString(R.string.dialog_title_update),
                        msg,
                        getString(R.string.dialog_button_update),
                        getString(R.string.cancel),
                        new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment fragment, int id) {
                                if (id == ID_BTN_POSITIVE) {
                                    AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
                                    // Storage permission is requested only when the check has
                                    // completed and reports a newer version. In both branches the
                                    // dialog is dismissed and the activity finished right
                                    // afterwards.
                                    if (appUpdateUtil.isChecked() && appUpdateUtil.hasNewVersion(getActivity())) {
                                        mStoragePermission = CHECK_STORAGE_PERMISSION_UPDATE;
                                        checkStoragePermission();
                                    }
                                    fragment.dismiss();
                                    getActivity().finish();
                                } else if (id == ID_BTN_NEGATIVE) {
                                    fragment.dismiss();
                                    getActivity().finish();
                                }
                            }
                        });
            }

            @Override
            public void onAppUpdateCheckException(Throwable e) {
                showFeedbackDialog();
            }
        });
    }

    private void showFeedbackDialog() {
        // On the first call the "feedback_dialog" flag is false, so it is set to true and nothing
        // else happens. From the second call on, the flow moves to the notification check.
        boolean isShowed = PreferencesUtils.getBoolean(getActivity(), "feedback_dialog", false);
        if (isShowed) {
            checkNotificationSwitch();
        } else {
            PreferencesUtils.putBoolean(getActivity(), "feedback_dialog", true);
        }
    }
    private void checkNotificationSwitch() {
        // The settings prompt appears only when the app's notifications are disabled.
        boolean isEnabled = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        if (!isEnabled) {
            showDoubleDialog(getString(R.string.dialog_title_notification),
                    getString(R.string.dialog_content_notification),
                    getString(R.string.dialog_button_allow),
                    getString(R.string.dialog_button_not_allow),
                    new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment fragment, int id) {
                            if (id == ID_BTN_POSITIVE) {
                                Intent intent = new Intent();
                                // Android 8.0 (API 26) and above read the package from the
                                // standard app-package extra. API 21–25 use the "app_package" and
                                // "app_uid" extras. Older versions fall back to the app details
                                // page, addressed by a package: URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android API level 26及以上
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Android API level 21至25
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("app_package", getActivity().getPackageName());
                                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                                } else { //其他
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                }
                                // FLAG_ACTIVITY_NEW_TASK opens the system settings screen as a new
                                // task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                fragment.dismiss();
                            } else if (id == ID_BTN_NEGATIVE) {
                                fragment.dismiss();
                            }
                        }
                    });
        }
    }



    /**
     * 远程自动登录
     */
    private void autoLogin(Session session) {
        // The progress dialog is shown with a 60000 ms timeout before the request. Both callbacks
        // dismiss it.
        showCustomProgressDialog(getString(R.string.dialog_loading_login), 60000);
        // The stored notification id is sent along with the previous session when logging in
        // again.
        String notificationId = PreferencesUtils.getString(getActivity(), "getui_id", "");

        Users.connections().toLoginByPrevious()
                .previous(session)
                .notificationId(Id.of(notificationId))
                .asAccessor()
                .access(new Accessor.Callback<SessionByPreviousCreation.Result>() {
                    @Override
                    public void onResult(SessionByPreviousCreation.Result creation) {
                        // On success the refreshed session is saved, auto login is re-enabled and
                        // the username is stored as "mobile_num". MainRemoteActivity then opens,
                        // with the DVR serial number when the host is an EntryActivity.
                        Session session = creation.getSession();
                        PreferencesUtils.writeSession(getActivity(), session);
                        PreferencesUtils.putBoolean(getActivity(), "auto_login", true);
                        PreferencesUtils.putString(getActivity(), "mobile_num", session.getUsername());

                        dismissCustomDialog();
                        MainRemoteActivity.Builder builder = MainRemoteActivity.builder();
                        android.support.v4.app.FragmentActivity activity = getActivity();
                        if(activity instanceof EntryActivity){
                            builder.serialNumber(((EntryActivity) activity).getDvr().getSerialNumber());
                        }
                        builder.asStarter().startFrom(EntryFragment.this);
                    }

                    @Override
                    public void onException(Exception e) {
                        // On failure the HTTP error message is shown and the user falls back to
                        // LoginActivity.
                        dismissCustomDialog();
                        showToastFailure(getActivity(), ErrorCodesUtil.getHttpErrorMsg(e));
                        LoginActivity.Builder builder = LoginActivity.builder();
                        android.support.v4.app.FragmentActivity activity = getActivity();
                        if(activity instanceof EntryActivity){
                            builder.serialNumber(((EntryActivity) activity).getDvr().getSerialNumber());
                        }
                        builder.asStarter().startFrom(EntryFragment.this);
                    }
                });
    }

    private void registerBackgroundWifiReceiver() {
        // The receiver is registered only on API 26 and above. It is registered on the hosting
        // activity, using a new BackgroundWiFiReceiver instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android API level 26及以上
            if (!isWifiReceiverRegistered) {
                isWifiReceiverRegistered = true;
                IntentFilter wifiFilter = new IntentFilter();
                wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getActivity().registerReceiver(new BackgroundWiFiReceiver(), wifiFilter);
            }
        }
    }
}
