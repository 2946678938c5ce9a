/*
 * Drives FeedbackActivity against a PlatformServer that CloudSupport starts per test. compose
 * fills the message and phone fields, opens the picker through the grid's last cell and picks the
 * first listed file with ProfileTest.pickFirst. The first test checks that a feedback with a
 * picture reaches the platform with its image stored, and that a feedback with a video is kept for
 * Wi-Fi and arrives only when UploadFeedbackService is run by hand. The second opens the screen
 * when the only saved camera has a serial number but no model.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.CloudSupport.await;
import static com.hikvision.automobile.activity.CloudSupport.click;
import static com.hikvision.automobile.activity.CloudSupport.start;
import static com.hikvision.automobile.activity.CloudSupport.type;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.model.DeviceInfoRemoteDBModel;
import com.hikvision.automobile.service.UploadFeedbackService;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.stub.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Feedback: text with a picked picture sent at once; with a video, kept for Wi-Fi and sent by UploadFeedbackService. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Fresh for each test; its state() records the feedback posts and uploaded files the
     * assertions read.
     */
    private PlatformServer mPlatform;

    @Before
    public void setUp() throws Exception {
        mPlatform = CloudSupport.startPlatformAndApp();
    }

    @After
    public void tearDown() {
        mPlatform.stop();
    }

    /** Writes the feedback and picks the first file the picker lists, through the grid's add button. */
    private FeedbackActivity compose(String message) {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.feedback_msg, message);
        type(feedback, R.id.feedback_phone, "13800000004");
        GridView grid = feedback.findViewById(R.id.gridview_image_upload);
        // The adapter's last position is the add button; clicking its content view opens the
        // image-source dialog.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
                .findViewById(R.id.item_suggestion_feedback_image_uploader_content).performClick();
        // Lets the dialog be shown before the test looks for it as the latest one.
        CloudSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_picker_navigator_gallery).performClick();
        ProfileTest.pickFirst(feedback);
        return feedback;
    }

    @Test
    public void pictureSentAtOnceVideoSentByTheServiceOnWifi() throws IOException {
        ProfileTest.picture("shot.png");
        FeedbackActivity feedback = compose("The screen froze");
        click(feedback, R.id.feedback_submit);
        await(() -> mPlatform.state().feedback.size() == 1);
        JSONObject sent = mPlatform.state().feedback.get(0);
        // imgList is a string holding a JSON array of URLs; the part after "/oss/" (five
        // characters, hence + 5) is the key the platform stores the file under, so
        // ".../oss/a/b.png" gives "a/b.png".
        String url = JSON.parseArray(sent.getString("imgList")).getString(0);
        assertTrue(mPlatform.state().files.containsKey(url.substring(url.indexOf("/oss/") + 5)));

        // a video off Wi-Fi: kept for Wi-Fi, then sent by the upload service
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 4096 zero bytes; only the file's presence and size matter, not its content.
            out.write(new byte[4096]);
        }
        // Dated a minute ahead of now, so the clip is newer than the picture written earlier in
        // the test.
        clip.setLastModified(System.currentTimeMillis() + 60000);
        FeedbackActivity withVideo = compose("A clip of it");
        click(withVideo, R.id.feedback_submit);
        // Choosing upload on Wi-Fi closes the screen without sending; the feedback waits for the
        // upload service.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_wifi).performClick();
        CloudSupport.idle();
        assertTrue(withVideo.isFinishing());
        // Robolectric does not run services on its own, so the test builds UploadFeedbackService
        // and runs one start command, which sends the second feedback.
        Robolectric.buildService(UploadFeedbackService.class).create().startCommand(0, 1);
        await(() -> mPlatform.state().feedback.size() == 2);
        // videoList holds the clip's URL the same way imgList holds picture URLs.
        String video = JSON.parseArray(mPlatform.state().feedback.get(1).getString("videoList")).getString(0);
        assertTrue(mPlatform.state().files.containsKey(video.substring(video.indexOf("/oss/") + 5)));
    }

    @Test
    public void opensWithACloudCameraWhoseModelIsNotKnown() throws Exception {
        // the only camera known is one from the platform's list that came without a model
        DeviceInfoRemoteDBModel camera = new DeviceInfoRemoteDBModel();
        // Only the serial number is set; the model stays unset, as for a camera listed by the
        // platform without one.
        camera.setSerialNum("E20190001");
        DBUtil.getDbManager().save(camera);
        FeedbackActivity feedback = start(FeedbackActivity.class);
        assertTrue(((TextView) feedback.findViewById(R.id.tv_serial_num)).getText().toString().contains("E20190001"));
    }
}
