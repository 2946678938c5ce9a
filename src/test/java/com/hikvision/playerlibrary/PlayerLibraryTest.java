/*
 * Drives HikPreviewPlayer and HikRecordPlayer against a PlayerStreamServer that serves files from
 * a temporary folder, and against sockets the tests bind themselves to control exactly how bytes
 * reach the player. Every player reports through one shared callback, which turns each result into
 * a string in events; the tests then poll that list with await, which also runs the main looper so
 * that callbacks posted to it get delivered. startDashcam gives each test fresh files and a fresh
 * server, and stopDashcam stops that server afterwards. Each scenario keeps the same order: start,
 * wait for the start events, act, then stop and wait for the stop event.
 */
package com.hikvision.playerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;

import standin.dashcam.PlayerStreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

// The players against the stand-in dashcam's player ports and the stand-in PlayM4/NPClient.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryTest {

    /**
     * Read from a system property so the same tests can point at another host, with the loopback
     * address as default.
     */
    private static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");
    private static final int STREAM_PORT = 8554;

    static {
        // Runs when the class is initialised, ahead of every test method, so the device host is
        // set before any player is created.
        System.setProperty("dvr.device.host", HOST);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A copy-on-write list, so the polling lambdas can iterate while callbacks and listener
     * threads add to it without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final HikVideoCallBack callBack = new HikVideoCallBack() {
        @Override
        public void onVideoSuccess(int msgID, String msg) {
            // Code 305 keeps its message, because the download test sums those messages as byte
            // counts; every other success is kept as its bare code.
            events.add(msgID == 305 ? "305:" + msg : String.valueOf(msgID));
        }

        @Override
        public void onVideoFailure(int msgID, String msg, int errorCode) {
            // Only the message id is kept, so tests match on "fail <id>" and never on the error
            // code.
            events.add("fail " + msgID);
        }
    };
    private PlayerStreamServer server;
    private File folder;
    /**
     * Kept so the playback and download tests can compare received bytes against exactly what was
     * written.
     */
    private byte[] recording;

    @Before
    public void startDashcam() throws Exception {
        folder = tmp.newFolder("dashcam");
        // A fixed seed makes both files the same bytes on every run.
        Random random = new Random(5);
        // A 40-byte head followed by 200 KiB of packet data: 40 + 204800 = 204840 bytes.
        byte[] live = new byte[40 + 200 * 1024];
        random.nextBytes(live);
        Files.write(new File(folder, "live1.bin").toPath(), live);
        // 3 s at the stand-in player's 25 frames of 4096 bytes a second
        recording = new byte[75 * 4096];
        random.nextBytes(recording);
        // The recording is 75 × 4096 = 307200 bytes, which the local playback test expects to
        // report as a total of 3 seconds.
        Files.write(new File(folder, "rec.mp4").toPath(), recording);
        // A new server per test; the packet-splitting test stops it early to take its playback
        // port over.
        server = new PlayerStreamServer(HOST, folder, STREAM_PORT).start();
    }

    @After
    public void stopDashcam() {
        server.stop();
    }

    /**
     * Polls for up to 15 s and fails with the events seen so far; each round idles the main looper
     * so callbacks posted to it run, then sleeps 20 ms.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waiting for " + what + ", got " + events, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Only checks that the event is present, so waiting for two events in a row does not enforce
     * their order.
     */
    private void awaitEvent(String event) throws InterruptedException {
        await(event, () -> events.contains(event));
    }

    private HikPreviewPlayer startLive() throws InterruptedException {
        return startLive("1");
    }

    /**
     * The channel is passed as the URL; the method returns only after both 105 and 216 have been
     * reported.
     */
    private HikPreviewPlayer startLive(String channel) throws InterruptedException {
        HikPreviewPlayer player = new HikPreviewPlayer();
        player.setVideoCallBack(callBack);
        HikVideoModel model = new HikVideoModel();
        model.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        // Hard decoding and the private protocol are the settings this preview path runs with in
        // these tests.
        model.setHardDecode(true);
        model.setPreviewProtocol(PreviewProtocol.PLAYBACK_PROTOCOL_PRIVATE);
        model.setUrl(channel);
        player.startPreview(model);
        awaitEvent("105");
        awaitEvent("216");
        return player;
    }

    @Test
    public void liveViewPlaysThenStops() throws Exception {
        HikPreviewPlayer player = startLive();
        awaitEvent("217");
        player.stopPreview();
        awaitEvent("226");
        player.release();
        // Any failure during the whole run, not just at the end, fails this test.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("fail")));
    }

    @Test
    public void liveViewStartsWhenTheHeadArrivesWithTheFirstPackets() throws Exception {
        // a device on channel 3 whose 40-byte head reaches the phone in one read with packets
        byte[] live = Files.readAllBytes(new File(folder, "live1.bin").toPath());
        // Binds the channel-3 preview port itself, with address reuse so a port left in TIME_WAIT
        // by an earlier run can still be bound.
        try (ServerSocket device = new ServerSocket()) {
            device.setReuseAddress(true);
            device.bind(new InetSocketAddress(HOST, PlayerStreamServer.PREVIEW_PORT_BASE + 3));
            Thread serve = new Thread(() -> {
                try (Socket socket = device.accept()) {
                    // Consumes the player's 16-byte request before anything is sent back.
                    new DataInputStream(socket.getInputStream()).readFully(new byte[16]);
                    // The first write is 40 + 10 × 1404 = 14080 bytes: the head plus ten packets,
                    // each a 4-byte length of 1400 followed by 1400 bytes.
                    ByteBuffer first = ByteBuffer.allocate(40 + 10 * 1404).put(live, 0, 40);
                    for (int i = 0; i < 10; i++) {
                        first.putInt(1400).put(live, 40 + i * 1400, 1400);
                    }
                    socket.getOutputStream().write(first.array());
                    // Keeps sending the same 1404-byte packet every 20 ms until a write fails
                    // because the player has closed the socket.
                    while (true) {
                        socket.getOutputStream().write(ByteBuffer.allocate(1404).putInt(1400).put(live, 40, 1400).array());
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException ignored) {
                    // the player went away
                }
            });
            // A daemon thread, so a blocked accept or write cannot keep the JVM alive after the
            // test ends.
            serve.setDaemon(true);
            serve.start();
            // startLive only returns once 105 and 216 have arrived, which shows the player found
            // the head inside a read that also carried packets.
            HikPreviewPlayer player = startLive("3");
            player.stopPreview();
            awaitEvent("226");
            player.release();
        }
    }

    @Test
    public void snapshotAndRecordingWhileLive() throws Exception {
        HikPreviewPlayer player = startLive();
        // The shots folder is never created here, so the capture has to create its parent
        // directory for the read below to work.
        File shot = new File(tmp.getRoot(), "shots/shot.jpg");
        player.captureVideoImage(shot.getPath());
        awaitEvent("236");
        byte[] picture = Files.readAllBytes(shot.toPath());
        // The snapshot must start with the bytes 'B' and 'M', whatever the file's extension.
        assertEquals('B', picture[0]);
        assertEquals('M', picture[1]);

        File record = new File(tmp.getRoot(), "cache/record.mp4");
        player.startRecord(true, record.getPath());
        awaitEvent("234");
        // Waits until the file holds more than 4136 bytes (40 + 4096) before stopping, so at least
        // that much data gets written.
        await("recorded frames", () -> record.length() > 40 + 4096);
        player.stopRecord();
        awaitEvent("235");
        // The finished recording must start with the byte 'I'.
        assertEquals('I', Files.readAllBytes(record.toPath())[0]);
        player.stopPreview();
        awaitEvent("226");
        // once the live view has stopped, a recording is refused
        player.startRecord(true, new File(tmp.getRoot(), "cache/late.mp4").getPath());
        // The refused recording reports as a failure with id 231.
        awaitEvent("fail 231");
    }

    @Test
    public void localPlaybackSeeksReportsEndAndStops() throws Exception {
        HikRecordPlayer player = new HikRecordPlayer();
        player.setVideoCallBack(callBack);
        HikVideoModel model = new HikVideoModel();
        model.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        model.setUrl(new File(folder, "rec.mp4").getPath());
        player.playLocal(model);
        awaitEvent("216");
        // 307200 bytes at 25 frames of 4096 bytes a second is 75 frames, so a total time of 3.
        assertEquals(3, player.getTotalTime());
        // Seeking to second 2 leaves one second to play before 218 is expected.
        player.playLocalAtTime(2);
        await("progress", () -> player.getPlayedTime() >= 2);
        awaitEvent("218");
        player.stopPlay();
        awaitEvent("226");
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("fail")));
    }

    @Test
    public void onlinePlaybackFromTheDeviceReportsProgressAndEnd() throws Exception {
        HikRecordPlayer player = new HikRecordPlayer();
        player.setVideoCallBack(callBack);
        // Online playback is given a cache file path, in a cache folder this test does not create.
        player.setCacheFilePath(new File(tmp.getRoot(), "cache/temp.txt").getPath());
        HikVideoModel model = new HikVideoModel();
        model.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        // A path on the device, not a local file; the player fetches it over the private protocol.
        model.setUrl("/tmp/SD0/NORMAL/rec.mp4");
        model.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_PRIVATE);
        model.setPackageFormat(PackageFormat.PACKAGE_FORMAT_PS);
        model.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_HD);
        // The total time is set by the caller, matching the 3-second recording.
        model.setTotalTime(3);
        player.playOnline(model);
        awaitEvent("105");
        awaitEvent("216");
        // The seek is to second 1, and 230 must be reported for it.
        player.playOnlineAtTime(1);
        awaitEvent("230");
        // the screens poll the played time and frames; the end comes from them
        await("end", () -> {
            // Both getters are called on every poll even though their values are not used here.
            player.getPlayedTime();
            player.getPlayedFrames();
            return events.contains("218");
        });
        // Stopping after the end still has to report 226.
        player.stopPlay();
        awaitEvent("226");
    }

    @Test
    public void recordedFileSentInSeveralPacketsArrivesWholeAndOnce() throws Exception {
        // a device that answers in packets of 300, 200, 100 and 50 bytes, each after a 16-byte
        // head; the 2nd head is split across two reads, and the last read holds three packets
        server.stop();
        // The first 650 bytes of the recording; four packets of 300 + 200 + 100 + 50 bytes carry
        // exactly that many.
        byte[] file = Arrays.copyOf(recording, 650);
        int[] sizes = {300, 200, 100, 50};
        // 650 data bytes plus four 16-byte heads gives 714 bytes.
        ByteBuffer answer = ByteBuffer.allocate(650 + 4 * 16);
        for (int i = 0, at = 0; i < sizes.length; at += sizes[i++]) {
            // Each head is a fixed four-byte marker, an int 0, the packet's size and the whole
            // file's 650 bytes.
            answer.put(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xB9, 0x0B}).putInt(0).putInt(sizes[i]).putInt(650)
                    .put(file, at, sizes[i]);
        }
        // the stopped stand-in lets its port go once its accepting thread has woken up
        ServerSocket[] bound = new ServerSocket[1];
        // Retries the bind until it succeeds or the 15 s wait runs out; the one-element array
        // carries the socket out of the lambda.
        await("the playback port", () -> {
            try {
                bound[0] = new ServerSocket(PlayerStreamServer.PLAYBACK_PORT, 50, InetAddress.getByName(HOST));
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // The socket bound above is closed when this block ends, freeing the port again.
        try (ServerSocket device = bound[0]) {
            Thread serve = new Thread(() -> {
                try (Socket socket = device.accept()) {
                    // Reads and discards the player's 144-byte request.
                    new DataInputStream(socket.getInputStream()).readFully(new byte[144]);
                    // Write 1 (0–166) is packet 1's head and 150 of its bytes; write 2 (166–324)
                    // is the other 150 and 8 of packet 2's head; write 3 (324–714) holds the rest
                    // of that head, packet 2's 200 bytes and both later packets.
                    for (int[] part : new int[][]{{0, 166}, {166, 324}, {324, answer.capacity()}}) {
                        socket.getOutputStream().write(answer.array(), part[0], part[1] - part[0]);
                        // The 200 ms pause makes each write arrive as its own read.
                        Thread.sleep(200);
                    }
                } catch (IOException | InterruptedException ignored) {
                    // the player went away
                }
            });
            serve.setDaemon(true);
            serve.start();
            // Collects every delivered buffer in order, so a lost or repeated byte shows in the
            // array comparison.
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // The protocol thread is used directly, with the device path as its request, so no
            // player or callback is involved.
            new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                @Override
                public void onDataStarted(int totalSize) {
                }

                // The listener writes the whole buffer, so each delivered array must hold only
                // file bytes.
                @Override
                public void onDataReceived(byte[] buffer) {
                    received.write(buffer, 0, buffer.length);
                }

                @Override
                public void onDataFinished() {
                    events.add("finished");
                }

                @Override
                public void onDataFailed(int errorCode) {
                    events.add("fail " + errorCode);
                }
            }, "/tmp/SD0/NORMAL/rec.mp4").start();
            // Waits for the first event of any kind, finished or failed.
            await("the end", () -> !events.isEmpty());
            // Exactly one finished event and no failure: the end is reported once.
            assertEquals("[finished]", events.toString());
            // The bytes must match the 650-byte file exactly, with no head bytes mixed in and
            // nothing repeated.
            assertArrayEquals(file, received.toByteArray());
        }
    }

    @Test
    public void downloadWritesTheDeviceFileIntoTheCachePath() throws Exception {
        HikRecordPlayer player = new HikRecordPlayer();
        player.setVideoCallBack(callBack);
        // The download folder does not exist beforehand, so the download has to create it.
        File cache = new File(tmp.getRoot(), "download/rec.mp4.tmp");
        player.setCacheFilePath(cache.getPath());
        HikVideoModel model = new HikVideoModel();
        // An rtmp-scheme URL sent with the HTTP playback protocol, pointing at the server's stream
        // port.
        model.setUrl("rtmp://" + HOST + ":" + STREAM_PORT + "/rec.mp4");
        model.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
        player.downloadRemoteFile(model);
        awaitEvent("105");
        // Sums the byte counts carried by every 305 event until they reach 307200, the recording's
        // full length.
        await("all bytes", () -> events.stream().filter(e -> e.startsWith("305:"))
                .mapToInt(e -> Integer.parseInt(e.substring(4))).sum() == recording.length);
        // The file is compared after the download is stopped, so it must already hold every byte.
        player.stopDownloadRemoteFile();
        assertArrayEquals(recording, Files.readAllBytes(cache.toPath()));
    }

    @Test
    public void unreachableStreamAndMissingFileAreReported() throws Exception {
        HikRecordPlayer download = new HikRecordPlayer();
        download.setVideoCallBack(callBack);
        download.setCacheFilePath(new File(tmp.getRoot(), "download/none.tmp").getPath());
        HikVideoModel model = new HikVideoModel();
        // No server is started on the port after the stream port, so the download cannot connect
        // and reports 103.
        model.setUrl("rtmp://" + HOST + ":" + (STREAM_PORT + 1) + "/rec.mp4");
        download.downloadRemoteFile(model);
        awaitEvent("fail 103");

        HikRecordPlayer local = new HikRecordPlayer();
        local.setVideoCallBack(callBack);
        HikVideoModel missing = new HikVideoModel();
        missing.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        // The file is never written to the folder, so local playback reports 213.
        missing.setUrl(new File(folder, "missing.mp4").getPath());
        local.playLocal(missing);
        awaitEvent("fail 213");
    }

    @Test
    public void stopBeforeStartDoesNothingAndReleasedPlayerRefuses() throws Exception {
        HikPreviewPlayer player = new HikPreviewPlayer();
        player.setVideoCallBack(callBack);
        // Stopping a player that never started must not report 226, which the check below
        // confirms.
        player.stopPreview();
        // a second release is refused once the first has run
        await("release", () -> {
            // Release is called again on every poll until a call is refused with 401.
            player.release();
            return events.contains("fail 401");
        });
        assertFalse(events.toString(), events.contains("226"));
        HikVideoModel model = new HikVideoModel();
        model.setTextureView(new TextureView(RuntimeEnvironment.getApplication()));
        model.setUrl("1");
        // Clears the 401 from the release loop, so the wait below needs a fresh refusal from
        // startPreview.
        events.clear();
        player.startPreview(model);
        awaitEvent("fail 401");
    }
}
