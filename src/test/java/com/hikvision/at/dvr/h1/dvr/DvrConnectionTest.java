/*
 * Runs the app end to end against a local Dashcam and a PlayerStreamServer, both serving a
 * temporary folder, with the phone reported as joined to the camera's Wi-Fi. Each test starts the
 * app with DvrSupport.startApp, usually presses Connect with DvrSupport.connect, and then polls
 * with await. await keeps draining the main looper while the servers answer on their own threads.
 * grantNetworks runs inside those polls because the app's network requests go on only once a
 * callback is handed a network. Tests cover connect and disconnect, SD card notifications, the map
 * opened from the phone's location, live view on two channels, snapshot and event recording, and
 * the automobile package's own home.
 */
package com.hikvision.at.dvr.h1.dvr;

import static com.hikvision.at.dvr.h1.dvr.DvrSupport.app;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.await;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.connect;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.fragment;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.grantNetworks;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.open;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.pass;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.startApp;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.started;
import static com.hikvision.at.dvr.h1.dvr.DvrSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calverel.library.CalverelApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.dvr.support.CameraConnectedFragment;
import com.hikvision.at.dvr.h1.dvr.support.CameraPreviewFragment;
import com.hikvision.at.dvr.h1.dvr.support.EventRecordDialogFragment;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.dashcam.Dashcam;
import standin.dashcam.PlayerStreamServer;

/**
 * The DVR tab against the stand-in dashcam, from the app's start on the camera's Wi-Fi: connect
 * and disconnect, the camera's notifications, the phone's position on the map, live view, and
 * snapshot and recording from it; and the other start's own home beside h1's. The locale is
 * China's, so the map is the Baidu one.
 */
