/*
 * Hosts one of three reset-password fragments in fl_container, under a shared title bar and commit
 * button. The fragment is picked by the int extra PARAM_RESET_TYPE. A click on the commit button
 * is forwarded to that fragment through IOnCommitClickListener, so every fragment shown here has
 * to implement it. setCommitButtonStatus toggles the button, and resetPasswordSuccess returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.ResetPasswordWithMobileFragment;
import com.hikvision.automobile.fragment.ResetPasswordWithPasswordFragment;
import com.hikvision.automobile.fragment.ResetPasswordWithoutMobileFragment;

/**
 * 重置密码首页
 **/
public class ResetPasswordActivity extends BaseActivity {

  /**
   * Intent extra key whose value is one of the three RESET_TYPE constants; if the extra is absent
   * it reads as 0, which matches no case, so no fragment is added.
   */
  public static final String PARAM_RESET_TYPE = "param_reset_type";
  /** 不用验证手机号的流程 */
  public static final int RESET_TYPE_WITHOUT_MOBILE = 1;
  /** 通过手机号重置密码的流程 */
  public static final int RESET_TYPE_WITH_MOBILE = 2;
  /** 通过原密码校验的流程 */
  public static final int RESET_TYPE_WITH_PASSWORD = 3;

  /**
   * The fragment currently in fl_container; the commit click casts it to IOnCommitClickListener,
   * so it must be assigned before the button can be used.
   */
  private Fragment mFragment;
  private Button btnCommit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);

    initTitleBar(getString(R.string.reset_password));

    int resetType = getIntent().getIntExtra(PARAM_RESET_TYPE, 0);
    switch (resetType) {
      case RESET_TYPE_WITHOUT_MOBILE:
        showResetPasswordWithoutMobile();
        break;
      case RESET_TYPE_WITH_MOBILE:
        showResetPasswordWithMobile();
        break;
      case RESET_TYPE_WITH_PASSWORD:
        showResetPasswordWithPassword();
        break;
      default:
    }

    btnCommit = (Button) findViewById(R.id.btn_commit);
    // Forwards the click to whichever fragment was chosen in the switch above.
    btnCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((IOnCommitClickListener) mFragment).onCommitClicked();
      }
    });
  }

  /**
   * btnCommit is assigned in onCreate, so this works only after onCreate has run.
   */
  public void setCommitButtonStatus(boolean enabled) {
    btnCommit.setEnabled(enabled);
  }

  private void showResetPasswordWithoutMobile() {
    mFragment = new ResetPasswordWithoutMobileFragment();
    // Replacing under a tag equal to the fragment's simple class name keeps a single fragment in
    // the container; commitAllowingStateLoss commits even if state was already saved, and the
    // transaction may then be lost on restore.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
        .commitAllowingStateLoss();
  }

  private void showResetPasswordWithMobile() {
    mFragment = new ResetPasswordWithMobileFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
        .commitAllowingStateLoss();
  }

  private void showResetPasswordWithPassword() {
    mFragment = new ResetPasswordWithPasswordFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
        .commitAllowingStateLoss();
  }

  /**
   * RESULT_OK lets ResetPasswordEntryActivity.onActivityResult close itself too, so the whole flow
   * unwinds.
   */
  public void resetPasswordSuccess() {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Contract each hosted fragment implements so the activity's commit button can trigger that
   * fragment's own submit logic.
   */
  public interface IOnCommitClickListener {
    void onCommitClicked();
  }
}
