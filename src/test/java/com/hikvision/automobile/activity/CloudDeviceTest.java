/*
 * Drives the app's cloud screens through Robolectric against a platform server. Each test starts
 * the server and the app, adds one camera with a fixed serial and verify code whose media folder
 * is a fresh temporary directory, and stops the server afterwards. Tests log in through the login
 * screen, then move from screen to screen by taking the intents each activity started and building
 * the next activity from them. They wait on the server's device record or on views until the
 * expected state appears. Fragment lookup and dialog taps walk the support fragment managers, and
 * media names and GPS times are all reckoned from NOW, fixed when the class loads.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.CloudSupport.await;
import static com.hikvision.automobile.activity.CloudSupport.click;
import static com.hikvision.automobile.activity.CloudSupport.next;
import static com.hikvision.automobile.activity.CloudSupport.start;
import static com.hikvision.automobile.activity.CloudSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.fragment.CameraBottomOneRemoteFragment;
import com.hikvision.automobile.fragment.CameraCardRemoteFragment;
import com.hikvision.automobile.fragment.CameraConnectedRemoteFragment;
import com.hikvision.automobile.fragment.CameraPreviewRemoteFragment;
import com.hikvision.stub.platform.DeviceRoutes;
import com.hikvision.stub.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The cameras bound on the platform: bind, list, rename, unbind; live view; albums; SIM. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {
    /**
     * The account each test registers fresh through AccountTest.register and then logs in with.
     */
    private static final String MOBILE = "13800000011";
    private static final String PASSWORD = "abcD1234";
    /**
     * SERIAL and CODE are the pair setUp gives the device; the bind test expects the serial
     * prefilled from the intent and types CODE itself.
     */
    private static final String SERIAL = "D0011223344";
    private static final String CODE = "ABCDEF";
    /**
     * Both are replaced in every setUp, so each test starts with its own device record; mDevice's
     * fields are the platform's state for the camera and also what the assertions read back.
     */
    private PlatformServer mPlatform;
    private DeviceRoutes.Device mDevice;

    @Before
    public void setUp() throws Exception {
        // The server starts first, because the device is added to its routes and the app must
        // already point at it.
        mPlatform = CloudSupport.startPlatformAndApp();
        // A new temporary folder per test holds the media files that addMedia writes.
        File folder = Files.createTempDirectory("device").toFile();
        mDevice = mPlatform.devices().addDevice(SERIAL, CODE, "C6", folder);
    }

    @After
    public void tearDown() {
        // Stops the server so the next setUp can take the same fixed ports again.
        mPlatform.stop();
    }

    /** Registers, then logs in from the camera the phone is joined to: the remote main screen for its serial. */
    private MainRemoteActivity logIn() {
        // The account must exist on the platform before the login screen posts its credentials.
        AccountTest.register(mPlatform, MOBILE, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        // Built through the builder so the intent carries SERIAL, the camera the phone is joined
        // to.
        LoginActivity login = start(LoginActivity.class, LoginActivity.builder().serialNumber(SERIAL).build().asIntent(app));
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        // Peeks rather than takes, so next can still find the started intent; waiting here lets
        // the background login request finish first.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainRemoteActivity.class);
    }

    /**
     * Compares with the latest toast only, so each check must come straight after the click that
     * shows its toast.
     */
    private static void assertToast(Activity activity, int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindListRenameAndUnbind() {
        MainRemoteActivity main = logIn();
        // nothing bound yet: the card list opens the not-bound screen, then the bind screen
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // nextIntent takes started intents off main's queue until one names DeviceUnbindActivity,
        // so this exact intent can later be matched by receiveResult.
        Intent unbindIntent = CloudSupport.nextIntent(main, DeviceUnbindActivity.class);
        DeviceUnbindActivity unbind = start(DeviceUnbindActivity.class, unbindIntent);
        click(unbind, R.id.btn_bind_device);
        // Kept but not started yet: the bind screen is first tried with no serial, then started
        // from this intent.
        Intent bindIntent = CloudSupport.nextIntent(unbind, BindDeviceActivity.class);
        // started without a serial, the screen asks for one
        BindDeviceActivity noSerial = start(BindDeviceActivity.class);
        // Each save checks the next empty field in turn, serial, then alias, then verify code,
        // each with its own toast.
        click(noSerial, R.id.btn_save);
        assertToast(noSerial, R.string.toast_serial_num_empty);
        BindDeviceActivity bind = start(BindDeviceActivity.class, bindIntent);
        assertEquals(SERIAL, ((TextView) bind.findViewById(R.id.et_serial_num)).getText().toString());
        click(bind, R.id.btn_save);
        assertToast(bind, R.string.toast_device_alias_empty);
        type(bind, R.id.et_name, "Car");
        click(bind, R.id.btn_save);
        assertToast(bind, R.string.toast_verify_code_empty);
        type(bind, R.id.et_code, CODE);
        click(bind, R.id.btn_save);
        // Finishing is the sign the bind request came back; by then the platform has recorded
        // MOBILE as the owner.
        await(bind::isFinishing);
        assertEquals(MOBILE, mDevice.owner);

        // the results go back: the list is read again and shows the camera with its state
        shadowOf(unbind).receiveResult(bindIntent, Activity.RESULT_OK, null);
        // Receiving the OK result is enough for the unbind screen to finish.
        assertTrue(unbind.isFinishing());
        // Delivered with the original unbindIntent so main takes it as the answer to its own
        // request and reloads its card list.
        shadowOf(main).receiveResult(unbindIntent, Activity.RESULT_OK, null);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found fragment out.
        CameraCardRemoteFragment[] card = new CameraCardRemoteFragment[1];
        await(() -> (card[0] = find(main, CameraCardRemoteFragment.class)) != null);
        assertEquals("Car", ((TextView) card[0].getView().findViewById(R.id.tv_name)).getText().toString());
        // The status line formats the serial into the online string, so the camera must count as
        // online here.
        assertEquals(main.getString(R.string.device_online, SERIAL),
                ((TextView) card[0].getView().findViewById(R.id.tv_ssid)).getText().toString());

        // rename
        card[0].startModifyDeviceNameActivity();
        // The card's method starts the rename screen from main, so its intent is taken from main's
        // queue.
        Intent renameIntent = CloudSupport.nextIntent(main, ModifyDeviceNameRemoteActivity.class);
        ModifyDeviceNameRemoteActivity rename = start(ModifyDeviceNameRemoteActivity.class, renameIntent);
        type(rename, R.id.et_device_name, "Van");
        // Leaving with back is what sends the new name; the platform's record is checked only once
        // the screen finishes.
        click(rename, R.id.ib_back);
        await(rename::isFinishing);
        assertEquals("Van", mDevice.name);

        // unbind, after the dialog's yes
        rename = start(ModifyDeviceNameRemoteActivity.class, renameIntent);
        click(rename, R.id.btn_delete_device);
        // Delete asks first; idling lets the dialog fragment attach and build its view before
        // clickDialogButton looks for it.
        CloudSupport.idle();
        // true taps confirm; the owner is cleared on the platform once that request returns and
        // the screen finishes.
        clickDialogButton(rename, true);
        await(rename::isFinishing);
        assertNull(mDevice.owner);
    }

    /** The resumed fragment of a type on the screen, at any depth. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Pre-order and depth-first: each fragment is checked, then its children, before the next
     * sibling; the first match wins and null means none matched.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // A match must be resumed and have a view, so fragments still starting or already torn
            // down are passed over and the caller's await keeps polling.
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) return type.cast(f);
            // Only added fragments are descended into.
            if (f.isAdded()) {
                T found = find(f.getChildFragmentManager().getFragments(), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks at top-level fragments only and takes the first HikDialogFragment that has a view; the
     * caller must idle first so the dialog is shown.
     */
    private static void clickDialogButton(FragmentActivity activity, boolean positive) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.hikvision.automobile.fragment.HikDialogFragment && f.getView() != null) {
                android.view.View v = f.getView().findViewById(positive ? R.id.dialog_confirm : R.id.dialog_cancel);
                v.performClick();
                // Runs the work the click posted, such as the request a confirm sends.
                CloudSupport.idle();
                return;
            }
        }
        // Fails the test when no dialog fragment with a view is on the screen.
        throw new AssertionError("no dialog");
    }

    /** Logs in with the camera already bound to the account: the connected screen of the camera. */
    private MainRemoteActivity logInBound() {
        // Set on the device record before login, so the first read of the device already returns
        // the camera as bound under this name.
        mDevice.owner = MOBILE;
        mDevice.name = "Car";
        MainRemoteActivity main = logIn();
        // The connected fragment shows only once the bound camera is loaded; tests then look up
        // its sibling fragments without waiting again.
        await(() -> find(main, CameraConnectedRemoteFragment.class) != null);
        return main;
    }

    @Test
    public void simCardDataStateAndOrders() {
        // Device state the SIM screens read: signal figures, flow figures as strings, card details
        // and two orders, all set before any screen opens.
        mDevice.signal.put("signalSystem", 4);
        mDevice.signal.put("signalStrength", -70);
        mDevice.signal.put("signalLevel", 4);
        mDevice.flow.put("use_flow", "1500");
        mDevice.flow.put("free_flow", "3500");
        mDevice.flow.put("reservation_total_flow", "4000");
        mDevice.flow.put("add_package_flows", "1000");
        mDevice.sim.put("sim", "1440000000011");
        mDevice.sim.put("iccid", "8986000000000000011");
        mDevice.sim.put("cardStatus", 1);
        mDevice.sim.put("servCreateDate", "2026-01-02");
        mDevice.orders.add(order("Month 1G"));
        mDevice.orders.add(order("Month 2G"));
        MainRemoteActivity main = logInBound();

        // Looked up without a wait, relying on logInBound having waited for the connected screen.
        CameraBottomOneRemoteFragment bottom = find(main, CameraBottomOneRemoteFragment.class);
        bottom.getView().findViewById(R.id.btn_sim_info).performClick();
        SIMCardInfoActivity info = next(main, SIMCardInfoActivity.class);
        TextView left = info.findViewById(R.id.tv_total_remains);
        // The figures fill in only after the info request returns, so the wait is for any text at
        // all.
        await(() -> left.getText().length() > 0);
        // The free_flow of 3500 put above is expected back as 3.50, and the total as 5.00 inside
        // the gigabyte format string.
        assertEquals("3.50", left.getText().toString());
        assertEquals(info.getString(R.string.gb_with_unit, "5.00"), text(info, R.id.tv_total_amount));
        // cardStatus 1 is expected to read as normal, and the signal entries as good.
        assertEquals(info.getString(R.string.status_normal), text(info, R.id.tv_status));
        assertEquals(info.getString(R.string.signal_good), text(info, R.id.tv_signal));

        // the orders, and a pull-down reads them again with the one added since
        click(info, R.id.ib_order_list);
        SIMCardOrderListActivity orders = next(info, SIMCardOrderListActivity.class);
        RecyclerView[] shown = new RecyclerView[1];
        // Both the recycler view and its two rows come after a request, so the wait covers a
        // missing view as well as a short list.
        await(() -> (shown[0] = orders.findViewById(R.id.rv_order)) != null && shown[0].getAdapter().getItemCount() == 2);
        mDevice.orders.add(order("Month 3G"));
        // Calls what a pull-down runs, so the list is read again and must now hold three orders.
        orders.querySimOrder();
        await(() -> (shown[0] = orders.findViewById(R.id.rv_order)) != null && shown[0].getAdapter().getItemCount() == 3);
    }

    @Test
    public void simRechargeOpensThePortalOverHttps() {
        logInBound();
        // Started with a plain intent, relying on the login state logInBound left behind.
        SIMCardInfoActivity info = start(SIMCardInfoActivity.class);
        click(info, R.id.rl_recharge);
        WebViewActivity recharge = next(info, WebViewActivity.class);
        // Only the scheme is checked: the recharge page must load over https.
        assertTrue(shadowOf((WebView) recharge.findViewById(R.id.web)).getLastLoadedUrl().startsWith("https://"));
    }

    /**
     * One order entry with the field names, casing included, that the order list reads; only the
     * name differs between orders.
     */
    private static JSONObject order(String name) {
        JSONObject o = new JSONObject();
        o.put("cOMMODITYNAME", name);
        o.put("aMOUNT", "1");
        o.put("sALEPRICE", "10");
        o.put("pAY_STATUS", 1);
        o.put("rECHARGE_STATUS", 1);
        return o;
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The video started 5 minutes ago and runs 10; the photo was taken 2 minutes ago. */
    private static final long NOW = System.currentTimeMillis();
    /**
     * All three names are fixed when the class loads; the video and its thumbnail share one base
     * name and differ only in extension.
     */
    private static final String VIDEO = name(NOW - 5 * 60000) + ".mp4";
    private static final String THUMB = name(NOW - 5 * 60000) + ".jpg";
    private static final String PHOTO = name(NOW - 2 * 60000) + ".jpg";

    /**
     * Formats year, month, day, an underscore, then hours, minutes and seconds in the default time
     * zone, with the root locale so digits stay ASCII and names sort by time.
     */
    private static String name(long time) {
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ROOT).format(new java.util.Date(time));
    }

    /**
     * The same moment in the dashed and spaced form the GPS points carry; both formats use the
     * default zone, so names and GPS times line up.
     */
    private static String time(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date(time));
    }

    /** A photo, and a video with its thumbnail, in the device's folder, named by the time they were taken. */
    private void addMedia() throws Exception {
        // Six bytes, the length the take-photo test waits for once the photo has been downloaded.
        Files.write(new File(mDevice.folder, PHOTO).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, (byte) 0xff, (byte) 0xd9});
        // an MP4 head: ftyp, then moov with an mvhd of timescale 1000 and duration 600000
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 8 + 100);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes());
        // After size and type come three zero ints that precede timescale in mvhd; 600000 / 1000
        // gives 600 seconds, the ten minutes the video runs.
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(600000);
        Files.write(new File(mDevice.folder, VIDEO).toPath(), b.array());
        // The thumbnail sits beside the video under the same base name; the photo album is
        // expected not to list it.
        Files.write(new File(mDevice.folder, THUMB).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
    }

    @Test
    public void liveViewAndTakePhoto() throws Exception {
        addMedia();
        // the live view starts only with enough data left on the SIM
        mDevice.flow.put("free_flow", "3500");
        MainRemoteActivity main = logInBound();
        CameraPreviewRemoteFragment preview = find(main, CameraPreviewRemoteFragment.class);
        View cover = preview.getView().findViewById(R.id.iv_cover);
        // Play is tapped while the cover shows; the cover going away is the sign a frame was
        // drawn.
        preview.getView().findViewById(R.id.ib_play).performClick();
        // the player shows the stream's first frame (the cover goes), and past the start timeout it still plays
        await(() -> cover.getVisibility() == View.GONE);
        // Moves the main looper's clock on by six seconds, past the start timeout, so a pending
        // timeout task would have run and shown the failure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.preview_start_failed)));

        // Storage permissions let the capture's download write to the phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraConnectedRemoteFragment connected = find(main, CameraConnectedRemoteFragment.class);
        connected.getView().findViewById(R.id.btn_capture).performClick();
        // the platform answers with the device's newest photo; the app reports it and stores it on the phone
        await(() -> main.getString(R.string.preview_capture_remote_success).equals(ShadowToast.getTextOfLatestToast()));
        // Polls the file in the app's image folder until all six bytes written by addMedia have
        // arrived.
        await(() -> new File(Config.IMG_DOWNLOAD_PATH + PHOTO).length() == 6);
    }

    @Test
    public void remoteAlbumsAndTimeAxis() throws Exception {
        addMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Four and three minutes ago both fall inside the video, which spans from five minutes ago
        // to five minutes after it started.
        mDevice.gps.add(point(time(NOW - 4 * 60000), 30.25, 120.15));
        mDevice.gps.add(point(time(NOW - 3 * 60000), 30.26, 120.16));
        MainRemoteActivity main = logInBound();
        // The bottom fragment's view is kept so both album buttons can be tapped from it while
        // main stays underneath.
        View bottom = find(main, CameraBottomOneRemoteFragment.class).getView();

        // photos: the list of the device's folder, one opened
        bottom.findViewById(R.id.btn_album_image).performClick();
        AlbumImageRemoteActivity photos = next(main, AlbumImageRemoteActivity.class);
        AlbumImageFragment[] photoList = new AlbumImageFragment[1];
        await(() -> (photoList[0] = find(photos, AlbumImageFragment.class)) != null);
        // PHOTO is listed, while THUMB, though also a .jpg, must be left out.
        assertTrue(names(photoList[0].getFileList()).contains(PHOTO));
        assertFalse(names(photoList[0].getFileList()).contains(THUMB));
        GridView grid = photoList[0].getView().findViewById(R.id.file_grid_view);
        // the first cell that is a photo (the grid heads each day with a header cell)
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, 0);
        }
        Intent open = CloudSupport.nextIntent(photos, ImageViewActivity.class);
        // The type extra the remote album passes to the viewer; 0 is what getIntExtra returns when
        // it is absent.
        assertEquals(6, open.getIntExtra("param_type", 0));

        // videos
        bottom.findViewById(R.id.btn_album_video).performClick();
        // Started from main's queue, in the same way as the photos screen.
        AlbumVideoRemoteActivity videos = next(main, AlbumVideoRemoteActivity.class);
        AlbumVideoFragment[] videoList = new AlbumVideoFragment[1];
        await(() -> (videoList[0] = find(videos, AlbumVideoFragment.class)) != null);
        assertTrue(names(videoList[0].getFileList()).contains(VIDEO));

        // the time axis of the day: its videos, a thumbnail and the GPS track
        find(main, CameraConnectedRemoteFragment.class).getView().findViewById(R.id.btn_playback).performClick();
        // The time axis screen loads by itself; the test checks the platform for the three request
        // paths rather than the screen's views.
        next(main, TimeAxisPlaybackRemoteActivity.class);
        await(() -> mPlatform.devices().asked.contains("/app/device/getVideoListByTime")
                && mPlatform.devices().asked.contains("/app/device/getVideoGPSByTime")
                && mPlatform.devices().asked.contains("/app/device/getVideoThmByTime"));
    }

    /**
     * File names in list order, for the contains checks.
     */
    private static List<String> names(List<MediaFileModel> files) {
        List<String> names = new java.util.ArrayList<>();
        for (MediaFileModel f : files) names.add(f.getFileName());
        return names;
    }

    /**
     * One GPS track point with the fields the platform returns; the tests give each point a time
     * inside the video.
     */
    private static JSONObject point(String time, double latitude, double longitude) {
        JSONObject o = new JSONObject();
        o.put("time", time);
        o.put("latitude", latitude);
        o.put("longitude", longitude);
        o.put("gpsValid", 1);
        return o;
    }
}
