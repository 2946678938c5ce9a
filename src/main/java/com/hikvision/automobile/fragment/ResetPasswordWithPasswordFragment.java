/*
 * Lets a logged-in user change the password by entering the current one and a new one. Both fields
 * are watched, and the host ResetPasswordActivity's commit button is enabled only while both are
 * non-empty; edits to the new-password field also refresh a strength label. Each eye button
 * toggles masking on its own field. On commit, the saved session's id authorises a modify-password
 * request carrying the old password, the new one and its level; success is passed to the activity,
 * and a failure is shown as a toast.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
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
import com.hikvision.at.user.contract.PasswordByCurrentMutation;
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
 * Must be hosted by ResetPasswordActivity, because mActivity is cast to it without a check when
 * the commit state changes and after a successful change.
 */
public class ResetPasswordWithPasswordFragment extends BaseFragment implements View.OnClickListener,
        ResetPasswordActivity.IOnCommitClickListener {
    public static final String TAG = "ResetPasswordWithPasswordFragment";

    private EditText etOldPassword;
    private ImageView ibOldPasswordEye;
    private EditText etPassword;
    private ImageView ibPasswordEye;
    private TextView tvPasswordLevel;

    /**
     * Each flag is true exactly when its field is non-empty; nothing else is validated before
     * commit.
     */
    private boolean isOldPasswordValid;
    private boolean isPasswordValid;

    /**
     * Each eye button has its own flag, so one field can be shown while the other stays masked.
     */
    private boolean isOldPasswordVisible;
    private boolean isPasswordVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_reset_password_with_password);
    }

    @Override
    public void findView(View view) {
        etOldPassword = view.findViewById(R.id.et_old_password);
        ibOldPasswordEye = view.findViewById(R.id.ib_old_password_eye);
        ibOldPasswordEye.setOnClickListener(this);
        etPassword = view.findViewById(R.id.et_password);
        ibPasswordEye = view.findViewById(R.id.ib_password_eye);
        ibPasswordEye.setOnClickListener(this);
        tvPasswordLevel = view.findViewById(R.id.tv_password_level);
    }

    @Override
    public void initView(View view) {
        setTextWatcher();
    }

    private void setTextWatcher() {
        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    isOldPasswordValid = true;
                } else {
                    isOldPasswordValid = false;
                }
                // Runs after every edit of the old password, so clearing it disables commit at
                // once.
                setCommitButtonStatus();
            }
        });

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
                // The label is rated with the number saved under "mobile_num", while the level
                // sent on commit is rated with the session username.
                PasswordLevelUtil.setTextAndColor(mActivity, mobileNum, etPassword.getText().toString(), tvPasswordLevel);
                setCommitButtonStatus();
            }
        });
    }

    /**
     * Commit is enabled only with both fields filled, e.g. an old password entered but the new one
     * cleared gives false.
     */
    private void setCommitButtonStatus() {
        ((ResetPasswordActivity) mActivity).setCommitButtonStatus(isOldPasswordValid & isPasswordValid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 旧密码可见模式切换
            case R.id.ib_old_password_eye:
                if (isOldPasswordVisible) {
                    etOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Setting the transformation method moves the cursor, so it is returned to the
                    // end of the text.
                    etOldPassword.setSelection(etOldPassword.getText().toString().length());
                    ibOldPasswordEye.setImageResource(R.drawable.login_btn_see_n);
                    isOldPasswordVisible = false;
                } else {
                    etOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etOldPassword.setSelection(etOldPassword.getText().toString().length());
                    ibOldPasswordEye.setImageResource(R.drawable.login_btn_see_p);
                    isOldPasswordVisible = true;
                }
                break;
            // 密码可见模式切换
            case R.id.ib_password_eye:
                if (isPasswordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // The same cursor restore as above, applied to the new-password field.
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

    @Override
    public void onCommitClicked() {
        // The session supplies both the id that authorises the change and the username used to
        // rate the new password.
        Session session = PreferencesUtils.readSession(mActivity);
        String oldPassword = etOldPassword.getText().toString();
        String password = etPassword.getText().toString();

        // No local check compares the old and new passwords; the request's result decides whether
        // the change is accepted.
        Users.connections().toModifyPassword()
                .sessionId(session.getId())
                .password(Password.of(oldPassword))
                .newPassword(Password.of(password))
                .newPasswordLevel(PasswordLevelUtil.getPasswordLevel(session.getUsername(), password))
                .asAccessor()
                .access(new Accessor.Callback<PasswordByCurrentMutation.Result>() {
                    @Override
                    public void onResult(PasswordByCurrentMutation.Result result) {
                        ((ResetPasswordActivity) mActivity).resetPasswordSuccess();
                    }

                    @Override
                    public void onException(Exception exception) {
                        // The toast text is derived from the exception by ErrorCodesUtil, and both
                        // fields keep their contents for another try.
                        showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(exception));
                    }
                });
    }
}
