/*
 * Resets the account password from a mobile number, an SMS code and a new password, all typed by
 * the user. Three text watchers keep one validity flag per field and, after every edit, pass their
 * conjunction to the hosting ResetPasswordActivity, which enables its commit button; the activity
 * then calls back onCommitClicked. Tapping get-code sends a password-reset SMS request and, once
 * it succeeds, starts a 45-second countdown. The mobile watcher re-enables that button only while
 * isSmsCodeRequesting is false and mCountDownTimer is null. The host activity must be a
 * ResetPasswordActivity, because mActivity is cast to it.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.at.user.Users;
import com.hikvision.at.user.contract.PasswordBySmsAuthCodeMutation;
import com.hikvision.at.user.contract.SmsAuthCodeCreation;
import com.hikvision.at.user.contract.SmsAuthCodeUsage;
import com.hikvision.at.user.idea.Password;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.ResetPasswordActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.PasswordLevelUtil;
import com.hikvision.util.accessor.Accessor;

/**
 * 修改密码页面(无手机号)
 */

public class ResetPasswordWithoutMobileFragment extends BaseFragment implements View.OnClickListener, ResetPasswordActivity.IOnCommitClickListener {
    public static final String TAG = "ResetPasswordWithoutMobileFragment";
    private EditText etMobile;
    private EditText etPassword;
    private ImageView ibPasswordEye;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvPasswordLevel;

    /**
     * 手机号是否有效
     */
    private boolean isMobileNumValid;

    /**
     * 密码输入框是否可见
     */
    private boolean isPasswordVisible;

    /**
     * 密码是否有效
     */
    private boolean isPasswordValid;

    /**
     * 验证码是否有效
     */
    private boolean isSmsCodeValid;

