/*
 * Sets up and drives a dashcam server for the settings tests through Robolectric. startAndConnect
 * starts it, fakes a joined Wi-Fi, connects the Calverel client, opens a session and stores each
 * capability set in preferences under the firmware info, in that order, before any screen opens.
 * Requests turn into waits through Reply, whose done flips on either callback, and through await,
 * which idles the main looper and sleeps until a condition holds or fifteen seconds pass. Screens
 * are opened with Robolectric, often from the intent the previous screen started, and the
 * dashcam's message counters show when a read or a set reached it.
 */
package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ToggleButton;

import com.hikvision.automobile.R;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.CapabilityApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.enums.StreamType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.StreamDTO;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.dashcam.Dashcam;

/**
 * What the settings tests share: the stand-in dashcam on dvr.test.host, a session with it as the
 * app opens one (camera Wi-Fi, connect, start session), its capabilities cached the way the
 * connected camera screen caches them, and the screens started as the app starts them.
 */
final class DashcamSupport {
    /**
     * Read once when the class loads; the server, the client and the device-host property all use
     * it.
     */
    static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");

    private DashcamSupport() {
    }

    static Dashcam startAndConnect(File sdFolder) throws IOException {
        // Port 0 lets the server pick any free HTTP port.
        return startAndConnect(sdFolder, 0);
    }

    /** httpPort 0 picks a free port; the app's firmware upload goes to port 80 of the device. */
    static Dashcam startAndConnect(File sdFolder, int httpPort) throws IOException {
        // the setting that points the app's device address (player threads, media URLs) here
        System.setProperty("dvr.device.host", HOST);
        // The property is set before the server starts and before the SDKs come up, so anything
        // reading it sees this host.
        Dashcam dashcam = new Dashcam(HOST, sdFolder, httpPort).start();
        Context context = RuntimeEnvironment.getApplication();
        // what agreeing to the privacy policy starts (network library and the other SDKs)
        ((MyApplication) context).initSDK();
        // A Wi-Fi info with an SSID and a completed supplicant state, installed on the shadow
        // Wi-Fi manager, so the app sees the phone on a camera network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HIKVISION_STANDIN");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The shared client is pointed at the command port; connect must finish before
        // startSession is sent.
        CalverelApi api = CalverelApi.getInstance();
        api.setServerIP(HOST);
        api.setServerPort(Dashcam.COMMAND_PORT);
        // Both callbacks store the model so the wait ends either way; the result code, expected to
        // be 0, then tells which it was.
        final BaseModel[] connected = new BaseModel[1];
        api.connect(context, new ConnectListener() {
            @Override
            public void onConnectSuccess(BaseModel model) {
                connected[0] = model;
            }

            @Override
            public void onConnectFailed(BaseModel model) {
                connected[0] = model;
            }
        });
        await(() -> connected[0] != null);
        assertEquals(0, connected[0].getResult());
        // The session must open with data; a failure also ends the wait but then fails
        // assertNotNull.
        Reply<StartSessionBO> session = new Reply<>();
        SessionApi.startSession(session);
        await(session::done);
        assertNotNull(session.data);
        // Runs only after the session has opened.
        cacheCapabilities(context);
        return dashcam;
    }

