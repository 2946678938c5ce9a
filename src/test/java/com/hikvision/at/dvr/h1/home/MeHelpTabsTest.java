/*
 * Drives two tab fragments end to end under Robolectric by hosting each one in the app's fragment
 * activity and following every launch as a real activity. host starts a plain activity and asks
 * FragmentActivity.startFrom to launch the host with the given fragment. It then hands the started
 * intent to open, which builds that intent's activity class, runs setup and drains the main
 * looper. click taps a view, drains the looper and opens whatever the tap started. The test chains
 * these steps from the Me tab's cache and version labels, through the help items, to a PDF page
 * and a web page.
 */
package com.hikvision.at.dvr.h1.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.general.FragmentActivity;
import com.hikvision.at.dvr.h1.general.PdfActivity;
import com.hikvision.automobile.activity.WebViewActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** The Me and Help tabs, in the app's generic fragment host: the cache size, and items that open what they name. */
@RunWith(RobolectricTestRunner.class)
public class MeHelpTabsTest {

    /**
     * A real caller activity is needed because the host can only be reached through the intent
     * that startFrom fires; the returned activity is the host, not the caller.
     */
    private static Activity host(Class<? extends android.support.v4.app.Fragment> tab) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentActivity.startFrom(caller, "tab", Fragments.builderOf(tab));
        return open(caller);
    }

    /**
     * Takes the oldest launch recorded on the shadow of from that has not yet been consumed.
     * Idling the main looper after setup lets work posted during creation, such as filling labels,
     * run before any assertion reads a view.
     */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /**
     * Class.forName gives Class<?>, so the cast has to be unchecked; a missing class becomes an
     * AssertionError, so callers need no checked exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The looper is idled before open so that a launch the click handler posts is already recorded
     * when open reads it.
     */
    private static Activity click(Activity on, int id) {
        on.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return open(on);
    }

    @Test
    public void meShowsTheCacheSizeAndVersionAndHelpItemsOpenGuidesPdfsAndTheUpgradePage() throws Exception {
        // mkdirs is needed because the folder under EXTERNAL_PATH may not exist yet in the
        // sandbox.
        File cache = new File(Config.EXTERNAL_PATH, "cache.tmp");
        cache.getParentFile().mkdirs();
        // 1635779 / 1048576 = 1.5600004, which shows as 1.56 when kept to two decimals.
        Files.write(cache.toPath(), new byte[1635779]); // 1.56 MB
        Activity me = host(MeFragment.class);
        assertEquals("1.56MB", ((TextView) me.findViewById(R.id.tv_cache)).getText().toString());
        // The expected label is built from the installed version name, so the check holds for any
        // version.
        assertEquals("WAYCOME V" + PackageUtils.getAppVersionName(me),
                ((TextView) me.findViewById(R.id.version_tv)).getText().toString());

        Activity help = host(HelpFragment.class);
        // Each click returns the screen it launched: first the guides list from the help tab, then
        // a PdfActivity for one guide.
        Activity guides = click(help, R.id.layout_guides);
        PdfActivity guide = (PdfActivity) click(guides, R.id.layout_h1);
        assertEquals("guide_h1.pdf", ((PDFView) guide.findViewById(R.id.pdf_view)).getAssetName());
        // A page count of one shows that the asset was actually parsed, not just named.
        assertEquals(1, ((PDFView) guide.findViewById(R.id.pdf_view)).getPageCount());

        // help is reused after earlier clicks; its earlier launches were already consumed, so each
        // click opens only its own launch.
        PdfActivity faq = (PdfActivity) click(help, R.id.layout_faq);
        // The PDF screen's title must equal the help row's label, whatever the locale's string is.
        assertEquals(((TextView) help.findViewById(R.id.tv_faq)).getText().toString(),
                ((TextView) faq.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((PDFView) faq.findViewById(R.id.pdf_view)).getPageCount() > 0);

        WebViewActivity upgrade = (WebViewActivity) click(help, R.id.layout_app_upgrade);
        // ShadowWebView records the last URL passed to loadUrl without fetching it, so the check
        // only looks at the scheme.
        ShadowWebView web = shadowOf((android.webkit.WebView) upgrade.findViewById(R.id.web));
        assertTrue(web.getLastLoadedUrl().startsWith("https://"));
        assertTrue(RuntimeEnvironment.getApplication() != null);
    }
}
