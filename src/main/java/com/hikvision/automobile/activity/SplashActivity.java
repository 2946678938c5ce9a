/*
 * Picks the first screen on launch and sets the shared platform addresses in GlobalConfiguration's
 * static fields. It first drops duplicate launches, then takes platform IPs passed in by another
 * app and maps known IPs to fixed host and URL values. Next it points the contract Configuration
 * at the second platform URL and works out from the locale and build flag whether remote entry is
 * on. It ends by opening GuideActivity on the first run with remote entry, or EntryActivity
 * otherwise, and finishing itself.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hikvision.at.dvr.h1.general.GuideActivity;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.Configuration;
import com.hikvision.automobile.BuildConfig;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * 启动页
 *
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有任务被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        /**
         * 当此activity非task根activity，且是main的launch activity时就关闭
         */
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            // Only a plain launcher MAIN intent is dropped here, so any other intent reaching a
            // non-root instance still runs the setup below.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        // Each extra overrides its IP only when present, so a launch that passes just ip1 keeps
        // the current platform-2 IP.
        if (getIntent().getBooleanExtra("launchFromAnother", false)) {
            String ip1 = getIntent().getStringExtra("ip1");
            String ip2 = getIntent().getStringExtra("ip2");
            if (ip1 != null) {
                GlobalConfiguration.sPlatform1IP = ip1;
            }
            if (ip2 != null) {
                GlobalConfiguration.sPlatform2IP = ip2;
            }
        }
        // An IP not listed in a case leaves the derived host and URL fields as they were.
        switch (GlobalConfiguration.sPlatform1IP) {
            case "10.66.42.223":
                GlobalConfiguration.sPlatform1IP2 = GlobalConfiguration.platformHost("203.0.113.10");
                GlobalConfiguration.sPlatform1Url = GlobalConfiguration.platformUrl("https://app.platform-one.example:443");
                GlobalConfiguration.sPlatform1CloudUrl = GlobalConfiguration.platformUrl("https://cloud.platform-one.example:7008");
                break;
            case "10.66.42.236":
                GlobalConfiguration.sPlatform1IP2 = GlobalConfiguration.platformHost("203.0.113.10");
                GlobalConfiguration.sPlatform1Url = GlobalConfiguration.platformUrl("https://203.0.113.10:8090");
                GlobalConfiguration.sPlatform1CloudUrl = GlobalConfiguration.platformUrl("https://203.0.113.10:7008");
                break;
        }
        // Both the .50 and .104 addresses map to the same URL.
        switch (GlobalConfiguration.sPlatform2IP) {
            case "10.66.42.50":
                GlobalConfiguration.sPlatform2Url = GlobalConfiguration.platformUrl("http://203.0.113.20:8888");
                break;
            case "10.66.42.104":
                GlobalConfiguration.sPlatform2Url = GlobalConfiguration.platformUrl("http://203.0.113.20:8888");
                break;
            case "10.66.42.26":
                GlobalConfiguration.sPlatform2Url = GlobalConfiguration.platformUrl("http://203.0.113.30:8880");
                break;
        }

        try {
            // Any exception from building the URL or applying the configuration is swallowed, so
            // the splash still routes onward.
            Configuration.edit().debug(true).serverUrl(Url.of(GlobalConfiguration.sPlatform2Url)).connectTimeout(Config.TIMEOUT).readTimeout(Config.TIMEOUT).complete();
        } catch (Exception e) {

        }

        // True only when the locale's country code is exactly "CN".
        GlobalConfiguration.sIsCN = getResources().getConfiguration().locale.getCountry().equals("CN");
        GlobalConfiguration.sRemoteEntryEnabled = GlobalConfiguration.sIsCN;
        // The NETURAL build flag turns remote entry on whatever the locale.
        if (BuildConfig.NETURAL) {
            GlobalConfiguration.sRemoteEntryEnabled = true;
        }
        if (GlobalConfiguration.sRemoteEntryEnabled) {
            // A missing preference defaults to true, so a fresh install counts as the first run.
            boolean isFirst = PreferencesUtils.getBoolean(this, "isFirst", true);
            if (isFirst) {
                // The flag is cleared before the guide starts, so the guide appears only once.
                PreferencesUtils.putBoolean(this, "isFirst", false);
                startActivity(new Intent(this, GuideActivity.class));
            } else {
                startActivity(new Intent(this, EntryActivity.class));
            }
            // Finishing here keeps the splash out of the back stack.
            finish();
        } else {
            // Without remote entry, neither the guide nor the first-run preference is used.
            startActivity(new Intent(this, EntryActivity.class));
            finish();
        }
    }
}
