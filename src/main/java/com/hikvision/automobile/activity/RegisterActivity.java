/*
 * Registers a user by mobile number, password and SMS code. Four flags record whether the mobile,
 * password and code fields are non-empty and whether the agreement is checked. Text watchers and
 * the checkbox listener update these flags, and setRegisterButtonStatus enables registration only
 * when all four hold. Requesting a code disables the "get code" link until the request fails or a
 * 45-second countdown ends; isSmsCodeRequesting and mCountDownTimer stop the mobile watcher from
 * re-enabling it early. After a successful registration, the mobile and password go back to the
 * caller as result extras and the activity finishes.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SmsAuthCodeCreation;
import com.hikvision.at.user.contract.SmsAuthCodeUsage;
import com.hikvision.at.user.contract.UserCreation;
import com.hikvision.at.user.idea.Password;
import com.hikvision.automobile.BuildConfig;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.PasswordLevelUtil;
import com.hikvision.util.accessor.Accessor;

/**
 * 注册（手机号注册）
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys of the extras placed on the RESULT_OK intent in register.
     */
    public static final String PARAM_MOBILE = "param_mobile";
    public static final String PARAM_PASSWORD = "param_password";

    private static final String TAG = "RegisterActivity";

    private EditText etMobile;
    private EditText etPassword;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btnRegister;
    private TextView tvPasswordLevel;

    private ImageView ibPasswordEye;
    private boolean isPasswordVisible;

    // 协议
    private CheckBox cbAgreement;
    // 注册按钮启用条件
    private boolean isMobileNumValid;
    private boolean isPasswordValid;
    private boolean isSmsCodeValid;
    private boolean isAgreementChecked;

    /**
     * Non-null only while a countdown runs; onFinish and onDestroy reset it to null, and the
     * mobile watcher uses that to tell whether a countdown is active.
     */
    private CountDownTimer mCountDownTimer; // 获取验证码倒数计时
    /**
     * True from the tap on "get code" until either request callback runs.
     */
    private boolean isSmsCodeRequesting; // 验证码请求进行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        ibPasswordEye = findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        tvPasswordLevel = findViewById(R.id.tv_password_level);
        cbAgreement = findViewById(R.id.cb_agreement);
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        tvAgreement.setOnClickListener(this);

        // Set before the listeners are attached, so the agreement cannot block the button in
        // builds that hide the agreement row below, where the checkbox can no longer change.
        isAgreementChecked = true;
        setTextWatcher();

        // 放宽手机号长度限制，支持国际手机号，并隐藏协议
        if (BuildConfig.NETURAL) {
            // setFilters replaces the field's existing input filters, so the mobile field here
            // accepts up to 99 characters.
            etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
            findViewById(R.id.ll_agreement).setVisibility(View.GONE);
        }
    }

    private void setTextWatcher(){
        // 输入框文本变化监听
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    isMobileNumValid = true;
                    // While a request or countdown is running, typing must not re-enable "get code";
                    // the request callbacks and onFinish allow it again.
                    if (mCountDownTimer == null && !isSmsCodeRequesting) {
                        tvGetCode.setEnabled(true);
                    }

                } else {
                    isMobileNumValid = false;
                    // Clearing the field disables the link even during a countdown; onFinish
                    // re-enables it only if the mobile is non-empty by then.
                    tvGetCode.setEnabled(false);
                }
                setRegisterButtonStatus();
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                // Strength is recomputed from both the mobile and the password, but only when the
                // password changes; editing the mobile alone leaves the shown level as it was.
                PasswordLevelUtil.setTextAndColor(RegisterActivity.this, etMobile.getText().toString(),
                        etPassword.getText().toString(), tvPasswordLevel);
                setRegisterButtonStatus();
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    isSmsCodeValid = true;
                } else {
                    isSmsCodeValid = false;
                }
                setRegisterButtonStatus();
            }
        });
        // 协议勾选监听
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreementChecked = isChecked;
                setRegisterButtonStatus();
            }
        });
    }

    private void setRegisterButtonStatus() {
        // For example, with mobile and password typed, the agreement checked but the code empty,
        // the button stays disabled.
        btnRegister.setEnabled(isMobileNumValid && isPasswordValid && isSmsCodeValid && isAgreementChecked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            // 返回
            finish();
        } else if (id == R.id.tv_get_code) {
            // 获取短信验证码
            getSmsCode();
        } else if (id == R.id.ib_password_eye) {
            // 密码眼睛图标
            if (isPasswordVisible) {
                // After the display mode changes, the cursor is moved back to the end of the text.
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                isPasswordVisible = false;
            } else {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                isPasswordVisible = true;
            }
        } else if (id == R.id.btn_register) {
            // 注册
            register();
        } else if (id == R.id.tv_agreement) {
            // 查看协议
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("param_type", 1);
            startActivity(intent);
        }
    }

    /**
     * 获取注册短信验证码
     */
    private void getSmsCode() {
        // Disabling at once means a second tap cannot send another request while this one is
        // outstanding.
        tvGetCode.setEnabled(false); // 点击获取验证码后禁用，等待倒计时结束再使用
        isSmsCodeRequesting = true;
        final String mobile = etMobile.getText().toString();
        Users.connections().toSendSmsCode(SmsAuthCodeUsage.REGISTER).mobileNumber(mobile).asAccessor()
                .access(new Accessor.Callback<SmsAuthCodeCreation.Result>() {
                    @Override
                    public void onResult(SmsAuthCodeCreation.Result result) {
                        // The flag is cleared just before the timer starts, and
                        // startSmsCodeCountDown then sets mCountDownTimer, so the mobile watcher
                        // keeps the link disabled throughout.
                        isSmsCodeRequesting = false;
                        startSmsCodeCountDown();
                    }

                    @Override
                    public void onException(Exception exception) {
                        // 如果验证码获取失败，由于倒计时没有才开始，所以还原“发送验证码”字样
                        isSmsCodeRequesting = false;
                        // Re-enabled only if the mobile field is still non-empty, since no
                        // countdown was started.
                        tvGetCode.setEnabled(isMobileNumValid);
                        tvGetCode.setText(getString(R.string.send_sms_code));
                        showToastFailure(RegisterActivity.this, ErrorCodesUtil.getHttpErrorMsg(exception));
                    }
                });
    }

    /**
     * 开始注册短信验证码倒计时
     */
    private void startSmsCodeCountDown() {
        // Runs 45 seconds with a tick each second; the tick rounds the remaining time, so 44,987
        // ms shows 45 and 30,400 ms shows 30.
        mCountDownTimer = new CountDownTimer(45 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(getString(R.string.send_sms_code_again,
                        Math.round(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                // Cleared first so the mobile watcher may enable the link again from now on.
                mCountDownTimer = null;
                tvGetCode.setEnabled(isMobileNumValid);
                tvGetCode.setText(getString(R.string.send_sms_code));
            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            // Cancelling stops ticks and onFinish from touching the views after the activity is
            // destroyed.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * 注册
     */
    private void register() {
        final String mobile = etMobile.getText().toString();
        final String password = etPassword.getText().toString();
        final String smsCode = etCode.getText().toString();
        // The password level sent is computed by the same PasswordLevelUtil method family, from
        // the same mobile and password, as the level shown on screen.
        Users.connections().toRegister().username(mobile).password(Password.of(password))
                .smsAuthCode(smsCode).passwordLevel(PasswordLevelUtil.getPasswordLevel(mobile, password))
                .asAccessor().access(new Accessor.Callback<UserCreation.Result>() {
            @Override
            public void onResult(UserCreation.Result result) {
                Intent intent = new Intent();
                intent.putExtra(PARAM_MOBILE, mobile);
                intent.putExtra(PARAM_PASSWORD, password);
                // The typed mobile and password are handed back to the caller before finishing.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onException(Exception exception) {
                // On failure the screen stays open with all inputs and the enabled button intact,
                // so the user can correct the input and retry.
                showToastFailure(RegisterActivity.this, ErrorCodesUtil.getHttpErrorMsg(exception));
            }
        });
    }
}
