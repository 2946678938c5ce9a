package com.hikvision.at.dvr.h1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Starts the app the way a phone's launcher does, with Robolectric as the host: the launcher
 * activity of the manifest under the manifest's application class. Each activity that is started
 * is followed and its screen printed (activity, fragments, visible views with ids and texts).
 * Not part of the test run; README names the command:
 * {@code mvn -q test -Dtest=AppStart -Dapp.clicks=id1,id2}.
 * {@code app.wifi=SSID} puts the phone on that Wi-Fi from the start (see settle), a step
 * {@code wifi:SSID} later in the run.
 * {@code app.allow=true}: the phone's user has allowed every permission the manifest asks for.
 * The phone's storage has 8 GB free (the host has no volume statistics of its own).
 * {@code app.clicks} optionally names views (by id) to click one after the other, each on the
 * screen showing at that moment ({@code id#N} taps item N of a list or grid, {@code id~DX} drags
 * across the view by DX pixels); {@code app.wait} is the seconds of app time to let pass after
 * each step (default 3). Further steps: {@code id=text} types text into that field ({@code id=@FILE}
 * the contents of FILE, read when the step is reached), {@code back} presses back,
 * {@code start:CLASS} starts that activity of the manifest as a launcher shortcut does, in the same
 * process, {@code wait:N} lets N seconds of app time pass; {@code id#N} on a tab bar selects tab N,
 * on a RecyclerView taps item N.
 * {@code app.locale=QUALIFIERS} (e.g. zh-rCN) is
 * the phone's language and region. An activity that finishes hands its result to the one below,
 * which is back on screen; an intent that no activity of the app takes is printed, and the run
 * stays on the screen that sent it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneContext.class)
public class AppStart {

    private static final int MAX_SCREENS = 80;

    private static String lastToast;

    /** The activities of the task, the one on screen last; each with the start that made it. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<IntentForResult> starts = new ArrayList<>();

    @Test
    public void start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        ResolveInfo launcher = launchers.get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        if (!System.getProperty("app.locale", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("app.locale"));
        }
        if (!WIFI.isEmpty()) {
            joinWifi(WIFI);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 2 << 20, 2 << 20);
        if (Boolean.getBoolean("app.allow")) {
            allowPermissions();
        }

        String clicks = System.getProperty("app.clicks", "");
        String[] ids = clicks.isEmpty() ? new String[0] : clicks.split(",");
        int clickIndex = 0;
        Activity current = null;
        IntentForResult next = new IntentForResult(main, -1);
        for (int screen = 0; screen < MAX_SCREENS; screen++) {
            if (next != null) {
                current = launch(next);
                if (current == null) {
                    return;
                }
            }
            if (current != null) {
                settle();
                print(current);
                next = nextStarted(current);
                if (next != null) {
                    continue;
                }
                if (current.isFinishing()) {
                    current = back();
                    if (current == null) {
                        System.out.println("== no screen left (the phone's home screen)");
                    }
                    continue;
                }
            }
            if (clickIndex >= ids.length) {
                return;
            }
            String id = ids[clickIndex++].trim();
            if (id.startsWith("start:")) {
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause().stop(); // its task goes to the background
                }
                stack.clear();
                starts.clear();
                next = new IntentForResult(new Intent(Intent.ACTION_MAIN).setClassName(
                        RuntimeEnvironment.getApplication(), id.substring(6)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                continue;
            }
            if (current == null) {
                System.out.println("no screen for '" + id + "'");
                return;
            }
            if (id.startsWith("wifi:")) {
                System.out.println("== the phone joins the Wi-Fi " + id.substring(5));
                joinWifi(id.substring(5));
                settle();
                next = nextStarted(current);
                continue;
            }
            if (id.startsWith("wait:")) {
                settle(Long.parseLong(id.substring(5)));
                next = nextStarted(current);
                continue;
            }
            if (id.equals("back")) {
                System.out.println("== back");
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    current.onBackPressed();
                }
                settle();
                next = nextStarted(current);
                continue;
            }
            if (id.contains("=")) {
                View field = find(current, id.substring(0, id.indexOf('=')));
                String text = id.substring(id.indexOf('=') + 1);
                if (text.startsWith("@")) {
                    try {
                        text = new String(Files.readAllBytes(Paths.get(text.substring(1)))).trim();
                    } catch (IOException e) {
                        System.out.println("cannot read " + text.substring(1) + ": " + e);
                        return;
                    }
                }
                if (!(field instanceof TextView)) {
                    System.out.println("no visible text field with id '" + id.substring(0, id.indexOf('=')) + "' on this screen");
                    return;
                }
                System.out.println("== type " + id.substring(0, id.indexOf('=')) + " \"" + text + "\"");
                ((TextView) field).setText(text);
                settle();
                next = nextStarted(current);
                continue;
            }
            int item = id.contains("#") ? Integer.parseInt(id.substring(id.indexOf('#') + 1)) : -1;
            float drag = id.contains("~") ? Float.parseFloat(id.substring(id.indexOf('~') + 1)) : 0;
            View target = find(current, id.split("[#~]")[0]);
            if (target == null) {
                System.out.println("no visible view with id '" + id + "' on this screen");
                return;
            }
            System.out.println("== click " + id);
            if (drag != 0) {
                long t = SystemClock.uptimeMillis();
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10 + drag, 10, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10 + drag, 10, 0));
            } else if (item >= 0 && target instanceof AdapterView) {
                ((AdapterView<?>) target).performItemClick(null, item, item);
            } else if (item >= 0 && target instanceof TabLayout) {
                ((TabLayout) target).getTabAt(item).select();
            } else if (item >= 0 && target instanceof RecyclerView) {
                ((RecyclerView) target).findViewHolderForAdapterPosition(item).itemView.performClick();
            } else {
                target.performClick();
            }
            settle();
            next = nextStarted(current);
        }
    }

    private static Activity launch(IntentForResult start) {
        Intent intent = start.intent;
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        System.out.println("== start " + name);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("stopped: " + name + " is not in the build yet");
            return null;
        }
        if (!stack.isEmpty()) {
            // the screen below goes to the background; one that has finished is gone
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.pause().stop();
            if (below.get().isFinishing()) {
                below.destroy();
                stack.remove(stack.size() - 1);
                starts.remove(starts.size() - 1);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        starts.add(start);
        controller.setup();
        return controller.get();
    }

    /** The activity on screen has finished: the one below it comes back with its result. */
    private static Activity back() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        IntentForResult start = starts.remove(starts.size() - 1);
        done.pause().stop().destroy();
        if (stack.isEmpty()) {
            return null;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        System.out.println("== back to " + below.get().getClass().getName());
        below.restart();
        if (start.requestCode >= 0) {
            shadowOf(below.get()).receiveResult(start.intent, shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        }
        below.resume();
        return below.get();
    }

    private static void settle() {
        settle(Long.getLong("app.wait", 3));
    }

    private static void settle(long seconds) {
        // Each second of app time also waits for the answers of the device and the platform (they
        // come on their own threads); on a device's Wi-Fi it hands the Wi-Fi network to the app's
        // requests for one.
        for (long i = 0; i < seconds; i++) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            for (ConnectivityManager.NetworkCallback callback : !onWifi ? new ArrayList<ConnectivityManager.NetworkCallback>()
                    : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the phone runs each service of the app that was started
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("== service " + cls.getName());
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
                System.out.println("== not for the app: service " + started);
            }
        }
    }

    /** {@code app.wifi}: the phone is on this Wi-Fi (a device's hotspot, e.g.) from the start. */
    private static final String WIFI = System.getProperty("app.wifi", "");

    private static void allowPermissions() {
        try {
            String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the phone is on a Wi-Fi ({@code app.wifi}, or a {@code wifi:SSID} step). */
    private static boolean onWifi;

    private static void joinWifi(String ssid) {
        onWifi = true;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        // the phone's sticky broadcast: a receiver registered later hears that the Wi-Fi is up
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wifiState = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, up);
        RuntimeEnvironment.getApplication().sendBroadcast(wifiState);
    }

    /** The last Wi-Fi state broadcast, kept as the phone keeps a sticky one. */
    private static Intent wifiState;

    /**
     * A phone hands a receiver that registers later the sticky Wi-Fi state after registerReceiver
     * has returned, on the main thread (the host would call the receiver inside registerReceiver).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
            final Intent sticky = wifiState;
            Intent result = super.registerReceiver(receiver, filter);
            if (sticky == null || !filter.matchAction(sticky.getAction())) {
                return result;
            }
            if (receiver != null) {
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(RuntimeEnvironment.getApplication(), sticky));
            }
            return sticky;
        }
    }

    /** The next start of an activity of the app; a start that none takes is printed and dropped. */
    private static IntentForResult nextStarted(Activity activity) {
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            shadowOf(activity).getNextStartedActivity(); // the same start, kept in a list of its own
            ResolveInfo info = activity.getPackageManager().resolveActivity(started.intent, 0);
            String app = activity.getPackageName();
            if (started.intent.getComponent() != null ? started.intent.getComponent().getPackageName().equals(app)
                    : info != null && info.activityInfo.packageName.equals(app)) {
                if (started.intent.getComponent() == null) {
                    started.intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
                return started;
            }
            System.out.println("== not for the app: " + describe(started.intent));
        }
        return null;
    }

    private static String describe(Intent intent) {
        StringJoiner extras = new StringJoiner(", ", "{", "}");
        Bundle bundle = intent.getExtras();
        for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
            Object value = bundle.get(key);
            extras.add(key + "=" + (value instanceof Intent ? "{" + describe((Intent) value) + "}" : value));
        }
        return "action=" + intent.getAction() + ", type=" + intent.getType() + ", data=" + intent.getData()
                + ", extras=" + extras;
    }

    private static void print(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                printFragment(fragment, "  ");
            }
        }
        printView(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printView(dialog.getWindow().getDecorView(), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: \"" + toast + "\"");
        }
        lastToast = toast;
    }

    private static void printFragment(Fragment fragment, String indent) {
        if (fragment == null) {
            return;
        }
        System.out.println(indent + "fragment: " + fragment.getClass().getName()
                + (fragment.isVisible() ? "" : " (hidden)"));
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            printFragment(child, indent + "  ");
        }
    }

    private static void printView(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (id == null ? "" : " #" + id)
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (inSight(group, group.getChildAt(i))) {
                    printView(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }

    /** Of a pager's pages (the tabs, e.g.) only the one in sight is on the screen. */
    private static boolean inSight(ViewGroup group, View child) {
        if (!(group instanceof ViewPager) || group.getWidth() == 0) {
            return true;
        }
        int shown = ((ViewPager) group).getCurrentItem() * (group.getWidth() + ((ViewPager) group).getPageMargin());
        return child.getLeft() <= shown && shown < child.getRight();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static View find(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        if (res == 0) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View inDialog = findShown(dialog.getWindow().getDecorView(), res);
            if (inDialog != null) {
                return inDialog;
            }
        }
        return findShown(activity.getWindow().getDecorView(), res);
    }

    private static View findShown(View view, int res) {
        if (view.getVisibility() != View.VISIBLE || view.getId() == res) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = inSight((ViewGroup) view, child) ? findShown(child, res) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
