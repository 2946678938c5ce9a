/*
 * Entry activity that decides whether a launch should go on, applies platform IPs passed in by
 * another app, resolves each known platform IP into its server URLs, configures the shared
 * Configuration client from the platform-2 URL, records whether the locale is China and then hands
 * off to PrivacyActivity. All results go into static GlobalConfiguration fields, so later screens
 * read whatever this run leaves there; an unrecognised IP keeps the URLs already stored.
 */
package com.hikvision.at.dvr.h1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.Configuration;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;

public final class LaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch that only brings an existing task forward ends here, leaving the screen already
        // on top instead of restarting the flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // When the launcher's main intent reaches an activity that is not the task root, the app
        // is already running underneath; finishing returns the user to it rather than stacking a
        // second start-up.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {

                finish();
                return;
            }
        }

        // Only a launch flagged launchFromAnother may override the platform IPs; a missing ip1 or
        // ip2 extra keeps the current value.
        if (getIntent().getBooleanExtra("launchFromAnother", false)) {
            final String ip1 = getIntent().getStringExtra("ip1");
            final String ip2 = getIntent().getStringExtra("ip2");
            if (ip1 != null) {
                GlobalConfiguration.sPlatform1IP = ip1;
            }
            if (ip2 != null) {
                GlobalConfiguration.sPlatform2IP = ip2;
            }
        }

        // Maps the platform-1 IP to its main URL, secondary host and cloud URL; any other IP falls
        // to default and changes nothing. The IP must be non-null, since a switch on a null string
        // throws.
        switch (GlobalConfiguration.sPlatform1IP) {
            default: break;
            case "10.66.42.236":
                //平台1Url
                GlobalConfiguration.sPlatform1Url = GlobalConfiguration.platformUrl("https://203.0.113.10:8090");
                //平台1-1
                GlobalConfiguration.sPlatform1IP2 = GlobalConfiguration.platformHost("203.0.113.10");
                //平台1云平台Url
                GlobalConfiguration.sPlatform1CloudUrl = GlobalConfiguration.platformUrl("https://203.0.113.10:7008");
                break;
            case "10.66.42.223":
                //平台1Url
                GlobalConfiguration.sPlatform1Url = GlobalConfiguration.platformUrl("https://app.example:443");
                //平台1-1
                GlobalConfiguration.sPlatform1IP2 = GlobalConfiguration.platformHost("203.0.113.10");
                //平台1云平台Url
                GlobalConfiguration.sPlatform1CloudUrl = GlobalConfiguration.platformUrl("https://cloud.example:7008");
                break;
        }

        switch (GlobalConfiguration.sPlatform2IP) {
            default: break;
            case "10.66.42.26":
                //平台2Url
                GlobalConfiguration.sPlatform2Url = GlobalConfiguration.platformUrl("http://203.0.113.20:8880");
                break;
            // Both IPs share one platform-2 URL by falling through to the same case.
            case "10.66.42.104":
            case "10.66.42.50":
                //平台2Url
                GlobalConfiguration.sPlatform2Url = GlobalConfiguration.platformUrl("http://203.0.113.30:8888");
                break;
        }

        // The account and message contracts take their server from this configuration, set once
        // per process as SplashActivity sets it; a second launch finds it set and leaves it.
        try {
            // Whatever this step throws is swallowed, so start-up continues to the locale check
            // and the next screen.
            Configuration.edit().debug(true).serverUrl(Url.of(GlobalConfiguration.sPlatform2Url)).connectTimeout(Config.TIMEOUT).readTimeout(Config.TIMEOUT).complete();
        } catch (Exception e) {

        }

        // True only when the current locale's country code is exactly "CN".
        GlobalConfiguration.sIsCN = getResources()
                .getConfiguration()
                .locale
                .getCountry()
                .equals("CN");

        // Finishing after the start removes this screen from the back stack, so back from the next
        // screen does not return here.
        startActivity(new Intent(LaunchActivity.this, PrivacyActivity.class));
        finish();
    }

}
