/*
 * Offers two ways to reset the password: with the old password (rl_remember) or with the mobile
 * number (rl_forget). A tap opens ResetPasswordActivity for a result, passing the matching reset
 * type. The hint shows the saved session's username masked by StringUtil.getHiddenMobileNum. When
 * the reset screen reports RESULT_OK, this screen passes RESULT_OK on to its own caller and
 * finishes, so both screens leave together.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.StringUtil;

public class ResetPasswordEntryActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password_entry);

    initTitleBar(getString(R.string.reset_password));
    findViewById(R.id.rl_remember).setOnClickListener(this);
    findViewById(R.id.rl_forget).setOnClickListener(this);

    TextView tvHint = (TextView) findViewById(R.id.tv_hint);
    // The stored session's username is passed to the mobile-number masking helper, so it is
    // treated as a phone number here.
    Session session = PreferencesUtils.readSession(this);
    tvHint.setText(
        getString(R.string.reset_password_hint, StringUtil.getHiddenMobileNum(session.getUsername())));
  }

  @Override
  public void onClick(View v) {
    // For any id other than the two rows no extra is put, and ResetPasswordActivity then reads
    // type 0.
    Intent intent = new Intent(this, ResetPasswordActivity.class);
    switch (v.getId()) {
      case R.id.rl_remember: {
        intent.putExtra(ResetPasswordActivity.PARAM_RESET_TYPE,
            ResetPasswordActivity.RESET_TYPE_WITH_PASSWORD);
        break;
      }
      case R.id.rl_forget: {
        intent.putExtra(ResetPasswordActivity.PARAM_RESET_TYPE,
            ResetPasswordActivity.RESET_TYPE_WITH_MOBILE);
        break;
      }
      default:
    }
    // Request code 1 is not checked in onActivityResult; only the result code matters.
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result, such as the user backing out, keeps this screen open so another option can
    // be picked.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }
}
