/*
 * Exercises the album screens against a Dashcam started for each test on a temporary folder laid
 * out as a card. The card holds two normal videos on channel 1 and one on channel 2, one event
 * video per channel, and one photo per channel. connect writes those files and then calls
 * phoneReady and startAndConnect; disconnect ends the connection after each test, and a second
 * @Before points the emulated external storage at Config's folders. Tests open device screens for
 * the camera's files and local screens for the phone's copies, and wait for lists that fill in the
 * background. They then check selection, download, delete, sharing, clipping and permission flows
 * through the files on disk and through DBUtil's rows. In the grid helpers a null item marks a
 * header cell, and the helpers read items and date headers through the adapter.
 */
package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamSupport.await;
import static com.hikvision.automobile.activity.DashcamSupport.phoneReady;
import static com.hikvision.automobile.activity.DashcamSupport.shown;
import static com.hikvision.automobile.activity.DashcamSupport.click;
import static com.hikvision.automobile.activity.DashcamSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ImageViewPagerAdapter;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.CalendarFragment;
import com.hikvision.automobile.fragment.AlbumErrorCardFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.VideoClipDurationPickerFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.dashcam.Dashcam;

/**
 * The camera's recordings and the phone's copies, against the stand-in dashcam serving a folder
 * with videos of two channels (normal and event) and photos.
 */
