/*
 * Shows a login form of mobile number and password, keeps the login button enabled only while both
 * fields hold text, and submits the pair through the user connections login builder. If a saved
 * session exists, onCreate pre-fills the masked username and keeps the real one in mOriginMobile.
 * A masked value (one containing "****") is cleared when the field gains focus; if it is left
 * untouched, it is swapped back to the real number at submit time. Login also runs automatically
 * with credentials returned by the registration screen. On success the session and flags are
 * stored, the remote main screen starts with the serial number from the launch intent, and this
 * screen closes; on failure a toast shows the mapped error.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.at.idea.Client;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionCreation;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.util.accessor.Accessor;

/**
 * description：登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which Builder.serialNumber stores the serial number and onCreate
     * reads it back.
     */
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";
    /**
     * Request code for the registration screen; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int REQUEST_CODE_REGISTER = 1;
    private static final String TAG = "LoginActivity";
    /**
     * Static, so the value read by the latest onCreate is shared by every instance of this screen;
     * it is null when the launching intent lacks the extra.
     */
    private static String mSerialNumber;
    private EditText etMobile;
    private EditText etPassword;
    private ImageView ibPasswordEye;
    private Button btnLogin;
    private boolean isPasswordVisible;//密码是否可见
    private boolean isMobileNumValid;//是否有手机号
    private boolean isPasswordValid;//是否有密码
    /**
     * Unmasked username from the stored session; it is set only when a session exists and stays
     * null otherwise.
     */
    private String mOriginMobile;//真实的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launcher did not set the extra; the login success path turns null into an
        // empty string.
        mSerialNumber = getIntent().getStringExtra(EXTRA_SERIAL_NUMBER);
        setContentView(R.layout.activity_login);

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        // Adds the underline flag to the text paint so the forgot-password label reads like a
        // link.
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPassword.setOnClickListener(this);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPassword = (EditText) findViewById(R.id.et_password);
        ibPasswordEye = (ImageView) findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        //自动填充手机号码
        Session session = PreferencesUtils.readSession(this);
        // The text watchers are not attached yet, so setText here does not update
        // isMobileNumValid; the flag is set by hand instead.
        if (session != null) {
            mOriginMobile = session.getUsername();
            etMobile.setText(StringUtil.getHiddenMobileNum(mOriginMobile));
            isMobileNumValid = true;
            //默认光标在密码框
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
        }

        // Called after the prefill above so that its setText does not fire the watchers.
        setTextWatcher();
    }

    private void setTextWatcher() {
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clears a masked number as soon as the field is focused, so the user types a full
                // number instead of editing the masked text; mOriginMobile is left as it was.
                if (hasFocus && etMobile.getText().toString().contains("****")) {
                    etMobile.setText("");
                }
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Valid here means only non-empty. The button state is recomputed after every
                // edit.
                if (editable.length() > 0) {
                    isMobileNumValid = true;
                } else {
                    isMobileNumValid = false;
                }
                setLoginButtonStatus();
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same non-empty rule for the password; both watchers end by recomputing the
                // button state.
                if (editable.length() > 0) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                setLoginButtonStatus();
            }
        });
    }

    /**
     * Both flags must be true, e.g. a filled number with an emptied password leaves the button
     * disabled.
     */
    private void setLoginButtonStatus() {
        if (isMobileNumValid && isPasswordValid) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_back) {
            finish();

        } else if (id == R.id.tv_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Started for a result so a finished registration can come back with credentials and
            // log in directly; see onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_REGISTER);

        } else if (id == R.id.tv_forget_password) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("param_reset_type", 1);
            startActivity(intent);

        } else if (id == R.id.ib_password_eye) {
            //眼睑切换
            if (isPasswordVisible) { //改为不可见
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                isPasswordVisible = false;
            } else { //改为可见
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                isPasswordVisible = true;
            }
        } else if (id == R.id.btn_login) {
            String mobile = etMobile.getText().toString();
            //未改变的情况下 传递真实手机号码
            if (mobile.contains("****")) {
                mobile = mOriginMobile;
            }
            login(mobile, etPassword.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests, cancelled registrations and results without data.
        if (REQUEST_CODE_REGISTER != requestCode || resultCode != RESULT_OK || data == null) {
            return;
        }

        // Logs in straight away with the mobile and password extras returned by the registration
        // screen.
        login(data.getStringExtra("param_mobile"),
                data.getStringExtra("param_password"));
    }

    private void login(String mobile, String password) {
        // The dialog stays up until one of the two callbacks below dismisses it.
        showCustomProgressDialog(getString(R.string.dialog_loading_login), 60000);
        // Falls back to an empty id when the "getui_id" preference was never stored.
        String getuiId = PreferencesUtils.getString(this, "getui_id", "");
        // Builds the login request from username, password, this client and the notification id,
        // then runs it through the accessor, which reports to the callback below.
        Users.connections()
                .toLogin()
                .username(mobile)
                .password(Password.of(password))
                .client(Client.of(this))
                .notificationId(Id.of(getuiId))
                .asAccessor()
                .access(new Accessor.Callback<SessionCreation.Result>() {
                    @Override
                    public void onResult(SessionCreation.Result result) {
                        Session session = result.getSession();
                        // Storing the session lets the next onCreate prefill the username;
                        // "auto_login" is reset to false by MainRemoteActivity.onDestroy.
                        PreferencesUtils.writeSession(LoginActivity.this, session);
                        PreferencesUtils.putBoolean(LoginActivity.this, "auto_login", true);
                        PreferencesUtils.putString(LoginActivity.this, "mobile_num", session.getUsername());
                        dismissCustomDialog();
                        // A null serial number becomes an empty string here, because
                        // MainRemoteActivity rejects null.
                        MainRemoteActivity.builder()
                                .serialNumber(mSerialNumber == null ? "" : mSerialNumber)
                                .asStarter()
                                .startFrom(LoginActivity.this);
                        // Closes login so that going back from the main screen does not return
                        // here.
                        finish();
                    }

                    @Override
                    public void onException(Exception e) {
                        // The form keeps its contents, so the user can retry after the toast.
                        dismissCustomDialog();
                        showToastFailure(LoginActivity.this, ErrorCodesUtil.getHttpErrorMsg(e));
                    }
                });
    }

    /**
     * Entry point for callers; Builder.serialNumber writes under the same extra key that onCreate
     * reads.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends AbsActivityBuilder {
        Builder() {
            super(LoginActivity.class);
        }

        public Builder serialNumber(String serialNumber) {
            arguments().putString(EXTRA_SERIAL_NUMBER, serialNumber);
            return this;
        }
    }
}
