/*
 * Turns a scroll position on a thumbnail strip into a start second, clamps it so that start plus
 * length stays inside the video, and hands the span to the media editor on a worker thread. The
 * editor calls onFinish, which switches to the UI thread, records the new file in the local
 * database and then either shares it or closes the screen. mStartSeconds and mClipSeconds are the
 * shared state: the scroll listener and the duration rows both go through setStartSeconds, and
 * startClip reads the two values.
 */
package com.hikvision.automobile.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ThumbGalleryAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.fragment.ThirdPartyShareFragment;
import com.hikvision.automobile.fragment.VideoClipDurationPickerFragment;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.mediaedit.HikMediaEditor;

import org.xutils.ex.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cuts a part of a phone video into a new file. Started from HikPlayActivity with
 * "param_clip_path" (a file under Config.EXTERNAL_PATH), "param_clip_start_time" (the video's
 * start, yyyy-MM-dd HH:mm:ss) and "param_clip_type" (0 clip, 1 clip to share). The thumbnail strip
 * picks the start, VideoClipDurationPickerFragment the length (15 s, 30 s or 1 min), and
 * HikMediaEditor writes the clip. The clip's span goes to the editor as the video label
 * "startMs,durationMs,totalMs". A finished clip is stored as a local video (type 5).
 */
public class HikPlayClipActivity extends BaseActivity implements View.OnClickListener, HikMediaEditor.MediaEditListener {
    public static final String TAG = HikPlayClipActivity.class.getSimpleName();
    public static final String PARAM_CLIP_PATH = "param_clip_path";
    public static final String PARAM_CLIP_START_TIME = "param_clip_start_time";
    public static final String PARAM_CLIP_TYPE = "param_clip_type";
    /** One thumbnail per this many seconds of video. */
    private static final int THUMB_STEP_SECONDS = 5;

    private String mClipPath;
    private String mStartTime;
    private int mClipType;
    private long mTotalMs;
    private int mClipSeconds = 15;
    private int mStartSeconds;
    /**
     * Sum of all horizontal scroll deltas since the strip was created, in pixels: the strip's
     * offset, not a thumbnail index.
     */
    private int mScrollX;
    private String mOutPath;
    /**
     * Filled by readVideo before ThumbGalleryAdapter is given this list.
     */
    private final List<String> mThumbList = new ArrayList<>();

