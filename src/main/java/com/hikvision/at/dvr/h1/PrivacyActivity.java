/*
 * Gates the main screen behind a one-time privacy consent kept in preferences. If consent was
 * already saved it starts the SDK and MainActivity with the home content builders and finishes;
 * otherwise it shows a consent dialog whose agree button saves the flag and follows the same path,
 * while the deny button only shows a toast and leaves the dialog open.
 */
package com.hikvision.at.dvr.h1;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hikvision.at.dvr.h1.home.Homes;
import com.hikvision.at.dvr.h1.home.PrivacyAndServiceDialogFragment;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.PreferencesUtils;

public final class PrivacyActivity extends BaseActivity {

    /**
     * Preference key for the consent flag; it is read with a default of false, so a fresh install
     * always sees the dialog.
     */
    private static final String PRE_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        showPrivacyPolicyDialog();
    }

    public void showPrivacyPolicyDialog() {
        boolean agreed = PreferencesUtils.getBoolean(PrivacyActivity.this, PRE_PRIVACY_POLICY_AGREED, false);
        if (agreed) {
            MyApplication.getInstance().initSDK();
            MainActivity.builder()
                    .contentBuilders(Homes.fragments().contentBuilders())
                    .asStarter()
                    .startFrom(this);
            finish();
        } else {
            final PrivacyAndServiceDialogFragment privacyAndServiceDialogFragment = new PrivacyAndServiceDialogFragment();
            privacyAndServiceDialogFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_agree:
                            // The flag is saved before the SDK starts and the main screen opens,
                            // so a later launch skips the dialog even if this activity is killed
                            // right after.
                            PreferencesUtils.putBoolean(PrivacyActivity.this, PRE_PRIVACY_POLICY_AGREED, true);
                            privacyAndServiceDialogFragment.dismissAllowingStateLoss();
                            MyApplication.getInstance().initSDK();
                            MainActivity.builder()
                                    .contentBuilders(Homes.fragments().contentBuilders())
                                    .asStarter()
                                    .startFrom(PrivacyActivity.this);
                            finish();
                            break;
                        case R.id.btn_deny:
                            Toast.makeText(PrivacyActivity.this,
                                    PrivacyActivity.this.getString(R.string.toast_agree_and_continue),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            // Shown allowing state loss so the dialog still appears if the activity state has
            // already been saved.
            privacyAndServiceDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }
}
