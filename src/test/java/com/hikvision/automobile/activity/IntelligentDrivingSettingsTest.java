/*
 * Drives the ADAS and DBA settings screens and ADAS calibration against a Dashcam connected per
 * test. Tests count the requests the camera has received for a command number and read the
 * camera's stored groups, to confirm that what a screen committed arrived and was kept. Values
 * typed on ParamsInputActivity travel back in one of two ways: straight to the camera on commit,
 * or as a result that the test hands back to the calling screen with returnResult, using the
 * intent it caught with peekNextStartedActivity.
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

import com.alibaba.fastjson.JSONObject;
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

/** ADAS and DBA settings and ADAS calibration against the stand-in dashcam. */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class IntelligentDrivingSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;

    @Before
    public void connect() throws Exception {
        // Connects a fresh camera with its SD card in the per-test folder.
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"));
    }

    @After
    public void disconnect() {
        DashcamSupport.disconnect(dashcam);
    }

    @Test
    public void adasAndDbaSwitchesAndSubSettingReachCamera() {
        // The same switch-off check runs on both settings screens, each with its own pair of
        // command numbers.
        switchOffAndSeeItOff(dashcam, ADASSettingActivity.class, 901, 902);
        switchOffAndSeeItOff(dashcam, DBASettingActivity.class, 905, 906);

        // ADAS forward collision: sensitivity changed and committed, seen again on reopen, then its
        // speed through the input screen; the feature's voice switch and volume stay as they were
        JSONObject adas = dashcam.getState().group(901, 1);
        Intent fcw = ADASSubSettingActivity.buildIntent(org.robolectric.RuntimeEnvironment.getApplication(), ADASSubSettingActivity.TYPE_FCW);
        ADASSubSettingActivity sub = openLoaded(dashcam, ADASSubSettingActivity.class, fcw, 901);
        SeekBar sensitivity = sub.findViewById(R.id.sb_sensitivity);
        // Goes to 0 when the bar sits at its maximum and to the maximum otherwise, so the target
        // always differs from the current value.
        int target = sensitivity.getProgress() == sensitivity.getMax() ? 0 : sensitivity.getMax();
        sensitivity.setProgress(target);
        // Counted before the commit so the wait below sees a new request, not one sent while the
        // screen loaded.
        int sets = dashcam.received(902);
        click(sub, R.id.btn_commit);
        await(() -> dashcam.received(902) > sets);
        // Reopening loads the values from the camera again, so an equal progress shows that the
        // commit was stored there.
        ADASSubSettingActivity reopened = openLoaded(dashcam, ADASSubSettingActivity.class, fcw, 901);
        assertEquals(target, ((SeekBar) reopened.findViewById(R.id.sb_sensitivity)).getProgress());
        click(reopened, R.id.rl_speed);
        // Builds the input screen from the intent the row click started.
        ParamsInputActivity speed = openStarted(reopened, ParamsInputActivity.class);
        ((EditText) speed.findViewById(R.id.et_input)).setText("80");
        click(speed, R.id.btn_commit);
        await(speed::isFinishing);
        JSONObject now = dashcam.getState().group(901, 1);
        // The speed sits in the first element of the group's info array.
        assertEquals(80, now.getJSONArray("info").getJSONObject(0).getIntValue("speed"));
        assertEquals(adas.get("volumeEnable"), now.get("volumeEnable"));
        assertEquals(adas.get("volume"), now.get("volume"));
    }

    @Test
    public void dbaSpeedComesBackAndReachesCameraWithTheSubSetting() {
        // DBA fatigue driving: a speed past the range shown is refused; one inside comes back to
        // the sub-setting, whose commit sends it in the DBA request (no ADAS request is sent)
        Intent fatigue = DBASubSettingActivity.buildIntent(RuntimeEnvironment.getApplication(), DBASubSettingActivity.TYPE_FATIGUE_DRIVING);
        DBASubSettingActivity sub = openLoaded(dashcam, DBASubSettingActivity.class, fatigue, 905);
        click(sub, R.id.rl_speed);
        // The intent is peeked before openStarted, so returnResult can pair the input screen's
        // result with its request.
        Intent request = shadowOf(sub).peekNextStartedActivity();
        ParamsInputActivity speed = openStarted(sub, ParamsInputActivity.class);
        ((EditText) speed.findViewById(R.id.et_input)).setText("121");
        click(speed, R.id.btn_commit);
        assertEquals(speed.getString(R.string.setting_failure), ShadowToast.getTextOfLatestToast());
        ((EditText) speed.findViewById(R.id.et_input)).setText("60");
        click(speed, R.id.btn_commit);
        assertTrue(speed.isFinishing());
        // Delivers the input screen's result to the sub-setting as the system would, showing 60
        // there.
        returnResult(sub, speed, request);
        assertEquals("60", text(sub, R.id.tv_speed));
        click(sub, R.id.btn_commit);
        await(sub::isFinishing);
        assertEquals(60, dashcam.getState().group(905, 1).getJSONArray("info").getJSONObject(0).getIntValue("speed"));
        // No request under 902 at any point shows the DBA commit sent nothing to the ADAS group.
        assertEquals(0, dashcam.received(902));
    }

    @Test
    public void adasCalibrationReachesCamera() {
        // ADAS calibration: one distance through the input screen, then the whole set is sent
        ADASCalibrationActivity calibration = openLoaded(dashcam, ADASCalibrationActivity.class, null, 903);
        // The header-distance row must be shown before it can be clicked for input.
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.rl_header_distance).getVisibility());
        click(calibration, R.id.rl_header_distance);
        Intent request = shadowOf(calibration).peekNextStartedActivity();
        ParamsInputActivity input = openStarted(calibration, ParamsInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("150");
        click(input, R.id.btn_commit);
        await(input::isFinishing);
        returnResult(calibration, input, request);
        assertEquals("150", text(calibration, R.id.tv_header_distance));
        // Commit sends the whole calibration set, with the distance that came back from the input
        // screen.
        click(calibration, R.id.btn_commit);
        await(calibration::isFinishing);
        assertEquals(150, dashcam.getState().group(903, 1).getIntValue("headerDistance"));
    }
}
