/*
 * Drives the parking surveillance, SD card info, time zone and daylight saving screens under
 * Robolectric against a Dashcam server whose media root is a temporary sd folder, checking both
 * the views and the camera configuration the server holds. Each test gets its own server, set up
 * in connect() and released in disconnect(), so no camera state carries over between tests.
 * Screens that start other screens are followed through Robolectric's started-activity queue: the
 * started Intent is opened as the next activity and its result is returned to the caller.
 * Asynchronous replies are waited for with await and idle from DashcamSupport.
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

/** Parking surveillance, SD card state, time zone and daylight saving against the stand-in dashcam. */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ParkingStorageTimeTest {
    /**
     * TemporaryFolder gives each test an empty directory, which connect() turns into the camera's
     * SD card root and JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The camera server of the running test; getState().config(1) is read from it to check what
     * the app sent.
     */
    private Dashcam dashcam;

    /**
     * Runs before each test, so every test talks to its own server over a fresh SD folder.
     */
    @Before
    public void connect() throws Exception {
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"));
    }

    /**
     * Runs after each test, even a failed one, so the next test can start its own server.
     */
    @After
    public void disconnect() {
        DashcamSupport.disconnect(dashcam);
    }

    @Test
    public void parkingVoltageBehindPasswordThenModeAndSwitch() {
        ParkingSurveillanceSettingActivity parking = open(ParkingSurveillanceSettingActivity.class);
        // The voltage row is waited for until it is visible before it is clicked.
        await(() -> parking.findViewById(R.id.rl_parking_surveillance_voltage).getVisibility() == View.VISIBLE);

        click(parking, R.id.rl_parking_surveillance_voltage);
        // The voltage row opens a password dialog fragment rather than the options list;
        // dialogView finds the dialog's view by that fragment tag.
        View dialog = dialogView(parking, "InputPasswordDialogFragment");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("1234");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        // A rejected password shows the voltage password error toast and starts no activity, so
        // peekNextStartedActivity returns null.
        assertEquals(parking.getString(R.string.toast_failure_voltage_psd_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(parking).peekNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("HXJ8888");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        // Peeking leaves the Intent queued for openStarted, and the Intent is kept to read its
        // option labels and to return the result against.
        Intent request = shadowOf(parking).peekNextStartedActivity();
        ParamsListActivity voltage = openStarted(parking, ParamsListActivity.class);
        int before = dashcam.getState().config(1).getIntValue("parkingSurveillanceVoltage");
        // Picks whichever of the first two options differs from the stored value (a stored 0 gives
        // pick 1, anything else gives 0), so the change shows up in the camera's configuration.
        int pick = before == 0 ? 1 : 0;
        ListView options = voltage.findViewById(R.id.lv_param);
        options.performItemClick(options.getChildAt(pick), pick, pick);
        // The options screen finishes itself after the item click.
        await(voltage::isFinishing);
        assertTrue(before != dashcam.getState().config(1).getIntValue("parkingSurveillanceVoltage"));
        // The options screen's result goes back to the parking screen, whose voltage label must
        // then match the picked entry of the request's param_options_show labels.
        returnResult(parking, voltage, request);
        assertEquals(request.getCharSequenceArrayExtra("param_options_show")[pick].toString(),
                text(parking, R.id.tv_parking_surveillance_voltage));

        ((ToggleButton) parking.findViewById(R.id.tb_park_monitor)).performClick();
        // Toggling the switch must set parkingSurveillance to 1 on the camera; a newly opened
        // screen must then show the switch checked from that state.
        await(() -> dashcam.getState().config(1).getIntValue("parkingSurveillance") == 1);
        ParkingSurveillanceSettingActivity reopened = open(ParkingSurveillanceSettingActivity.class);
        await(() -> ((ToggleButton) reopened.findViewById(R.id.tb_park_monitor)).isChecked());
    }

    @Test
    public void sdCardCapacityAndState() {
        SDInfoActivity info = open(SDInfoActivity.class);
        // The total space text stays empty until the camera's SD card reply arrives; after that
        // the info block must be visible.
        await(() -> !text(info, R.id.tv_total_space).isEmpty());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_sd_info).getVisibility());
    }

    @Test
    public void timeZoneFromListAndDaylightSaving() {
        // time zone picked from the list
        TimezoneActivity zones = open(TimezoneActivity.class);
        ListView list = zones.findViewById(R.id.lv_timezone);
        // Row 12 of the zone list is picked and committed.
        int pick = 12;
        list.performItemClick(list.getChildAt(pick) == null ? null : list.getChildAt(pick), pick, pick);
        click(zones, R.id.btn_commit);
        await(zones::isFinishing);
        // The text before the first comma of the result's param_param is the zone label that the
        // camera's timeZone must start with.
        String gmt = shadowOf(zones).getResultIntent().getStringExtra("param_param").split(",")[0];
        assertTrue(dashcam.getState().config(1).getString("timeZone").startsWith(gmt));

        // daylight saving on, start month picked, sent, seen on reopen
        SummerTimeActivity dst = open(SummerTimeActivity.class);
        // The bias text fills in once the camera's daylight saving settings have loaded, so the
        // edits below start from loaded values.
        await(() -> !text(dst, R.id.tv_bias).isEmpty());
        ((ToggleButton) dst.findViewById(R.id.tb_summer_enable)).setChecked(true);
        click(dst, R.id.rl_start_date);
        // The start date row opens a picker dialog; its first NumberPicker is set to 4 before
        // confirming.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker_1)).setValue(4);
        picker.findViewById(R.id.dialog_confirm).performClick();
        idle();
        // The label shown after confirming is kept, because the reopened screen must show the same
        // text from what the camera stored.
        String start = text(dst, R.id.tv_start_date);
        click(dst, R.id.btn_commit);
        await(dst::isFinishing);
        SummerTimeActivity reopened = open(SummerTimeActivity.class);
        await(() -> start.equals(text(reopened, R.id.tv_start_date)));
        assertTrue(((ToggleButton) reopened.findViewById(R.id.tb_summer_enable)).isChecked());
    }
}