    private TextView tvClipTime;
    private TextView tvClipDuration;
    private VideoClipDurationPickerFragment mPickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play_clip);
        mClipPath = getIntent().getStringExtra(PARAM_CLIP_PATH);
        mStartTime = getIntent().getStringExtra(PARAM_CLIP_START_TIME);
        mClipType = getIntent().getIntExtra(PARAM_CLIP_TYPE, 0);
        // Without a readable source file nothing below can work, so the screen closes before any
        // view is looked up.
        if (TextUtils.isEmpty(mClipPath) || !FileUtil.fileExists(mClipPath)) {
            finish();
            return;
        }
        // Must run before the clamp and setStartSeconds below, because both read mTotalMs.
        readVideo();

        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        tvClipTime = (TextView) findViewById(R.id.tv_clip_time);
        tvClipDuration = (TextView) findViewById(R.id.tv_clip_duration);
        tvClipDuration.setOnClickListener(this);

        RecyclerView rvThumb = (RecyclerView) findViewById(R.id.rv_thumb_gallery);
        rvThumb.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvThumb.setAdapter(new ThumbGalleryAdapter(this, mThumbList));
        rvThumb.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrollX += dx;
                int thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumb_gallery_width);
                // Each thumbnail covers THUMB_STEP_SECONDS, so pixels map to seconds by scroll * 5
                // / width. For example, a width of 200 px with 500 px scrolled gives 12 s after
                // integer division. Math.max keeps a zero width from dividing by zero.
                setStartSeconds(mScrollX * THUMB_STEP_SECONDS / Math.max(1, thumbWidth));
            }
        });
        // A video shorter than 15 s gets a clip as long as the video, so 9800 ms gives 9 s.
        // setStartSeconds(0) then fills both labels.
        mClipSeconds = (int) Math.min(mClipSeconds, mTotalMs / 1000);
        setStartSeconds(0);
    }

    /**
     * Reads the length and one frame per step into the cache folder for the strip.
     */
    private void readVideo() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mClipPath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mTotalMs = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
            String name = FileUtil.getFileNameWithType(mClipPath);
            // Takes one frame every 5 s from 0 while still inside the video, so a 12000 ms video
            // yields seconds 0, 5 and 10. Frames the retriever cannot return are skipped, so the
            // list can be shorter than the number of steps.
            for (long s = 0; s * 1000 < mTotalMs; s += THUMB_STEP_SECONDS) {
                // getFrameAtTime takes microseconds, hence seconds times 1000 * 1000, and uses the
                // nearest sync frame.
                Bitmap frame = mmr.getFrameAtTime(s * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                // The name is built from the source file and the second, so a later visit writes
                // to the same files.
                File thumb = new File(Config.CACHE_PATH, name + "_" + s + ".jpg");
                thumb.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(thumb);
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                mThumbList.add(thumb.getAbsolutePath());
            }
        } catch (Exception e) {
            HikLog.errorLog(TAG, "read video failed: " + e.getMessage());
        } finally {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
    }

    private void setStartSeconds(int seconds) {
        // Latest start that still lets the clip end inside the video. With a 60 s video and a 15 s
        // clip it is 45, so a requested 50 becomes 45 and a negative request becomes 0.
        long last = Math.max(0, mTotalMs / 1000 - mClipSeconds);
        mStartSeconds = (int) Math.max(0, Math.min(seconds, last));
        Date videoStart = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mStartTime);
        // If the start time cannot be parsed, the label shows the bare offset in seconds.
        // Otherwise it shows the video's start plus the offset, formatted back as a date and time.
        String start = videoStart == null ? String.valueOf(mStartSeconds)
                : DateTimeUtil.getYYYYMMDDHHMMSSByTime(videoStart.getTime() + mStartSeconds * 1000L);
        tvClipTime.setText(getString(R.string.clip_start_time, start));
        tvClipDuration.setText(getString(R.string.clip_duration, mClipSeconds));
    }

    public int getStartSeconds() {
        return mStartSeconds;
    }

    public int getClipSeconds() {
        return mClipSeconds;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.tv_clip_duration) {
            showDurationPicker();
        } else if (id == R.id.rl_15s) {
            pickDuration(15);
        } else if (id == R.id.rl_30s) {
            pickDuration(30);
        } else if (id == R.id.rl_1m) {
            pickDuration(60);
        } else if (id == R.id.tv_save) {
            startClip();
        }
    }

    private void showDurationPicker() {
        long seconds = mTotalMs / 1000;
        Bundle args = new Bundle();
        // "size" is the source's bytes per second: a 90000000-byte file of 60 s gives 1500000. It
        // is 0 for a length under one second or unknown, which avoids dividing by zero.
        args.putLong("size", seconds > 0 ? new File(mClipPath).length() / seconds : 0);
        args.putInt(VideoClipDurationPickerFragment.PARAM_DURATION, mClipSeconds);
        args.putLong(VideoClipDurationPickerFragment.PARAM_SECONDS, seconds);
        mPickerFragment = new VideoClipDurationPickerFragment();
        mPickerFragment.setArguments(args);
        mPickerFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    private void pickDuration(int seconds) {
        mClipSeconds = seconds;
        // Re-clamps the current start against the new length and refreshes both labels. For
        // example, a start of 50 in a 60 s video drops to 30 when 30 s is picked.
        setStartSeconds(mStartSeconds);
        if (mPickerFragment != null) {
            mPickerFragment.dismissAllowingStateLoss();
        }
    }

    private void startClip() {
        String name = FileUtil.getFileNameWithType(mClipPath);
        int dot = name.lastIndexOf('.');
        // The output goes in EXTERNAL_PATH and keeps the extension: "trip.mp4" started at 20 s for
        // 15 s becomes "trip_clip_20_15.mp4". A name with no dot, or whose last dot is its first
        // character, is used whole.
        mOutPath = Config.EXTERNAL_PATH + File.separator + (dot > 0 ? name.substring(0, dot) : name)
                + "_clip_" + mStartSeconds + "_" + mClipSeconds + (dot > 0 ? name.substring(dot) : "");
        // Values are in milliseconds; the same example with a 62000 ms video gives
        // "20000,15000,62000".
        final String label = (mStartSeconds * 1000L) + "," + (mClipSeconds * 1000L) + "," + mTotalMs;
        showCustomProgressDialog(getString(R.string.refreshing));
        // The listener is set before the worker thread starts, so the editor's onFinish can reach
        // this activity.
        HikMediaEditor.getInstance().setMediaEditListener(this);
        // StartEdit runs off the UI thread. The progress dialog stays up until onFinish closes it
        // or its default 30 s timeout ends it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HikMediaEditor.getInstance().StartEdit(mClipPath, mOutPath, label, 0, 0, 0, 0);
            }
        }).start();
    }

    @Override
    public void onFinish(final String filename, final int result) {
        // Detached first, so the editor returned by getInstance no longer refers to this screen.
        HikMediaEditor.getInstance().setMediaEditListener(null);
        // onFinish may arrive on the editor's thread, so all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCustomDialog();
                // A non-zero result and a missing output file both count as failure, and in that
                // case no row is stored.
                if (result != 0 || !FileUtil.fileExists(filename)) {
                    showToastFailure(HikPlayClipActivity.this, getString(R.string.video_clip_not_support));
                    return;
                }
                saveClip(filename);
                // Type 1 keeps the screen open behind the share dialog. Any other type shows the
                // file path in a toast and closes the screen.
                if (1 == mClipType) {
                    ThirdPartyShareFragment share = new ThirdPartyShareFragment();
                    Bundle args = new Bundle();
                    args.putString(ThirdPartyShareFragment.PARAM_SHARE_IMAGE_PATH, filename);
                    share.setArguments(args);
                    share.showAllowingStateLoss(getSupportFragmentManager());
                } else {
                    showToastSuccess(HikPlayClipActivity.this, filename);
                    finish();
                }
            }
        });
    }

    private void saveClip(String filename) {
        MediaFileDBModel row = new MediaFileDBModel();
        row.setFilePath(filename);
        row.setFileName(FileUtil.getFileNameWithType(filename));
        Date videoStart = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mStartTime);
        // If the video's start time cannot be parsed, the row is saved without a start time.
        if (videoStart != null) {
            row.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(videoStart.getTime() + mStartSeconds * 1000L));
        }
        row.setDuration(mClipSeconds);
        row.setType(5);
        try {
            DBUtil.getDbManager().save(row);
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }
}
