/*
 * Checks that, after EntryActivity has set up and a feedback and the auto upload flag are stored,
 * joining a Wi-Fi network starts UploadFeedbackService only when the network is not the camera's
 * and auto upload is on. joined() fakes a completed Wi-Fi connection, broadcasts the network state
 * change and advances the main looper so the receiver's handling runs. Each check takes the next
 * started service from the queue, so every step sees only what it caused.
 */
package com.hikvision.automobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.hikvision.automobile.activity.EntryActivity;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.service.UploadFeedbackService;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** The Wi-Fi receiver EntryActivity registers as it starts: a pending feedback goes up once off the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWiFiReceiverTest {

    /**
     * The Robolectric application; broadcasts sent through it reach the receivers the activity
     * registered.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The SSID is set on the WifiManager's connection info before the broadcast, so that info
     * names the joined network when the broadcast is handled.
     */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Four seconds of fake time let work scheduled shortly after the broadcast run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void pendingFeedbackUploadsOnlyOffTheCameraWifi() {
        // setup runs create, start and resume, which registers the receiver.
        Robolectric.buildActivity(EntryActivity.class).setup();
        PreferencesUtils.saveObjToSP(app, new SuggestionModel(), "suggestion_model");
        PreferencesUtils.putBoolean(app, "auto_upload", true);

        // Joining the camera's own network must start no service.
        joined("HIKVISION_STANDIN");
        assertNull(shadowOf(app).getNextStartedService());

        joined("HomeNet");
        Intent started = shadowOf(app).getNextStartedService();
        // Any other network, with a feedback stored and auto upload on, starts the upload service.
        assertEquals(UploadFeedbackService.class.getName(), started.getComponent().getClassName());

        // With auto upload off, the same network starts nothing.
        PreferencesUtils.putBoolean(app, "auto_upload", false);
        joined("HomeNet");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