    /**
     * 验证码计时器
     */
    private CountDownTimer mCountDownTimer;
    /**
     * True from the moment getSmsCode disables the get-code button until the request answers, so
     * that typing in the mobile field cannot re-enable the button while a request is still in
     * flight.
     */
    private boolean isSmsCodeRequesting; // 验证码请求进行中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_reset_password_without_mobile);
    }

    @Override
    public void findView(View v) {
        etMobile = (EditText) v.findViewById(R.id.et_mobile);
        etPassword = (EditText) v.findViewById(R.id.et_password);
        ibPasswordEye = (ImageView) v.findViewById(R.id.ib_password_eye);
        // Both the eye icon and the get-code label use this fragment as their click listener, and
        // onClick tells them apart by view id.
        ibPasswordEye.setOnClickListener(this);
        etCode = (EditText) v.findViewById(R.id.et_code);
        tvGetCode = (TextView) v.findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        tvPasswordLevel = (TextView) v.findViewById(R.id.tv_password_level);
    }

    @Override
    public void initView(View v) {
        setTextWatcher();
    }

    /**
     * 输入框监听
     */
    private void setTextWatcher() {
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as a valid number, because only emptiness is checked.
                // Typing re-enables the get-code button unless a request or countdown is running.
                if (s.length() > 0) {
                    isMobileNumValid = true;
                    if (mCountDownTimer == null && !isSmsCodeRequesting) {
                        tvGetCode.setEnabled(true);
                    }
                } else {
                    isMobileNumValid = false;
                    tvGetCode.setEnabled(false);
                }

                // Every watcher ends by recomputing the commit state, so the activity's button
                // always reflects all three flags after any single edit.
                setCommitButtonStatus();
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
                // As with the mobile and code fields, only non-emptiness is checked; the strength
                // label below is shown to the user but is not part of validity.
                if (s.length() > 0) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }

                // The strength label is computed from both the mobile text and the password, but
                // it is refreshed only by this watcher, so it is recomputed on password edits and
                // not on mobile edits.
                PasswordLevelUtil.setTextAndColor(mActivity, etMobile.getText().toString(), etPassword.getText().toString(), tvPasswordLevel);

                setCommitButtonStatus();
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

                setCommitButtonStatus();
            }
        });

    }

    /**
     * 设置提交按钮状态
     */
    private void setCommitButtonStatus() {
        ((ResetPasswordActivity) mActivity).setCommitButtonStatus(isMobileNumValid && isPasswordValid && isSmsCodeValid);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.tv_get_code) {
            getSmsCode();
        } else if (viewID == R.id.ib_password_eye) {
            if (isPasswordVisible) {
                // 可见，转化为不可见
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Swapping the transformation method re-renders the text, so the cursor is put
                // back at the end of the password.
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                isPasswordVisible = false;
            } else {
                // 不可见，转化为可见
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().toString().length());
                ibPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                isPasswordVisible = true;
            }
        }
    }

    private void getSmsCode() {
        // The button is disabled before the request goes out, so repeated taps cannot send a
        // second SMS request while the first is pending.
        tvGetCode.setEnabled(false);
        isSmsCodeRequesting = true;
        String phoneNumber = etMobile.getText().toString();
        // The request is built through the Users connection for the password-reset usage, and it
        // sends whatever the mobile field holds at the moment of the tap.
        final Accessor<SmsAuthCodeCreation.Result> accessor = Users.connections().toSendSmsCode(SmsAuthCodeUsage.PASSWORD_RESET)
                .mobileNumber(phoneNumber)
                .asAccessor();

        accessor.access(new Accessor.Callback<SmsAuthCodeCreation.Result>() {
            @Override
            public void onResult(SmsAuthCodeCreation.Result result) {
                // An answer that comes after the fragment has left its activity is dropped:
                // getString would throw, and a countdown started then would outlive the view.
                if (!isAdded()) {
                    return;
                }
                // Clearing the flag here is safe because the countdown started next keeps
                // mCountDownTimer non-null, and that alone keeps the mobile watcher from
                // re-enabling the button.
                isSmsCodeRequesting = false;
                startSmsCodeCountDown();
            }

            @Override
            public void onException(Exception e) {
                if (!isAdded()) {
                    return;
                }
                isSmsCodeRequesting = false;
                // On failure the button comes back only if the mobile field is still non-empty,
                // its label is reset, and the error message from ErrorCodesUtil is shown as a
                // toast.
                tvGetCode.setEnabled(isMobileNumValid);
                tvGetCode.setText(getString(R.string.send_sms_code));
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(e));
            }
        });
    }

    /**
     * 启动验证码倒计时
     */
    private void startSmsCodeCountDown() {
        // The countdown runs for 45 s and ticks every second. The label shows the remaining time
        // rounded to whole seconds; for example, 44,980 ms left gives 44.98, which rounds to 45.
        mCountDownTimer = new CountDownTimer(45 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(getString(R.string.send_sms_code_again, Math.round(millisUntilFinished / (double) 1000)));
            }

            @Override
            public void onFinish() {
                // Nulling the timer here is what lets the mobile watcher re-enable the button on
                // later edits.
                mCountDownTimer = null;
                tvGetCode.setEnabled(isMobileNumValid);
                tvGetCode.setText(getString(R.string.send_sms_code));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled when the view goes, so that onTick and onFinish cannot write to a
        // label that belongs to a destroyed view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onCommitClicked() {
        // The activity calls this method when its commit button is tapped. The fields are read as
        // they stand, without rechecking the flags, because the button is enabled only while all
        // three fields are non-empty.
        String mobile = etMobile.getText().toString();
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString();
        final Accessor<PasswordBySmsAuthCodeMutation.Result> accessor = Users.connections()
                .toResetPassword()
                .mobileNumber(mobile)
                .newPassword(Password.of(password))
                .smsAuthCode(code)
                .newPasswordLevel(PasswordLevelUtil.getPasswordLevel(mobile, password))
                .asAccessor();

        accessor.access(new Accessor.Callback<PasswordBySmsAuthCodeMutation.Result>() {
            @Override
            public void onResult(PasswordBySmsAuthCodeMutation.Result result) {
                // A successful reset closes the hosting activity. A failure instead leaves the
                // form filled in and shows the error as a toast.
                mActivity.finish();
            }

            @Override
            public void onException(Exception e) {
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(e));
            }
        });
    }
}