@org.robolectric.annotation.Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * A fresh folder for each test, which the rule deletes afterwards, holds the card's contents.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The running camera for the current test; the empty-card test also formats its media through
     * it.
     */
    private Dashcam dashcam;
    /**
     * Root of the card folder, used to check that deletes on the camera removed the files.
     */
    private File sd;

    @Before
    public void connect() throws Exception {
        sd = folder.newFolder("sd");
        // Each name carries a 14-digit time such as 20240501120000, which the list headers later
        // show as 05/01/2024. Normal videos are 4000 bytes, event videos 2000 and photos 500, and
        // downloads are checked against these sizes.
        write(new File(sd, "ch1/normal/NOR_20240501120000_ch1.mp4"), 4000);
        write(new File(sd, "ch1/normal/NOR_20240502080000_ch1.mp4"), 4000);
        write(new File(sd, "ch2/normal/NOR_20240501120000_ch2.mp4"), 4000);
        write(new File(sd, "ch1/event/EVT_20240501121500_ch1.mp4"), 2000);
        write(new File(sd, "ch2/event/EVT_20240502091000_ch2.mp4"), 2000);
        write(new File(sd, "ch1/photo/IMG_20240501121000_ch1.jpg"), 500);
        write(new File(sd, "ch2/photo/IMG_20240502090000_ch2.jpg"), 500);
        phoneReady();
        dashcam = DashcamSupport.startAndConnect(sd);
    }

    @After
    public void disconnect() {
        DashcamSupport.disconnect(dashcam);
    }

    /**
     * Creates the parent folders, then writes size bytes that count up and wrap every 256; the
     * tests only compare lengths.
     */
    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) i;
            }
            out.write(bytes);
        }
    }

    /**
     * Entries with a null path are not files and are left out, so a count of 2 means two real
     * files.
     */
    private static List<String> names(List<MediaFileModel> files) {
        List<String> names = new ArrayList<>();
        for (MediaFileModel file : files) {
            if (file.getPath() != null) {
                names.add(file.getFileName());
            }
        }
        return names;
    }

    @Test
    public void deviceVideosByTypeAndChannelDownloadedAndDeleted() {
        // Opened without extras, the screen lists channel 1's normal videos, which are the two
        // written in connect.
        AlbumVideoDeviceActivity album = open(AlbumVideoDeviceActivity.class);
        AlbumVideoFragment normal = shown(album, AlbumVideoFragment.class);
        await(() -> names(normal.getFileList()).size() == 2);
        assertTrue(names(normal.getFileList()).contains("NOR_20240502080000_ch1.mp4"));

        File downloaded = new File(Config.EXTERNAL_PATH, "NOR_20240502080000_ch1.mp4");
        DBUtil.deleteMediaFile(downloaded.getAbsolutePath()); // a row another test left
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // the phone has room
        click(album, R.id.btn_select);
        click(album, R.id.btn_select_all);
        // The download button lives in the bottom-bar fragment, so it is found through the
        // fragment manager rather than the activity.
        album.getSupportFragmentManager().findFragmentById(R.id.fl_container_bottom).getView()
                .findViewById(R.id.ib_download).performClick();
        // The download counts as done when its row appears in the database; the copy must then
        // have the camera file's 4000 bytes.
        await(() -> DBUtil.getFileByPath(downloaded.getAbsolutePath()) != null);
        assertEquals(4000, downloaded.length());
        AlbumVideoFragment phone = shown(open(AlbumVideoLocalActivity.class), AlbumVideoFragment.class);
        assertTrue(names(phone.getFileList()).contains("NOR_20240502080000_ch1.mp4"));

        // With PARAM_VIDEO_TYPE 2 the screen lists event videos, starting on channel 1.
        Intent eventIntent = new Intent(MyApplication.getAppContext(), AlbumVideoDeviceActivity.class)
                .putExtra(AlbumVideoDeviceActivity.PARAM_VIDEO_TYPE, 2);
        album = open(AlbumVideoDeviceActivity.class, eventIntent);
        AlbumVideoFragment event = shown(album, AlbumVideoFragment.class);
        await(() -> names(event.getFileList()).contains("EVT_20240501121500_ch1.mp4"));
        // Switching the channel replaces the list fragment, so it is looked up again; the new list
        // must hold channel 2's file and not channel 1's.
        click(album, R.id.rb_channel_2);
        AlbumVideoFragment channel2 = shown(album, AlbumVideoFragment.class);
        await(() -> names(channel2.getFileList()).contains("EVT_20240502091000_ch2.mp4"));
        assertTrue(!names(channel2.getFileList()).contains("EVT_20240501121500_ch1.mp4"));

        click(album, R.id.btn_select);
        click(album, R.id.btn_select_all);
        // Select all must mark every real file in the channel 2 list.
        for (MediaFileModel file : channel2.getFileList()) {
            if (file.getPath() != null) {
                assertTrue(file.isSelected());
            }
        }

        Fragment bottom = album.getSupportFragmentManager().findFragmentById(R.id.fl_container_bottom);
        bottom.getView().findViewById(R.id.ib_delete).performClick();
        // Delete opens a confirmation dialog; idling lets it attach before the fragments are
        // searched, and the loop keeps the last dialog found.
        DashcamSupport.idle();
        HikDialogFragment confirm = null;
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (f instanceof HikDialogFragment) {
                confirm = (HikDialogFragment) f;
            }
        }
        // Confirming deletes on the camera: only the selected channel 2 event file goes, and
        // channel 1's stays.
        confirm.getView().findViewById(R.id.dialog_confirm).performClick();
        File deleted = new File(sd, "ch2/event/EVT_20240502091000_ch2.mp4");
        await(() -> !deleted.exists());
        assertTrue(new File(sd, "ch1/event/EVT_20240501121500_ch1.mp4").exists());
    }

    @Test
    public void deviceVideoDatesSelectTheirDayOnlyInEditMode() {
        AlbumVideoDeviceActivity album = open(AlbumVideoDeviceActivity.class);
        AlbumVideoFragment normal = shown(album, AlbumVideoFragment.class);
        await(() -> names(normal.getFileList()).size() == 2);
        GridView grid = normal.getView().findViewById(R.id.file_grid_view);
        // outside edit mode (here after leaving it) a date selects nothing
        click(album, R.id.btn_select);
        click(album, R.id.btn_select);
        // header finds the date row by its text; 05/02/2024 is the day of the second normal video.
        header(grid, "05/02/2024").performClick();
        assertEquals(List.of(), selectedNames(normal.getFileList()));
        // in edit mode a date selects its day; the "no more data" line below the list is no file
        click(album, R.id.btn_select);
        header(grid, "05/02/2024").performClick();
        header(grid, album.getString(R.string.load_no_more_data)).performClick();
        // Only the single file from that day is selected, and the footer tap adds nothing.
        assertEquals(List.of("NOR_20240502080000_ch1.mp4"), selectedNames(normal.getFileList()));
    }

    @Test
    public void devicePhotosListAndOpenFullScreen() {
        AlbumImageActivity album = open(AlbumImageActivity.class);
        AlbumImageFragment photos = shown(album, AlbumImageFragment.class);
        // The device photo screen starts on channel 1, which holds one photo.
        await(() -> names(photos.getFileList()).size() == 1);

        GridView grid = photos.getView().findViewById(R.id.file_grid_view);
        // Null cells are date headers, so the first non-null cell is the photo.
        int cell = 0;
        while (grid.getAdapter().getItem(cell) == null) {
            cell++;
        }
        grid.performItemClick(null, cell, cell);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("param_type", 0));
        // The viewer must receive the path of the photo that was clicked.
        assertEquals(photos.getFileList().get(0).getPath(), started.getStringExtra("param_file_path"));
    }

    @Test
    public void devicePhotosDownloadedToThePhoneAlbumAndDeleted() {
        AlbumImageActivity album = open(AlbumImageActivity.class);
        AlbumImageFragment photos = shown(album, AlbumImageFragment.class);
        await(() -> names(photos.getFileList()).size() == 1);
        File downloaded = new File(Config.EXTERNAL_PATH, "IMG_20240501121000_ch1.jpg");
        // Clears any database row left by an earlier test, so the wait below sees only this
        // download's row.
        DBUtil.deleteMediaFile(downloaded.getAbsolutePath());
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        click(album, R.id.btn_select);
        click(album, R.id.btn_select_all);
        album.getSupportFragmentManager().findFragmentById(R.id.fl_container_bottom).getView()
                .findViewById(R.id.ib_download).performClick();
        await(() -> DBUtil.getFileByPath(downloaded.getAbsolutePath()) != null);
        // The phone copy must have the camera photo's 500 bytes.
        assertEquals(500, downloaded.length());
        AlbumImageFragment phone = shown(open(AlbumImageLocalActivity.class), AlbumImageFragment.class);
        assertEquals(List.of("IMG_20240501121000_ch1.jpg"), names(phone.getFileList()));

        click(album, R.id.btn_select);
        click(album, R.id.btn_select_all);
        album.getSupportFragmentManager().findFragmentById(R.id.fl_container_bottom).getView()
                .findViewById(R.id.ib_delete).performClick();
        // confirm accepts the delete dialog; with the only photo gone, the screen switches to the
        // empty page.
        confirm(album);
        shown(album, AlbumEmptyFragment.class);
        assertTrue(!new File(sd, "ch1/photo/IMG_20240501121000_ch1.jpg").exists());
    }

    @Test
    public void timeAxisPicksARecordedDayFromTheCalendar() {
        TimeAxisPlaybackActivity playback = open(TimeAxisPlaybackActivity.class);
        click(playback, R.id.tv_date);
        // The calendar is added under the tag CalendarFragment after the tap, so the test waits
        // until it is there.
        await(() -> playback.getSupportFragmentManager().findFragmentByTag("CalendarFragment") != null);
        CalendarFragment calendar = (CalendarFragment) playback.getSupportFragmentManager().findFragmentByTag("CalendarFragment");
        DashcamSupport.idle();
        // Confirms whatever day the calendar has selected; the date label must then show that same
        // day, formatted by getYYYYMMDDByDate.
        calendar.getView().findViewById(R.id.btn_sure).performClick();
        DashcamSupport.idle();
        assertEquals(DateTimeUtil.getYYYYMMDDByDate(calendar.getSelectedDate()),
                ((TextView) playback.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void emptyCardNoCardAndCardErrorHaveTheirPages() {
        // sSDStatus is global state that each screen reads when it opens, and each status value
        // gets its own page.
        GlobalConfiguration.sSDStatus = "no card";
        shown(open(AlbumVideoDeviceActivity.class), AlbumNoCardFragment.class);
        GlobalConfiguration.sSDStatus = "card error";
        shown(open(AlbumVideoDeviceActivity.class), AlbumErrorCardFragment.class);

        phoneReady();
        // Formatting the camera's media empties the card, so the list shows the empty page.
        dashcam.getMedia().format();
        shown(open(AlbumVideoDeviceActivity.class), AlbumEmptyFragment.class);
    }

    @Test
    public void clipWritesTheChosenSpanAsAPhoneVideo() throws Exception {
        File video = new File(Config.EXTERNAL_PATH, "NOR_20240501120000_ch1.mp4");
        // The 60000-byte file gets a duration of 60000 ms, so a 30 s span is expected to give the
        // 30000 bytes checked below.
        write(video, 60000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Intent intent = new Intent(MyApplication.getAppContext(), HikPlayClipActivity.class)
                .putExtra("param_clip_path", video.getAbsolutePath())
                .putExtra("param_clip_start_time", "2024-05-01 12:00:00")
                .putExtra("param_clip_type", 0);
        HikPlayClipActivity clip = open(HikPlayClipActivity.class, intent);

        click(clip, R.id.tv_clip_duration);
        VideoClipDurationPickerFragment picker = (VideoClipDurationPickerFragment) clip.getSupportFragmentManager()
                .findFragmentByTag("VideoClipDurationPickerFragment");
        // Picking the 30 s row must set the clip length to 30 seconds.
        picker.getView().findViewById(R.id.rl_30s).performClick();
        DashcamSupport.idle();
        assertEquals(30, clip.getClipSeconds());
        click(clip, R.id.tv_save);
        // The output name adds the span, 0 to 30 seconds, to the source's name.
        File out = new File(Config.EXTERNAL_PATH, "NOR_20240501120000_ch1_clip_0_30.mp4");
        await(clip::isFinishing);
        assertEquals(30000, out.length());
        MediaFileDBModel row = DBUtil.getFileByPath(out.getAbsolutePath());
        // Type 5 is the same value the local video screen passes when it plays a phone video, and
        // the row keeps the source's start time.
        assertEquals(5, row.getType());
        assertEquals("2024-05-01 12:00:00", row.getStartTime());
    }

    @Test
    public void phoneVideosShowTheDownloadedFiles() throws Exception {
        File video = new File(Config.EXTERNAL_PATH, "NOR_20240502080000_ch1.mp4");
        write(video, 1000);
        write(new File(Config.EXTERNAL_PATH, "NOR_20240501120000_ch1.mp4"), 1000);

        AlbumVideoLocalActivity album = open(AlbumVideoLocalActivity.class);
        AlbumVideoFragment videos = shown(album, AlbumVideoFragment.class);
        // The phone list is newest first, with one date header per day.
        assertEquals(List.of("NOR_20240502080000_ch1.mp4", "NOR_20240501120000_ch1.mp4"), names(videos.getFileList()));
        GridView grid = videos.getView().findViewById(R.id.file_grid_view);
        assertEquals(List.of("05/02/2024", "05/01/2024"), headers(grid));

        // cellOf skips header cells to find the video's position in the grid.
        grid.performItemClick(null, cellOf(grid, video.getAbsolutePath()), 0);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(HikPlayActivity.class.getName(), started.getComponent().getClassName());
        // The player must receive type 5 and the clicked file's path.
        assertEquals(5, started.getIntExtra("param_type", 0));
        assertEquals(video.getAbsolutePath(), started.getStringExtra("param_file_path"));
        HikPlayActivity play = open(HikPlayActivity.class, started);
        click(play, R.id.ib_share);
        // Sharing asks for confirmation first; the started intent wraps the send intent under
        // EXTRA_INTENT, as a chooser does.
        confirm(play);
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        // The shared stream's URI must end with the video's file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(video.getName()));

        click(album, R.id.btn_select);
        // In edit mode, tapping the cell selects the video instead of playing it.
        grid.performItemClick(null, cellOf(grid, video.getAbsolutePath()), 0);
        album.getSupportFragmentManager().findFragmentById(R.id.fl_container_bottom).getView()
                .findViewById(R.id.ib_delete).performClick();
        confirm(album);
        // Delete removes both the file and its database row, and the list keeps the other video.
        await(() -> names(videos.getFileList()).equals(List.of("NOR_20240501120000_ch1.mp4")));
        assertTrue(!video.exists() && DBUtil.getFileByPath(video.getAbsolutePath()) == null);
    }

    @Test
    public void phoneEventListWithNoFilesOverThePrivateProtocolShowsEmpty() {
        AlbumVideoLocalActivity album = open(AlbumVideoLocalActivity.class);
        // An event list with an empty file list is passed as the argument, as when the camera
        // reports no events.
        DeviceFileModel none = new DeviceFileModel();
        none.setFileList(new ArrayList<>());
        Bundle args = new Bundle();
        args.putSerializable(AlbumEventFragment.PARAM_EVENT_LIST, none);
        AlbumEventFragment events = new AlbumEventFragment();
        events.setArguments(args);
        // sPlaybackProtocol is global: it is set to 1 only while the fragment is committed, and
        // finally puts back 0 even if the commit throws.
        GlobalConfiguration.sPlaybackProtocol = 1;
        try {
            album.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, events).commitNow();
        } finally {
            GlobalConfiguration.sPlaybackProtocol = 0;
        }
        // The fragment's list must be empty, not null.
        assertEquals(List.of(), events.getFileList());
    }

    @Test
    public void phoneVideosAskForStorageAgainAfterOneDenial() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, opening the local album shows an explanation first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        AlbumVideoLocalActivity album = open(AlbumVideoLocalActivity.class);
        confirm(album); // the explanation's Sure: the system asks
        // The system request must use request code 2.
        assertEquals(2, shadowOf(album).getLastRequestedPermission().requestCode);
        // the user says no once, without "don't ask again"
        for (String permission : storage) {
            // Allowing the rationale tells the screen that the denial was not permanent.
            shadowOf(album.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // The result is delivered by hand with the same request code, because Robolectric does not
        // answer permission requests itself.
        album.onRequestPermissionsResult(2, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // opened again, the album explains and asks again
        AlbumVideoLocalActivity again = open(AlbumVideoLocalActivity.class);
        confirm(again);
        // A second request must be made, so a single plain denial does not stop the album from
        // asking again.
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void phoneAlbumsShowEmptyOnDenialAndLoadOnceGrantedInSettings() throws Exception {
        write(new File(Config.EXTERNAL_PATH, "IMG_20240501121000_ch1.jpg"), 500);
        write(new File(Config.EXTERNAL_PATH, "NOR_20240501120000_ch1.mp4"), 1000);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // the user denied storage earlier with "don't ask again"
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "permission_storage_denied", true);
        // Controllers are kept so each screen can be paused and resumed later.
        ActivityController<AlbumImageLocalActivity> photos = Robolectric.buildActivity(AlbumImageLocalActivity.class).setup();
        ActivityController<AlbumVideoLocalActivity> videos = Robolectric.buildActivity(AlbumVideoLocalActivity.class).setup();
        // With storage refused and the flag set, both local albums show the empty page.
        shown(photos.get(), AlbumEmptyFragment.class);
        shown(videos.get(), AlbumEmptyFragment.class);

        // granted in the system's settings, then back on each album
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Resuming checks the permission again, so after the grant each album replaces the empty
        // page with its list.
        shown(photos.pause().resume().get(), AlbumImageFragment.class);
        shown(videos.pause().resume().get(), AlbumVideoFragment.class);
    }

    @Test
    public void phonePhotosShowOpenAndDelete() throws Exception {
        // IMG_DOWNLOAD_PATH is joined by plain concatenation, so it has to end with a separator.
        File photo = new File(Config.IMG_DOWNLOAD_PATH + "IMG_20240501121000_ch1.jpg");
        write(photo, 500);
        // The file gets a matching database row of type 4, the same type the viewer is opened with
        // below.
        MediaFileDBModel row = new MediaFileDBModel();
        row.setFilePath(photo.getAbsolutePath());
        row.setStartTime("2024-05-01 12:10:00");
        row.setType(4);
        DBUtil.getDbManager().save(row);

        AlbumImageLocalActivity album = open(AlbumImageLocalActivity.class);
        AlbumImageFragment photos = shown(album, AlbumImageFragment.class);
        await(() -> names(photos.getFileList()).contains("IMG_20240501121000_ch1.jpg"));

        Intent intent = new Intent(MyApplication.getAppContext(), ImageViewActivity.class)
                .putExtra("param_file_path", photo.getAbsolutePath()).putExtra("param_type", 4);
        ImageViewActivity view = open(ImageViewActivity.class, intent);
        click(view, R.id.ib_share);
        confirm(view);
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("IMG_20240501121000_ch1.jpg"));

        click(view, R.id.ib_delete);
        confirm(view);
        // Deleting from the viewer must remove the file from the phone.
        await(() -> !photo.exists());
    }

    @Test
    public void photoLoadersEndWithTheirScreenWhenThePageNeverShows() throws Exception {
        // A camera-side relative path; the local copy of the same name is written below.
        String photo = "ch1/photo/IMG_20240501121000_ch1.jpg";
        write(new File(Config.IMG_DOWNLOAD_PATH + "IMG_20240501121000_ch1.jpg"), 500);
        ActivityController<AlbumImageLocalActivity> screen = Robolectric.buildActivity(AlbumImageLocalActivity.class).setup();
        // no pager shows this adapter, so the page for position 0 is never instantiated
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(List.of(photo), ImageViewPagerAdapter.LOAD_TYPE_PRIVATE);
        // Both loaders are started for position 0 with the screen as their context, then the
        // screen is destroyed.
        adapter.downloadImage(screen.get(), 0, photo);
        adapter.loadRemoteImage(screen.get(), 0, photo);
        screen.pause().stop().destroy();
        // Passes once no live thread has the adapter's class on its stack, meaning the loaders
        // ended with the screen.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(ImageViewPagerAdapter.class.getName())));
    }

    /**
     * Idles, then clicks confirm on the last dialog fragment that has a view. When no dialog is
     * showing it does nothing, so callers that expect one rely on their later checks to fail.
     */
    private static void confirm(FragmentActivity activity) {
        DashcamSupport.idle();
        Fragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HikDialogFragment && f.getView() != null) {
                dialog = f;
            }
        }
        if (dialog != null) {
            dialog.getView().findViewById(R.id.dialog_confirm).performClick();
            DashcamSupport.idle();
        }
    }

    /** Config's folders are fixed when first read; each test's external storage is put where they point. */
    @Before
    public void externalStorageWhereConfigPoints() {
        // The root becomes the parent of EXTERNAL_PATH, so EXTERNAL_PATH itself sits inside this
        // test's storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.EXTERNAL_PATH).getParentFile().toPath());
    }

    /**
     * Returns the text of each header cell in grid order, building each cell's view from the
     * adapter without a layout pass. A header is a null item whose view has a tv_date.
     */
    private static List<String> headers(GridView grid) {
        List<String> dates = new ArrayList<>();
        for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
            TextView date = grid.getAdapter().getView(cell, null, grid).findViewById(R.id.tv_date);
            if (grid.getAdapter().getItem(cell) == null && date != null) {
                dates.add(date.getText().toString());
            }
        }
        return dates;
    }

    /** The tappable row of the date header that reads text. */
    private static View header(GridView grid, String text) {
        // Only null items are searched, so the "no more data" footer also counts as a header.
        // Fails with an AssertionError when no header reads text.
        for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
            View view = grid.getAdapter().getView(cell, null, grid);
            TextView date = view.findViewById(R.id.tv_date);
            if (grid.getAdapter().getItem(cell) == null && date != null && text.equals(date.getText().toString())) {
                return view.findViewById(R.id.rl_date);
            }
        }
        throw new AssertionError("no header " + text);
    }

    /**
     * Unlike names, this does not filter out null paths, so any selected non-file entry would show
     * up and fail the exact-list checks.
     */
    private static List<String> selectedNames(List<MediaFileModel> files) {
        List<String> names = new ArrayList<>();
        for (MediaFileModel file : files) {
            if (file.isSelected()) {
                names.add(file.getFileName());
            }
        }
        return names;
    }

    /**
     * Walks from cell 0, skipping null header cells, to the first item whose path equals path.
     */
    private static int cellOf(GridView grid, String path) {
        int cell = 0;
        while (grid.getAdapter().getItem(cell) == null || !path.equals(((MediaFileModel) grid.getAdapter().getItem(cell)).getPath())) {
            cell++;
        }
        return cell;
    }
}
