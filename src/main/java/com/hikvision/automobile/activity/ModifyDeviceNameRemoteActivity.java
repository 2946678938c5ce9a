/*
 * Edits the name of a device bound to the user's platform account and can unbind it. The activity
 * is driven entirely by server requests and does no local database work. Saving posts an
 * EditDeviceDTO built from the session id, the serial number and the typed name. Deleting posts a
 * BaseDeviceDTO to the unbind path on sPlatform2Url. Each request shows a progress dialog and
 * dismisses it in both callbacks. Each request also handles an expired session by running
 * autoLogin and repeating the same call on success. The caller receives either the new name or a
 * delete flag.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.BaseHttpBO;
import com.hikvision.automobile.model.httpdto.BaseDeviceDTO;
import com.hikvision.automobile.model.httpdto.EditDeviceDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyDeviceNameRemoteActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_DEVICE_NAME = "param_device_name";
    public static final String PARAM_DEVICE_SERIAL = "param_device_serial";
    /**
     * These key strings match those of ModifyDeviceNameActivity, so a caller can read either
     * activity's result the same way.
     */
    public static final String PARAM_DEVICE_DELETE = "param_device_delete";

    private EditText etDeviceName;
    /**
     * The serial number is the only device identifier here; it is sent as the device code and
     * shown in the note.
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
        mSerialNum = getIntent().getStringExtra(PARAM_DEVICE_SERIAL);
        // The note shows the serial number where the local variant shows the SSID.
        tvNote.setText(getString(R.string.device_name_note0, mSerialNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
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
                                    unbindDevice();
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
        // super is not called, so back only starts the save request, and the activity closes when
        // the response is handled.
        saveDeviceName();
    }

    /**
     * Sends the name to the server even if it is unchanged. On success the name is returned with
     * RESULT_OK. On any other error code, or on a network error, a toast is shown and the activity
     * finishes without setResult, so the caller gets RESULT_CANCELED. If auto-login fails,
     * LoginActivity opens and this screen stays open.
     */
    private void saveDeviceName() {
        showCustomProgressDialog(getString(R.string.set_param_loading), 60000);

        EditDeviceDTO dto = new EditDeviceDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(mSerialNum);
        // An empty name is sent as it is; the edit text is not checked.
        dto.setDeviceName(etDeviceName.getText().toString());
        RequestParams params = dto.toRequestParams();

        try {
            HikLog.infoLog("httpUtils", "edit device uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "edit device request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "edit device result: " + result);
                dismissCustomDialog();

                BaseHttpBO editDeviceBO = new BaseHttpBO();
                editDeviceBO.resolve(result);
                if (editDeviceBO.isSuccess()) {
                    editDeviceSuccess();
                } else if (ErrorCodesUtil.isUserNotLogin(editDeviceBO.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            // The retry reads the edit text again, so it sends whatever name is
                            // current at that moment.
                            saveDeviceName();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(ModifyDeviceNameRemoteActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(ModifyDeviceNameRemoteActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    showToastFailure(ModifyDeviceNameRemoteActivity.this,
                            ErrorCodesUtil.getHttpErrorMsg(editDeviceBO.getCode()));
                    // Finishing here discards the edit; the caller gets no name back.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "edit device error = " + ex.getMessage());
                dismissCustomDialog();
                showToastFailure(ModifyDeviceNameRemoteActivity.this,
                        ErrorCodesUtil.getHttpErrorMsg("network.error"));
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The name is read from the edit text again rather than taken from the request.
     */
    private void editDeviceSuccess() {
        Intent intent = new Intent();
        intent.putExtra(ModifyDeviceNameRemoteActivity.PARAM_DEVICE_NAME,
                etDeviceName.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Unlike saveDeviceName, a failed unbind does not finish, so the user stays on the screen and
     * can try again.
     */
    private void unbindDevice() {
        showCustomProgressDialog(getString(R.string.device_unbinding), 60000);

        BaseDeviceDTO baseDeviceDTO = new BaseDeviceDTO();
        baseDeviceDTO.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        // The request URI is set explicitly to the unbind path on sPlatform2Url.
        baseDeviceDTO.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/unBindDevice");
        baseDeviceDTO.setDeviceCode(mSerialNum);
        RequestParams params = baseDeviceDTO.toRequestParams();

        try {
            HikLog.infoLog("httpUtils", "unbind device uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "unbind device request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "unbind device result: " + result);
                dismissCustomDialog();

                BaseHttpBO unbindDeviceBO = new BaseHttpBO();
                unbindDeviceBO.resolve(result);
                if (unbindDeviceBO.isSuccess()) {
                    unbindDeviceSuccess();
                } else if (ErrorCodesUtil.isUserNotLogin(unbindDeviceBO.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            // On success after auto-login, the whole unbind runs again, including
                            // a new progress dialog.
                            unbindDevice();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            showToastFailure(ModifyDeviceNameRemoteActivity.this,
                                    getString(R.string.http_error_cms_user_user_not_login));
                            startActivity(new Intent(ModifyDeviceNameRemoteActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    // The error is only shown as a toast; no result is set and the activity stays
                    // open.
                    showToastFailure(ModifyDeviceNameRemoteActivity.this,
                            ErrorCodesUtil.getHttpErrorMsg(unbindDeviceBO.getCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "unbind device error = " + ex.getMessage());
                dismissCustomDialog();
                // A network failure shows the network.error message and leaves the activity open.
                showToastFailure(ModifyDeviceNameRemoteActivity.this,
                        ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The delete flag tells the caller the device was unbound.
     */
    private void unbindDeviceSuccess() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_DEVICE_DELETE, true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
