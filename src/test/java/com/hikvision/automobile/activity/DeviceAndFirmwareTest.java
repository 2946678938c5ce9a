/*
 * Drives the device-info, firmware-upgrade and version screens under Robolectric against a
 * connected Dashcam and a JDK HttpServer that plays the update server. connect() starts both,
 * points GlobalConfiguration.sPlatform1Url at the server and marks the SIM absent. The one update
 * endpoint tells firmware requests from app requests by whether the body mentions deviceModel, and
 * answers each in its own JSON shape. Tests first copy the camera's model and firmware into
 * FirmwareUtil with firmInfoFromCamera, then open a screen, wait on its views, and read what the
 * camera received through awaitUploadedFirmware. The served field lets a test hand out bytes whose
 * hash no longer matches the advertised sha256.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamSupport.HOST;
import static com.hikvision.automobile.activity.DashcamSupport.await;
import static com.hikvision.automobile.activity.DashcamSupport.click;
import static com.hikvision.automobile.activity.DashcamSupport.dialogView;
import static com.hikvision.automobile.activity.DashcamSupport.idle;
import static com.hikvision.automobile.activity.DashcamSupport.open;
import static com.hikvision.automobile.activity.DashcamSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.service.DownloadApkService;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.dashcam.Dashcam;

/**
 * Device info, the firmware check, download and upload to the camera, and the
 * app update check. The update server is a small in-test stand-in that dvr.platform.url points at.
 */
@Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DeviceAndFirmwareTest {
    /**
     * Each test gets a fresh directory for the camera's SD card, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Connected anew before every test; its state gives the expected values and records the
     * firmware the app uploads.
     */
    private Dashcam dashcam;
    private HttpServer platform;
    /**
     * The package whose SHA-256 the update server advertises; the first test expects exactly these
     * bytes on the camera.
     */
    private final byte[] firmware = "stand-in firmware package".getBytes(StandardCharsets.UTF_8);
    /** What the update server hands out as the firmware file (its sha256 stays the firmware's). */
    private byte[] served = firmware;
    /**
     * The first test compares the downloaded APK with these bytes, by length while waiting and
     * then byte for byte.
     */
    private final byte[] apk = "stand-in apk".getBytes(StandardCharsets.UTF_8);

    @Before
    public void connect() throws Exception {
        dashcam = DashcamSupport.startAndConnect(folder.newFolder("sd"), 80);
        // a phone without a SIM card: on the camera's Wi-Fi the update server is reached at once
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Port 0 lets the system choose a free port, read back on the next line to build base;
        // backlog 0 means the system default.
        platform = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        final String base = "http://" + HOST + ":" + platform.getAddress().getPort();
        // Hashed once from firmware, not from served, so a test that swaps served later gets a
        // download that fails its checksum.
        final String firmwareSha256 = sha256(firmware);
        platform.createContext("/app/others/updateFirmware", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject();
            // Firmware answers carry "V1.1.0", which the upgrade screen shows; app answers carry
            // "1.1.0", which the version screen compares with the installed version.
            data.put("version", body.contains("deviceModel") ? "V1.1.0" : "1.1.0");
            data.put("isForceUpdate", 0);
            data.put("forceUpdateVersion", "");
            data.put("updateInfo", "fixes");
            JSONObject answer = new JSONObject();
            // Firmware answers put code, success and data at the top level; app answers nest code
            // and data under a result object.
            if (body.contains("deviceModel")) {
                data.put("resourceUrl", base + "/files/digicap.dav");
                data.put("sha256", firmwareSha256);
                data.put("fileSize", firmware.length);
                data.put("updateTime", "1767225600000");
                answer.put("code", "200");
                answer.put("success", true);
                answer.put("data", data);
            } else {
                data.put("resourceUrl", base + "/files/app.apk");
                JSONObject result = new JSONObject();
                result.put("code", "200");
                result.put("data", data);
                answer.put("result", result);
            }
            send(exchange, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        // The handler reads the served field on each request, so a change a test makes after
        // connect() still takes effect.
        platform.createContext("/files/digicap.dav", exchange -> send(exchange, served));
        platform.createContext("/files/app.apk", exchange -> send(exchange, apk));
        platform.start();
        // The property keeps the plain base URL; the fallback test changes only the global copy
        // and rebuilds from this property.
        System.setProperty("dvr.platform.url", base);
        GlobalConfiguration.sPlatform1Url = System.getProperty("dvr.platform.url");
    }

    @After
    public void disconnect() {
        // stop(0) closes the server at once without waiting for open exchanges; the camera is
        // disconnected after it.
        platform.stop(0);
        DashcamSupport.disconnect(dashcam);
    }

    /** The phone knows the camera's model and firmware, as after a connect. */
    private JSONObject firmInfoFromCamera(Context context) {
        // Same device record deviceInfoShown compares against; its type, firmware version and date
        // go into FirmwareUtil with "0" as the third value, and the record is returned so callers
        // can build the local firmware path.
        JSONObject device = dashcam.getState().info(6);
        FirmwareUtil.getInstance(context).setFirmInfo(device.getString("deviceType"), device.getString("firmVer"), "0", device.getString("firmDate"));
        return device;
    }

    /** The system grants the camera's Wi-Fi the upload asks for until the camera has a package. */
    private File awaitUploadedFirmware(Context context) {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each poll calls onAvailable on every network callback the app registered, playing the
        // system's part of granting the network, until the camera's HTTP server has recorded a
        // firmware file.
        await(() -> {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
                callback.onAvailable(network.getActiveNetwork());
            }
            return dashcam.getHttpServer().getLastFirmware() != null;
        });
        return dashcam.getHttpServer().getLastFirmware();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The length is fixed to body.length up front; closing the response stream in the try
        // block ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream, copying only the n bytes each call filled.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            // Two lowercase hex digits per byte give the 64-character form the sha256 field is
            // sent in.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }


    @Test
    public void deviceInfoShown() {
        DeviceInfoActivity info = open(DeviceInfoActivity.class);
        // The serial number arrives after an asynchronous request, so the test waits for the field
        // to be filled before comparing.
        await(() -> !text(info, R.id.tv_serial_num).isEmpty());
        assertEquals(dashcam.getState().info(6).getString("serialNum"), text(info, R.id.tv_serial_num));
    }


    @Test
    public void firmwareCheckedDownloadedAndUploadedThenAppUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeded before the upgrade screen opens, so the screen has a model and version to check
        // for updates with.
        firmInfoFromCamera(context);

        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        // The new-firmware panel only becomes visible after the update server's answer is handled.
        await(() -> upgrade.findViewById(R.id.ll_new_firmware).getVisibility() == View.VISIBLE);
        assertEquals("V1.1.0", text(upgrade, R.id.tv_update_version));
        click(upgrade, R.id.btn_download);
        // Pressing download fetches the package from the server, then the app uploads it to the
        // camera; the bytes must arrive unchanged.
        assertArrayEquals(firmware, Files.readAllBytes(awaitUploadedFirmware(context).toPath()));
        // The camera's appUpgrade notice with [{"result":0}] reports the upgrade done; the
        // dialog's confirm button then enables and the stored firmVersion becomes V1.1.0.
        JSONObject done = new JSONObject();
        done.put("result", 0);
        JSONArray param = new JSONArray();
        param.add(done);
        dashcam.notifyApp("appUpgrade", param);
        await(() -> dialogView(upgrade, "DeviceUpgradeDialogFragment").findViewById(R.id.btn_sure).isEnabled());
        assertEquals("V1.1.0", context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("firmVersion", ""));

        VersionActivity version = open(VersionActivity.class);
        // "1.1.0" from the server makes the version screen show its not-latest text before the
        // update row is clicked.
        await(() -> version.getString(R.string.update_version_not_latest).equals(text(version, R.id.update_version_text)));
        click(version, R.id.v_version_update);
        // Confirming the dialog asks for DownloadApkService; idle() runs the queued work so the
        // started intent is recorded.
        dialogView(version, "HikDialogFragment").findViewById(R.id.dialog_confirm).performClick();
        idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), download.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // service from the captured intent and runs one start command.
        Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1);
        // The apk_path extra names where the service writes; the file is polled until it has the
        // full length because the write finishes in the background.
        File apkFile = new File(download.getStringExtra("apk_path"));
        await(() -> apkFile.exists() && apkFile.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void localFirmwareUploadedWhenTheUpdateServerFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject device = firmInfoFromCamera(context);
        FirmwareUtil util = FirmwareUtil.getInstance(context);
        // a package downloaded earlier is on the phone; the update server does not answer
        byte[] local = "earlier firmware package".getBytes(StandardCharsets.UTF_8);
        // Clears any earlier package so the one written below is the only local firmware found.
        util.deleteFirmware();
        // The path is built from the camera's type, "0" and V1.2.0; the screen later offers
        // V1.2.0, which only this local file supplies.
        File file = new File(util.getFirmwareLocalPath(device.getString("deviceType"), "0", "V1.2.0"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), local);
        // No context on the server matches paths under /gone, so the update check fails and the
        // screen falls back to the local package.
        GlobalConfiguration.sPlatform1Url = System.getProperty("dvr.platform.url") + "/gone";

        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        await(() -> upgrade.findViewById(R.id.ll_new_firmware).getVisibility() == View.VISIBLE);
        assertEquals("V1.2.0", text(upgrade, R.id.tv_update_version));
        click(upgrade, R.id.btn_download);
        assertArrayEquals(local, Files.readAllBytes(awaitUploadedFirmware(context).toPath()));
    }

    @Test
    public void firmwareFailingItsChecksumIsNotKeptForTheUpload() {
        // Set before the screen opens, so the download gets these bytes while the advertised hash
        // is still the firmware's.
        served = "a broken download".getBytes(StandardCharsets.UTF_8);
        Context context = RuntimeEnvironment.getApplication();
        firmInfoFromCamera(context);

        DeviceUpgradeActivity upgrade = open(DeviceUpgradeActivity.class);
        await(() -> upgrade.findViewById(R.id.ll_new_firmware).getVisibility() == View.VISIBLE);
        // The path is taken before downloading so the test can check after the failed checksum
        // that no file was left there.
        File local = new File(FirmwareUtil.getInstance(context).getNewFirmLocalUrl());
        click(upgrade, R.id.btn_download);
        // The checksum-failure toast marks the point where the download has been refused.
        await(() -> context.getString(R.string.firmware_md5_check_failure).equals(ShadowToast.getTextOfLatestToast()));
        // the next download dialog would otherwise find the file and upload it to the camera
        assertFalse(local.exists());
    }
}
