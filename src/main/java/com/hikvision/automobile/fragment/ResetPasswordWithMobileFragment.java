/*
 * Lets a user reset the password with an SMS code sent to the mobile number stored under
 * "mobile_num". The host ResetPasswordActivity owns the commit button, and this fragment enables
 * it only while both the new password and the code fields are non-empty. Tapping the get-code text
 * disables it and sends the code request; on success a 45-second countdown runs and then
 * re-enables it, and onDestroyView cancels that timer. When the activity reports a commit click,
 * onCommitClicked sends the session's mobile number, the new password, its strength level and the
 * code, then hands success back to the activity or shows the error as a toast.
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

import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.PasswordBySmsAuthCodeMutation;
import com.hikvision.at.user.contract.SmsAuthCodeCreation;
import com.hikvision.at.user.contract.SmsAuthCodeUsage;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.ResetPasswordActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.PasswordLevelUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.accessor.Accessor;

/**
 * Must be hosted by ResetPasswordActivity, because mActivity is cast to it without a check in
 * setCommitButtonStatus and on a successful commit.
 */
public class ResetPasswordWithMobileFragment extends BaseFragment implements View.OnClickListener,
        ResetPasswordActivity.IOnCommitClickListener {
    public static final String TAG = "ResetPasswordWithMobileFragment";

    private EditText etPassword;
    private ImageView ibPasswordEye;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvPasswordLevel;

    /**
     * Both flags only mean that the matching field is non-empty; no length or format rule is
     * checked before commit.
     */
    private boolean isPasswordValid;
    private boolean isSmsCodeValid;

    /**
     * Tracks which transformation the eye button last applied; it starts false and flips on each
     * tap.
     */
    private boolean isPasswordVisible;

    /**
     * Kept so onDestroyView can cancel the countdown; it stays null until the first successful
     * code request and is cleared again once the view is destroyed.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_reset_password_with_mobile);
    }

    @Override
    public void findView(View view) {
        etPassword = view.findViewById(R.id.et_password);
        ibPasswordEye = view.findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
        etCode = view.findViewById(R.id.et_code);
        tvGetCode = view.findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(this);
        tvPasswordLevel = view.findViewById(R.id.tv_password_level);
    }

    @Override
    public void initView(View view) {
        setTextWatcher();
    }

    private void setTextWatcher() {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                // 显示密码安全等级
                String mobileNum = PreferencesUtils.getString(mActivity, "mobile_num");
                // The strength label is rated against the mobile number saved in preferences and
                // is refreshed on every edit, including when the field is cleared.
                PasswordLevelUtil.setTextAndColor(mActivity, mobileNum, etPassword.getText().toString(), tvPasswordLevel);
                // Runs after every edit, so emptying either field disables commit again.
                setCommitButtonStatus();
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    isSmsCodeValid = true;
                } else {
                    isSmsCodeValid = false;
                }
                setCommitButtonStatus();
            }
        });
    }

    /**
     * The non-short-circuit & reads both flags; commit is enabled only when both are true, e.g. a
     * password "a" with an empty code field gives false.
     */
    private void setCommitButtonStatus() {
        ((ResetPasswordActivity) mActivity).setCommitButtonStatus(isPasswordValid & isSmsCodeValid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 获取验证码
            case R.id.tv_get_code:
                getSmsCode();
                break;
            // 密码可见模式切换
            case R.id.ib_password_eye:
                if (isPasswordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    etPassword.setSelection(etPassword.getText().toString().length());
                    ibPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                    isPasswordVisible = false;
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText().toString().length());
                    ibPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                    isPasswordVisible = true;
                }
                break;
            default:
                break;
        }
    }

    private void getSmsCode() {
        // Disabled before the request so repeated taps cannot send several codes; only the failure
        // callback or the end of the countdown enables it again.
        tvGetCode.setEnabled(false);
        String mobileNum = PreferencesUtils.getString(mActivity, "mobile_num");
        // The code is requested for the password-reset usage, using the number from preferences
        // rather than the session username that onCommitClicked sends.
        Users.connections().toSendSmsCode(SmsAuthCodeUsage.PASSWORD_RESET)
                .mobileNumber(mobileNum)
                .asAccessor()
                .access(new Accessor.Callback<SmsAuthCodeCreation.Result>() {
                    @Override
                    public void onResult(SmsAuthCodeCreation.Result result) {
                        // An answer that comes after the fragment has left its activity is
                        // dropped: getString would throw.
                        if (!isAdded()) {
                            return;
                        }
                        startSmsCodeCountDown();
                    }

                    @Override
                    public void onException(Exception exception) {
                        if (!isAdded()) {
                            return;
                        }
                        // No countdown was started, so the idle label and the tap target are
                        // restored here.
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(getString(R.string.send_sms_code));
                        showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(exception));
                    }
                });
    }

    private void startSmsCodeCountDown() {
        // Runs for 45 s and ticks once per second; the label shows rounded whole seconds, e.g.
        // 44,990 ms left gives round(44.99) = 45.
        mCountDownTimer = new CountDownTimer(45000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(getString(R.string.send_sms_code_again, Math.round(millisUntilFinished / 1000.0)));
            }

            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText(getString(R.string.send_sms_code));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from updating tvGetCode and calling getString after
        // the view is gone; clearing the field lets a later view start afresh.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onCommitClicked() {
        // The mobile number sent is the saved session's username, and the strength level is rated
        // from that same username and the new password.
        Session session = PreferencesUtils.readSession(mActivity);
        String password = etPassword.getText().toString();
        String smsCode = etCode.getText().toString();

        Users.connections().toResetPassword()
                .mobileNumber(session.getUsername())
                .newPassword(Password.of(password))
                .smsAuthCode(smsCode)
                .newPasswordLevel(PasswordLevelUtil.getPasswordLevel(session.getUsername(), password))
                .asAccessor()
                .access(new Accessor.Callback<PasswordBySmsAuthCodeMutation.Result>() {
                    @Override
                    public void onResult(PasswordBySmsAuthCodeMutation.Result result) {
                        ((ResetPasswordActivity) mActivity).resetPasswordSuccess();
                    }

                    @Override
                    public void onException(Exception exception) {
                        // The fields keep their contents, so the user can correct them and commit
                        // again.
                        showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(exception));
                    }
                });
    }
}
