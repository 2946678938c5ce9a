/*
 * Drives the app's start screens under Robolectric. Each test builds an activity with start, which
 * runs it to resumed and drains the main looper, then reads with nextStarted which activity it
 * asked for. The consent test walks LaunchActivity to PrivacyActivity to MainActivity and checks
 * the stored agreement lets a second PrivacyActivity skip its dialog. The other tests check where
 * SplashActivity routes for each locale and on first run, and that MainActivity builds its camera
 * card pager. GlobalConfiguration's static flags are shared between tests, so resetFlags puts two
 * of them back after each one.
 */
package com.hikvision.at.dvr.h1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.hikvision.at.dvr.h1.general.GuideActivity;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.EntryActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/**
 * The start: launcher -> consent -> home, and the other version's SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetFlags() {
        // Resetting both flags after every test keeps one test's remote-entry or China setting
        // from carrying into the next.
        GlobalConfiguration.sRemoteEntryEnabled = false;
        GlobalConfiguration.sIsCN = false;
    }

    /**
     * An intent shaped like a launcher tap (ACTION_MAIN plus CATEGORY_LAUNCHER), aimed explicitly
     * at cls inside the test application.
     */
    static Intent launcherIntent(Class<? extends Activity> cls) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * setup runs create, start, postCreate, resume and visible; the idle then runs tasks already
     * due on the main looper, so work the activity posted during start-up is done before the
     * caller inspects it.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops the next started intent from the shadow, so each call consumes one; returns the target
     * class name, or null when nothing was started.
     */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void consentDenyStaysAgreeOpensHomeAndNextStartSkipsIt() {
        // The launcher activity hands off to PrivacyActivity and finishes itself.
        LaunchActivity launch = start(LaunchActivity.class, launcherIntent(LaunchActivity.class));
        assertEquals(PrivacyActivity.class.getName(), nextStarted(launch));
        assertTrue(launch.isFinishing());

        // Started with a null intent, as on first run; with nothing agreed yet, it shows the
        // consent dialog.
        PrivacyActivity privacy = start(PrivacyActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Deny only shows the agree-and-continue toast: the dialog stays up, the activity stays
        // open and nothing is started.
        dialog.findViewById(R.id.btn_deny).performClick();
        assertEquals(privacy.getString(R.string.toast_agree_and_continue), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(privacy.isFinishing());
        assertNull(nextStarted(privacy));

        // Agree stores privacy_policy_agreed, makes x.app() available, starts MainActivity and
        // closes both the dialog and the activity; the idle lets the dismissal run.
        dialog.findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesUtils.getBoolean(privacy, "privacy_policy_agreed", false));
        assertNotNull(x.app());
        assertEquals(MainActivity.class.getName(), nextStarted(privacy));
        assertTrue(privacy.isFinishing());
        assertFalse(dialog.isShowing());

        // The flag is still stored, so a fresh PrivacyActivity adds no dialog fragment and
        // forwards straight to MainActivity.
        PrivacyActivity again = start(PrivacyActivity.class, null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PrivacyAndServiceDialogFragment"));
        assertEquals(MainActivity.class.getName(), nextStarted(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void launchFromAnotherAppWithoutIpsKeepsThePlatforms() {
        // Both platform IPs are captured first; an external launch that carries no IP extras must
        // leave them unchanged.
        String ip1 = GlobalConfiguration.sPlatform1IP;
        String ip2 = GlobalConfiguration.sPlatform2IP;
        // This intent has no launcher category; only the launchFromAnother extra marks it as
        // started by another app.
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("launchFromAnother", true);
        LaunchActivity launch = start(LaunchActivity.class, intent);
        assertEquals(PrivacyActivity.class.getName(), nextStarted(launch));
        assertEquals(ip1, GlobalConfiguration.sPlatform1IP);
        assertEquals(ip2, GlobalConfiguration.sPlatform2IP);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void splashShowsTheGuideOnFirstRunThenEntry() {
        // Under zh-rCN the first start goes to GuideActivity; the second start in the same test
        // goes to EntryActivity, so the guide shows only once.
        SplashActivity first = start(SplashActivity.class, launcherIntent(SplashActivity.class));
        assertEquals(GuideActivity.class.getName(), nextStarted(first));
        assertTrue(first.isFinishing());

        SplashActivity second = start(SplashActivity.class, launcherIntent(SplashActivity.class));
        assertEquals(EntryActivity.class.getName(), nextStarted(second));
    }

    @Test
    public void splashOutsideChinaGoesStraightToEntry() {
        // Under the default locale there is no guide: EntryActivity comes first, and the remote
        // entry flag stays off.
        SplashActivity splash = start(SplashActivity.class, launcherIntent(SplashActivity.class));
        assertEquals(EntryActivity.class.getName(), nextStarted(splash));
        assertFalse(GlobalConfiguration.sRemoteEntryEnabled);
    }

    /** The entry's home (MainActivity as EntryActivity starts it): the camera card list pages, and it stays open. */
    @Test
    public void entryHomeShowsTheCameraCardPagesAndStaysOpen() {
        MyApplication.getInstance().initSDK(); // as after the consent
        // A plain explicit intent with no launcher category.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager cards = main.findViewById(com.hikvision.automobile.R.id.vp_camera_card);
        assertNotNull(cards.getAdapter());
        // The pager has an adapter with exactly one page, and the activity does not finish itself.
        assertEquals(1, cards.getAdapter().getCount());
        assertFalse(main.isFinishing());
    }
}
