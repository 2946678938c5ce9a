/*
 * Builds MainActivity the way PrivacyActivity launches it once privacy consent is stored, then
 * drives it through its TabLayout. The first test checks each tab's title and the child fragment
 * each page shows. The second test checks that the photo and video pages fall back to an empty
 * view while storage is denied, and load once it is granted. The third test checks the back
 * behaviour with and without the static remote-entry flag, which is shared process state and is
 * reset after every test.
 */
package com.hikvision.at.dvr.h1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.hikvision.at.dvr.h1.dvr.DvrDisconnectedFragment;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home screen as the consent screen opens it: its five tabs, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The last test sets this static flag to true; putting it back to false keeps other tests on
     * the two-press exit path.
     */
    @After
    public void resetFlags() {
        GlobalConfiguration.sRemoteEntryEnabled = false;
    }

    /**
     * Consent is stored first, so PrivacyActivity, started with a null intent, starts the home
     * screen. The intent it started is read from its shadow and passed on to build MainActivity.
     */
    private static MainActivity home() {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_policy_agreed", true);
        PrivacyActivity privacy = StartTest.start(PrivacyActivity.class, null);
        return StartTest.start(MainActivity.class, shadowOf(privacy).getNextStartedActivity());
    }

    /**
     * Depth-first search: each child is checked before its own children are searched, and the
     * first match wins. The parent itself is never tested, and the result is null when nothing
     * matches.
     */
    private static Fragment find(Fragment parent, Class<?> cls) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(child)) {
                return child;
            }
            Fragment inner = find(child, cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * The empty task returns from get() only after every task queued before it on the
     * single-thread executor has run. Idling the main looper then runs whatever those tasks posted
     * back.
     */
    private static void settle() throws Exception {
        // the local files are moved into the database on the app's worker thread
        MyApplication.getInstance().getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabOpensAndShowsItsContent() throws Exception {
        // One image and one video are written to the app's external folder, so the photo and video
        // pages each have something to load.
        FileUtil.writeBytesToFile(new byte[]{1}, Config.EXTERNAL_PATH + "/2024_01_02_03_04_05.jpg");
        FileUtil.writeBytesToFile(new byte[]{1}, Config.EXTERNAL_PATH + "/2024_01_02_03_05_00.mp4");
        // Storage is granted before the home screen is built, so the album pages take their
        // loading path rather than the empty one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.vp_main);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        String[] titles = {"DVR", "Photos", "Videos", "Me", "Help"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // Pages are taken by their index in the fragment manager's list, which is the order in
        // which the pager added them: 0 is DVR, 1 is Photos, 2 is Videos.
        Fragment dvr = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dvr.getUserVisibleHint());
        assertNotNull(find(dvr, DvrDisconnectedFragment.class));

        tabs.getTabAt(1).select();
        // A second round waits for work that the first round's main-thread callbacks queue on the
        // worker.
        settle();
        settle();
        assertEquals(1, pager.getCurrentItem());
        Fragment photos = main.getSupportFragmentManager().getFragments().get(1);
        assertNotNull(find(photos, AlbumImageFragment.class));

        tabs.getTabAt(2).select();
        settle();
        settle();
        Fragment videos = main.getSupportFragmentManager().getFragments().get(2);
        assertNotNull(find(videos, AlbumVideoFragment.class));

        tabs.getTabAt(3).select();
        settle();
        TextView version = main.findViewById(R.id.version_tv);
        // The Me page shows the app version at the end of this text.
        assertTrue(version.getText().toString().endsWith("1.0.0"));

        tabs.getTabAt(4).select();
        settle();
        // isShown is true only if the FAQ layout and every ancestor are visible and attached, so
        // it proves the Help page is in view.
        assertTrue(main.findViewById(R.id.layout_faq).isShown());
    }

    @Test
    public void albumTabsShowEmptyOnDenialAndLoadOnceGrantedInSettings() throws Exception {
        FileUtil.writeBytesToFile(new byte[]{1}, Config.EXTERNAL_PATH + "/2024_01_02_03_04_05.jpg");
        FileUtil.writeBytesToFile(new byte[]{1}, Config.EXTERNAL_PATH + "/2024_01_02_03_05_00.mp4");
        // the user denied storage earlier with "don't ask again"
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "permission_storage_denied", true);
        // With the denied flag set and no permission granted, both album pages should show
        // AlbumEmptyFragment.
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tl_main);
        tabs.getTabAt(1).select();
        settle();
        Fragment photos = main.getSupportFragmentManager().getFragments().get(1);
        assertNotNull(find(photos, AlbumEmptyFragment.class));
        tabs.getTabAt(2).select();
        settle();
        Fragment videos = main.getSupportFragmentManager().getFragments().get(2);
        assertNotNull(find(videos, AlbumEmptyFragment.class));

        // granted in the system's settings, then back on the tabs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same photos and videos fragments are searched again, so reselecting a tab must
        // replace their child in place once the permission is present.
        tabs.getTabAt(1).select();
        settle();
        settle();
        assertNotNull(find(photos, AlbumImageFragment.class));
        tabs.getTabAt(2).select();
        settle();
        settle();
        assertNotNull(find(videos, AlbumVideoFragment.class));
    }

    @Test
    public void backAsksOnceThenLeavesAndLeavesAtOnceWithRemoteEntry() {
        MainActivity main = home();
        // The first back press only shows the click_exit_app toast; the activity finishes on the
        // second press.
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With remote entry enabled, a freshly built home screen finishes on the first back press,
        // without a toast step.
        GlobalConfiguration.sRemoteEntryEnabled = true;
        MainActivity remote = home();
        remote.onBackPressed();
        assertTrue(remote.isFinishing());
    }
}
