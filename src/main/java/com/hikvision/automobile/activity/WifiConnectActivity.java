/*
 * Lets the user enter the password for one Wi-Fi network and then takes one of two paths, chosen
 * by the mode passed in the intent. In mode 1 the SSID and password are sent to the device through
 * setStaParam, and the device's replies come back through receiverMessage. In any other mode the
 * phone itself joins the network: onClick adds and enables the network on a worker thread, then
 * the BaseActivity callbacks onWifiConnected and onAuthError close the progress dialog and decide
 * the result. The worker thread and those callbacks share two fields: currentId, which holds the
 * network in use before the attempt, and isConnecting, which tells whether an attempt is under
 * way. The password is prefilled from preferences, and it is stored again, encrypted, only after a
 * confirmed connection.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.NetworkApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.dto.SetSTAParamDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.secretkey.SecretKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectActivity extends BaseActivity implements View.OnClickListener, AmbaListener {

    public static final String TAG = WifiConnectActivity.class.getSimpleName();
    public static final String PARAM_SSID = "param_ssid";
    public static final String PARAM_CIPHER = "param_cipher";
    public static final String PARAM_WIFI_MODE = "param_wifi_mode";

    private String mSsid;
    /**
     * Compared in createWifiInfo against the WifiListActivity SECURITY_* codes and defaults to 0
     * when the intent has no extra.
     */
    private int mCipher;
    /**
     * The default of -1 keeps any mode other than 1 on the path where the phone joins the network.
     */
    private int mWifiMode = -1;
    private TextView tvWifiHint;
    private TextView tvWifiHint2;
    private EditText etWifiPassword;

    /**
     * Holds WifiInfo.getNetworkId() of the connection that existed before the attempt, or -1 if
     * there was none, so onWifiConnected can enable that network again.
     */
    private int currentId;
    /**
     * Set only after the new network has been added, so onAuthError ignores authentication errors
     * that arrive before any attempt.
     */
    private boolean isConnecting = false;
    private boolean isEyeOpen = false;
    private ImageButton ibPasswordEye;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect);
        initTitleBar(getResources().getString(R.string.wifi_connect));
        mSsid = getIntent().getStringExtra(PARAM_SSID);
        mCipher = getIntent().getIntExtra(PARAM_CIPHER, 0);
        mWifiMode = getIntent().getIntExtra(PARAM_WIFI_MODE, -1);
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 1 listens for device messages and hides the phone-side hints; other modes listen
        // for system Wi-Fi events and show them.
        if(mWifiMode == 1){
            List<Integer> actionList = new ArrayList<>();
            actionList.add(2);
            actionList.add(1552);
            actionList.add(1537);
            // Registered under TAG for the message ids that receiverMessage handles. onPause
            // removes it.
            AmbaUtil.getInstance().registerAmbaListener(TAG, actionList, this);
            findViewById(R.id.iv_note).setVisibility(View.GONE);
            tvWifiHint.setVisibility(View.GONE);
            tvWifiHint2.setVisibility(View.GONE);
        } else {
            registerWifiReceiver(null, null);
            findViewById(R.id.iv_note).setVisibility(View.VISIBLE);
            tvWifiHint.setVisibility(View.VISIBLE);
            tvWifiHint2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both registrations are removed whichever one onResume made, so this teardown matches
        // either branch.
        unRegisterWifiReceiver();
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    private void findView() {
        tvWifiHint = findViewById(R.id.tv_wifi_hint);
        tvWifiHint.setText(getString(R.string.wifi_connect_hint, mSsid));
        tvWifiHint2 = findViewById(R.id.tv_wifi_hint_2);
        etWifiPassword = findViewById(R.id.et_wifi_password);
        // The current key is the SSID plus "_AES", e.g. "Car_AES" for SSID "Car"; the bare SSID
        // key, which holds a plain-text password, is read only when the encrypted entry is empty.
        String storedPassword = PreferencesUtils.getString(this, mSsid + "_AES", "");
        String wifiPassword;
        if (TextUtils.isEmpty(storedPassword)) {
            storedPassword = PreferencesUtils.getString(this, mSsid, "");
            wifiPassword = storedPassword;
        } else {
            wifiPassword = AESUtils.AESDecrypt(storedPassword, SecretKeyUtil.getAESPublicKey());
            if (TextUtils.isEmpty(wifiPassword)) {
                // Fall back to the older key and re-store the password with the current one
                wifiPassword = AESUtil.decrypt(SecretKeyUtil.getAESKey(), storedPassword);
                if (!TextUtils.isEmpty(wifiPassword)) {
                    PreferencesUtils.putString(this, mSsid + "_AES", AESUtils.AESEncrypt(wifiPassword,
                            SecretKeyUtil.getAESPublicKey()));
                }
            }
        }
        etWifiPassword.setText(wifiPassword);
        findViewById(R.id.btn_save).setOnClickListener(this);
        ibPasswordEye = findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id constants are used as case labels, which needs them to be compile-time constants in
        // this module.
        switch (v.getId()) {
            case R.id.btn_save:
                // The device-station path skips the length check and the progress dialog;
                // setStaParam or receiverMessage reports the result.
                if(mWifiMode == 1){
                    setStaParam(mSsid, etWifiPassword.getText().toString());
                    break;
                }
                // For cipher code 3 a password such as "1234567" (7 characters) is refused before
                // any network change.
                if (mCipher == 3 && etWifiPassword.getText().toString().length() < 8) {
                    showToastFailure(this, getString(R.string.wifi_password_too_short));
                    return;
                }
                // The progress dialog opens before the worker starts and is closed by the early
                // finish below, onWifiConnected or onAuthError.
                GlobalConfiguration.sWiFiConnectedFromApp = true;
                showCustomProgressDialog(getString(R.string.connect_to_device), 30000, false, mSsid);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop body ends in break, so enabling is requested at most once; the
                        // next loop does the waiting.
                        while (!WifiConnectActivity.this.mWifiManager.isWifiEnabled()) {
                            WifiConnectActivity.this.mWifiManager.setWifiEnabled(true);
                            break;
                        }
                        // Wait while wifi is still being enabled
                        while (WifiConnectActivity.this.mWifiManager.getWifiState() == 2) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        WifiInfo wifiInfo = WifiConnectActivity.this.mWifiManager.getConnectionInfo();
                        // Recorded before the new network is added, so it names the earlier
                        // connection or is -1.
                        currentId = wifiInfo.getNetworkId();
                        String connectSSID = wifiInfo.getSSID();
                        HikLog.debugLog(TAG, connectSSID + "=====" + mSsid);
                        // WifiInfo reports the SSID wrapped in double quotes, so "Car" must match
                        // "\"Car\""; if the phone is already fully joined to the target, no new
                        // configuration is added.
                        if (connectSSID.equals("\"" + mSsid + "\"") && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                            WifiConnectActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    WifiConnectActivity.this.dismissCustomDialog();
                                    WifiConnectActivity.this.finish();
                                }
                            });
                            return;
                        }
                        // On API 27 and above, when NetworkUtil reports the device Wi-Fi as not
                        // connected, WifiManagerHelper disables the current network before the new
                        // one is added.
                        if (Build.VERSION.SDK_INT >= 27 && !NetworkUtil.isDeviceWifiConnected(WifiConnectActivity.this)) {
                            WifiManagerHelper.getInstance().disableCurrentAnyNetwork();
                        }
                        String password = WifiConnectActivity.this.etWifiPassword.getText().toString();
                        // The typed password is also published in GlobalConfiguration for code
                        // outside this screen.
                        GlobalConfiguration.sCurrentWiFiPassword = password;
                        WifiConfiguration wIFIConfigration = WifiConnectActivity.this.createWifiInfo(WifiConnectActivity.this.mSsid, password, WifiConnectActivity.this.mCipher);
                        if (wIFIConfigration != null) {
                            // enableNetwork with disableOthers true makes the phone try only this
                            // network, and the call result is just logged. When the cipher is
                            // unknown no network is added, but isConnecting is still set.
                            int wIFIId = WifiConnectActivity.this.mWifiManager.addNetwork(wIFIConfigration);
                            HikLog.infoLog("wifi", "enable " + wIFIId + " result is " + WifiConnectActivity.this.mWifiManager.enableNetwork(wIFIId, true));
                        }
                        isConnecting = true;
                    }
                }).start();
                break;
            case R.id.ib_password_eye:
                if (isEyeOpen) {
                    // Each branch restores the cursor to the end of the text after switching
                    // between masked and visible characters, and swaps the eye icon to match.
                    etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etWifiPassword.setSelection(etWifiPassword.getText().toString().length());
                    ibPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                    isEyeOpen = false;
                } else {
                    etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etWifiPassword.setSelection(etWifiPassword.getText().toString().length());
                    ibPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                    isEyeOpen = true;
                }
                break;
        }
    }

    @Override
    public void onAuthError() {
        super.onAuthError();
        HikLog.errorLog("wifi", "wifi auth error");
        // Errors that arrive outside an attempt started from onClick are ignored, and the dialogs
        // stay as they are.
        if (!isConnecting) {
            return;
        }
        // If WifiManagerHelper cannot disable the failed network, the user is offered the system
        // Wi-Fi settings. Otherwise only a failure toast is shown.
        boolean ret = WifiManagerHelper.getInstance().disableCertainNetwork(mSsid);
        if (!ret) {
            dismissCustomDialog();
            showDoubleDialog
                    (
                            getString(R.string.dialog_title_sure),
                            getString(R.string.dialog_content_connect_system_wifi),
                            getString(R.string.dialog_positive_ignore),
                            getString(R.string.cancel),
                            new HikDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(HikDialogFragment fragment, int id) {
                                    if (id == ID_BTN_POSITIVE) {
                                        // The flag is cleared because the connection will now be
                                        // made in the system settings, not by this screen.
                                        GlobalConfiguration.sWiFiConnectedFromApp = false;
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        fragment.dismiss();
                                    } else if (id == ID_BTN_NEGATIVE) {
                                        fragment.dismiss();
                                    }
                                }
                            }
                    );
        } else {
            dismissCustomDialog();
            showToastFailure(this, getString(R.string.wifi_connect_failed));
        }
        isConnecting = false;
    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        HikLog.debugLog(TAG, "wifi disconnected");
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        HikLog.debugLog(TAG, "wifi connected");
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String connectedWifiSSID = wifiInfo.getSSID();
        HikLog.debugLog(TAG, connectedWifiSSID + "=====" + mSsid);
        // Uses the same quoted-SSID and COMPLETED test as the worker thread. A connect event for
        // any other network leaves the dialog open.
        if (connectedWifiSSID.equals("\"" + mSsid + "\"") && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            dismissCustomDialog();
            if (currentId != -1) {
                // disableOthers false turns the earlier network back on without disabling the new
                // one, undoing the exclusive enable done in onClick.
                boolean isSuccess = mWifiManager.enableNetwork(currentId, false);
                HikLog.debugLog(TAG, "onWifiConnected " + currentId + " " + isSuccess);
            }
            // The password is saved only after a confirmed connection; the plain-text key is
            // removed so findView reads only the encrypted entry from then on.
            String encryptedPassword = AESUtils.AESEncrypt(etWifiPassword.getText().toString(), SecretKeyUtil.getAESPublicKey());
            PreferencesUtils.removeKey(this, mSsid);
            PreferencesUtils.putString(this, mSsid + "_AES", encryptedPassword);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void receiverMessage(int msgType, String json) {
        // Any non-zero rval ends the request with a failure toast. The UI work is posted with
        // runOnUiThread, as in the 1552 case, while the id 2 case calls finish directly.
        if (AnalysicResult.getRval(json) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissCustomDialog();
                    showToastFailure(WifiConnectActivity.this, getString(R.string.setting_failure));
                }
            });
            return;
        }

        switch (AnalysicResult.getMsgId(json)) {
            // A successful reply with id 2 closes the screen, while id 1552 asks whether to switch
            // the device mode. Other ids, including the registered 1537, do nothing here.
            case 2:
                finish();
                break;
            case 1552:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showChangeWifiDialog();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * With the new protocol the reply comes to the listener below. Otherwise the AmbaUtil request
     * is answered through receiverMessage, which needs the registration that onResume makes in
     * mode 1.
     */
    private void setStaParam(String ssid, String pwd) {
        if (CalverelApi.getInstance().isNewProtocol()) {
            SetSTAParamDTO param = new SetSTAParamDTO();
            param.setSsid(ssid);
            param.setPassword(pwd);
            NetworkApi.setSTAParam(param, new CalverelResponseListener<BaseBO>() {
                @Override
                public void onCalverelResponseSuccess(BaseBO result) {
                    showToastSuccess(WifiConnectActivity.this, getString(R.string.setting_success));
                    finish();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO failureInfo) {
                    // On failure the screen stays open so the password can be edited and sent
                    // again.
                    showToastFailure(WifiConnectActivity.this, failureInfo.getErrorMsg());
                }
            });
        } else {
            AmbaUtil.getInstance().sendRequestForSta(ssid, pwd);
        }
    }

    /**
     * The network to join: cipher is one of WifiListActivity's SECURITY_* codes. A saved network
     * with the same SSID is removed first. Null for an unknown cipher.
     */
    private WifiConfiguration createWifiInfo(String ssid, String password, int cipher) {
        // The SSID is quoted as WifiConfiguration expects, e.g. "Car" becomes "\"Car\"".
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        WifiConfiguration saved = isExist(ssid);
        // Removing the saved entry ensures addNetwork then stores this password and these key
        // settings, not the old ones.
        if (saved != null) {
            mWifiManager.removeNetwork(saved.networkId);
        }
        if (cipher == WifiListActivity.SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (cipher == WifiListActivity.SECURITY_WEP) {
            // The WEP key is quoted, so it is read as an ASCII string, and it is put in slot 0
            // with shared-key authentication.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (cipher == WifiListActivity.SECURITY_PSK) {
            // The PSK is quoted as a passphrase, not given as a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            return null;
        }
        return config;
    }

    private void setWifiMode() {
        // Asks the device to switch its Wi-Fi mode to "STA". Its reply comes back through
        // receiverMessage like any other message from the device.
        AmbaUtil.getInstance().sendRequestForWifiMode("STA");
    }

    private void showChangeWifiDialog() {
        showDoubleDialog
                (
                        getString(R.string.dialog_title_sure),
                        getString(R.string.wifi_change_sta_hint),
                        getString(R.string.dialog_positive_change_now),
                        getString(R.string.cancel),
                        new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment fragment, int id) {
                                // Confirming sends the mode change and keeps this screen open,
                                // while cancelling closes it.
                                if (id == ID_BTN_POSITIVE) {
                                    fragment.dismiss();
                                    setWifiMode();
                                } else if (id == ID_BTN_NEGATIVE) {
                                    fragment.dismiss();
                                    finish();
                                }
                            }
                        }
                );
    }
}
