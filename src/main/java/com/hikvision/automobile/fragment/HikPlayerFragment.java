/*
 * Plays one recorded video inside a host activity, from a file already in external storage, from a
 * streamed file, or from a device recording whose URL is first fetched over HTTP. startPlay picks
 * the path: a matching local file goes to playLocal; otherwise a storage-permission check leads to
 * checkStoragePermissionAfter, which either fetches a remote URL through playOnLineRemote and
 * getVideoUrl, or brings up the HTTP network so onWifiAvailable can call playOnLine or seek. The
 * player then reports back through onVideoSuccess and onVideoFailure, and those callbacks drive
 * the shared flags isPause and playEnd, the seek bar, the capture buttons and the controller bar's
 * five-second auto-hide. setEndValue is the common reset: it releases the player, restores the
 * cover image and removes the tap listener, so the next tap on play starts over through startPlay.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.httpbo.GetVideoUrlBO;
import com.hikvision.automobile.model.httpdto.GetVideoUrlDTO;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.playerlibrary.HikRecordPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;
import com.hikvision.playerlibrary.PackageFormat;
import com.hikvision.playerlibrary.PlaybackProtocol;
import com.hikvision.playerlibrary.PlaybackResolution;
import com.hikvision.playerlibrary.StorageType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment that owns one HikRecordPlayer at a time and mirrors its callbacks into the on-screen
 * controls; it also acts as the network-availability callback and the player's video callback.
 */
