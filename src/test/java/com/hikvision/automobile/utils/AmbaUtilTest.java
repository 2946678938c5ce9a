/*
 * Tests AmbaUtil's JSON client against a Dashcam server on HOST, over a temporary SD folder
 * holding one video. connect() starts the server and registers one listener that records the last
 * reply for each message id and stores the session token from the id 257 reply. It then waits for
 * that reply. The tests send requests and poll replies with the local await. AmbaUtil is a
 * singleton, so disconnect() clears it after each test.
 */
package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.dashcam.Dashcam;

/** The older client of the camera (plain JSON on port 7878) against the stand-in dashcam. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class AmbaUtilTest {
    /**
     * The host comes from the dvr.test.host system property, with the loopback address as the
     * default.
     */
    private static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;
    /**
     * The last reply for each message id; a ConcurrentHashMap lets the listener callbacks and the
     * polling test thread share it.
     */
    private final Map<Integer, String> replies = new ConcurrentHashMap<>();

    @Before
    public void connect() throws Exception {
        File media = folder.newFolder("sd");
        // One 16-byte video in the normal folder, so a listing of that folder reports a total of
        // 1.
        File video = new File(media, "ch1/normal/VID_20260101120000_ch1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[16]);
        dashcam = new Dashcam(HOST, media, 0).start();
        AmbaUtil util = AmbaUtil.getInstance();
        util.setServerAddress(HOST);
        // The listed ids are the replies this listener receives; 257 is the start-session reply.
        util.registerAmbaListener("test", Arrays.asList(257, 1, 2, 3, 100, 1288, 7), (id, message) -> {
            // the app takes the token from the start-session answer
            if (id == 257) util.setTokenNumber(JSON.parseObject(message).getIntValue("param"));
            replies.put(id, message);
        });
        util.initClient(RuntimeEnvironment.getApplication());
        // Requests carry the token, so nothing is sent before the start-session reply has arrived.
        await(() -> replies.containsKey(257));
    }

    @After
    public void disconnect() {
        // Clears the singleton so the next test registers and connects afresh.
        AmbaUtil.getInstance().clearAll();
        dashcam.stop();
    }

    @Test
    public void settingsFilesAndNotificationsInThePlainForm() {
        AmbaUtil util = AmbaUtil.getInstance();
        // Sets clipDuration to 2, then reads it back with id 1 and a null value.
        util.sendRequest(2, "2", "clipDuration");
        await(() -> replies.containsKey(2));
        util.sendRequest(1, null, "clipDuration");
        await(() -> replies.containsKey(1));
        assertEquals("2", JSON.parseObject(replies.get(1)).getString("param"));

        util.sendRequest(1288, "0", null);
        await(() -> replies.containsKey(1288));
        // The normal type is set to normal before the listing is parsed for that type.
        util.setNormalType("normal");
        assertEquals(1, util.getDeviceFileList(replies.get(1288), "normal").getTotal());

        // A notification pushed by the server arrives under id 7, whose type the parser must read
        // back.
        dashcam.notifyApp("lowStorageWarning", new com.alibaba.fastjson.JSONArray());
        await(() -> replies.containsKey(7));
        assertEquals("lowStorageWarning", AmbaUtil.getNotificationJSON(replies.get(7)).getType());

        // a wrong token is refused
        util.sendRequest(util.getTokenNumber() + 1, 100, null, null);
        // A request carrying the token plus one is answered with rval 3.
        await(() -> replies.containsKey(100));
        assertTrue(replies.get(100).contains("\"rval\":3"));
    }

    @Test
    public void manyFilesDeletedInOneRequest() throws Exception {
        AmbaUtil util = AmbaUtil.getInstance();
        util.registerAmbaListener("delete", Arrays.asList(2304), (id, message) -> replies.put(id, message));
        // the paths of 250 videos make a request longer than the client's 8 KiB send buffer
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            // Names count up from 10:00:00 by one minute per file, rolling the hour every 60; for
            // example, i = 61 gives hour 11 and minute 01.
            String path = String.format("ch1/normal/VID_20260102%02d%02d00_ch1.mp4", 10 + i / 60, i % 60);
            // Each file is written under the server's SD root, so the delete finds it.
            Files.write(new File(folder.getRoot(), "sd/" + path).toPath(), new byte[16]);
            names.add(path);
        }
        util.sendRequestForDeleteFile(names);
        await(() -> replies.containsKey(2304));
        assertTrue(replies.get(2304).contains("\"rval\":0"));
        util.sendRequest(1288, "0", null);
        await(() -> replies.containsKey(1288));
        util.setNormalType("normal");
        // Once all 250 are deleted, only the video from connect is left.
        assertEquals(1, util.getDeviceFileList(replies.get(1288), "normal").getTotal());
    }

    private static void await(BooleanSupplier condition) {
        // Gives up with an AssertionError after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Pending main looper tasks run each round, so replies posted to the main thread reach
            // the listeners.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
