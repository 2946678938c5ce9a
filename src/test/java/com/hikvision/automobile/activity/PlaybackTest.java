package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.DashcamSupport.await;
import static com.hikvision.automobile.activity.DashcamSupport.phoneReady;
import static com.hikvision.automobile.activity.DashcamSupport.shown;
import static com.hikvision.automobile.activity.DashcamSupport.click;
import static com.hikvision.automobile.activity.DashcamSupport.open;
import static com.hikvision.automobile.activity.DashcamSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.TimeAxisView;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.dashcam.Dashcam;
import standin.dashcam.PlayerStreamServer;

/**
 * Playback of the camera's recordings and the phone's copies through the player screens, against
 * the stand-in dashcam and the stand-in player (25 frames of 4096 bytes a second).
 */
@org.robolectric.annotation.Config(application = MyApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Dashcam dashcam;
    private PlayerStreamServer player;
    private File sd;

    @Before
    public void connect() throws Exception {
        sd = folder.newFolder("sd");
        video(new File(sd, "ch1/normal/NOR_20240501120000_ch1.mp4"), 8);
        video(new File(sd, "ch1/normal/NOR_20240502080000_ch1.mp4"), 8);
        phoneReady();
        // the camera's current package format (PS), as the connected camera screen reads it
        GlobalConfiguration.sPackageFormat = 0;
        dashcam = DashcamSupport.startAndConnect(sd);
        player = new PlayerStreamServer(DashcamSupport.HOST, sd, 0).start();
    }

    @After
    public void disconnect() {
        player.stop();
        DashcamSupport.disconnect(dashcam);
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPackageFormat = 1;
    }

    /** An MP4 whose movie header gives the length, padded to the stand-in player's bytes for it. */
    private static void video(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(8 + 8 + 20);
            out.writeBytes("moov");
            out.writeInt(8 + 20);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(seconds * 1000);
            out.write(new byte[seconds * 25 * 4096 - 36]);
        }
    }

    /** Taps the n-th of the two files an album lists and opens the player screen it starts. */
    private static HikPlayActivity openFile(FragmentActivity album, int n, int type) {
        GridView grid = shown(album, AlbumVideoFragment.class).getView().findViewById(R.id.file_grid_view);
        List<Integer> cells = new ArrayList<>();
        await(() -> {
            cells.clear();
            for (int i = 0; i < grid.getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (item != null && ((MediaFileModel) item).getPath() != null) {
                    cells.add(i);
                }
            }
            return cells.size() == 2;
        });
        grid.performItemClick(null, cells.get(n), cells.get(n));
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(type, started.getIntExtra("param_type", 0));
        return open(HikPlayActivity.class, started);
    }

    private static HikPlayerFragment page(HikPlayActivity play) {
        ViewPager pager = play.findViewById(R.id.vp_player);
        return (HikPlayerFragment) ((CommonFragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static int progress(HikPlayerFragment page) {
        return ((SeekBar) page.getView().findViewById(R.id.sb_play)).getProgress();
    }

    /** Plays, pauses and seeks on one player page: the screen's play, pause/play button and seek bar. */
    private static void playPauseAndSeek(HikPlayerFragment page) throws InterruptedException {
        View view = page.getView();
        view.findViewById(R.id.ib_center_play).performClick();
        await(() -> progress(page) >= 1);
        assertEquals(View.GONE, view.findViewById(R.id.iv_cover).getVisibility());

        view.findViewById(R.id.ib_pause).performClick();
        DashcamSupport.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_center_play).getVisibility());
        int pausedAt = page.getPlayedTime();
        Thread.sleep(1500);
        assertEquals(pausedAt, page.getPlayedTime());

        SeekBar bar = view.findViewById(R.id.sb_play);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(5);
        drag.onProgressChanged(bar, 5, true);
        drag.onStopTrackingTouch(bar);
        await(() -> page.getPlayedTime() >= 5 && view.findViewById(R.id.tv_center_play).getVisibility() == View.GONE);
    }

    @Test
    public void deviceVideoPlaysPausesSeeksAndStepsToTheNextAndPreviousOne() throws Exception {
        HikPlayActivity play = openFile(open(AlbumVideoDeviceActivity.class), 0, 3);
        ViewPager pager = play.findViewById(R.id.vp_player);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        HikPlayerFragment first = page(play);
        playPauseAndSeek(first);

        pager.setCurrentItem(1);
        DashcamSupport.idle();
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.iv_cover).getVisibility());
        assertEquals("2024-05-01 12:00:00", DashcamSupport.text(play, R.id.tv_title));
        HikPlayerFragment second = page(play);
        second.getView().findViewById(R.id.ib_center_play).performClick();
        await(() -> progress(second) >= 1);

        pager.setCurrentItem(0);
        DashcamSupport.idle();
        assertEquals(View.VISIBLE, second.getView().findViewById(R.id.iv_cover).getVisibility());
        assertEquals("2024-05-02 08:00:00", DashcamSupport.text(play, R.id.tv_title));
        first.getView().findViewById(R.id.ib_center_play).performClick();
        await(() -> progress(first) >= 1);
    }

    @Test
    public void phoneVideoPlaysPausesSeeksAndStepsToThePreviousOne() throws Exception {
        for (String time : new String[]{"2024-05-01 12:00:00", "2024-05-02 08:00:00"}) {
            File video = new File(Config.EXTERNAL_PATH, "NOR_" + time.replaceAll("[- :]", "") + "_ch1.mp4");
            video(video, 8);
            MediaFileDBModel row = new MediaFileDBModel();
            row.setFilePath(video.getAbsolutePath());
            row.setStartTime(time);
            row.setType(5);
            DBUtil.getDbManager().save(row);
        }
        HikPlayActivity play = openFile(open(AlbumVideoLocalActivity.class), 1, 5);
        ViewPager pager = play.findViewById(R.id.vp_player);
        assertEquals(1, pager.getCurrentItem());
        HikPlayerFragment second = page(play);
        playPauseAndSeek(second);

        pager.setCurrentItem(0);
        DashcamSupport.idle();
        assertEquals(View.VISIBLE, second.getView().findViewById(R.id.iv_cover).getVisibility());
        HikPlayerFragment first = page(play);
        first.getView().findViewById(R.id.ib_center_play).performClick();
        await(() -> progress(first) >= 1);
    }

    /** Drags the time axis to the right (back in time) by about the given seconds and lets it settle. */
    private static void dragBack(TimeAxisView axis, int seconds) {
        float dx = (seconds + 0.5f) * axis.getWidth() / 3600;
        long t = SystemClock.uptimeMillis();
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The points of the route the time axis's map (the stand-in keeps what it is given) shows. */
    private static List<LatLng> route(TimeAxisPlaybackActivity playback) {
        for (Overlay overlay : ((MapView) playback.findViewById(R.id.map_view)).getMap().getOverlays()) {
            if (overlay instanceof Polyline) {
                return ((Polyline) overlay).getPoints();
            }
        }
        return new ArrayList<>();
    }

    /** Record n of the track below, as the map shows it (converted from GPS to map coordinates). */
    private static LatLng trackPoint(int n) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng((11232000 + 360 * n) / 360000.0, (43704000 + 180 * n) / 360000.0)).convert();
    }

    @Test
    public void timeAxisOfADayWithOnlyAnEventRecordingOpensAtItsEnd() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        video(new File(sd, "ch1/event/EVT_" + today + "000100_ch1.mp4"), 60);
        GlobalConfiguration.sPlaybackProtocol = 1;
        TimeAxisPlaybackActivity playback = open(TimeAxisPlaybackActivity.class);
        // no normal recording that day: the axis opens at the end of the event recording
        await(() -> "00:02:00".equals(text(playback, R.id.tv_time)));
    }

    @Test
    public void timeAxisPlaysTheDayAndMovingTheAxisSeeks() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        video(new File(sd, "ch1/normal/NOR_" + today + "000100_ch1.mp4"), 60);
        // its GPS track: a record a second, "latitude,longitude" in 1/360000 degree
        List<String> track = new ArrayList<>();
        for (int n = 0; n < 60; n++) {
            track.add((11232000 + 360 * n) + "," + (43704000 + 180 * n));
        }
        Files.write(new File(sd, "ch1/normal/NOR_" + today + "000100_ch1.gps").toPath(), String.join("},{", track).getBytes());
        // the time axis asks for spans of the day ("ch1 start end video") over the camera's private protocol
        GlobalConfiguration.sPlaybackProtocol = 1;
        TimeAxisPlaybackActivity playback = open(TimeAxisPlaybackActivity.class);
        // today's list puts the axis at the end of the day's last recording
        await(() -> "00:02:00".equals(text(playback, R.id.tv_time)));

        TimeAxisView axis = playback.findViewById(R.id.time_axis_view);
        View play = playback.findViewById(R.id.ib_center_play);
        int playedFrom = 0;
        // back into the recording and play; then, while it plays, back again: the move stops it
        // and play goes on from the time moved to
        for (int move = 0; move < 2; move++) {
            dragBack(axis, 30);
            // the thumbnail of the time moved to loads first (play is off meanwhile)
            long loaded = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > loaded && play.isEnabled());
            String at = text(playback, R.id.tv_time);
            click(playback, R.id.ib_center_play);
            await(() -> playback.findViewById(R.id.iv_cover).getVisibility() == View.GONE
                    && text(playback, R.id.tv_time).compareTo(at) > 0);
            playedFrom = LocalTime.parse(at).toSecondOfDay() - 60;
        }
        // the map shows the track from the time last played from to the recording's end, once the
        // phone's mobile network is up
        int from = playedFrom;
        await(() -> {
            ConnectivityManager cm = (ConnectivityManager) playback.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
            return route(playback).size() == 60 - from;
        });
        assertEquals(trackPoint(from).latitude, route(playback).get(0).latitude, 1e-9);
        assertEquals(trackPoint(59).longitude, route(playback).get(59 - from).longitude, 1e-9);
    }
}
