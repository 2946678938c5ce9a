/*
 * Checks that Robolectric hosts the app as the manifest describes it. The application object must
 * be a DvrApplication, and MyApplication must already hold an instance. Exactly one launcher
 * activity must exist, and it must be LaunchActivity. A formatted string, an integer array and the
 * privacy dialog layout must all resolve from the app's resources.
 */
package com.hikvision.at.dvr.h1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.hikvision.automobile.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void manifestLauncherAndResourcesLoad() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DvrApplication);
        assertNotNull(MyApplication.getInstance());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The query is limited to this package, so exactly one match means AppStart's
        // launchers.get(0) picks LaunchActivity.
        assertEquals(1, launchers.size());
        assertEquals("com.hikvision.at.dvr.h1.LaunchActivity", launchers.get(0).activityInfo.name);

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // splash_version is a format string; filled with "2.0" under the default locale it gives
        // "Version 2.0".
        assertEquals("Version 2.0", resources.getString(com.hikvision.automobile.R.string.splash_version, "2.0"));
        assertTrue(resources.getIntArray(com.hikvision.automobile.R.array.error_code_list).length > 0);

        // Inflated with a null parent, so no root layout params are applied, but the button ids
        // are still found in the tree.
        View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_dialog_privacy_and_service, null);
        assertNotNull(dialog.findViewById(R.id.btn_agree));
        assertNotNull(dialog.findViewById(R.id.btn_deny));
    }
}
