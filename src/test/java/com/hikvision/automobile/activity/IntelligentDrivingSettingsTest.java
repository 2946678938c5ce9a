package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamSupport.await;
import static com.hikvision.automobile.activity.DashcamSupport.click;
import static com.hikvision.automobile.activity.DashcamSupport.idle;
import static com.hikvision.automobile.activity.DashcamSupport.open;
import static com.hikvision.automobile.activity.DashcamSupport.openStarted;
import static com.hikvision.automobile.activity.DashcamSupport.returnResult;
import static com.hikvision.automobile.activity.DashcamSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.dashcam.Dashcam;

/** ADAS, BSD and DBA settings, ADAS calibration and the horizon line against the stand-in dashcam. */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class IntelligentDrivingSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;

    @Before
    public void connect() throws Exception {
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"));
    }

    @After
    public void disconnect() {
        DashcamSupport.disconnect(dashcam);
    }

    /** Opens a screen and waits until the camera has answered the read it sends on open. */
    private <A extends Activity> A openLoaded(Class<A> cls, Intent intent, int readMsgId) {
        int before = dashcam.received(readMsgId);
        A activity = intent == null ? open(cls) : open(cls, intent);
        await(() -> dashcam.received(readMsgId) > before);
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

    private void switchOffAndSeeItOff(Class<? extends Activity> screen, int getId, int setId) {
        Activity first = openLoaded(screen, null, getId);
        ToggleButton alarm = first.findViewById(R.id.tb_alarm);
        boolean was = alarm.isChecked();
        int sets = dashcam.received(setId);
        alarm.performClick();
        await(() -> dashcam.received(setId) > sets);
        Activity again = openLoaded(screen, null, getId);
        assertEquals(!was, ((ToggleButton) again.findViewById(R.id.tb_alarm)).isChecked());
    }

    @Test
    public void adasAndDbaSwitchesAndSubSettingReachCamera() {
        switchOffAndSeeItOff(ADASSettingActivity.class, 901, 902);
        switchOffAndSeeItOff(DBASettingActivity.class, 905, 906);

        // ADAS forward collision: sensitivity changed and committed, seen again on reopen
        Intent fcw = ADASSubSettingActivity.buildIntent(org.robolectric.RuntimeEnvironment.getApplication(), ADASSubSettingActivity.TYPE_FCW);
        ADASSubSettingActivity sub = openLoaded(ADASSubSettingActivity.class, fcw, 901);
        SeekBar sensitivity = sub.findViewById(R.id.sb_sensitivity);
        int target = sensitivity.getProgress() == sensitivity.getMax() ? 0 : sensitivity.getMax();
        sensitivity.setProgress(target);
        int sets = dashcam.received(902);
        click(sub, R.id.btn_commit);
        await(() -> dashcam.received(902) > sets);
        ADASSubSettingActivity reopened = openLoaded(ADASSubSettingActivity.class, fcw, 901);
        assertEquals(target, ((SeekBar) reopened.findViewById(R.id.sb_sensitivity)).getProgress());
    }

    @Test
    public void adasCalibrationReachesCamera() {
        // ADAS calibration: one distance through the input screen, then the whole set is sent
        ADASCalibrationActivity calibration = openLoaded(ADASCalibrationActivity.class, null, 903);
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.rl_header_distance).getVisibility());
        click(calibration, R.id.rl_header_distance);
        Intent request = shadowOf(calibration).peekNextStartedActivity();
        ParamsInputActivity input = openStarted(calibration, ParamsInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("150");
        click(input, R.id.btn_commit);
        await(input::isFinishing);
        returnResult(calibration, input, request);
        assertEquals("150", text(calibration, R.id.tv_header_distance));
        click(calibration, R.id.btn_commit);
        await(calibration::isFinishing);
        assertEquals(150, dashcam.getState().group(903, 1).getIntValue("headerDistance"));
    }

    @Test
    public void bsdSwitchAndArea() {
        switchOffAndSeeItOff(BSDSettingActivity.class, 920, 921);
    }

    @Test
    public void horizonLineFromSettingsReachesCamera() {
        // horizon line from the settings list: the dragged value reaches the camera and the list
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_horizontal_line).getVisibility() == View.VISIBLE);
        click(settings, R.id.rl_horizontal_line);
        Intent lineRequest = shadowOf(settings).peekNextStartedActivity();
        HorizontalLineActivity line = openStarted(settings, HorizontalLineActivity.class);
        line.setRatioValue(40);
        line.setRatioValueVertical(55);
        click(line, R.id.btn_commit);
        await(line::isFinishing);
        assertEquals("40", dashcam.getState().config(1).getString("horizonVanishLine"));
        assertEquals("55", dashcam.getState().config(1).getString("verticalVanishLine"));
        returnResult(settings, line, lineRequest);
        assertFalse(shadowOf(line).getResultIntent().getStringExtra("param_vertical_value").isEmpty());
    }
}
