/*
 * Drives the camera settings screens under Robolectric against a Dashcam connected afresh for each
 * test, and checks most changes both on screen and in the state the camera records. Six of the
 * seven tests open SettingActivity, wait until the camera's values fill a row, tap it and run the
 * child activity the tap starts. For child screens that return a value, the test hands the result
 * back with returnResult before reading the row. Commands that act on the camera are counted with
 * received before and after a step, so a test can show that nothing is sent until a confirm dialog
 * is accepted. The cache test works only on local files through GeneralActivity.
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
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.io.File;
import java.nio.file.Files;

/** The camera settings list against the stand-in dashcam: list and text settings, SD format, camera clock, the general setting's cache size, reset and reboot, horizon line. */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * Each test gets its own empty directory, removed afterwards, so SD contents never carry
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;

    @Before
    public void connect() throws Exception {
        // A new camera per test means values one test writes, such as the clip duration or plate
        // number, are not what the next test reads at start.
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"));
    }

    @After
    public void disconnect() {
        // Runs even when a test fails, so the connection is always released.
        DashcamSupport.disconnect(dashcam);
    }

    @Test
    public void listSettingReachesCameraAndShowsOnReopen() {
        SettingActivity settings = open(SettingActivity.class);
        // The row is empty until the camera answers, so reading it earlier would capture a blank
        // "before" value.
        await(() -> !text(settings, R.id.tv_video_duration).isEmpty());
        String before = text(settings, R.id.tv_video_duration);

        click(settings, R.id.rl_video_duration);
        // The started intent is kept before launching, because its extras carry the shown and raw
        // option lists and returnResult needs it later to route the reply.
        Intent request = shadowOf(settings).peekNextStartedActivity();
        ParamsListActivity list = openStarted(settings, ParamsListActivity.class);
        CharSequence[] shown = request.getCharSequenceArrayExtra("param_options_show");
        CharSequence[] raw = request.getCharSequenceArrayExtra("param_options_request");
        // Picks the option that differs from the current value: if the row shows shown[0], index 1
        // is chosen, otherwise index 0, so the reopen check can prove a change.
        int pick = before.contentEquals(shown[0]) ? 1 : 0;
        ListView options = list.findViewById(R.id.lv_param);
        // Position and id are both pick; the row view is taken from the list's laid-out children
        // at the same index.
        options.performItemClick(options.getChildAt(pick), pick, pick);
        // The camera stores the duration as an int, so the raw request string is turned into that
        // int to compare against config 1's "clipDuration".
        int sent = ClipDurationType.getTypeByDescription(raw[pick].toString());
        await(() -> sent == dashcam.getState().config(1).getIntValue("clipDuration"));
        await(list::isFinishing);
        // The list finishes on its own after sending; its result is then delivered to settings by
        // hand, which is what updates the row.
        returnResult(settings, list, request);
        assertEquals(shown[pick].toString(), text(settings, R.id.tv_video_duration));

        // A fresh SettingActivity reads the value back from the camera, so this checks what the
        // camera kept rather than the first screen's local text.
        SettingActivity reopened = open(SettingActivity.class);
        await(() -> shown[pick].toString().equals(text(reopened, R.id.tv_video_duration)));
        assertNotEquals(before, text(reopened, R.id.tv_video_duration));
    }

    @Test
    public void textSettingsCheckedThenSent() {
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_car_plate_num).getVisibility() == View.VISIBLE);

        // plate number: empty is refused, a value reaches the camera and the list
        click(settings, R.id.rl_car_plate_num);
        Intent plateRequest = shadowOf(settings).peekNextStartedActivity();
        ParamsInputActivity plate = openStarted(settings, ParamsInputActivity.class);
        ((EditText) plate.findViewById(R.id.et_input)).setText("");
        click(plate, R.id.btn_commit);
        assertEquals(plate.getString(R.string.car_plate_num_error), ShadowToast.getTextOfLatestToast());
        ((EditText) plate.findViewById(R.id.et_input)).setText("ZJA12345");
        click(plate, R.id.btn_commit);
        await(() -> "ZJA12345".equals(dashcam.getState().config(1).getString("plateNumber")));
        await(plate::isFinishing);
        returnResult(settings, plate, plateRequest);
        assertEquals("ZJA12345", text(settings, R.id.tv_car_plate_num));

        // Wi-Fi password: too short is refused, two equal ones reach the camera
        click(settings, R.id.rl_wifi_config);
        // Seven characters, even when both fields match, must give toast_password_less; eight
        // matching characters are accepted and stored as "passwd" in group 304, 1.
        ParamsMultiInputActivity wifi = openStarted(settings, ParamsMultiInputActivity.class);
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("1234567");
        ((EditText) wifi.findViewById(R.id.et_wifi_password_second)).setText("1234567");
        click(wifi, R.id.btn_commit);
        assertEquals(wifi.getString(R.string.toast_password_less), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("abcd1234");
        ((EditText) wifi.findViewById(R.id.et_wifi_password_second)).setText("abcd1234");
        click(wifi, R.id.btn_commit);
        await(() -> "abcd1234".equals(dashcam.getState().group(304, 1).getString("passwd")));
        await(wifi::isFinishing);

        // platform address: read from the camera, changed, sent back
        click(settings, R.id.rl_platform_config);
        ParamsMultiInputActivity platform = openStarted(settings, ParamsMultiInputActivity.class);
        EditText port = platform.findViewById(R.id.platform_port);
        // The port field fills only after the camera answers, so typing before then could be
        // overwritten by the loaded value.
        await(() -> !port.getText().toString().isEmpty());
        ((EditText) platform.findViewById(R.id.platform_ip)).setText("127.0.0.9");
        port.setText("7660");
        ((EditText) platform.findViewById(R.id.platform_id)).setText("DEV-1");
        click(platform, R.id.btn_commit);
        await(() -> "127.0.0.9".equals(dashcam.getState().group(701, 1).getString("ip")));
        // The port typed as text must reach the camera as the number 7660.
        assertEquals(7660, dashcam.getState().group(701, 1).getIntValue("port"));
    }

    @Test
    public void sdFormatOnlyAfterConfirmation() {
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_sd_format).getVisibility() == View.VISIBLE);
        // Counts what the camera has received with 405 so far; tapping the row alone must leave
        // this count unchanged.
        int formats = dashcam.received(405);
        click(settings, R.id.rl_sd_format);
        assertEquals(formats, dashcam.received(405));
        dialogView(settings, "HikDialogFragment").findViewById(R.id.dialog_confirm).performClick();
        // Only after the confirm button does the count rise, and a success toast follows.
        await(() -> dashcam.received(405) > formats);
        await(() -> settings.getString(R.string.sd_clean_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraClockSetByHandOnlyWithTimeSyncOff() {
        GeneralActivity general = open(GeneralActivity.class);
        ToggleButton sync = general.findViewById(R.id.tb_auto_sync_time);
        // Turns auto time sync off if it is on, because the clock row is tested only with sync
        // off.
        if (sync.isChecked()) {
            sync.performClick();
        }
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_date_time).getVisibility() == View.VISIBLE);
        int sets = dashcam.received(2206);
        click(settings, R.id.rl_date_time);
        // The clock row opens a plain Dialog rather than the HikDialogFragment, so it is found
        // through ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> dashcam.received(2206) > sets);
    }

    @Test
    public void generalShowsTheCacheSizeToTwoPlacesAndNoneOnceCleared() throws Exception {
        DashcamSupport.phoneReady();
        File cache = new File(com.hikvision.automobile.constant.Config.EXTERNAL_PATH, "cache.tmp");
        cache.getParentFile().mkdirs();
        // 1635779 bytes / 1048576 = 1.560000..., which is shown rounded to two places as "1.56".
        Files.write(cache.toPath(), new byte[1635779]); // 1.56 MB
        GeneralActivity general = open(GeneralActivity.class);
        assertEquals("1.56", text(general, R.id.tv_cache_size));
        click(general, R.id.rl_clear_cache);
        dialogView(general, "HikDialogFragment").findViewById(R.id.dialog_confirm).performClick();
        // Once cleared, the size drops to zero and is still shown to two places.
        await(() -> "0.00".equals(text(general, R.id.tv_cache_size)));
    }

    @Test
    public void resetAndRebootOnlyAfterConfirmation() {
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_reset).getVisibility() == View.VISIBLE);
        int resets = dashcam.received(2201);
        int reboots = dashcam.received(2202);
        click(settings, R.id.rl_reset);
        // The reset tap alone sends nothing until the dialog is confirmed.
        assertEquals(resets, dashcam.received(2201));
        dialogView(settings, "HikDialogFragment").findViewById(R.id.dialog_confirm).performClick();
        // A confirmed reset raises both the 2201 and 2202 counts.
        await(() -> dashcam.received(2201) > resets && dashcam.received(2202) > reboots);

        SettingActivity again = open(SettingActivity.class);
        await(() -> again.findViewById(R.id.rl_reboot).getVisibility() == View.VISIBLE);
        click(again, R.id.rl_reboot);
        dialogView(again, "HikDialogFragment").findViewById(R.id.dialog_confirm).performClick();
        // The reboot count must pass the one the reset already added, so this waits for a second,
        // separate send.
        await(() -> dashcam.received(2202) > reboots + 1);
        // After reboot is confirmed, the settings screen is finishing.
        assertTrue(again.isFinishing());
    }

    @Test
    public void horizonLineFromSettingsReachesCamera() {
        // horizon line from the settings list: the dragged value reaches the camera and the list
        SettingActivity settings = open(SettingActivity.class);
        await(() -> settings.findViewById(R.id.rl_horizontal_line).getVisibility() == View.VISIBLE);
        click(settings, R.id.rl_horizontal_line);
        Intent lineRequest = shadowOf(settings).peekNextStartedActivity();
        HorizontalLineActivity line = openStarted(settings, HorizontalLineActivity.class);
        // Both vanishing-line values are read before the drag, so the effect of the drag can be
        // compared afterwards.
        String horizon = dashcam.getState().config(1).getString("horizonVanishLine");
        int vertical = dashcam.getState().config(1).getIntValue("verticalVanishLine");
        // a drag to the right on the live view moves the vanishing point right
        View preview = line.findViewById(R.id.tv_player);
        long t = SystemClock.uptimeMillis();
        // Down at (10, 10), then a move to (60, 10) 500 ms later: a 50-pixel drag to the right
        // with no vertical motion.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 60, 10, 0));
        click(line, R.id.btn_commit);
        await(line::isFinishing);
        // The horizontal drag leaves "horizonVanishLine" as it was and only raises
        // "verticalVanishLine".
        assertEquals(horizon, dashcam.getState().config(1).getString("horizonVanishLine"));
        assertTrue(dashcam.getState().config(1).getIntValue("verticalVanishLine") > vertical);
        returnResult(settings, line, lineRequest);
        // The screen's result must carry a non-empty param_vertical_value for the settings row.
        assertFalse(shadowOf(line).getResultIntent().getStringExtra("param_vertical_value").isEmpty());
    }
}
