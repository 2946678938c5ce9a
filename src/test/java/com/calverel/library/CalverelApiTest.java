/*
 * Runs the CalverelApi SDK end to end against a local Dashcam server that serves a temporary media
 * folder. Before each test, setup writes five media files, starts the Dashcam, gives Robolectric a
 * completed Wi-Fi link, connects and opens a session; after each test, teardown disconnects and
 * stops the Dashcam. Answers arrive through listeners run on the main looper, so every wait goes
 * through await, which idles that looper between polls. The helpers read and videos, with Reply,
 * turn the callback API into blocking calls, and device notifications collect in a synchronized
 * list that notification searches by type.
 */
package com.calverel.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calverel.library.api.AdasApi;
import com.calverel.library.api.CapabilityApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.api.MediaApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.enums.ImageType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.enums.VideoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.listener.UploadFileListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.BaseChannelBO;
import com.calverel.library.model.bo.GetAllCurrentSettingsBO;
import com.calverel.library.model.bo.GetCompressionCapabilitiesBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetSDInfoBO;
import com.calverel.library.model.bo.GetSDLetterBO;
import com.calverel.library.model.bo.GetSettingBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.bo.StartPlaybackBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.model.dto.EventRecordStartDTO;
import com.calverel.library.model.dto.FormatSDDTO;
import com.calverel.library.model.dto.GetImageFileListDTO;
import com.calverel.library.model.dto.GetSDInfoDTO;
import com.calverel.library.model.dto.GetSettingDTO;
import com.calverel.library.model.dto.GetVideoFileListDTO;
import com.calverel.library.model.dto.LockFileDTO;
import com.calverel.library.model.dto.SetDaylightTimeDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.calverel.library.model.dto.SetSpeedCalibrationDTO;
import com.calverel.library.model.dto.SetTimeZoneDTO;
import com.calverel.library.model.dto.StartPlaybackDTO;
import com.calverel.library.model.dto.StartRecordDTO;
import com.calverel.library.model.dto.StreamDTO;
import com.calverel.library.model.dto.TakePhotoDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.dashcam.Dashcam;

