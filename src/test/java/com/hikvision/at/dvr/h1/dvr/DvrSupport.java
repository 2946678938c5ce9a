package com.hikvision.at.dvr.h1.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calverel.library.CalverelApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the connect and live-view tests share: the phone on the camera's Wi-Fi (Robolectric's Wi-Fi
 * shadow), the network the app asks for handed to it, the app started from its launcher, and
 * waiting for the stand-in dashcam's answers.
 */
final class DvrSupport {
    /** Where the stand-in dashcam listens; the app reaches it through dvr.device.host. */
    static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");
    static final String SSID = "HIKVISION_STANDIN";

    static {
        System.setProperty("dvr.device.host", HOST);
    }

    private DvrSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone joined (or left) the Wi-Fi ssid, as the system reports it. */
    static void wifi(String ssid, boolean connected) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        CalverelApi.getInstance().setServerIP(HOST);
    }

    /** The broadcast the system sends when the Wi-Fi link comes up or drops. */
    static void wifiBroadcast(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    /** Hands the Wi-Fi network to every request the app made for one (bringUpHttpNetwork). */
    static void grantNetworks() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
    }

    /** The DVR tab's connect button, then the network handed over until the camera screen is up. */
    static void connect(FragmentActivity main) {
        DvrDisconnectedFragment disconnected = fragment(main, DvrDisconnectedFragment.class);
        assertNotNull(disconnected);
        disconnected.getView().findViewById(com.hikvision.at.dvr.h1.R.id.btn_connection).performClick();
        await(() -> {
            grantNetworks();
            Fragment camera = fragment(main, com.hikvision.at.dvr.h1.dvr.support.CameraConnectedFragment.class);
            return camera != null && camera.getView() != null
                    && camera.getView().findViewById(com.hikvision.at.dvr.h1.R.id.btn_disconnect).isEnabled();
        });
    }

    /** The launcher activity under the manifest's application, through consent, to the home tabs. */
    static FragmentActivity startApp() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        main.setClassName(app(), app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity activity = open(main);
        for (int i = 0; i < 4 && !(activity.getClass().getName().endsWith(".MainActivity")); i++) {
            View agree = dialogView(com.hikvision.at.dvr.h1.R.id.btn_agree);
            if (agree != null) {
                agree.performClick();
                idle();
            }
            activity = open(started(activity));
        }
        assertEquals("com.hikvision.automobile.activity.MainActivity", activity.getClass().getName());
        return (FragmentActivity) activity;
    }

    static Activity open(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    /** The fragments of the activity, nested ones too, that are added. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (cls.isInstance(f) && f.isAdded()) {
                return (F) f;
            }
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (real time, the main looper running) for what the stand-in dashcam answers. */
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
}