    /** The phone as the album screens expect it: storage allowed and emptied, a card in the camera, on its Wi-Fi. */
    static void phoneReady() {
        // Granted on the application's shadow, so they hold for every activity opened later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Removes the external folder and everything under it, so the album screens start with no
        // local files.
        deleteAll(new File(Config.EXTERNAL_PATH));
        GlobalConfiguration.sSDStatus = "normal";
        GlobalConfiguration.sCurrentNetworkMode = ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Children go first, since a directory must be empty before it can be deleted; listFiles gives
     * null for a plain file or a missing path, which ends the recursion there.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Waits for the screen's main container to show a fragment of that class. */
    static <F extends Fragment> F shown(FragmentActivity activity, Class<F> cls) {
        // Polls the fragment in fl_container until it is of the class; the second lookup then
        // reads that same fragment.
        await(() -> cls.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)));
        return cls.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container));
    }

    static void disconnect(Dashcam dashcam) {
        // Either callback ends the wait; the server is stopped only after the client has answered.
        final boolean[] closed = new boolean[1];
        CalverelApi.getInstance().disconnect(new DisconnectListener() {
            @Override
            public void onDisconnectSuccess(BaseModel model) {
                closed[0] = true;
            }

            @Override
            public void onDisconnectFailed(BaseModel model) {
                closed[0] = true;
            }
        });
        await(() -> closed[0]);
        dashcam.stop();
    }

    /** Each capability set under the key the settings screens read it from. */
    private static void cacheCapabilities(final Context context) {
        // Every set is stored under this firmware info string; each request waits for its answer
        // before the next is sent, so they go one at a time.
        final String firmInfo = FirmwareUtil.getInstance(context).getFirmInfo();
        cache(context, firmInfo, "image_capabilities", l -> CapabilityApi.getImageCapabilities(l));
        cache(context, firmInfo, "picture_capabilities", l -> CapabilityApi.getPictureCapabilities(channel(), l));
        // The picture and compression reads name channel 1, the latter with its main stream.
        cache(context, firmInfo, "compression_capabilities", l -> CapabilityApi.getCompressionCapabilities(mainStream(), l));
        cache(context, firmInfo, "device_capabilities", l -> CapabilityApi.getDeviceCapabilities(l));
        cache(context, firmInfo, "network_capabilities", l -> CapabilityApi.getNetworkCapabilities(l));
        cache(context, firmInfo, "storage_capabilities", l -> CapabilityApi.getStorageCapabilities(l));
        cache(context, firmInfo, "prompt_capabilities", l -> CapabilityApi.getIntelligentPromptCapabilities(l));
        cache(context, firmInfo, "alert_capabilities", l -> CapabilityApi.getIntelligentAlertCapabilities(l));
        cache(context, firmInfo, "sensor_capabilities", l -> CapabilityApi.getIntelligentSensorCapabilities(l));
        cache(context, firmInfo, "adas_capabilities", l -> CapabilityApi.getIntelligentADASCapabilities(l));
        cache(context, firmInfo, "dba_capabilities", l -> CapabilityApi.getIntelligentDBACapabilities(l));
        cache(context, firmInfo, "bsd_capabilities", l -> CapabilityApi.getIntelligentBSDCapabilities(l));
        cache(context, firmInfo, "time_capabilities", l -> CapabilityApi.getTimeCapabilities(l));
    }

    private static StreamDTO mainStream() {
        StreamDTO dto = new StreamDTO();
        dto.setChanNo(1);
        dto.setStreamType(StreamType.MAIN_STREAM);
        return dto;
    }

    private static BaseChannelDTO channel() {
        BaseChannelDTO dto = new BaseChannelDTO();
        dto.setChanNo(1);
        return dto;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void cache(Context context, String firmInfo, String key, Consumer<CalverelResponseListener> request) {
        // A raw Reply because the Consumer takes a raw listener; a failed request leaves its key
        // unwritten rather than failing the setup.
        Reply reply = new Reply();
        request.accept(reply);
        await(reply::done);
        if (reply.data != null) {
            PreferencesUtils.saveObjToSP(context, reply.data, firmInfo, key);
        }
    }

    /**
     * A default intent that names only the class.
     */
    static <A extends Activity> A open(Class<A> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible; the idle then runs the work
        // the screen posted while opening.
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity started last, started as the app would. */
    static <A extends Activity> A openStarted(Activity from, Class<A> expected) {
        // Peeks first so both checks run before the intent is used up; a mismatch fails showing
        // the expected and actual class names.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Takes the intent off the queue so the next call sees only what was started after it.
        shadowOf(from).getNextStartedActivity();
        return open(expected, intent);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child, Intent request) {
        // The child's result code and data are delivered for request, which must be the intent the
        // parent started the child with.
        ShadowActivity shadowChild = shadowOf(child);
        shadowOf(parent).receiveResult(request, shadowChild.getResultCode(), shadowChild.getResultIntent());
        idle();
    }

    /** Opens a screen and waits until the camera has answered the read it sends on open. */
    static <A extends Activity> A openLoaded(Dashcam dashcam, Class<A> cls, Intent intent, int readMsgId) {
        // Counted before opening, so a read sent during setup still shows as an increase.
        int before = dashcam.received(readMsgId);
        A activity = intent == null ? open(cls) : open(cls, intent);
        await(() -> dashcam.received(readMsgId) > before);
        // Ten rounds of idling with 30 ms sleeps, about 300 ms after the read arrives, so its
        // answer can reach the views.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return activity;
    }

    /** The window of a dialog fragment the screen shows under tag. */
    /**
     * Flips a screen's alarm switch, then its voice switch: each set reaches the camera, leaves the
     * other switch and the volume as they were, and is seen on reopen.
     */
    static void switchOffAndSeeItOff(Dashcam dashcam, Class<? extends Activity> screen, int getId, int setId) {
        // Waits for the screen's first read so the toggle shows the camera's value before it is
        // flipped.
        Activity first = openLoaded(dashcam, screen, null, getId);
        ToggleButton alarm = first.findViewById(R.id.tb_alarm);
        boolean was = alarm.isChecked();
        // A snapshot of group 1 of the read's state, to check later that the alarm set left the
        // volume fields as they were.
        JSONObject before = dashcam.getState().group(getId, 1);
        // Counted before the click so the wait ends on this set alone.
        int sets = dashcam.received(setId);
        alarm.performClick();
        await(() -> dashcam.received(setId) > sets);
        // A fresh screen reads the state again, so its toggle shows what the camera stored, not
        // what the old screen showed.
        Activity again = openLoaded(dashcam, screen, null, getId);
        assertEquals(!was, ((ToggleButton) again.findViewById(R.id.tb_alarm)).isChecked());
        assertEquals(before.get("volumeEnable"), dashcam.getState().group(getId, 1).get("volumeEnable"));
        assertEquals(before.get("volume"), dashcam.getState().group(getId, 1).get("volume"));

        // The voice toggle is flipped on the reopened screen, and the third open checks both
        // switches together.
        ToggleButton voice = again.findViewById(R.id.tb_volume);
        boolean voiceWas = voice.isChecked();
        int voiceSets = dashcam.received(setId);
        voice.performClick();
        await(() -> dashcam.received(setId) > voiceSets);
        Activity third = openLoaded(dashcam, screen, null, getId);
        assertEquals(!voiceWas, ((ToggleButton) third.findViewById(R.id.tb_volume)).isChecked());
        assertEquals(!was, ((ToggleButton) third.findViewById(R.id.tb_alarm)).isChecked());
    }

    static View dialogView(FragmentActivity activity, String tag) {
        // The tag must name a dialog fragment whose dialog is showing; its decor view holds the
        // whole window, so buttons can be found from it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a plain assertion when the id is not on the screen.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms, idling the main looper between checks, for up to 15 seconds; unlike
     * CloudSupport.await it returns without a final idle.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A response listener that keeps whichever came, the success data or the failure model; done
     * is true once either has arrived.
     */
    static class Reply<B extends BaseBO> implements CalverelResponseListener<B> {
        B data;
        BaseBO failure;

        @Override
        public void onCalverelResponseSuccess(B data) {
            this.data = data;
        }

        @Override
        public void onCalverelResponseFailure(BaseBO model) {
            failure = model;
        }

        boolean done() {
            return data != null || failure != null;
        }
    }
}
