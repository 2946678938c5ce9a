/*
 * Main screen for remote mode: a two-page view pager holding CameraRemoteFragment, built with the
 * serial number from the launch intent, and MeRemoteFragment. Leaving the first page stops the
 * camera page's remote playback. onResume jumps to the second page once whenever the global
 * sStartMain flag is set. Destroying the screen clears the stored auto login flag, and a
 * disconnect shutdown sends the user back to login with a message.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseMainActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.CameraRemoteFragment;
import com.hikvision.automobile.fragment.MeRemoteFragment;
import com.hikvision.automobile.listener.BackHandlerHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.Objects;

import java.util.ArrayList;

/**
 * description：远程回放模式 主页面
 */

public class MainRemoteActivity extends BaseMainActivity {
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";
    public static final String TAG = "MainRemoteActivity";
    private String mSerialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the saved support fragment state before super.onCreate stops old fragments from
        // being restored, so the list built below is the only set used after a restart.
        if (savedInstanceState != null) {
            //清除碎片堆栈
            savedInstanceState.remove("android:support:fragments");
            HikLog.infoLog(TAG, "MainRemoteActivity restart");
        }
        super.onCreate(savedInstanceState);
        mSerialNumber = getIntent().getStringExtra(EXTRA_SERIAL_NUMBER);
        // Throws when the launch intent carried no serial number; LoginActivity always passes at
        // least an empty string.
        mSerialNumber = requireSerialNumber();

        //传递序列号
        mFragmentList = new ArrayList<>();
        mFragmentList.add(CameraRemoteFragment.newInstance(mSerialNumber));
        mFragmentList.add(new MeRemoteFragment());
        // Runs only after mFragmentList has been filled.
        initTabBar();
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than the first stops remote playback, e.g. swiping to page 1.
                if (position != 0 && mFragmentList.get(0) instanceof CameraRemoteFragment) {
                    //远程模式下，需要停止远程预览
                    ((CameraRemoteFragment) (mFragmentList.get(0))).stopPlay();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private String requireSerialNumber() {
        return Objects.requireNonNull(mSerialNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalConfiguration.sStartMain) {
            HikLog.infoLog(TAG, "MainRemoteActivity onResume() setCurrentItem(1)");
            // 切换到第二个页面
            vpMain.setCurrentItem(1);
            // Reset so that the jump happens once each time the flag is set.
            GlobalConfiguration.sStartMain = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns auto login off when this screen goes away; LoginActivity sets it to true on
        // success.
        PreferencesUtils.putBoolean(this, "auto_login", false);
    }

    @Override
    public void onBackPressed() {
        // A fragment gets the first chance to consume back; the screen closes only if none did.
        if (!BackHandlerHelper.handleBackPress(this)) {
            finish();
        }
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // Tells the user the account was logged in elsewhere, then returns to the login screen.
        showToastFailure(this, getString(R.string.http_error_user_Info_login_other_device));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Lets callers pass the serial number under the extra key that onCreate reads.
     */
    public static final class Builder extends AbsActivityBuilder {
        Builder() {
            super(MainRemoteActivity.class);
        }

        public Builder serialNumber(String serialNumber) {
            arguments().putString(EXTRA_SERIAL_NUMBER, serialNumber);
            return this;
        }
    }
}