public class HikPlayerFragment extends BaseFragment implements View.OnClickListener,
        WeakReferenceHandler.IHandler, INetworkChangeOnAvailable, HikVideoCallBack {
    public static final String TAG = "HikPlayerFragment";
    /**
     * Argument keys read once in onCreateView; PARAM_SHOW_MAP is read separately in onViewCreated.
     */
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_DURATION = "param_duration";
    public static final String PARAM_RESOLUTION = "param_resolution";
    public static final String PARAM_THUMB_URL = "param_thumb_url";
    public static final String PARAM_SHOW_MAP = "param_show_map";
    public static final String PARAM_IS_IN_TIME_LAPSE = "param:isInTimeLapse";

    /**
     * Used only to post and cancel mAutoDisappear; handleMessage below does nothing.
     */
    private WeakReferenceHandler<HikPlayerFragment> mHandler = new WeakReferenceHandler<>
            (this);
    /**
     * Delay in milliseconds before a visible controller bar is hidden again while video plays.
     */
    private final int disappearMillis = 5000;
    //双击播放
    private volatile boolean waitDouble = true;
    /**
     * waitDouble and clickSeq are read by the background thread started on each first tap, hence
     * volatile; clickSeq lets that thread act only if no newer first tap has started since.
     */
    private volatile int clickSeq = 0;
    /**
     * Window in milliseconds within which a second tap counts as a double tap.
     */
    private final int DOUBLE_CLICK_TIME = 300;

    private RelativeLayout rlControllerBar;
    private ImageButton ibPlayBack;
    private ImageButton ibPlayCapture;
    private ProgressBar pbBuffering;
    private ImageView ivCover;
    private ImageButton ibCenterPlay;
    private TextView tvCenterPlay;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private ImageButton ibPause;
    private ImageButton ibZoom;
    private ImageButton ibShot;
    private ImageButton ibEdit;
    private SeekBar sbPlay;

    /**
     * The TextureView the player renders into; every HikVideoModel built here points at it.
     */
    private TextureView tvPlayer;

    /**
     * Starts as the argument URL but is replaced by the local path in startPlay or by the server's
     * URL in getVideoUrl, so later reads see the URL actually played.
     */
    private String mFileUrl = "";
    private String mThumbUrl = "";
    /**
     * mDuration is handed to the player as the total time and is the fallback length in stream
     * mode; mResolution 0 selects SD and any other value HD.
     */
    private int mDuration = 0;
    private int mResolution = 0;
    private boolean isInTimeLapse;

    private static final int PLAY_MODE_LOCAL_FILE = 0;
    private static final int PLAY_MODE_STREAM_FILE = 1;
    private static final int PLAY_MODE_REMOTE_FILE = 2;
    /**
     * Set by playLocal, playOnLine or playOnLineRemote; decides how a seek is done, whether the
     * seek bar can be enabled and how the total time is read.
     */
    private int mPlayMode;
    /**
     * 视频总时长（秒）
     */
    private long fileTotalSeconds = 0;
    /*** 记录当前播放时间点**/
    private int playedTime = 0;
    /**
     * 播放缓冲大小
     */
    private int playBufferSize = 0;

    /**
     * playEnd starts true meaning nothing is playing; onWifiAvailable uses it to choose a fresh
     * start over a seek. isViewCreated keeps setEndValue and setPlayEnable from touching views
     * before onViewCreated.
     */
    private boolean isPause;
    private boolean playEnd = true;
    private boolean isViewCreated;

    /**
     * Shared by both touch listeners to measure vertical swipe distance between down and up.
     */
    private float y1 = 0;
    private float y2 = 0;

    /**
     * 播放器
     */
    private HikRecordPlayer mRecordPlayer;
    /**
     * 视频选择的数据
     **/
    private MediaFileModel mMediaFileModel;
    /**
     * Written by the capture thread and read back in the PLAYER_CAPTURE_SUCCESS callback to
     * rebuild the saved image path.
     */
    private String mScName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Arguments are optional; without them the field defaults above stay in place.
        if (getArguments() != null) {
            mFileUrl = getArguments().getString(PARAM_URL);
            mThumbUrl = getArguments().getString(PARAM_THUMB_URL);
            mDuration = getArguments().getInt(PARAM_DURATION);
            mResolution = getArguments().getInt(PARAM_RESOLUTION);
            // Falls back to the current field value, false unless already set.
            isInTimeLapse = getArguments().getBoolean(PARAM_IS_IN_TIME_LAPSE, isInTimeLapse);
            HikLog.infoLog(TAG, "file url = " + mFileUrl);
            HikLog.infoLog(TAG, "thumb url = " + mThumbUrl);
        }
        // 获取播放配置信息
        String playBuffer = PreferencesUtils.getString(mActivity, "play_buffer",
                "play_buffer_0");
        switch (playBuffer) {
            case "play_buffer_0": {
                playBufferSize = 0;
                break;
            }
            case "play_buffer_5": {
                playBufferSize = 5;
                break;
            }
            case "play_buffer_10": {
                playBufferSize = 10;
                break;
            }
            default: {
                playBufferSize = 0;
                break;
            }
        }
        // The layout is inflated through BaseFragment with the player layout resource.
        return super.onCreateView(inflater, container, R.layout.fragment_hik_player);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set first so setEndValue and setPlayEnable may work on views from here on.
        isViewCreated = true;
        if (isParentActivityAlive(mActivity, HikPlayActivity.class)) {
            // Only a host of type HikPlayActivity can show the map, and only when the argument
            // asks for it.
            if (getArguments().getBoolean(PARAM_SHOW_MAP, false)) {
                ((HikPlayActivity) mActivity).showMapView();
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 查找控件
     **/
    @Override
    public void findView(View view) {
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        tvPlayer = (TextureView) view.findViewById(R.id.tv_player);
        // Sizes cover and video to a 16:9 box across the screen width; with integer division a
        // width of 1080 gives 1080 * 9 / 16 = 607.
        int width = ScreenUtil.getScreenWidth(mActivity);
        int height = width * 9 / 16;
        ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        tvPlayer.setEnabled(true);
        ibPlayBack = (ImageButton) view.findViewById(R.id.ib_play_back);
        ibPlayBack.setOnClickListener(this);
        ibPlayCapture = (ImageButton) view.findViewById(R.id.ib_play_capture);
        ibPlayCapture.setOnClickListener(this);
        ibCenterPlay = (ImageButton) view.findViewById(R.id.ib_center_play);
        ibCenterPlay.setOnClickListener(this);
        tvCenterPlay = (TextView) view.findViewById(R.id.tv_center_play);
        pbBuffering = (ProgressBar) view.findViewById(R.id.pb_buffering);
        sbPlay = (SeekBar) view.findViewById(R.id.sb_play);
        sbPlay.setOnSeekBarChangeListener(mSeekBarChangeListener);
        tvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
        rlControllerBar = (RelativeLayout) view.findViewById(R.id.rl_controller_bar);
        ibPause = (ImageButton) view.findViewById(R.id.ib_pause);
        ibPause.setOnClickListener(this);
        ibZoom = (ImageButton) view.findViewById(R.id.ib_zoom);
        ibZoom.setOnClickListener(this);
        ibShot = (ImageButton) view.findViewById(R.id.ib_shot);
        ibShot.setOnClickListener(this);
        ibEdit = (ImageButton) view.findViewById(R.id.ib_edit);
        ibEdit.setOnClickListener(this);
        // Capture, zoom and seek stay disabled until the player reports it started;
        // enableCaptureButton turns them back on.
        disableCaptureButton();

        tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int
                    height) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int
                    height) {
                // setDefaultBufferSize exists only from API 15, so older devices keep the original
                // buffer size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    surface.setDefaultBufferSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Losing the surface ends playback and resets the UI, as the player has nothing
                // left to draw on.
                setEndValue();
                // Returning false tells the TextureView not to release the SurfaceTexture itself
                // after this callback.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        RelativeLayout rlVideoFrame = (RelativeLayout) view.findViewById(R.id.rl_video_frame);
        // A swipe of more than 200 px upward shows the host's map, downward hides it; this
        // listener always returns true, so the frame consumes every touch.
        rlVideoFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        if (y1 - y2 > 200) {
                            if (mActivity != null && mActivity instanceof HikPlayActivity) {
                                ((HikPlayActivity) mActivity).showMapView();
                            }
                            return true;
                        } else if (y2 - y1 > 200) {
                            if (mActivity != null && mActivity instanceof HikPlayActivity) {
                                ((HikPlayActivity) mActivity).hideMapView();
                            }
                            return true;
                        }
                        break;
                }
                return true;
            }
        });

        // Same swipe handling on the video surface, but other events return false so the view's
        // own click handling still sees them and single or double taps reach
        // mSingleAndDoubleClickListener; a swipe returns true on up, so it is not also taken as a
        // tap.
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        if (y1 - y2 > 200) {
                            if (mActivity != null && mActivity instanceof HikPlayActivity) {
                                ((HikPlayActivity) mActivity).showMapView();
                            }
                            return true;
                        } else if (y2 - y1 > 200) {
                            if (mActivity != null && mActivity instanceof HikPlayActivity) {
                                ((HikPlayActivity) mActivity).hideMapView();
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据
     **/
    @Override
    public void initView(View view) {
        // Only the cover image is set up here; playback waits for startPlay.
        setPreviewImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置播放路径
     *
     * @param url 播放路径
     */
    public void setFileUrl(String url) {
        // Takes effect on the next startPlay, which may still swap it for a local path.
        this.mFileUrl = url;
    }

    /**
     * 设置视频选择的数据
     */
    public void setMediaFileModel(MediaFileModel model) {
        // Its file name overrides the name taken from the URL in startPlay, and getVideoUrl reads
        // its path, name, size, start time, duration and type, so remote playback needs it set
        // first.
        this.mMediaFileModel = model;
    }

    /**
     * 设置预览封面
     **/
    private void setPreviewImage() {
        // The same drawable is shown while loading and when the source is null.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.preview_image_vcr)
                .fallback(R.drawable.preview_image_vcr);
        // Files under external storage use a thumbnail path derived by FileUtil when it exists,
        // otherwise Glide is given the video file's URI itself.
        if (mFileUrl.startsWith(Config.EXTERNAL_PATH)) {
            String thumbPath = FileUtil.getThumbPathWithThm(mFileUrl);
            if (FileUtil.fileExists(thumbPath)) {
                Glide.with(this).load(new File(thumbPath)).apply(options).into(ivCover);
            } else {
                Glide.with(this).load(Uri.fromFile(new File(mFileUrl))).apply(options).into(ivCover);
            }
        } else {
            // For remote videos a cached copy named after the thumbnail URL's file name is
            // preferred; e.g. a thumb URL ending in x.jpg is looked up as x.jpg in the cache
            // directory before the URL is loaded.
            String localPath = Config.CACHE_PATH + File.separator
                    + FileUtil.getFileNameWithType(mThumbUrl);
            if (FileUtil.fileExists(localPath)) {
                Glide.with(this).load(new File(localPath)).apply(options).into(ivCover);
            } else {

                Glide.with(this).load(mThumbUrl).apply(options).into(ivCover);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only with a HikPlayActivity host: the landscape layout is undone through zoomIn, then
        // playback is fully stopped, so returning to the fragment starts from the cover again.
        if (mActivity instanceof HikPlayActivity) {
            if (ScreenUtil.isLandscape(mActivity)) {
                zoomIn();
            }
            setEndValue();
        }
    }

    /**
     * The seek bar is left disabled in remote mode, so device recordings cannot be dragged.
     */
    private void enableCaptureButton() {
        ibPlayCapture.setEnabled(true);
        ibPlayCapture.setAlpha(1.0f);
        ibShot.setEnabled(true);
        ibShot.setAlpha(1.0f);
        ibZoom.setEnabled(true);
        ibZoom.setAlpha(1.0f);
        if (PLAY_MODE_REMOTE_FILE != mPlayMode) {
            sbPlay.setEnabled(true);
        }
    }

    /**
     * The zoom button is disabled only in portrait, so in landscape the user can still switch
     * layouts while playback is stopped.
     */
    private void disableCaptureButton() {
        ibPlayCapture.setEnabled(false);
        ibPlayCapture.setAlpha(0.5f);
        ibShot.setEnabled(false);
        ibShot.setAlpha(0.5f);
        if (ScreenUtil.isPortrait(mActivity)) {
            ibZoom.setEnabled(false);
            ibZoom.setAlpha(0.5f);
        }
        sbPlay.setEnabled(false);
    }

    /**
     * 开始播放
     **/
    public void startPlay() {
        HikLog.infoLog(TAG, "startPlay file url = " + mFileUrl);
        // The tap listener exists only during playback; setEndValue removes it.
        tvPlayer.setOnClickListener(mSingleAndDoubleClickListener);
        // The local candidate is external storage plus a file name; e.g. a URL ending in a.mp4 is
        // looked for as a.mp4 there unless the media model names another file.
        String fileName = FileUtil.getFileNameWithType(mFileUrl);
        if (null != mMediaFileModel) {
            fileName = mMediaFileModel.getFileName();
        }
        String localPath = Config.EXTERNAL_PATH + File.separator + fileName;
        if (FileUtil.fileExists(localPath)) {
            mFileUrl = localPath;
            HikLog.infoLog(TAG, "playLocal = " + mFileUrl);
            playLocal();
        } else {
            HikLog.infoLog(TAG, "playOnline = " + mFileUrl);
            // Online playback continues in checkStoragePermissionAfter once permission is granted.
            checkStoragePermission();
        }
    }

    /**
     * 停止播放
     **/
    private void stopPlayer() {
        // Nulling the field marks that nothing is playing; pauseOrResume then calls startPlay, and
        // callbacks that need the player return early.
        if (null != mRecordPlayer) {
            mRecordPlayer.stopPlay();
            mRecordPlayer.release();
            mRecordPlayer = null;
        }
    }

    /**
     * 恢复初始值
     **/
    public void setEndValue() {
        // Called from surface destruction and onPause, which may come before the views exist.
        if (!isViewCreated) {
            return;
        }
        if (mActivity instanceof HikPlayActivity) {
            ((HikPlayActivity) mActivity).stopTimer();
        }
        // Clearing playedTime and setting playEnd mean the next onWifiAvailable starts a new
        // online play instead of seeking.
        playedTime = 0;
        ibPause.setImageResource(R.drawable.selector_public_btn_play);
        tvCurrentTime.setText(getString(R.string.zero_time));
        sbPlay.setProgress(0);
        ivCover.setVisibility(View.VISIBLE);
        ibCenterPlay.setVisibility(View.VISIBLE);
        disableCaptureButton();
        pbBuffering.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        rlControllerBar.setVisibility(View.GONE);
        playEnd = true;
        stopPlayer();
        setPreviewImage();
        // Taps on the video do nothing until startPlay attaches the listener again.
        tvPlayer.setOnClickListener(null);
    }

    /**
     * 播放本地文件
     **/
    private void playLocal() {
        // Each call builds a new player, registers this fragment for its callbacks and applies the
        // buffer preference before playing with hardware decoding on the texture view.
        mPlayMode = PLAY_MODE_LOCAL_FILE;
        playEnd = false;
        isPause = false;
        mRecordPlayer = new HikRecordPlayer();
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setPlayBufferSize(playBufferSize);
        // Shows the spinner and pause icon at once; the cover stays until
        // PLAYER_START_PLAY_SUCCESS hides it.
        pbBuffering.setVisibility(View.VISIBLE);
        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        ibPause.setImageResource(R.drawable.selector_public_btn_pause);
        if (null != mRecordPlayer) {
            HikVideoModel model = new HikVideoModel();
            model.setTextureView(tvPlayer);
            model.setUrl(mFileUrl);
            model.setHardDecode(true);
            mRecordPlayer.playLocal(model);
        }
    }

    /**
     * 播放远程录像
     **/
    public void playOnLine() {
        // Asks the host to load GPS data for the map alongside the stream.
        if (isParentActivityAlive(mActivity, HikPlayActivity.class)) {
            ((HikPlayActivity) mActivity).prepareGPSData();
        }
        mPlayMode = PLAY_MODE_STREAM_FILE;
        playEnd = false;
        isPause = false;
        mRecordPlayer = new HikRecordPlayer();
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setPlayBufferSize(playBufferSize);
        // Streamed modes use a cache file in the cache directory and the application's shared
        // single-thread executor.
        mRecordPlayer.setCacheFilePath(Config.CACHE_PATH + "temp.txt");
        mRecordPlayer.setSingleThreadExecutor(MyApplication.getInstance()
                .getSingleThreadExecutor());

        pbBuffering.setVisibility(View.VISIBLE);
        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        ibPause.setImageResource(R.drawable.selector_public_btn_pause);
        if (null != mRecordPlayer) {
            HikVideoModel model = new HikVideoModel();
            model.setTextureView(tvPlayer);
            model.setUrl(mFileUrl);
            model.setHardDecode(true);
            // Protocol setting 1 selects the private playback protocol; any other value uses HTTP.
            if (1 == GlobalConfiguration.sPlaybackProtocol) {
                model.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_PRIVATE);
            } else {
                model.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
            }
            // Package format 0 means PS, which also needs the total time, resolution and, when
            // storage type is 1, the file storage type; any other value plays as MP4 with none of
            // these.
            if (GlobalConfiguration.sPackageFormat == 0) {
                model.setPackageFormat(PackageFormat.PACKAGE_FORMAT_PS);
                model.setTotalTime(mDuration);
                if (mResolution == 0) {
                    model.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_SD);
                } else {
                    model.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_HD);
                }
                if (1 == GlobalConfiguration.sStorageType) {
                    model.setStorageType(StorageType.STORAGE_TYPE_FILE);
                }
            } else {
                model.setPackageFormat(PackageFormat.PACKAGE_FORMAT_MP4);
            }
            mRecordPlayer.playOnline(model);
        }
    }

    /**
     * 播放设备记录数据
     **/
    public void playOnLineRemote() {
        // Prepares the player and the buffering UI but does not start playback; getVideoUrl starts
        // it once the server returns a URL.
        mPlayMode = PLAY_MODE_REMOTE_FILE;
        playEnd = false;
        isPause = false;
        mRecordPlayer = new HikRecordPlayer();
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setPlayBufferSize(playBufferSize);
        mRecordPlayer.setCacheFilePath(Config.CACHE_PATH + "temp.txt");
        mRecordPlayer.setSingleThreadExecutor(MyApplication.getInstance()
                .getSingleThreadExecutor());
        pbBuffering.setVisibility(View.VISIBLE);
        ibCenterPlay.setVisibility(View.GONE);
        tvCenterPlay.setVisibility(View.GONE);
        ibPause.setImageResource(R.drawable.selector_public_btn_pause);
        //获取URL地址
        getVideoUrl();
    }

    /**
     * 获取回放普通录像视频流
     **/
    private void getVideoUrl() {
        // Also reached again from the auto-login retry, when the fragment may have been detached.
        if (!isAdded()) {
            return;
        }
        GetVideoUrlDTO dto = new GetVideoUrlDTO();
        dto.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        try {
            // The channel is the first space-separated token of the model's path, e.g. "2 abc"
            // gives channel 2; a path whose first token isn't a number falls back to channel 1.
            dto.setChannelNo(Integer.parseInt(mMediaFileModel.getPath().split(" ")[0]));
        } catch (Exception e) {
            dto.setChannelNo(1);
        }
        dto.setName(mMediaFileModel.getFileName());
        dto.setSize(mMediaFileModel.getFileSize());
        dto.setOffsetType(1);
        dto.setOffsetValue(0);
        dto.setStartTime(mMediaFileModel.getStartTime());
        // The end is the start plus the duration in seconds, converted to milliseconds. A start of
        // 12:00:00 with a duration of 90 gives 12:01:30.
        Date endDate = new Date(DateTimeUtil.getDateByYYYYMMDDHHMMSS(mMediaFileModel
                .getStartTime()).getTime() + mMediaFileModel
                .getDuration() * 1000);
        String endTime = DateTimeUtil.getYYYYMMDDHHMMSSByDate(endDate);
        dto.setEndTime(endTime);
        // File type 8 asks for stream type 1 and type 7 for stream type 0; other types leave the
        // stream type unset.
        if (8 == mMediaFileModel.getFileType()) {
            dto.setStreamType(1);
        } else if (7 == mMediaFileModel.getFileType()) {
            dto.setStreamType(0);
        }

        RequestParams params = dto.toRequestParams();
        // Failures while building the log text are only logged, so they do not stop the request.
        try {
            HikLog.infoLog("httpUtils", "get video url uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video url request: " + params
                    .toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video url result: " + result);
                GetVideoUrlBO bo = new GetVideoUrlBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    // The returned URL is always played over HTTP with the argument duration and
                    // resolution, regardless of the global protocol setting used by playOnLine.
                    mFileUrl = bo.getUrl();
                    if (null != mRecordPlayer) {
                        HikVideoModel model = new HikVideoModel();
                        model.setTextureView(tvPlayer);
                        model.setUrl(mFileUrl);
                        model.setHardDecode(true);
                        model.setPlaybackProtocol(PlaybackProtocol
                                .PLAYBACK_PROTOCOL_HTTP);
                        model.setTotalTime(mDuration);
                        if (mResolution == 0) {
                            model.setResolution(PlaybackResolution
                                    .PLAYBACK_RESOLUTION_SD);
                        } else {
                            model.setResolution(PlaybackResolution
                                    .PLAYBACK_RESOLUTION_HD);
                        }
                        mRecordPlayer.playOnline(model);
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                    // On a not-logged-in code the session is renewed and the whole request is
                    // rebuilt with the new session; a failed login leaves the buffering UI as it
                    // is.
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getVideoUrl();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                        }
                    });
                } else if (isAdded()) {
                    // Any other error shows the server's message and resets playback, but only
                    // while the fragment is still attached.
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(bo
                            .getCode()));
                    setEndValue();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors show a generic network message and reset playback.
                HikLog.errorLog("httpUtils", "get video url error " + ex.getMessage());
                if (!isAdded()) {
                    return;
                }
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                setEndValue();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 存储权限检测成功
     */
    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // A URL containing "rtmp" is treated as a device recording whose real address must be
        // requested; any other URL waits for the HTTP network, which calls back onWifiAvailable.
        if (mFileUrl.contains("rtmp")) {
            playOnLineRemote();
        } else {
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        }
    }

    /**
     * 根据时间拖动本地文件
     *
     * @param progress
     */
    private void startPlayLocalAtTime(int progress) {
        // The drag paused playback in onStartTrackingTouch, so resumePlay here continues from the
        // new position.
        if (null != mRecordPlayer) {
            mRecordPlayer.playLocalAtTime(progress);
        }
        resumePlay();
    }

    /**
     * 根据时间拖动在线文件
     *
     * @param progress
     */
    private void startPlayOnlineAtTime(int progress) {
        // Unlike the local seek, no resumePlay call follows here.
        if (null != mRecordPlayer) {
            mRecordPlayer.playOnlineAtTime(progress);
        }
    }

    /**
     * 获取已播放的时间或者帧数
     */
    public int getPlayedTime() {
        // In time-lapse mode the player's frame count is returned instead of its played time;
        // outside it, no player gives 0.
        if (isInTimeLapse) {
            return mRecordPlayer.getPlayedFrames();
        } else {
            return null == mRecordPlayer ? 0 : mRecordPlayer.getPlayedTime();
        }
    }

    /**
     * 暂停或恢复播放
     **/
    private void pauseOrResume() {
        // With no player, nothing is playing, so the play button starts playback from scratch.
        if (null == mRecordPlayer) {
            startPlay();
            return;
        }
        if (isPause) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    /**
     * 暂停播放
     **/
    public void pausePlay() {
        // isPause guards against repeated pauses; the bar is pinned visible by cancelling the
        // auto-hide and the host's timer stops.
        if (isPause) {
            return;
        }
        isPause = true;
        ibPause.setImageResource(R.drawable.selector_public_btn_play);
        tvCenterPlay.setVisibility(View.VISIBLE);
        if (mActivity instanceof HikPlayActivity) {
            ((HikPlayActivity) mActivity).stopTimer();
        }
        rlControllerBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mAutoDisappear);
        if (null != mRecordPlayer) {
            mRecordPlayer.pausePlay();
        }
    }

    /**
     * 恢复播放
     **/
    public void resumePlay() {
        // Only asks the player to resume; the UI and isPause are updated when the player reports
        // PLAYER_RESUME_SUCCESS.
        if (!isPause) {
            return;
        }
        if (null != mRecordPlayer) {
            mRecordPlayer.resumePlay();
        }
    }


    /**
     * 退出全屏
     */
    private void zoomOut() {
        ((HikPlayActivity) mActivity).zoomOut();
        // Shows the back and capture buttons and hides shot and edit; the bar auto-hides again
        // only while playing.
        ibShot.setVisibility(View.GONE);
        ibEdit.setVisibility(View.GONE);
        ibPlayBack.setVisibility(View.VISIBLE);
        ibPlayCapture.setVisibility(View.VISIBLE);
        rlControllerBar.setVisibility(View.VISIBLE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_2);
        if (!isPause) {
            mHandler.removeCallbacks(mAutoDisappear);
            mHandler.postDelayed(mAutoDisappear, disappearMillis);
        }
    }

    /**
     * 切换全屏
     */
    public void zoomIn() {
        ((HikPlayActivity) mActivity).zoomIn();
        // The inverse set: shot and edit visible, back and capture hidden; when paused the bar
        // stays up until the user acts.
        ibShot.setVisibility(View.VISIBLE);
        ibEdit.setVisibility(View.VISIBLE);
        ibPlayBack.setVisibility(View.GONE);
        ibPlayCapture.setVisibility(View.GONE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_1);
        rlControllerBar.setVisibility(View.VISIBLE);
        if (!isPause) {
            mHandler.removeCallbacks(mAutoDisappear);
            mHandler.postDelayed(mAutoDisappear, disappearMillis);
        }
    }

    /**
     * 适配效果
     **/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the width and uses the full screen height; portrait goes back to the
        // 16:9 box sized in findView.
        if (ScreenUtil.isLandscape(mActivity)) {
            int height = ScreenUtil.getScreenHeight(mActivity);
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height));
        } else {
            int width = ScreenUtil.getScreenWidth(mActivity);
            int height = width * 9 / 16;
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
    }

    /**
     * Hides the bar as INVISIBLE, keeping its layout space; the hide is posted to the UI thread
     * and skipped when the fragment has no activity.
     */
    Runnable mAutoDisappear = new Runnable() {
        @Override
        public void run() {
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlControllerBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    };

    /**
     * 单击
     **/
    private void singleClick() {
        // Taps only toggle the bar while playing; when paused or ended the bar state is left
        // alone.
        if (!isPause && !playEnd) {
            if (rlControllerBar.getVisibility() != View.VISIBLE) {
                rlControllerBar.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks
                        (mAutoDisappear);
                mHandler.postDelayed(mAutoDisappear, disappearMillis);
            } else {
                rlControllerBar.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks
                        (mAutoDisappear);
            }
        }
    }

    /**
     * 双击
     **/
    private void doubleClick() {
        // A double tap toggles pause and resume, or starts playback when no player exists.
        pauseOrResume();
    }

    /**
     * 双击单击的事件
     **/
    private View.OnClickListener mSingleAndDoubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap clears waitDouble and starts a thread that sleeps 300 ms; a second tap
            // in that window sets waitDouble back and runs doubleClick, so the thread finds
            // waitDouble true and does nothing. Taps at 0 and 200 ms give one double click; taps
            // at 0 and 400 ms give two single clicks, since the first thread fires at 300 ms and
            // resets waitDouble.
            if (waitDouble) {
                waitDouble = false;
                final int seq = ++clickSeq;
                new Thread() {
                    public void run() {
                        try {
                            sleep(DOUBLE_CLICK_TIME);
                            if (!waitDouble && seq == clickSeq) {
                                waitDouble = true;
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            singleClick();
                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                waitDouble = true;
                doubleClick();
            }
        }
    };

    /**
     * 抓图
     **/
    private void captureVideoImage() {
        // Capture is refused below Lollipop with a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showToastFailure(mActivity, getString(R.string.capture_failed_with_android_level));
            return;
        }
        GlobalConfiguration.sToastClickEnabled = true;
        // Buttons stay disabled and a progress dialog is shown for up to 15000 ms with a failure
        // text until the player reports capture success or failure, which re-enable them.
        disableCaptureButton();
        String toastMsg = getString(R.string.video_screenshoting);
        showCustomProgressDialog(toastMsg, 15000, false, getString(R.string
                .video_screenshot_failed));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the field once so the thread keeps using the same player even if the field
                // is cleared meanwhile.
                HikRecordPlayer player = mRecordPlayer;
                if (null != player) {
                    int playTime = isInTimeLapse ? player.getPlayedFrames() : player.getPlayedTime();
                    HikLog.debugLog(TAG, "captureVideoImage at time " + playTime);
                    // 重命名为当前时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
                            Locale.getDefault());
                    Date date = new Date(System.currentTimeMillis());
                    // Names the image SC_ plus the current time down to milliseconds, pattern
                    // yyyyMMdd_HHmmssSSS, and stores it in mScName for the success callback.
                    mScName = "SC_" + sdf.format(date) + ".jpg";
                    player.captureVideoImage(Config.EXTERNAL_PATH + File.separator +
                            mScName);
                }
            }
        }).start();
    }

    /**
     * 进度条拖动监听器
     **/
    private boolean isDragged = false;
    /**
     * isDragged marks an online seek in progress; PLAYER_RESUME_SUCCESS clears it and switches
     * back to cellular.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar
            .OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HikLog.infoLog(TAG, "onProgressChanged :" + progress);
            if (fromUser) {
                sbPlay.setProgress(progress);
                // While dragging, the time label follows the thumb before any seek is made.
                tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            HikLog.infoLog(TAG, "onStartTrackingTouch");
            //进度条拖动时，播放器暂停播放
            if (null != mRecordPlayer && !isPause) {
                // Starting a drag pauses playback so ON_DISPLAY updates do not move the thumb
                // under the finger.
                pausePlay();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            HikLog.infoLog(TAG, "onStopTrackingTouch");
            // Disabled until the player reports success again, which blocks overlapping seeks; in
            // remote mode it stays disabled.
            sbPlay.setEnabled(false);
            if (null != mRecordPlayer) {
                //根据手指拖动进度条的位置开始播放视频
                if (mPlayMode == PLAY_MODE_LOCAL_FILE) {
                    // Local files seek directly; streamed ones keep the target in playedTime and
                    // wait for the HTTP network, whose onWifiAvailable sees playEnd false and
                    // seeks to playedTime.
                    startPlayLocalAtTime(seekBar.getProgress());
                } else {
                    isDragged = true;
                    playedTime = seekBar.getProgress();
                    NetworkUtil.bringUpHttpNetwork(mActivity, HikPlayerFragment.this);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button and the zoom button in landscape both call zoomIn; the two capture
        // buttons share captureVideoImage.
        switch (v.getId()) {
            case R.id.ib_pause:
                pauseOrResume();
                break;
            case R.id.ib_center_play:
                pauseOrResume();
                break;
            case R.id.ib_zoom:
                if (ScreenUtil.isLandscape(mActivity)) {
                    zoomIn();
                } else {
                    zoomOut();
                }
                break;
            case R.id.ib_shot:
            case R.id.ib_play_capture:
                captureVideoImage();
                break;
            case R.id.ib_edit:
                ((HikPlayActivity) mActivity).gotoEditActivity();
                break;
            case R.id.ib_play_back:
                zoomIn();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void setPlayEnable(boolean enable) {
        // Ignored until the views exist.
        if (isViewCreated) {
            ibCenterPlay.setEnabled(enable);
            tvPlayer.setEnabled(enable);
        }
    }

    @Override
    public void onWifiAvailable() {
        // playEnd true means no playback yet, so a new online play starts; otherwise this callback
        // follows a drag and seeks to the stored playedTime.
        if (playEnd) {
            playOnLine();
        } else {
            startPlayOnlineAtTime(playedTime);
        }
    }

    @Override
    public void onCellularAvailable() {
    }

    @Override
    public void onVideoSuccess(int msgId, final String msg) {
        // Player callbacks can arrive after the fragment is detached, when its views and resources
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, "onVideoSuccess msgID = " + msgId
                + " msg = " + msg);
        switch (msgId) {
            //开始播放
            case HikVideoConstant.PLAYER_RESUME_SUCCESS: {
                // Resume or seek completion: clears the pause, re-enables controls and restarts
                // the host timer and the auto-hide; after an online drag the network is switched
                // back to cellular.
                isPause = false;
                ibPause.setEnabled(true);
                ibPause.setImageResource(R.drawable.selector_public_btn_pause);
                ibCenterPlay.setVisibility(View.GONE);
                tvCenterPlay.setVisibility(View.GONE);
                pbBuffering.setVisibility(View.GONE);
                enableCaptureButton();
                if (mActivity instanceof HikPlayActivity) {
                    ((HikPlayActivity) mActivity).startTimer();
                }
                mHandler.removeCallbacks(mAutoDisappear);
                mHandler.postDelayed(mAutoDisappear, disappearMillis);
                if (isDragged) {
                    isDragged = false;
                    NetworkUtil.bringUpCellularNetwork(mActivity, this);
                }
                break;
            }
            //播放成功
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS: {
                if (null == mRecordPlayer) {
                    return;
                }
                // In stream mode a total time that prints as FFFFFFFF in hex is not used; the
                // argument duration replaces it, e.g. a duration of 90 sets the seek bar max to
                // 90.
                if (mPlayMode == PLAY_MODE_STREAM_FILE) {
                    fileTotalSeconds = mRecordPlayer.getTotalTime();
                    HikLog.infoLog(TAG, "file total seconds = " + fileTotalSeconds);
                    if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                        String strLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                        HikLog.infoLog(TAG, "file total length = " + strLength);
                        tvTotalTime.setText(strLength);
                        sbPlay.setMax((int) fileTotalSeconds);
                    } else {
                        fileTotalSeconds = mDuration;
                        String strLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                        HikLog.infoLog(TAG, "file total length = " + strLength);
                        tvTotalTime.setText(strLength);
                        sbPlay.setMax((int) fileTotalSeconds);
                    }
                } else if (mPlayMode == PLAY_MODE_REMOTE_FILE
                        || mPlayMode == PLAY_MODE_LOCAL_FILE) {
                    // Remote and local modes take the reported total only when it is usable;
                    // otherwise the label and seek bar max are left unchanged.
                    fileTotalSeconds = mRecordPlayer.getTotalTime();
                    HikLog.infoLog(TAG, "file total seconds = " + fileTotalSeconds);
                    if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                        String strLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                        HikLog.infoLog(TAG, "file total length = " + strLength);
                        tvTotalTime.setText(strLength);
                        sbPlay.setMax((int) fileTotalSeconds);
                    }
                }
                ivCover.setVisibility(View.GONE);
                pbBuffering.setVisibility(View.GONE);
                rlControllerBar.setVisibility(View.VISIBLE);
                enableCaptureButton();
                mHandler.removeCallbacks(mAutoDisappear);
                mHandler.postDelayed(mAutoDisappear, disappearMillis);
                // The cellular switch happens only with a HikPlayActivity host, right after the
                // stream has started over HTTP.
                if (mActivity instanceof HikPlayActivity) {
                    ((HikPlayActivity) mActivity).startTimer();
                    //播放之后切换为移动网
                    NetworkUtil.bringUpCellularNetwork(mActivity, this);
                }
                break;
            }
            //播放进度
            case HikVideoConstant.PLAYER_ON_DISPLAY: {
                if (null == mRecordPlayer) {
                    return;
                }

                // The label is capped at the total while the seek bar gets the raw value; e.g.
                // total 60 and played 62 shows 60, and the bar stays at its max 60. Updates are
                // skipped while paused so a drag or buffering keeps its position.
                int nPlayTime = getPlayedTime();
                HikLog.infoLog(TAG, "playedTime = " + playedTime
                        + " fileTotalSeconds = " + fileTotalSeconds);
                if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                    if (isPause) {
                        return;
                    }
                    playedTime = nPlayTime;
                    nPlayTime = (int) (nPlayTime <= fileTotalSeconds ? nPlayTime : fileTotalSeconds);
                    tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) nPlayTime));
                    sbPlay.setProgress(playedTime);
                } else {
                    // With no usable total only the label advances; the seek bar is not moved.
                    tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) nPlayTime));
                }
                break;
            }
            // Normal end of video resets to the cover, like a stop.
            case HikVideoConstant.PLAYER_ON_PLAY_END: {
                // 播放结束
                setEndValue();
                break;
            }
            //开始缓冲
            case HikVideoConstant.START_BUFFERING: {
                // Buffering is treated as a pause so progress updates stop; the pause button is
                // disabled and the bar stays shown until PLAYER_RESUME_SUCCESS.
                isPause = true;
                ibPause.setEnabled(false);
                pbBuffering.setVisibility(View.VISIBLE);
                if (mActivity instanceof HikPlayActivity) {
                    ((HikPlayActivity) mActivity).stopTimer();
                }
                rlControllerBar.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mAutoDisappear);
                break;
            }
            //抓图成功
            case HikVideoConstant.PLAYER_CAPTURE_SUCCESS: {
                // Rebuilds the path from mScName, asks the media scanner to index it and records
                // it in the database as type 4; a database error is only logged and the share
                // toast is still shown.
                dismissCustomDialog();
                String filePath = Config.EXTERNAL_PATH + File.separator + mScName;
                Intent intent = new Intent(Intent
                        .ACTION_MEDIA_SCANNER_SCAN_FILE);//刷新手机相册
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                mActivity.sendBroadcast(intent);
                DbManager db = DBUtil.getDbManager();
                MediaFileDBModel fileDB = new MediaFileDBModel();
                fileDB.setFilePath(filePath);
                fileDB.setThumbPath(filePath);
                fileDB.setGpsPath("");
                fileDB.setStartTime(FileUtil.getFileDateTime(filePath));
                fileDB.setType(4);
                try {
                    db.save(fileDB);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, "DbException :" + e.getMessage());

                }
                showToastImageShare(mActivity, filePath, getString(R.string
                        .video_screenshot_success));
                enableCaptureButton();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int msgId, String msg, int errorCode) {
        // Same detached-fragment guard as onVideoSuccess.
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, "onVideoFailure msgID = " + msgId
                + " msg = " + msg + " errorCode = " + errorCode);
        switch (msgId) {
            //播放失败
            case HikVideoConstant.PLAYER_NO_DATA_FAIL: {
                // Remote recordings get a generic play-failure text; other modes report the file
                // as missing. Both reset playback.
                if (PLAY_MODE_REMOTE_FILE != mPlayMode) {
                    showToastFailure(mActivity, getString(R.string.video_play_failure_not_exits));
                } else {
                    showToastFailure(mActivity, getString(R.string.toast_play_failed));
                }
                setEndValue();
                break;
            }
            // Reset runs before the no-space toast, so the UI is already back to the cover when it
            // shows.
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE: {
                setEndValue();
                showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                break;
            }
            //抓图失败
            case HikVideoConstant.PLAYER_CAPTURE_FAIL: {
                // Closes the capture dialog early and re-enables the buttons disabled in
                // captureVideoImage.
                dismissCustomDialog();
                showToastFailure(mActivity, getString(R.string.video_screenshot_failed));
                enableCaptureButton();
                break;
            }
            // Playback is reset and the user told why.
            case HikVideoConstant.VIDEO_OVERRIDE:
                setEndValue();
                showToastFailure(mActivity, getString(R.string.video_override));
                break;
            default:
                break;
        }
    }
}
