/*
 * Collects a device serial number, an alias and a verification code, and posts a bind request for
 * the current session. The serial number can be prefilled through Builder, which locks that field.
 * A save tap validates the three fields and calls bindDevice only when none is empty. A server
 * reply meaning the user is not logged in triggers autoLogin and, on success, a full retry of
 * bindDevice. A successful bind returns RESULT_OK to the caller and closes the screen.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.BaseHttpBO;
import com.hikvision.automobile.model.httpdto.BindDeviceDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绑定设备
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Private extra key, written only by Builder.serialNumber.
     */
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";

    private EditText etSerialNum;
    private EditText etName;
    private EditText etCode;

    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serialNum = getIntent().getStringExtra(EXTRA_SERIAL_NUMBER);

        setContentView(R.layout.activity_bind_device);

        initTitleBar(getString(R.string.device_type));

        etSerialNum = (EditText) findViewById(R.id.et_serial_num);
        etName = (EditText) findViewById(R.id.et_name);
        etCode = (EditText) findViewById(R.id.et_code);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        etSerialNum.setText(serialNum);
        // Any prefilled serial number, even an empty string, is locked and focus moves to the
        // alias. Only a missing extra leaves the field editable.
        if (serialNum == null) {
            etSerialNum.setEnabled(true);
            etSerialNum.requestFocus();
        } else {
            etSerialNum.setEnabled(false);
            etName.requestFocus();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // 保存
                checkEmpty();
                break;
            default:
                break;
        }
    }

    /**
     * 判断控件是否为空
     */
    private void checkEmpty() {
        // Fields are checked in screen order and only the first empty one is reported;
        // whitespace-only text counts as filled.
        if (TextUtils.isEmpty(etSerialNum.getText().toString())) {
            showToastWarning(this, getString(R.string.toast_serial_num_empty));
            return;
        }
        if (TextUtils.isEmpty(etName.getText().toString())) {
            showToastWarning(this, getString(R.string.toast_device_alias_empty));
            return;
        }
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            showToastWarning(this, getString(R.string.toast_verify_code_empty));
            return;
        }
        bindDevice();
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // The progress dialog is dismissed in onSuccess and onError; the second argument is 60 *
        // 1000 = 60000.
        showCustomProgressDialog(getString(R.string.device_binding), 60 * 1000);
        final BindDeviceDTO bindDeviceDTO = new BindDeviceDTO();
        // The session id is read from preferences on every call, including the retry after
        // autoLogin.
        bindDeviceDTO.setSessionId(PreferencesUtils.readSession(BindDeviceActivity.this).getId().toString());
        bindDeviceDTO.setDeviceCode(etSerialNum.getText().toString());
        bindDeviceDTO.setDeviceName(etName.getText().toString());
        bindDeviceDTO.setVerificationCode(etCode.getText().toString());
        final RequestParams requestParams = bindDeviceDTO.toRequestParams();
        // Any exception from building the logged URI is caught and its message logged, so logging
        // cannot stop the request.
        try {
            HikLog.infoLog("httpUtils", "bind device uri: " + requestParams.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HikLog.infoLog("httpUtils", "bind device result: " + s);
                dismissCustomDialog();
                BaseHttpBO baseHttpBO = new BaseHttpBO();
                baseHttpBO.resolve(s);
                // The reply body is parsed into BaseHttpBO, whose code decides between success,
                // auto login and an error toast.
                if (baseHttpBO.isSuccess()) {
                    bindDeviceSuccess();
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(baseHttpBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                // The retry runs bindDevice from the start: it shows the dialog
                                // again and rereads the session and the form fields.
                                bindDevice();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                                showToastFailure(BindDeviceActivity.this, getString(R.string.http_error_cms_user_user_not_login));
                                // If auto login fails the user is sent to the login screen; this
                                // screen is not finished.
                                startActivity(new Intent(BindDeviceActivity.this, LoginActivity.class));
                            }
                        });
                    } else {
                        showToastFailure(BindDeviceActivity.this, ErrorCodesUtil.getHttpErrorMsg(baseHttpBO.getCode()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                HikLog.errorLog("httpUtils", "bind device error " + throwable.getMessage());
                dismissCustomDialog();
                // Transport errors map to the "network.error" message instead of a server code.
                showToastFailure(BindDeviceActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 绑定设备成功
     */
    private void bindDeviceSuccess() {
        // RESULT_OK is set only here, after the server confirms the bind.
        setResult(RESULT_OK);
        finish();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for the start Intent; serialNumber stores the extra that onCreate reads to prefill
     * and lock the field.
     */
    public static final class Builder extends AbsActivityBuilder {
        Builder() {
            super(BindDeviceActivity.class);
        }

        public Builder serialNumber(String serialNumber) {
            arguments().putString(EXTRA_SERIAL_NUMBER, serialNumber);
            return this;
        }
    }
}