/** The device SDK's jobs through CalverelApi against the stand-in dashcam, started here. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class CalverelApiTest {
    /**
     * The Dashcam, the SDK and every URL the tests check are built from this one host, taken from
     * the dvr.test.host property and falling back to loopback.
     */
    private static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");

    /**
     * JUnit makes a new folder before each test and deletes it after, so every test starts from
     * the same five files on the card.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setup and stopped in teardown; tests also read its message counters, media state
     * and HTTP server.
     */
    private Dashcam dashcam;
    private Context context;
    /**
     * Filled by the SDK's notification listener; the list is synchronized, and notification()
     * still locks it while iterating, as a synchronized list requires.
     */
    private final List<NotificationModel> notifications = Collections.synchronizedList(new ArrayList<>());
    /**
     * Returned by addNotificationListener in setup and handed back in teardown, so the singleton
     * stops adding to this test instance's list.
     */
    private int notificationListenerId;

    /** Records what a request answers. */
    static class Reply<B extends BaseBO> implements CalverelResponseListener<B> {
        B data;
        BaseBO failure;

        @Override
        public void onCalverelResponseSuccess(B data) {
            this.data = data;
        }

        @Override
        public void onCalverelResponseFailure(BaseBO model) {
            failure = model;
        }

        /**
         * True once either answer has come; it does not say which, so callers check data or
         * failure themselves.
         */
        boolean done() {
            return data != null || failure != null;
        }
    }

    @Before
    public void connectAndStartSession() throws Exception {
        // Folder names give channel and kind, and the tests' counts rest on them: channel 1 holds
        // two normal videos, one event video and one photo, channel 2 one normal video.
        File media = folder.newFolder("sd");
        write(media, "ch1/normal/VID_20260101120000_ch1.mp4");
        write(media, "ch1/normal/VID_20260101121000_ch1.mp4");
        write(media, "ch2/normal/VID_20260101120000_ch2.mp4");
        write(media, "ch1/event/EVT_20260101115000_ch1.mp4");
        write(media, "ch1/photo/IMG_20260101120500_ch1.jpg");
        dashcam = new Dashcam(HOST, media, 0).start();

        context = RuntimeEnvironment.getApplication();
        // Robolectric has no real Wi-Fi, so WifiManager is given connection info with an SSID and
        // a COMPLETED supplicant state for whatever connect asks of it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HIKVISION_STANDIN");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // CalverelApi is a singleton: host, port, token and listeners outlive one test, which is
        // why teardown disconnects and the port-changing tests restore the port in finally.
        CalverelApi api = CalverelApi.getInstance();
        api.setServerIP(HOST);
        api.setServerPort(Dashcam.COMMAND_PORT);
        final BaseModel[] connected = new BaseModel[1];
        // recordInto stores the model of either outcome; a result of 0 is what marks success here.
        api.connect(context, recordInto(connected));
        await(() -> connected[0] != null);
        assertEquals(0, connected[0].getResult());

        Reply<StartSessionBO> session = new Reply<>();
        // The session must be open before other requests: its token must be positive, match the
        // one the API now holds, and the API must have switched to the new protocol.
        SessionApi.startSession(session);
        await(session::done);
        assertNotNull(session.data);
        assertTrue(session.data.getToken() > 0);
        assertEquals(session.data.getToken(), api.getToken());
        assertTrue(api.isNewProtocol());
        notificationListenerId = api.addNotificationListener(notifications::add);
    }

    @After
    public void disconnect() {
        CalverelApi api = CalverelApi.getInstance();
        // Removed before disconnecting so no later notification reaches this instance's list.
        api.removeNotificationListener(notificationListenerId);
        final boolean[] closed = new boolean[1];
        // Only success sets closed, so a failed disconnect ends in await's timeout rather than
        // passing.
        api.disconnect(new DisconnectListener() {
            @Override
            public void onDisconnectSuccess(BaseModel model) {
                closed[0] = true;
            }

            @Override
            public void onDisconnectFailed(BaseModel model) {
            }
        });
        await(() -> closed[0]);
        // The Dashcam is stopped only after the SDK side reports closed.
        assertFalse(api.isConnected());
        dashcam.stop();
    }

    @Test
    public void sessionKeptAliveByHeartbeat() {
        // Takes the Dashcam's count of messages with this id, then waits up to 15 s for it to grow
        // while the test itself sends nothing.
        int before = dashcam.received(2205);
        await(() -> dashcam.received(2205) > before);
        assertTrue(CalverelApi.getInstance().isConnected());
    }

    @Test
    public void settingsAndCapabilitiesReadAndOneWrittenBack() {
        // one request after another, as the app's send queue keeps only a few
        GetAllCurrentSettingsBO all = CalverelApiTest.<GetAllCurrentSettingsBO>read(
                l -> SystemSettingApi.getAllCurrentSettings(new BaseChannelDTO(), l));
        assertNotNull(all.getClipDuration());
        // Method references infer B from the API method's listener parameter; read fails the test
        // on a failure answer or after 15 s without one.
        GetDeviceCapabilitiesBO device = read(CapabilityApi::getDeviceCapabilities);
        assertEquals(10, device.getScreenBrightness().getMax());
        GetIntelligentADASCapabilitiesBO adas = read(CapabilityApi::getIntelligentADASCapabilities);
        assertEquals(10, adas.getVolume().getMax());
        read(CapabilityApi::getCapabilities);
        read(CapabilityApi::getImageCapabilities);
        read(CapabilityApi::getNetworkCapabilities);
        read(CapabilityApi::getStorageCapabilities);
        read(CapabilityApi::getIntelligentCapabilities);
        read(CapabilityApi::getIntelligentPromptCapabilities);
        read(CapabilityApi::getIntelligentAlertCapabilities);
        read(CapabilityApi::getIntelligentSensorCapabilities);
        read(CapabilityApi::getIntelligentDBACapabilities);
        read(CapabilityApi::getIntelligentVSDCapabilities);
        read(CapabilityApi::getIntelligentBSDCapabilities);
        read(CapabilityApi::getTimeCapabilities);
        read(CapabilityApi::getBluetoothCapabilities);
        // An implicitly typed lambda gives no hint for B, so calls that build a DTO inside a
        // lambda name the type explicitly.
        CalverelApiTest.<GetPictureCapabilitiesBO>read(l -> CapabilityApi.getPictureCapabilities(new BaseChannelDTO(), l));
        StreamDTO stream = new StreamDTO();
        stream.setStreamType(StreamType.MAIN_STREAM);
        CalverelApiTest.<GetCompressionCapabilitiesBO>read(l -> CapabilityApi.getCompressionCapabilities(stream, l));
        read(SystemSettingApi::getDeviceInfo);
        read(SystemSettingApi::getCameraStatus);
        read(SystemSettingApi::getActiveStatus);

        // Writes clipDuration as the string 3; a separate getSetting must then return the same
        // value, so the write is shown to be stored, not only acknowledged.
        SetSettingDTO set = new SetSettingDTO();
        set.setType("clipDuration");
        set.setParam("3");
        assertEquals("clipDuration", CalverelApiTest.<SetSettingBO>read(l -> SystemSettingApi.setSetting(set, l)).getType());
        GetSettingDTO get = new GetSettingDTO();
        get.setType("clipDuration");
        assertEquals("3", CalverelApiTest.<GetSettingBO>read(l -> SystemSettingApi.getSetting(get, l)).getParam());
    }

    @Test
    public void speedCalibrationWrittenAndReadBack() {
        SetSpeedCalibrationDTO set = new SetSpeedCalibrationDTO();
        set.setCalibration(5);
        CalverelApiTest.<BaseBO>read(l -> AdasApi.setSpeedCalibration(set, l));
        // The 5 written above must come back from a separate read of the Dashcam's state.
        assertEquals(5, read(AdasApi::getSpeedCalibration).getCalibration());
    }

    @Test
    public void playbackStartedOnTheChannelSet() throws Exception {
        StartPlaybackDTO playback = new StartPlaybackDTO();
        playback.setChanNo(2);
        // The path comes from channel 2's own listing, so it is in the form the Dashcam hands out.
        playback.setPath(videos(2, VideoType.ALL_VIDEO).getFileList().get(0).getFilePath());
        // Checks the serialized JSON puts chanNo inside param before the request is sent.
        assertEquals(2, new org.json.JSONObject(playback.toJSONString()).getJSONObject("param").getInt("chanNo"));
        assertEquals(40, CalverelApiTest.<StartPlaybackBO>read(l -> MediaApi.startPlayback(playback, l)).getHeaderSize());
    }

    @Test
    public void filesListedPerChannelThenLockedAndDeleted() {
        // Counts follow setup: two normal videos on channel 1, one file of any kind on channel 2,
        // one event video on channel 1.
        GetMediaFileListBO ch1 = videos(1, VideoType.NORMAL_VIDEO);
        assertEquals(2, ch1.getTotalNum());
        assertEquals(1, videos(2, VideoType.ALL_VIDEO).getTotalNum());
        assertEquals(1, videos(1, VideoType.EVENT_VIDEO).getTotalNum());
        GetImageFileListDTO photos = new GetImageFileListDTO();
        photos.setType(ImageType.ALL_IMAGE);
        photos.setStartTime("2026-01-01 00:00:00");
        photos.setStopTime("2026-01-02 00:00:00");
        photos.setPageSize(20);
        // The window covers the single photo written in setup, so exactly one image must be
        // listed.
        Reply<GetMediaFileListBO> images = new Reply<>();
        FileApi.getImageFileList(photos, images);
        await(images::done);
        assertEquals(1, images.data.getTotalNum());

        // The listing puts the newest first: of 12:00:00 and 12:10:00 on channel 1, the 121000
        // file comes first.
        String newest = ch1.getFileList().get(0).getFilePath();
        assertTrue(newest.endsWith("VID_20260101121000_ch1.mp4"));
        LockFileDTO lock = new LockFileDTO();
        lock.setFileList(Collections.singletonList(newest));
        Reply<BaseBO> locked = new Reply<>();
        FileApi.lockFile(lock, locked);
        await(locked::done);
        // A fresh listing is needed, since ch1 is a snapshot taken before the lock.
        assertTrue(videos(1, VideoType.NORMAL_VIDEO).getFileList().get(0).isLocked());

        DeleteFileDTO delete = new DeleteFileDTO();
        delete.setFileList(Collections.singletonList(newest));
        Reply<BaseBO> deleted = new Reply<>();
        FileApi.deleteFile(delete, deleted);
        await(deleted::done);
        assertNull(deleted.failure);
        // One of the two normal videos remains after the delete.
        assertEquals(1, videos(1, VideoType.NORMAL_VIDEO).getTotalNum());
    }

    @Test
    public void manyFilesDeletedInOneRequest() throws Exception {
        // the names of 150 videos make a request longer than the client's 8 KiB send buffer
        String prefix = videos(1, VideoType.NORMAL_VIDEO).getFileList().get(0).getFilePath().replaceAll("VID_.*", "");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            // Minute i/60 and second i%60: i=0 gives VID_20260102100000_ch1.mp4 and i=149 gives
            // VID_20260102100229_ch1.mp4 (149/60=2, 149%60=29), so all 150 names differ.
            String name = String.format("VID_2026010210%02d%02d_ch1.mp4", i / 60, i % 60);
            // Written straight into the served folder while the Dashcam runs; the next listing
            // must see them.
            write(new File(folder.getRoot(), "sd"), "ch1/normal/" + name);
            names.add(prefix + name);
        }
        // 150 new files plus setup's two.
        assertEquals(152, videos(1, VideoType.NORMAL_VIDEO).getTotalNum());
        DeleteFileDTO delete = new DeleteFileDTO();
        delete.setFileList(names);
        Reply<BaseBO> deleted = new Reply<>();
        FileApi.deleteFile(delete, deleted);
        await(deleted::done);
        assertNull(deleted.failure);
        // Only the 150 named files go; setup's two remain.
        assertEquals(2, videos(1, VideoType.NORMAL_VIDEO).getTotalNum());
    }

    @Test
    public void photoTakenAndEventRecorded() {
        TakePhotoDTO photo = new TakePhotoDTO();
        photo.setType(TakePhotoType.NORMAL_PHOTO);
        Reply<BaseChannelBO> taken = new Reply<>();
        MediaApi.takePhoto(photo, taken);
        // Success of the request alone is not enough: the wait also needs the photoTaken
        // notification, whose file URL must point at HOST.
        await(() -> taken.done() && notification("photoTaken") != null);
        FileModel file = notification("photoTaken").getFileList().get(0);
        assertTrue(file.getFilePath().startsWith("http://" + HOST));

        EventRecordStartDTO event = new EventRecordStartDTO();
        event.setType(VideoType.EVENT_VIDEO);
        Reply<BaseChannelBO> recorded = new Reply<>();
        MediaApi.startEventRecord(event, recorded);
        await(() -> recorded.done() && notification("newFile") != null);
        // The event recording adds a second event video to setup's one.
        assertEquals(2, videos(1, VideoType.EVENT_VIDEO).getTotalNum());
    }

    @Test
    public void sdCardStateReadThenFormatted() {
        Reply<GetSDInfoBO> info = new Reply<>();
        StorageApi.getSDInfo(new GetSDInfoDTO(), info);
        await(info::done);
        assertTrue(info.data.getTotalSpace() > 0);
        // At the start a card is present, reports space and is unlocked.
        assertEquals("unlocked", info.data.getSDStatus());

        Reply<GetSDLetterBO> formatted = new Reply<>();
        StorageApi.formatSD(new FormatSDDTO(), formatted);
        // The wait also needs the sdFormat notification, so the listing below is taken only after
        // it came; the card then holds no video.
        await(() -> formatted.done() && notification("sdFormat") != null);
        assertEquals(0, videos(1, VideoType.ALL_VIDEO).getTotalNum());
    }

    @Test
    public void timeZoneDaylightSavingAndClockSet() {
        SetTimeZoneDTO zone = new SetTimeZoneDTO();
        // Zone, daylight saving and clock are all written before any is read back, so each read
        // sees the state after all three writes.
        zone.setTimeZone("GMT+01:00,DE");
        CalverelApiTest.<BaseBO>read(l -> TimeApi.setTimeZone(zone, l));
        SetDaylightTimeDTO dst = new SetDaylightTimeDTO();
        dst.setDaylightEnabled(true);
        dst.setStartDate("03-L-0");
        dst.setStartTime("02:00:00");
        dst.setEndDate("10-L-0");
        dst.setEndTime("03:00:00");
        dst.setBias(60);
        CalverelApiTest.<BaseBO>read(l -> TimeApi.setDaylightTime(dst, l));
        SetSettingDTO clock = new SetSettingDTO();
        clock.setType("dateTime");
        clock.setParam("2030-06-01 08:00:00");
        CalverelApiTest.<SetSettingBO>read(l -> SystemSettingApi.setSetting(clock, l));

        assertEquals("GMT+01:00,DE", read(TimeApi::getTimeZone).getTimeZone());
        assertTrue(read(TimeApi::getDaylightTime).isDaylightEnabled());
        GetSettingDTO get = new GetSettingDTO();
        get.setType("dateTime");
        // Only up to the tens of minutes is compared, since the clock runs on between set and get:
        // 08:00:00 read back as 08:00:37 or 08:09:59 still matches.
        assertTrue(CalverelApiTest.<GetSettingBO>read(l -> SystemSettingApi.getSetting(get, l)).getParam().startsWith("2030-06-01 08:0"));
    }

    @Test
    public void deviceNotificationsArrive() {
        StartRecordDTO start = new StartRecordDTO();
        start.setType(VideoType.NORMAL_VIDEO);
        Reply<BaseChannelBO> recording = new Reply<>();
        MediaApi.startRecord(start, recording);
        await(() -> recording.done() && notification("recordStatus") != null);
        // The recordStatus notification carries its param as raw JSON text, so the status is
        // checked by substring.
        assertTrue(notification("recordStatus").getParam().contains("\"status\":1"));

        // Taking the card out through the Dashcam's media must push an SDRemove notification to
        // the listener.
        dashcam.getMedia().setCardPresent(false);
        await(() -> notification("SDRemove") != null);
        Reply<GetSDInfoBO> noCard = new Reply<>();
        StorageApi.getSDInfo(new GetSDInfoDTO(), noCard);
        await(noCard::done);
        // With no card the same SD info request that succeeded in other tests now fails with
        // result 102.
        assertEquals(102, noCard.failure.getResult());
    }

    @Test
    public void firmwareUploaded() throws Exception {
        File firmware = folder.newFile("firmware.bin");
        // 300 KiB of random bytes from a fixed seed, so the payload is the same on every run.
        byte[] bytes = new byte[300 * 1024];
        new java.util.Random(4).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        final String[] result = new String[1];
        // The upload goes over HTTP to the Dashcam's HTTP server at /SMCAR/UPGRADE, not over the
        // command link.
        CalverelApi.getInstance().upgradeFirmware(context, HOST, firmware.getPath(),
                "http://" + HOST + ":" + dashcam.getHttpServer().getPort() + "/SMCAR/UPGRADE", new UploadFileListener() {
                    @Override
                    public void onUploading(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String fileUrl) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailure(String message) {
                        result[0] = "failed " + message;
                    }
                });
        // Waits for both the listener and the server's stored file, then compares that file byte
        // for byte.
        await(() -> result[0] != null && dashcam.getHttpServer().getLastFirmware() != null);
        assertEquals("ok", result[0]);
        assertArrayEquals(bytes, Files.readAllBytes(dashcam.getHttpServer().getLastFirmware().toPath()));
    }

    @Test
    public void errorCodesBecomeTheirText() {
        // wrong token
        Reply<BaseBO> wrongToken = new Reply<>();
        // Sent raw so the token can be one above the session's, with msgId 2 and an empty param.
        CalverelApi.getInstance().sendRequest("{\"token\":" + (CalverelApi.getInstance().getToken() + 1)
                + ",\"msgId\":2,\"param\":{}}", wrongToken);
        // a file the device does not have
        DeleteFileDTO delete = new DeleteFileDTO();
        // A URL for a file that is not on the card.
        delete.setFileList(Collections.singletonList("http://" + HOST + "/SMCAR/DOWNLOAD/none.mp4"));
        Reply<BaseBO> missing = new Reply<>();
        FileApi.deleteFile(delete, missing);
        // Both requests are in flight together; the wait ends only when each has an answer.
        await(() -> wrongToken.done() && missing.done());
        assertEquals(3, wrongToken.failure.getResult());
        assertEquals("The request token is invalid.", wrongToken.failure.getErrorMsg());
        assertEquals(112, missing.failure.getResult());
        assertEquals("File is not existed.", missing.failure.getErrorMsg());
    }

    @Test
    public void noDeviceFailsAfterOneRetry() throws Exception {
        // Index 0 counts failures of the Netty link, index 1 failures of the app's link.
        final int[] failures = new int[2];
        final BaseModel[] failed = new BaseModel[1];
        CalverelApi api = CalverelApi.getInstance();
        // Nothing in this test listens on 7879; finally restores the Dashcam's port so teardown
        // can disconnect.
        api.setServerPort(7879);
        try {
            // the Netty link: one retry, then one failure
            api.connectWithNetty(new ConnectListener() {
                @Override
                public void onConnectSuccess(BaseModel model) {
                }

                @Override
                public void onConnectFailed(BaseModel model) {
                    failures[0]++;
                }
            });
            await(() -> failures[0] > 0);
            // The extra 300 ms leaves time for a second failure callback, so the count of exactly
            // one means something.
            Thread.sleep(300);
            assertEquals(1, failures[0]);
            assertFalse(api.isNettyConnected());

            // the app's link: polls, starts over once half way, then reports 999
            api.stopHeartBeat();
            api.connect(context, new ConnectListener() {
                @Override
                public void onConnectSuccess(BaseModel model) {
                }

                @Override
                public void onConnectFailed(BaseModel model) {
                    failures[1]++;
                    failed[0] = model;
                }
            });
            // The app's link takes longer to give up, so this wait allows 40 s instead of 15.
            await(() -> failed[0] != null, 40000);
            assertEquals(1, failures[1]);
            assertEquals(999, failed[0].getResult());
            assertFalse(api.isConnected());
        } finally {
            api.setServerPort(Dashcam.COMMAND_PORT);
        }
    }

    @Test
    public void nettyLinkWaitsForASlowHandshake() throws Exception {
        CalverelApi api = CalverelApi.getInstance();
        List<Socket> queued = new ArrayList<>();
        // Backlog 1 on a port the system picks, so the accept queue fills after very few
        // connections.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            // a device whose accept queue is full answers a handshake only on its retry, a second on
            try {
                // Connects clients with a 200 ms timeout until one times out; those that connected
                // wait unaccepted in the queue.
                while (true) {
                    queued.add(new Socket());
                    queued.get(queued.size() - 1).connect(device.getLocalSocketAddress(), 200);
                }
            } catch (SocketTimeoutException full) {
                // The timed-out socket never connected, so it is taken out and closed.
                queued.remove(queued.size() - 1).close();
            }
            api.setServerPort(device.getLocalPort());
            final BaseModel[] answer = new BaseModel[1];
            api.connectWithNetty(recordInto(answer));
            // connectWithNetty has started while the queue is full, so its first handshake gets no
            // answer.
            Thread.sleep(100);
            // i is fixed at the starting size, so this accepts exactly as many connections as were
            // queued, emptying the queue for the SDK's retried handshake; accepted sockets join
            // queued so finally closes them.
            for (int i = queued.size(); i > 0; i--) queued.add(device.accept());
            await(() -> answer[0] != null);
            assertTrue(api.isNettyConnected());
        } finally {
            api.setServerPort(Dashcam.COMMAND_PORT);
            api.disconnectWithNetty(null);
            for (Socket socket : queued) socket.close();
        }
    }

    private GetMediaFileListBO videos(int chanNo, VideoType type) {
        // The window from 1970 to 2037 holds every file, and getTotalNum counts past the page of
        // 20, as the 152 expected earlier shows.
        GetVideoFileListDTO dto = new GetVideoFileListDTO();
        dto.setChanNo(chanNo);
        dto.setType(type);
        dto.setStartTime("1970-01-01 00:00:00");
        dto.setStopTime("2037-12-30 00:00:00");
        dto.setPageSize(20);
        Reply<GetMediaFileListBO> reply = new Reply<>();
        FileApi.getVideoFileList(dto, reply);
        await(reply::done);
        assertNotNull(reply.data);
        return reply.data;
    }

    /** Sends one request and waits for its answer, which must be a success. */
    /** A listener that keeps the model of either answer in answer[0]. */
    private static ConnectListener recordInto(final BaseModel[] answer) {
        // The array lets the anonymous listener hand its model back to the caller.
        return new ConnectListener() {
            @Override
            public void onConnectSuccess(BaseModel model) {
                answer[0] = model;
            }

            @Override
            public void onConnectFailed(BaseModel model) {
                answer[0] = model;
            }
        };
    }

    /**
     * Either answer ends the wait; a failure leaves data null, so the assertion fails at once
     * instead of timing out.
     */
    private static <B extends BaseBO> B read(Consumer<CalverelResponseListener<B>> request) {
        Reply<B> reply = new Reply<>();
        request.accept(reply);
        await(reply::done);
        assertNotNull(reply.data);
        return reply.data;
    }

    /**
     * Returns the first notification of that type received so far, or null when none has come.
     */
    private NotificationModel notification(String type) {
        synchronized (notifications) {
            for (NotificationModel model : notifications) if (type.equals(model.getType())) return model;
        }
        return null;
    }

    /**
     * Creates parent folders as needed and writes the relative path itself as content, so each
     * file is non-empty and distinct.
     */
    private static void write(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes());
    }

    /** Runs the main looper (where CalverelApi delivers) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        await(condition, 15000);
    }

    /**
     * Checks the condition, idles the main looper to run queued callbacks, then sleeps 20 ms; past
     * millis, or on interrupt, it throws AssertionError, so a lost answer fails the test instead
     * of hanging it.
     */
    private static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
