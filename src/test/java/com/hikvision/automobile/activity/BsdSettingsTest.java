/*
 * Drives the blind-spot settings screens under Robolectric against a Dashcam that is started and
 * connected for each test on a new temporary SD folder. The one test first runs the shared
 * switch-off check on the main blind-spot screen. It then opens the left-side sub-screen once that
 * screen has loaded, taps its calibration-area row and checks the area activity that the tap
 * starts. The before and after hooks pair each connection with a disconnect, so each test begins
 * with its own camera and folder.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamSupport.await;
import static com.hikvision.automobile.activity.DashcamSupport.click;
import static com.hikvision.automobile.activity.DashcamSupport.dialogView;
import static com.hikvision.automobile.activity.DashcamSupport.idle;
import static com.hikvision.automobile.activity.DashcamSupport.open;
import static com.hikvision.automobile.activity.DashcamSupport.openLoaded;
import static com.hikvision.automobile.activity.DashcamSupport.openStarted;
import static com.hikvision.automobile.activity.DashcamSupport.returnResult;
import static com.hikvision.automobile.activity.DashcamSupport.switchOffAndSeeItOff;
import static com.hikvision.automobile.activity.DashcamSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.dashcam.Dashcam;

/** BSD (blind spot) settings against the stand-in dashcam. */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BsdSettingsTest {
    /**
     * JUnit gives each test its own empty directory and deletes it afterwards, so files one test
     * writes to the camera's SD folder are never seen by another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;

    @Before
    public void connect() throws Exception {
        // Runs before every test, so each test talks to a newly started and connected camera whose
        // "sd" folder starts empty.
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"));
    }

    @After
    public void disconnect() {
        // JUnit runs this after every test, including one that fails, so a camera is never left
        // connected into the next test.
        DashcamSupport.disconnect(dashcam);
    }

    @Test
    public void bsdSwitchAndArea() {
        switchOffAndSeeItOff(dashcam, BSDSettingActivity.class, 920, 921);

        // the left blind spot's alarm area, as the camera keeps it, over the live view
        Intent left = BSDSubSettingActivity.buildIntent(RuntimeEnvironment.getApplication(), BSDSubSettingActivity.TYPE_LEFT);
        // Held until loading with 920 completes, so the visibility check below sees the screen
        // after the camera has answered, not the layout's default.
        BSDSubSettingActivity sub = openLoaded(dashcam, BSDSubSettingActivity.class, left, 920);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.rl_calibration_area).getVisibility());
        click(sub, R.id.rl_calibration_area);
        // Runs the activity that the click asked for, so the area screen gets the intent extras
        // the sub-screen built.
        BSDCalibrationAreaActivity area = openStarted(sub, BSDCalibrationAreaActivity.class);
        assertFalse(area.isFinishing());
        // The area list in the intent must hold exactly one entry, the left area as read from the
        // camera; an empty or doubled list fails here.
        assertEquals(1, ((java.util.List<?>) area.getIntent().getSerializableExtra(BSDCalibrationAreaActivity.PARAM_AREA)).size());
    }
}
