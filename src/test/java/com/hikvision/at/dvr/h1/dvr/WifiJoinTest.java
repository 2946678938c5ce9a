/*
 * Exercises the automobile package's Wi-Fi list and password screens with Robolectric's Wi-Fi,
 * location and toast shadows and the helpers in DvrSupport. The first test feeds three scan
 * results and checks that only the camera is listed. It refuses a seven-character password,
 * accepts eight and waits for WifiManager to hold the camera's configuration with that key. It
 * then reports the phone joined and checks that both screens close and that the stored password
 * lacks the plain text but comes back when the screen reopens. The other two tests check that a
 * destroyed WifiConnectActivity raises no toast for a late answer, and that a destroyed
 * WifiListActivity can be garbage collected.
 */
package com.hikvision.at.dvr.h1.dvr;

import static com.hikvision.at.dvr.h1.dvr.DvrSupport.app;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.await;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.dialogView;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.idle;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.open;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.started;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.wifi;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.wifiBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Finding and joining the camera's Wi-Fi: the list the not-connected screen opens, the password
 * screen, the list closing once the camera is joined, the password kept encrypted and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiJoinTest {

    /**
     * A scan entry with only SSID and capabilities set; the list reads the security type from the
     * capabilities string, as the PSK extra below shows.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void cameraListedShortPasswordRefusedPasswordStoredEncryptedAndReadBack() {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Three networks: the camera, a WPA2 home network and an open one; the list shows one, so
        // the other two are filtered out.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                network(DvrSupport.SSID, "[WPA2-PSK-CCMP][ESS]"),
                network("HomeNet", "[WPA2-PSK-CCMP][ESS]"),
                network("EZVIZ_OPEN", "[ESS]")));
        // GPS is on, so the list does not stop at its GPS dialog; the third test turns it off to
        // get that dialog.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // At the start the phone is on HomeNet, not on the camera.
        wifi("HomeNet", true);

        Activity list = open(new Intent(app(), WifiListActivity.class));
        // The scan-results broadcast makes the list read the shadow's results.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        ListView networks = list.findViewById(R.id.lv_wifi);
        assertEquals(1, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(0);
        Intent request = started(list);
        assertEquals(DvrSupport.SSID, request.getStringExtra(WifiConnectActivity.PARAM_SSID));
        // The PSK capability maps to SECURITY_PSK in PARAM_CIPHER; 0 is only the default for an
        // absent extra.
        assertEquals(WifiListActivity.SECURITY_PSK, request.getIntExtra(WifiConnectActivity.PARAM_CIPHER, 0));

        Activity password = open(request);
        EditText field = password.findViewById(R.id.et_wifi_password);
        // Seven characters get the too-short toast; eight is the shortest accepted here.
        field.setText("1234567");
        password.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(app().getString(R.string.wifi_password_too_short), ShadowToast.getTextOfLatestToast());

        field.setText("12345678");
        password.findViewById(R.id.btn_save).performClick();
        // Waits until WifiManager holds a configuration for the camera's quoted SSID whose key is
        // the quoted password.
        await(() -> joined(wifiManager));
        // Both screens finish only once the system reports the camera network as joined and
        // broadcasts it.
        wifi(DvrSupport.SSID, true);
        wifiBroadcast(true);
        assertTrue(password.isFinishing());
        assertTrue(list.isFinishing());
        // The password is saved under the SSID plus _AES; the value must be non-empty and must not
        // contain the plain password.
        String stored = PreferencesUtils.getString(app(), DvrSupport.SSID + "_AES", "");
        assertFalse(stored.isEmpty() || stored.contains("12345678"));

        // Reopening with the same request fills the field with the readable password again.
        Activity again = open(request);
        assertEquals("12345678", ((EditText) again.findViewById(R.id.et_wifi_password)).getText().toString());
    }

    @Test
    public void closedDeviceWifiScreenGetsNoMoreCameraAnswers() {
        // A WifiConnectActivity for HomeNet in mode 1 runs through its whole lifecycle before the
        // request is sent.
        ActivityController<WifiConnectActivity> screen = Robolectric.buildActivity(WifiConnectActivity.class,
                new Intent(app(), WifiConnectActivity.class).putExtra(WifiConnectActivity.PARAM_SSID, "HomeNet")
                        .putExtra(WifiConnectActivity.PARAM_WIFI_MODE, 1)).setup();
        screen.pause().stop().destroy();
        // a setting answer (id 2) for the screen below: the camera unreachable
        AmbaUtil.getInstance().sendRequest(2, "1", "clipDuration");
        // Drains the answer; no toast appears, so the destroyed screen no longer reacts to it.
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wifiListClosedAfterItsGpsDialogIsNotKept() {
        // With GPS off, WifiListActivity shows its dialog on start.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<WifiListActivity> list = Robolectric.buildActivity(WifiListActivity.class).setup();
        idle();
        // Cancel dismisses that dialog before the activity is closed.
        dialogView(R.id.dialog_cancel).performClick();
        idle();
        // Only a weak reference is kept and the controller is dropped, so nothing in the test
        // holds the activity any longer.
        WeakReference<Activity> closed = new WeakReference<>(list.pause().stop().destroy().get());
        list = null;
        ShadowDialog.reset(); // Robolectric's own record of the last dialog
        // Up to ten collection rounds, because System.gc is only a request; by the end the
        // reference must be cleared.
        for (int i = 0; i < 10 && closed.get() != null; i++) {
            System.gc();
            idle();
        }
        assertNull(closed.get());
    }

    /**
     * WifiConfiguration keeps SSID and preSharedKey in double quotes, so both are compared quoted;
     * the first config with the camera's SSID decides the result.
     */
    private static boolean joined(WifiManager wifiManager) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (("\"" + DvrSupport.SSID + "\"").equals(config.SSID)) {
                return "\"12345678\"".equals(config.preSharedKey);
            }
        }
        return false;
    }
}