@Config(qualifiers = "zh-rCN")
@RunWith(RobolectricTestRunner.class)
public class DvrConnectionTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; both servers are given its
     * root.
     */
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private Dashcam dashcam;
    private PlayerStreamServer streams;

    @Before
    public void setUp() throws Exception {
        // A fixed seed of 7 makes the 65,576 random bytes (40 + 64 × 1024) the same on every run,
        // and the same content is written under both file names.
        byte[] live = new byte[40 + 64 * 1024];
        new Random(7).nextBytes(live);
        Files.write(new File(sd.getRoot(), "live1.bin").toPath(), live);
        Files.write(new File(sd.getRoot(), "live2.bin").toPath(), live);
        // Both servers must be up before startApp, because connect polls them; tearDown stops them
        // in the reverse order.
        dashcam = new Dashcam(DvrSupport.HOST, sd.getRoot(), 0).start();
        streams = new PlayerStreamServer(DvrSupport.HOST, sd.getRoot(), 554).start();
        // Reports the phone as joined to SSID and points CalverelApi at HOST.
        wifi(DvrSupport.SSID, true);
        // Location and storage permissions are granted up front, so every screen that checks them
        // finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        streams.stop();
        dashcam.stop();
        GlobalConfiguration.sWiFiConnectedFromApp = false; // the other start's entry set it
    }

    @Test
    public void connectShowsTheCameraAndDisconnectReturns() {
        FragmentActivity main = startApp();
        DvrDisconnectedFragment disconnected = fragment(main, DvrDisconnectedFragment.class);
        // Before connecting, the disconnected screen shows a fixed sample name in tv_ssid_1, not
        // the joined SSID.
        assertEquals("HIKVISION_XXXXXX", text(disconnected.getView(), R.id.tv_ssid_1));

        connect(main);
        // connect has waited until the camera screen enabled its Disconnect button; by then
        // CalverelApi holds a token from the Dashcam.
        assertTrue(CalverelApi.getInstance().getTokenGotten());
        DvrConnectedFragment connected = fragment(main, DvrConnectedFragment.class);
        assertNotNull(connected);
        CameraConnectedFragment camera = fragment(main, CameraConnectedFragment.class);
        // The camera screen takes its title from the joined Wi-Fi's SSID.
        assertEquals(DvrSupport.SSID, text(camera.getView(), R.id.tv_camera_title));

        // Back on the connected screen disconnects; await polls until the disconnected fragment is
        // added again.
        connected.getView().findViewById(R.id.ib_back).performClick();
        await(() -> fragment(main, DvrDisconnectedFragment.class) != null);
    }

    @Test
    public void sdCardOutAndInShowOnTheConnectedScreen() {
        FragmentActivity main = startApp();
        connect(main);
        // The view is looked up once, and the same view is polled after each notification.
        View sdState = fragment(main, DvrConnectedFragment.class).getView().findViewById(R.id.tv_sd_state);

        // The Dashcam pushes each event with an empty JSON array: SDInsert hides the SD warning
        // and SDRemove shows it again, each within await's 15 seconds.
        dashcam.notifyApp("SDInsert", new JSONArray());
        await(() -> sdState.getVisibility() == View.GONE);
        dashcam.notifyApp("SDRemove", new JSONArray());
        await(() -> sdState.getVisibility() == View.VISIBLE);
    }

    @Test
    public void phonePositionOpensOnTheMap() {
        // The GPS provider is enabled and the fix injected before startApp, so the position is
        // already there when the app first asks for it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        FragmentActivity main = startApp();
        connect(main);
        CameraConnectedFragment camera = fragment(main, CameraConnectedFragment.class);
        // Polled because the address text arrives only after the app's network request is granted;
        // the check waits for text containing "N, ".
        await(() -> {
            grantNetworks();
            return text(camera.getView(), R.id.tv_location).contains("N, ");
        });

        // The tap starts the map screen; started pops that intent, and open builds it as a real
        // activity so its views can be read.
        camera.getView().findViewById(R.id.rl_location).performClick();
        Intent request = started(main);
        Activity map = open(request);
        assertEquals(text(camera.getView(), R.id.tv_location), text(map.getWindow().getDecorView(), R.id.tv_address));
        // The Baidu map's first overlay is the marker; its latitude matches the PARAM_LAT extra to
        // within 1e-9, so the map shows exactly what it was handed.
        Marker marker = (Marker) ((MapView) map.findViewById(R.id.map_view)).getMap().getOverlays().get(0);
        assertEquals(request.getDoubleExtra(MapLocationActivity.PARAM_LAT, 0), marker.getPosition().latitude, 1e-9);
        // BD-09 lies a few hundred metres off the GPS fix
        assertTrue(Math.abs(marker.getPosition().latitude - 30.2741) < 0.01);
        // Read with the line above: within 0.01 degrees of 30.2741 but not equal to it, so the
        // coordinate was converted before it was shown.
        assertFalse(marker.getPosition().latitude == 30.2741);

        // With sIsCN off, the same intent opens the Google map layout instead.
        GlobalConfiguration.sIsCN = false;
        Activity google = open(request);
        // One simulated second lets the map fragment attach; getMapAsync's callback needs another
        // second before ready[0] is set.
        pass(1);
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) google)
                .getSupportFragmentManager().findFragmentById(R.id.map);
        assertEquals(View.VISIBLE, google.findViewById(R.id.fl_google_map).getVisibility());
        // A one-element array lets the lambda hand the map out.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> ready[0] = googleMap);
        pass(1);
        // The map is drawn with exactly one shape and a camera zoom of 18.
        assertEquals(1, ready[0].getShapes().size());
        assertEquals(18f, ready[0].getCameraZoom(), 0);
    }

    @Test
    public void liveViewOfChannelOneThenChannelTwo() {
        FragmentActivity main = startApp();
        connect(main);
        View screen = fragment(main, DvrConnectedFragment.class).getView();
        // Play on the connected screen; the button hides once playback starts, which needs granted
        // networks and the stream server.
        screen.findViewById(R.id.ib_play).performClick();
        await(() -> {
            grantNetworks();
            return screen.findViewById(R.id.ib_play).getVisibility() == View.GONE;
        });
        assertTrue(fragment(main, CameraPreviewFragment.class).isPlaying());

        // h1 keeps the camera screen (with its channel pager) off screen; put on screen, as the
        // other version's camera tab shows it, its second page is channel 2
        View camera = fragment(main, CameraConnectedFragment.class).getView();
        ViewPager pages = camera.findViewById(R.id.vp_preview);
        // The pager's adapter fills only after the camera answers, so the test waits for two pages
        // before attaching the view.
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(camera);
        // Attaching the view and idling lets the pager lay out, so that setCurrentItem(1) builds
        // page two.
        DvrSupport.idle();
        pages.setCurrentItem(1);
        DvrSupport.idle();
        // The second page's fragment comes from the adapter, its own play button is pressed, and
        // await polls isPlaying.
        CameraPreviewFragment second = (CameraPreviewFragment) ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(1);
        second.getView().findViewById(R.id.ib_play).performClick();
        await(() -> {
            grantNetworks();
            return second.isPlaying();
        });
    }

    @Test
    public void snapshotAndEventRecordingFromLiveView() {
        FragmentActivity main = startApp();
        connect(main);
        View screen = fragment(main, DvrConnectedFragment.class).getView();
        // The media count is taken before the shutter, so any increase shows the snapshot reached
        // the camera.
        int before = dashcam.getMedia().items().size();
        screen.findViewById(R.id.ib_shutter).performClick();
        await(() -> {
            grantNetworks();
            return dashcam.getMedia().items().size() > before;
        });

        // The recorder button must bring up EventRecordDialogFragment once the network is granted.
        screen.findViewById(R.id.ib_recorder).performClick();
        await(() -> {
            grantNetworks();
            return fragment(main, EventRecordDialogFragment.class) != null;
        });
        // Eleven simulated seconds move the looper's clock past the ten-second recording, after
        // which the dialog has to close.
        pass(11);
        await(() -> fragment(main, EventRecordDialogFragment.class) == null);
        // the ten seconds of live view are kept as a video on the phone
        File[] videos = new File(com.hikvision.automobile.constant.Config.EXTERNAL_PATH)
                .listFiles((dir, name) -> name.startsWith("VC_") && name.endsWith(".mp4"));
        // Exactly one VC_*.mp4 file, and it is not empty.
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theOtherStartsOwnHomeConnectsWithH1sHomeBehind() {
        // h1's own home is started first and stays behind the other start's screens.
        startApp();
        DvrSupport.wifiBroadcast(true); // h1's home hears the Wi-Fi is up, and waits for Connect
        // the other start goes on by itself: SplashActivity twice (the guide first), its own home
        Activity activity = open(new Intent(Intent.ACTION_MAIN).setClass(app(), SplashActivity.class));
        // At most six hops, each after two simulated seconds; when nothing was started,
        // SplashActivity is opened again, as a second app start would.
        for (int i = 0; i < 6 && !(activity instanceof MainActivity); i++) {
            pass(2);
            Intent next = started(activity);
            activity = open(next != null ? next : new Intent(Intent.ACTION_MAIN).setClass(app(), SplashActivity.class));
        }
        // The cast fails the test if six hops did not reach MainActivity.
        MainActivity home = (MainActivity) activity;
        // the phone hands the Wi-Fi state to the home's receiver after it has registered
        DvrSupport.wifiBroadcast(true);
        await(() -> {
            grantNetworks();
            com.hikvision.automobile.fragment.CameraConnectedFragment camera =
                    fragment(home, com.hikvision.automobile.fragment.CameraConnectedFragment.class);
            View sdStatus = home.findViewById(R.id.tv_sd_status);
            // the camera has answered: the camera screen is ready and its SD badge hidden
            return home.isDvrConnected() && camera != null && camera.getView() != null
                    && camera.getView().findViewById(R.id.btn_disconnect).isEnabled()
                    && sdStatus != null && !sdStatus.isShown();
        });
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theOtherStartsOwnHomeShowsTheCameraCardsUntilConnected() {
        startApp();
        // its home (the camera and me tabs) before any connection: the camera cards with Connect,
        // not a camera screen
        MainActivity home = (MainActivity) open(new Intent(Intent.ACTION_MAIN).setClass(app(), MainActivity.class));
        View cards = home.findViewById(R.id.vp_camera_card);
        assertTrue(cards != null && cards.isShown());
        // The automobile package's camera fragment is not added before any connection.
        assertNull(fragment(home, com.hikvision.automobile.fragment.CameraConnectedFragment.class));
    }

    /**
     * Reads a TextView's text by id; a wrong id or view type throws and fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
