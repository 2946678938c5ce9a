/*
 * Runs the steps that come after the dashcam's Wi-Fi is joined. onWifiConnected is passed to each
 * attached BaseFragment, so a CameraNotConnectedFragment hosted here can bring up the HTTP
 * network, and onWifiAvailable then starts the calverel connection. Each stage moves on only on
 * success; any failure closes the progress dialog and broadcasts connect_error. The device info is
 * combined with the phone's current SSID and stored password into a Dvr for DvrCreationActivity.
 * This activity closes itself only when that activity reports RESULT_OK.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceInfoBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.hikvision.app.Activities;
import com.hikvision.app.ActivityBuilder;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.idea.WifiRecord;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PhoneUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Optionals;

/**
 * Connection flow: connect the calverel API, start a session, read device info, then open
 * DvrCreationActivity. Returns RESULT_OK when creation succeeds.
 */
public final class ConnectionActivity extends BaseActivity implements INetworkChangeOnAvailable {
    /**
     * The two codes only need to differ from each other; onActivityResult acts only on the
     * creation code.
     */
    private static final int REQUEST_CODE_DVR_CREATION = 441;
    private static final int REQUEST_CODE_WRITE_SETTING_PERMISSION = 923;

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        // Passes the event to every BaseFragment in the support manager, e.g. a
        // CameraNotConnectedFragment, which checks the SSID itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onWifiConnected();
            }
        }
    }

    @Override
    public void onWifiAvailable() {
        // The disconnect listener is set before connecting; a successful disconnect reinitialises
        // the AmbaUtil client.
        CalverelApi.getInstance().setDisconnectListener(new DisconnectListener() {
                    @Override
                    public void onDisconnectSuccess(BaseModel response) {
                        //重置数据
                        AmbaUtil.getInstance().initClient(ConnectionActivity.this);
                    }

                    @Override
                    public void onDisconnectFailed(BaseModel response) {
                    }
                }
        );
        //初始化session
        CalverelApi.getInstance().connect(this, new ConnectListener() {
                    @Override
                    public void onConnectSuccess(BaseModel response) {
                        startSession();
                    }

                    @Override
                    public void onConnectFailed(BaseModel response) {
                        dismissCustomDialog();
                        // The error broadcast goes out only while the phone is still on device
                        // Wi-Fi; otherwise the dialog just closes.
                        if (NetworkUtil.isDeviceWifiConnected(ConnectionActivity.this)) {
                            showConnectFailedDialog();
                        }
                    }
                }
        );
    }

    @Override
    public void onCellularAvailable() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connection_activity_connection);

        findViewById(R.id.ib_back).setOnClickListener(mOnClickListener);

        registerWifiReceiver(null, null);
    }

    private void checkWriteSettingPermission() {
    }

    private void showWriteSettingPermissionDialog() {
        // MIUI phones get their own message and the MIUI permission editor; other phones open the
        // system write-settings screen for this package. Both request
        // REQUEST_CODE_WRITE_SETTING_PERMISSION.
        String message = PhoneUtil.isMiuiPhone() ? getString(R.string.permission_check_write_setting_for_miui) : getString(R.string.permission_check_write_setting);
        showSingleDialog(getString(R.string.dialog_title_sure), message, getString(R.string.sure), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialog, int arg1) {
                dialog.dismiss();
                if (PhoneUtil.isMiuiPhone()) {
                    gotoMiuiPermission(REQUEST_CODE_WRITE_SETTING_PERMISSION);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING_PERMISSION);
                }
            }
        });
    }

    /**
     * 跳转到miui的权限管理页面
     */
    private void gotoMiuiPermission(int requestCode) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", this.getPackageName());
        // The editor starts only if some activity resolves the intent; otherwise nothing opens and
        // no result comes back.
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DVR_CREATION) {
            onDvrCreationResult(resultCode, data);
        }
    }

    private void onDvrCreationResult(int resultCode, Intent data) {
        // Any other result, including a cancel, leaves this activity open so the user can try
        // again.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_back) {
                finish();
            }
        }
    };

    private void onDeviceAccessionResult(GetDeviceInfoBO data) {
        final String ssid = NetworkUtil.getCurrentSsid(this);
        // The optional turns a null from parsePassword into an empty string, so the record always
        // holds a string.
        final String passowrd = Optionals.optional(parsePassword(this, ssid)).or("");
        final WifiRecord wifiRecord = WifiRecord.builder()
                .ssid(ssid)
                .password(passowrd)
                .dateTime(LocalDateTime.now())
                .build();
        // The name is left empty; serial number, model, language and firmware come from the device
        // response, and the Wi-Fi record carries the current time.
        final Dvr constructedDvr = Dvr.builder()
                .name("")
                .serialNumber(data.getSerialNum())
                .model(data.getDeviceType())
                .language(data.getLanguage().toString())
                .version(data.getFirmVer())
                .wifiRecord(wifiRecord)
                .build();
        // Started for a result, so onDvrCreationResult decides whether this activity closes.
        DvrCreationActivity.builder()
                .dvr(constructedDvr)
                .asStarter()
                .forResult()
                .requestCode(REQUEST_CODE_DVR_CREATION)
                .startFrom(this);
    }

    private void startSession() {
        SessionApi.startSession(new CalverelResponseListener<StartSessionBO>() {
            @Override
            public void onCalverelResponseSuccess(StartSessionBO data) {
                // A started session resets mSendCount and broadcasts "connect_success" before the
                // device info is read. A failure closes the progress dialog and reports the error.
                mSendCount =0;
                Intent intent = new Intent();
                intent.setAction("connect_success");
                sendBroadcast(intent);
                // Device info is read only after the session has started, since the chain is
                // connect, then session, then info.
                attemptToAccessDevice();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO response) {
                dismissCustomDialog();
                showConnectFailedDialog();
            }
        });
    }

    private void attemptToAccessDevice() {
        SystemSettingApi.getDeviceInfo(new CalverelResponseListener<GetDeviceInfoBO>() {
            @Override
            public void onCalverelResponseSuccess(GetDeviceInfoBO data) {
                onDeviceAccessionResult(data);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO response) {
                // Failure here has the same effect as a session failure: the dialog closes and
                // connect_error is broadcast.
                dismissCustomDialog();
                showConnectFailedDialog();
            }
        });
    }

    /**
     * Shows nothing itself; it only broadcasts connect_error and leaves any dialog to receivers of
     * that action.
     */
    private void showConnectFailedDialog() {
        Intent intent = new Intent();
        intent.setAction( "connect_error" );
        sendBroadcast(intent);
    }

    public static ActivityBuilder builder() {
        return Activities.builderOf(ConnectionActivity.class);
    }

    /**
     * For SSID "Cam1" it reads "Cam1_AES" first; if that is empty, the plain entry under "Cam1" is
     * returned as stored. If both decryptions give empty, the empty value is returned.
     */
    private static String parsePassword(Context context, String ssid) {
        String password;
        String parsedPassword = PreferencesUtils.getString(context, ssid + "_AES", "");
        if (TextUtils.isEmpty(parsedPassword)) {
            password = PreferencesUtils.getString(context, ssid, "");
        } else {
            password=AESUtils.AESDecrypt(parsedPassword,SecretKeyUtil.getAESPublicKey());
            if(TextUtils.isEmpty(password)){
                // fall back to the older key and re-store the password in the current format
                password=AESUtil.decrypt(SecretKeyUtil.getAESKey(),parsedPassword);
                if(!TextUtils.isEmpty(password)){
                    PreferencesUtils.putString(context,ssid+"_AES",AESUtils.AESEncrypt(password,SecretKeyUtil.getAESPublicKey()));
                }
            }
        }
        return password;
    }
}
