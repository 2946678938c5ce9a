/*
 * Edits the name of a device kept in the local database, keyed by serial number or by Wi-Fi SSID,
 * and can also delete that device. Both the back button and system back save the name and finish
 * with it as the result. Deleting clears the connection flag, the database row and the preference
 * entries for the SSID, then finishes with a delete flag. It also asks NetworkUtil to bring up
 * cellular data with this activity as the listener, and once onCellularAvailable fires a request
 * removes the device from the platform.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SSLUtil;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyDeviceNameActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable {
    /**
     * These keys carry both the input extras and the returned result extras.
     */
    public static final String PARAM_DEVICE_NAME = "param_device_name";
    public static final String PARAM_DEVICE_SSID = "param_device_ssid";
    public static final String PARAM_DEVICE_SERIAL = "param_device_serial";
    public static final String PARAM_DEVICE_DELETE = "param_device_delete";

    private EditText etDeviceName;
    /**
     * Used as a database key, as a preference key prefix and for the note text. deleteDevice calls
     * equalsIgnoreCase on it, so it must not be null there.
     */
    private String mSsid;
    /**
     * Can be null or empty; saveDeviceName then finds the row by SSID, and the platform request
     * sends an empty device code.
     */
    private String mSerialNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);
        initTitleBar(getString(R.string.device_manager));

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_delete_device).setOnClickListener(this);
        etDeviceName = (EditText) findViewById(R.id.et_device_name);
        etDeviceName.setText(getIntent().getStringExtra(PARAM_DEVICE_NAME));
        TextView tvNote = (TextView) findViewById(R.id.tv_device_name_note);
        mSsid = getIntent().getStringExtra(PARAM_DEVICE_SSID);
        mSerialNum = getIntent().getStringExtra(PARAM_DEVICE_SERIAL);
        tvNote.setText(getString(R.string.device_name_note0, mSsid));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The back icon saves rather than just closing, the same as system back.
                saveDeviceName();
                break;
            case R.id.btn_delete_device:
                showDoubleDialog(getString(R.string.dialog_title_delete_device),
                        getString(R.string.dialog_content_delete_device),
                        getString(R.string.delete), getString(R.string.cancel),
                        new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialog, int which) {
                                if (which == ID_BTN_POSITIVE) {
                                    dialog.dismiss();
                                    deleteDevice();
                                } else if (which == ID_BTN_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through saveDeviceName, which stays
        // open when the name is a duplicate.
        saveDeviceName();
    }

    private void saveDeviceName() {
        String deviceName = etDeviceName.getText().toString();

        DbManager db = DBUtil.getDbManager();
        try {
            // An empty name skips the duplicate check and is written as an empty name.
            if (!TextUtils.isEmpty(deviceName)) {
                // Looks for another device, meaning a row with a different SSID, that already has
                // this name. Example: renaming the device on SSID X to "Car A" while the row for
                // SSID Y is "Car A" gives one match, so a toast is shown and nothing is written.
                List<DeviceInfoDBModel> deviceInfoDBModels = db.selector(DeviceInfoDBModel.class)
                        .where("name", "=", deviceName)
                        .and("ssid", "!=", mSsid)
                        .findAll();
                if (deviceInfoDBModels.size() > 0) {
                    showToastFailure(ModifyDeviceNameActivity.this, getString(R.string.device_name_duplicate));
                    return;
                }
            }

            List<DeviceInfoDBModel> deviceInfoDBModels;
            // The serial number is the preferred key when present; otherwise the row is matched by
            // SSID.
            if (!TextUtils.isEmpty(mSerialNum)) {
                deviceInfoDBModels = db.selector(DeviceInfoDBModel.class)
                        .where("serial_num", "=", mSerialNum)
                        .findAll();
            } else {
                deviceInfoDBModels = db.selector(DeviceInfoDBModel.class)
                        .where("ssid", "=", mSsid)
                        .findAll();
            }
            // Only the first matching row is changed, and only its name column is written. If no
            // row matches, nothing is written.
            if (deviceInfoDBModels != null && deviceInfoDBModels.size() > 0) {
                DeviceInfoDBModel deviceInfoDBModel = deviceInfoDBModels.get(0);
                deviceInfoDBModel.setName(deviceName);
                db.update(deviceInfoDBModel, "name");
            }
        } catch (DbException e) {
            // A database failure is logged and the caller receives RESULT_CANCELED without a
            // name.
            HikLog.errorLog("dbUtils", "DbException : " + e.getMessage());
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // RESULT_OK with the typed name is returned even when no row matched.
        Intent intent = new Intent();
        intent.putExtra(ModifyDeviceNameActivity.PARAM_DEVICE_NAME, deviceName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteDevice() {
        GlobalConfiguration.sAppHasConnectedDevice = false;
        // This activity is passed as the network listener. onCellularAvailable then sends the
        // platform deletion, while the local cleanup below runs at once.
        NetworkUtil.bringUpCellularNetwork(this, this);

        DBUtil.deleteDeviceInfo(mSerialNum, mSsid);
        // Removes the preference entries stored under the SSID and under the SSID with an _AES
        // suffix.
        PreferencesUtils.removeKey(this, mSsid);
        PreferencesUtils.removeKey(this, mSsid + "_AES");
        // The last_wifi entry and its _AES entry are cleared only when they name this SSID,
        // compared ignoring case.
        if (mSsid.equalsIgnoreCase(PreferencesUtils.getString(this, "last_wifi"))) {
            PreferencesUtils.removeKey(this, "last_wifi");
            PreferencesUtils.removeKey(this, "last_wifi_AES");
        }

        Intent intent = new Intent();
        intent.putExtra(PARAM_DEVICE_DELETE, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onWifiAvailable() {

    }

    @Override
    public void onCellularAvailable() {
        deleteDeviceFromPlatform();
    }

    private void deleteDeviceFromPlatform() {
        RequestParams requestParams = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/device/deleteDevice.go");
        // The app's SSL socket factory is used when one is available; otherwise the request keeps
        // its default.
        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(this);
        if (sslSocketFactory != null) {
            requestParams.setSslSocketFactory(sslSocketFactory);
        }
        // A missing getui_id is sent as an empty string, and so is a null serial.
        String gtId = PreferencesUtils.getString(this, "getui_id", "");
        requestParams.addBodyParameter("gtId", gtId);
        String serialNum = mSerialNum == null ? "" : mSerialNum;
        requestParams.addBodyParameter("deviceCode", serialNum);

        try {
            HikLog.infoLog("httpUtils", "delete device from platform request: " + requestParams.toJSONString());
        } catch (Exception e) {
            HikLog.errorLog("httpUtils", "delete device from platform request: " + e.getMessage());
        }

        // The platform response is only logged, so the user is not told whether the remote
        // deletion worked.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "delete device from platform result: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
