/*
 * Walks through adding a camera across three screens. open builds each one as a real activity from
 * the intent its predecessor queued for a result. setUp starts a Dashcam on HOST, points
 * CalverelApi at it and reports the phone joined to SSID. The test broadcasts Wi-Fi up and, for up
 * to 15 seconds, hands a network to every pending request until the connection screen starts the
 * creation screen. It picks the second series row, feeds RESULT_OK back down the chain by hand,
 * and then checks through Shared the one camera stored, its brand and the picker's list.
 */
package com.hikvision.at.dvr.h1.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.calverel.library.CalverelApi;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.vehicle.idea.Brand;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.dashcam.Dashcam;

/**
 * Picking and adding a camera: the picker with none stored opens the connection screen, which on
 * the camera's Wi-Fi reads the stand-in dashcam and hands it to the creation screen, where the
 * vehicle series is picked; the picker then lists it under its brand.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrPickerTest {
    /**
     * The same host property and SSID as DvrSupport, defined again because DvrSupport is
     * package-private to the dvr package.
     */
    private static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");
    private static final String SSID = "HIKVISION_STANDIN";

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private Dashcam dashcam;
    /**
     * The test application, taken once per instance; JUnit makes a new instance for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The Dashcam gets the folder as its root; it must be up to answer before the connection
        // screen reads the camera.
        dashcam = new Dashcam(HOST, sd.getRoot(), 0).start();
        CalverelApi.getInstance().setServerIP(HOST);
        // A completed supplicant state on SSID makes the phone look joined to the camera.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        dashcam.stop();
    }

    @Test
    public void connectedCameraIsAddedUnderThePickedSeries() {
        // With no camera stored, the picker starts the connection screen for a result right away.
        Activity picker = open(new Intent(app, DvrPickerActivity.class));
        Intent toConnection = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity connection = open(toConnection);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The Wi-Fi-up broadcast prompts the connection screen to reach the camera.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, up));
        long end = System.currentTimeMillis() + 15000;
        // peek leaves the intent queued so the get below still finds it; each round grants
        // networks, drains the looper and sleeps 20 ms, failing after 15 seconds.
        while (shadowOf(connection).peekNextStartedActivityForResult() == null) {
            assertTrue("no creation screen", System.currentTimeMillis() < end);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The callbacks are copied first, since one may unregister itself inside onAvailable
            // and change the shadow's list.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        Intent toCreation = shadowOf(connection).getNextStartedActivityForResult().intent;
        Activity creation = open(toCreation);
        RecyclerView series = creation.findViewById(R.id.recycler_view);
        // Row 1 must already be laid out; clicking it picks that series and finishes the creation
        // screen.
        assertNotNull(series.findViewHolderForAdapterPosition(1));
        series.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(creation.isFinishing());

        // Results are not passed between built activities on their own, so they are fed back in
        // order: creation to connection, then connection to picker.
        shadowOf(connection).receiveResult(toCreation, Activity.RESULT_OK, null);
        assertTrue(connection.isFinishing());
        shadowOf(picker).receiveResult(toConnection, Activity.RESULT_OK, null);
        // Drains what the picker does on receiving its result, before its list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one camera is stored, with the joined SSID and the serial the Dashcam reports.
        List<Dvr> dvrs = Shared.of(app).getConnectedDvrs();
        assertEquals(1, dvrs.size());
        assertEquals(SSID, dvrs.get(0).getWifiRecord().getSsid());
        assertEquals("STANDIN0000000001", dvrs.get(0).getSerialNumber());
        Brand brand = Brand.matched(dvrs.get(0).getHostSeries());
        // The brand matched from the stored series must be the first key of BRAND_SERIES_MAP.
        assertEquals(Generals.BRAND_SERIES_MAP.keySet().iterator().next(), brand);
        // After the add, the picker's list has two items.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Loads the activity class named in the intent's component, runs it through setup and drains
     * the looper; an unknown class name becomes an AssertionError.
     */
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A 20 ms pause between polls; an interrupt fails the test.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
