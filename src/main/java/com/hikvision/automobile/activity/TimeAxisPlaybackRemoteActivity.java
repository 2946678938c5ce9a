/*
 * Plays back recordings stored on a remote device along a one-day time axis. The user picks a
 * channel, a stream, a date and a start time, and can cut a clip range and download it, while a
 * Baidu or Google map shows the GPS track. On start, a storage-permission check leads to the file
 * list request, which fills the TimeAxisView. Play goes through preparePlay, startPlay and
 * getPartEndAndStartTime, which cuts a part of at most five minutes, then an optional GPS request,
 * getVideoUrl and startPlayback, which builds a HikRecordPlayer. Player callbacks in
 * onVideoSuccess move the axis, chain parts and drive a one-second timer that moves the car
 * marker. Every stop goes through stopPlayCommon, and mActionAfterStop chooses what runs once the
 * player reports the stop.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.TimeAxisView;
import com.hikvision.automobile.customview.VerticalSeekBar;
import com.hikvision.automobile.fragment.AlbumErrorCardFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.CalendarFragment;
import com.hikvision.automobile.fragment.FileDownloadingRemoteTimeAxisDialogFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.GetVideoByTimeBO;
import com.hikvision.automobile.model.httpbo.GetVideoByTimeListBO;
import com.hikvision.automobile.model.httpbo.GetVideoDateBO;
import com.hikvision.automobile.model.httpbo.GetVideoDateListBO;
import com.hikvision.automobile.model.httpbo.GetVideoGPSByTimeBO;
import com.hikvision.automobile.model.httpbo.GetVideoGPSByTimeListBO;
import com.hikvision.automobile.model.httpbo.GetVideoThmByTimeBO;
import com.hikvision.automobile.model.httpbo.GetVideoUrlByTimeBO;
import com.hikvision.automobile.model.httpdto.GetVideoDateDTO;
import com.hikvision.automobile.model.httpdto.GetVideoGPSByTimeDTO;
import com.hikvision.automobile.model.httpdto.GetVideoListByTimeDTO;
import com.hikvision.automobile.model.httpdto.GetVideoThmByTimeDTO;
import com.hikvision.automobile.model.httpdto.GetVideoUrlByTimeDTO;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.playerlibrary.HikRecordPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;
import com.hikvision.playerlibrary.PlaybackProtocol;
import com.hikvision.playerlibrary.PlaybackResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Description 远程回放，带保存功能
 */
public class TimeAxisPlaybackRemoteActivity extends BaseActivity
        implements View.OnClickListener, HikVideoCallBack, SnackbarToast.IOnToastClickListener,
        OnGetGeoCoderResultListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener {
    public final static String TAG = TimeAxisPlaybackRemoteActivity.class.getSimpleName();

    /**
     * Longest span of one playback part, in milliseconds: 5 * 60 * 1000 = 300000.
     * getPartEndAndStartTime caps mCurrentPartEndTime at mCurrentTime plus this value, and the URL
     * and GPS requests cover one such part. For example, from 10:00:00 inside a file that ends at
     * 10:20:00, the part ends at 10:05:00.
     */
    private static final int LOAD_GPS_INTERVAL_MILLS = 5 * 60 * 1000;

    /**
     * The three values below are the possible follow-ups once the player has stopped. stopPlay,
     * stopPlayAndContinue and stopPlayAndDownloadThumbnail each set one, and onVideoSuccess reads
     * it on PLAYER_STOP_SUCCESS.
     */
    private static final int NOTHING_AFTER_STOP = 0;
    private static final int CONTINUE_AFTER_STOP = 1;
    private static final int DOWNLOAD_THUMBNAIL_AFTER_STOP = 2;
    /**
     * Set just before stopPlayCommon, and read only when the player confirms the stop, so the last
     * stop request decides the follow-up.
     */
    private int mActionAfterStop;

    /**
     * title
     */
    private RelativeLayout rlTitleBar;

    /**
     * player
     */
    private RelativeLayout rlPlayer;
    /**
     * Cover image showing the thumbnail of the selected time. loadThumbnail fills it, and it is
     * hidden when the player reports that playback started.
     */
    private ImageView ivCover;
    /**
     * Surface handed to the player in startPlayback. A tap on it toggles the controls (see
     * onClick).
     */
    private TextureView tvPlayer;
    /**
     * Overlay holding the SD/HD radio group. The resolution labels open it, and it closes when a
     * choice is made or the overlay itself is tapped.
     */
    private RelativeLayout rlResolution;
    /**
     * Overlay holding the channel radio group. It opens and closes the same way as rlResolution.
     */
    private RelativeLayout rlChannel;
    /**
     * Large play button shown while stopped. It leads to preparePlay.
     */
    private ImageButton ibCenterPlay;
    /**
     * Spinner shown from startPlay until the player reports start success or playback is stopped.
     */
    private ProgressBar pbBuffering;

    /**
     * player controller
     */
    private RelativeLayout rlControllerBar;
    /**
     * Toggles between the portrait layout (zoomIn) and the landscape full-screen layout (zoomOut).
     */
    private ImageButton ibZoom;
    private TextView tvResolution;
    private TextView tvChannel;
    /**
     * Landscape-only controller row, shown by zoomOut and hidden by zoomIn.
     */
    private RelativeLayout rlControllerLandscape;
    /**
     * Back button in landscape. It returns to portrait through zoomIn.
     */
    private ImageButton ibPlayBack;
    private ImageButton ibPlayLandscape;
    private TextView tvResolutionLandscape;
    private TextView tvChannelLandscape;
    /**
     * The selected radio button of each pair gets alpha 1, and the other gets 0.5. Text sizes
     * switch between 11sp and 22sp with orientation.
     */
    private RadioButton rbSd;
    private RadioButton rbHd;
    private RadioButton rbChannel1;
    private RadioButton rbChannel2;

    /**
     * date time bar
     */
    private RelativeLayout rlDateTime;
    private TextView tvDate;
    private TextView tvTime;
    /**
     * Pause/resume button. It is hidden while stopped and shown once startPlay runs.
     */
    private ImageButton ibPlay;
    private LinearLayout llZoomTime;
    private ImageButton ibZoomTime;
    /**
     * Legend of the axis colours. It is visible only for the HD stream (mResolution 0), which is
     * also the only stream where time-lapse parts are handled.
     */
    private LinearLayout llLegend;
    /**
     * These two show only the time-of-day part of the left and right slider times.
     */
    private TextView tvStartTime;
    private TextView tvEndTime;
    private LinearLayout llDuration;
    private RadioGroup rgDuration;
    /**
     * Seek row for download mode. It is visible only while isDownloadMode is set.
     */
    private RelativeLayout rlSeekBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    /**
     * Progress in whole seconds across all download parts joined end to end. getDownloadParts sets
     * its maximum to their total duration.
     */
    private SeekBar sbPlay;
    private RelativeLayout rlDownloadTime;
    /**
     * Set when the user releases sbPlay. getPartEndAndStartTime reads and clears it, so a seek
     * target in mCurrentTime is not reset to mDownloadStartTime.
     */
    private boolean isSeeking;

    /**
     * time axis view
     */
    private TimeAxisView mTimeAxisView;
    /**
     * Vertical bar that zooms the axis by the change in its progress. It is shown and hidden by
     * ib_zoom_time.
     */
    private VerticalSeekBar sbZoomTime;

    private RelativeLayout rlBottomBar;

    /**
     * map
     */
    private RelativeLayout rlMapLoading;
    private RelativeLayout rlMapEmpty;
    private RelativeLayout rlMapView;

    /**
     * baidu map
     */
    private TextView tvLocation;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Marker mCarMarker = null;
    private Overlay mCarOverlay = null;
    /**
     * One entry per GPS sample in request order, with invalid samples kept as (0,0). A played
     * second or frame count can then be used directly as an index.
     */
    private List<LatLng> mBaiduPoints = new ArrayList<>();
    /**
     * Only the non-zero points of mBaiduPoints. These are used for the full route, the start and
     * end markers and the map bounds.
     */
    private List<LatLng> mValidBaiduPoints = new ArrayList<>();
    /**
     * Non-zero points from index 0 up to the current played position. The timer rebuilds this list
     * to draw the part of the route already driven.
     */
    private List<LatLng> mCarPoints = new ArrayList<>();

    /**
     * google map
     */
    private GeoCoder mSearch = null; // 百度地址解析
    private TextView tvGoogleLocation = null;
    private RelativeLayout rlGoogleMap = null;
    /**
     * Created only outside the CN branch. Google reverse-geocode text comes back through
     * onGetGoogleReverseGeoCodeResult.
     */
    private GoogleMapHelper googleMapHelper = null;
    /**
     * The Google counterparts of the three Baidu lists, with the same index and (0,0) rules.
     */
    private List<com.google.android.gms.maps.model.LatLng> mGooglePoints = new ArrayList<>();
    private List<com.google.android.gms.maps.model.LatLng> mValidGooglePoints = new ArrayList<>();
    private List<com.google.android.gms.maps.model.LatLng> mCarGooglePoints = new ArrayList<>();

    /**
     * map data
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Timer and task that update the car marker once per second, for both map kinds. startTimer
     * creates them and stopTimer cancels and clears them.
     */
    private Timer mBaiduMapTimer;
    private TimerTask mBaiduMapTimerTask;
    /**
     * True after a map with at least one valid point was drawn. showNoMap resets it.
     */
    private boolean isMapAvailable = false;
    /**
     * True once GPS for the current part has been fetched. Moving the axis or stopping playback
     * clears it, so the next play or map display fetches it again.
     */
    private boolean isMapPrepared = false;
    /**
     * True while a GPS request is in flight. showMapView uses it to avoid sending a second
     * request.
     */
    private boolean isMapPreparing = false;
    /**
     * True once prepareDrawMapView has run for the fetched GPS data. Cleared on every stop.
     */
    private boolean isMapDrawn = false;
    /**
     * Whether the map area is meant to be visible (trajectory toggled on). Hiding it for landscape
     * does not change this.
     */
    private boolean isMapShown = false;
    /**
     * Set when GPS was fetched as part of starting playback. Playback start then redraws the map
     * instead of only starting the timer.
     */
    private boolean isMapChanged = false;
    /**
     * Remembers that the axis rests on a time with no recording while the map was hidden, so
     * showMapView shows the empty map.
     */
    private boolean isNoneVideo = false;
    /**
     * GPS samples of the current part, one per second of video as the timer index assumes.
     */
    private List<GetVideoGPSByTimeBO> mGPSList;
    /**
     * Centre of the map after setMapArea. The location button animates back to it.
     */
    private LatLng mPoint;
    /**
     * Tells the GPS callback whether to go on into getVideoUrl (true) or only draw the map and
     * re-enable play (false).
     */
    private boolean isToPlay;

    /**
     * Fragment placed in fl_container by showNoCardFragment or showErrorCardFragment.
     */
    private Fragment mFragment;
    /**
     * Calendar opened by getRecordDays. The btn_sure case in onClick reads its selected date.
     */
    private CalendarFragment mCalendarFragment;
    /**
     * Download progress dialog. It is kept so that repeated saves are refused while it is showing
     * and so that mReceiver can dismiss it.
     */
    private FileDownloadingRemoteTimeAxisDialogFragment mFileDownloadingDialogFragment;

    /**
     * End time of the last normal recording of the day, or of the last file when there is no
     * normal one. The axis starts there, and outside download mode the play buttons cannot be
     * enabled at exactly this time.
     */
    private String mLastEndTime;

    private float y1 = 0f;
    private float y2 = 0f;

    /**
     * Set right away by pausePlay, but cleared only when the player reports PLAYER_RESUME_SUCCESS.
     */
    private boolean isPause;

    /**
     * True while the current part lies inside an HD time-lapse segment. Playback position is then
     * read as played frames instead of played seconds.
     */
    private boolean isInTimeLapse;

    /**
     * The first progress change after ib_zoom_time opens the zoom bar comes from setProgress and
     * must not zoom the axis. isToZoom is false until that change has been absorbed. After that,
     * each change zooms by progress minus mZoomProgress.
     */
    private boolean isToZoom;
    private int mZoomProgress;

    /**
     * Stream type sent with every request: 1 is SD and 0 is HD, as set by the resolution radio
     * group. startPlayback maps 1 to SD and any other value to HD.
     */
    private int mResolution = 1;
    /**
     * Channel number, 1 or 2, set by the channel radio group and sent with every request.
     */
    private int mChanNo = 1;

    /**
     * All files of the selected day as returned, with start and end times clamped to that day.
     */
    private List<GetVideoByTimeBO> mFileList;
    /**
     * Normal recordings (server type 1 and unknown types) and time-lapse recordings (type 7), in
     * list order. initNormanAndTimeLapseList merges them.
     */
    private List<GetVideoByTimeBO> mNormalList;
    private List<GetVideoByTimeBO> mTimeLapseList;
    /**
     * Normal files split around the time-lapse segments they contain. getDownloadParts reads this
     * list to cut the download range into parts.
     */
    private List<GetVideoByTimeBO> mNormalAndTimeLapseList;
    /**
     * Current position on the axis, as a date and time separated by a space. It is the start of
     * the next playback part and of the thumbnail request outside download mode.
     */
    private String mCurrentTime;
    /**
     * End of the part now being played, and start of the part after it. An empty next start means
     * playback stops at the part end instead of continuing.
     */
    private String mCurrentPartEndTime;
    private String mNextPartStartTime;
    /**
     * Last thumbnail URL, and the video URL and size from getVideoUrl. After a successful
     * download, mReceiver points mFileUrl at the local copy.
     */
    private String mThumbUrl;
    private String mFileUrl;
    private int mFileSize;

    /**
     * True from startPlay until stopPlayCommon. Axis moves and map drawing check it.
     */
    private boolean isPlaying;
    /**
     * Download mode: sliders pick a range, requests use mDownloadStartTime and mDownloadEndTime,
     * and the map is hidden.
     */
    private boolean isDownloadMode;

    /**
     * Parallel lists built by getDownloadParts. Index i of each refers to the same part, and
     * mDurationList holds its length in seconds.
     */
    private ArrayList<Integer> mDurationList;
    private ArrayList<String> mDownloadStartTimeList;
    private ArrayList<String> mDownloadEndTimeList;
    /**
     * Range picked with the axis sliders. mDownloadProgress is the number of seconds played within
     * it.
     */
    private String mDownloadStartTime;
    private String mDownloadEndTime;
    private int mDownloadProgress;

    /**
     * Last position reported by the player in download mode. Progress advances by one second only
     * when this value changes.
     */
    private int mPlayedTime = 0;

    /**
     * Non-null only between startPlayback and stopPlayCommon. preparePlay starts playback only
     * while it is null.
     */
    private HikRecordPlayer mRecordPlayer;
    /**
     * Tells checkStoragePermissionAfter whether the granted permission leads to loading the file
     * list or to starting a download.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;
    private int mStoragePermission;

    /**
     * The views must be bound before prepareGetFileList, because the file list request and its
     * callback read tvDate, the axis and the play buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_axis_playback);

        initTitleView();
        initPlayerView();
        initPlayerControllerView();
        initDateTimeView();
        initDownloadView();
        initTimeAxisView();
        // initMapView ends in showMapView. mCurrentTime is still null at that point, so the layout
        // takes the map position and shows the empty panel.
        initMapView();
        prepareGetFileList();
    }

    private void initTitleView() {
        initTitleBar(getString(R.string.playback));
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        findViewById(R.id.ib_download).setOnClickListener(this);
        findViewById(R.id.ib_trajectory).setOnClickListener(this);
    }

    /**
     * Binds the player views and sizes each of them to the screen width at 16:9. For example, a
     * width of 1080 gives 1080 * 9 / 16 = 607 in integer arithmetic.
     */
    private void initPlayerView() {
        rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);

        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvPlayer = (TextureView) findViewById(R.id.tv_player);
        tvPlayer.setOnClickListener(this);
        rlResolution = (RelativeLayout) findViewById(R.id.rl_resolution);
        rlResolution.setOnClickListener(this);
        rlChannel = (RelativeLayout) findViewById(R.id.rl_channel);
        rlChannel.setOnClickListener(this);
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int screenHeight = screenWidth * 9 / 16;
        ivCover.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        rlResolution.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        rlChannel.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));

        ibCenterPlay = (ImageButton) findViewById(R.id.ib_center_play);
        ibCenterPlay.setOnClickListener(this);
        pbBuffering = (ProgressBar) findViewById(R.id.pb_buffering);
    }

    /**
     * Binds the portrait and landscape controls and the SD/HD and channel pickers. Both pickers
     * default to SD and channel 1.
     */
    private void initPlayerControllerView() {
        mResolution = 1;
        mChanNo = 1;

        rlControllerBar = (RelativeLayout) findViewById(R.id.rl_controller_bar);
        ibZoom = (ImageButton) findViewById(R.id.ib_zoom);
        ibZoom.setOnClickListener(this);
        tvResolution = (TextView) findViewById(R.id.tv_resolution);
        tvResolution.setText(getString(R.string.video_sd));
        tvResolution.setOnClickListener(this);
        tvChannel = (TextView) findViewById(R.id.tv_channel);
        tvChannel.setText(getString(R.string.foresight));
        tvChannel.setOnClickListener(this);

        rlControllerLandscape = (RelativeLayout) findViewById(R.id.rl_controller_landscape);
        ibPlayBack = (ImageButton) findViewById(R.id.ib_play_back);
        ibPlayBack.setOnClickListener(this);
        ibPlayLandscape = (ImageButton) findViewById(R.id.ib_play_landscape);
        ibPlayLandscape.setOnClickListener(this);
        tvResolutionLandscape = (TextView) findViewById(R.id.tv_resolution_landscape);
        tvResolutionLandscape.setText(getString(R.string.video_sd));
        tvResolutionLandscape.setOnClickListener(this);
        tvChannelLandscape = (TextView) findViewById(R.id.tv_channel_landscape);
        tvChannelLandscape.setText(getString(R.string.foresight));
        tvChannelLandscape.setOnClickListener(this);

        RadioGroup rgResolution = (RadioGroup) findViewById(R.id.rg_resolution);
        rbSd = (RadioButton) findViewById(R.id.rb_sd);
        rbHd = (RadioButton) findViewById(R.id.rb_hd);
        // Checked before the listener is attached, so this default does not trigger a file list
        // reload.
        rbSd.setChecked(true);
        rbSd.setAlpha(1f);
        rbHd.setAlpha(0.5f);
        // 分辨率选择
        rgResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rlResolution.setVisibility(View.GONE);
                if (checkedId == R.id.rb_hd) {
                    stopPlay();
                    rbHd.setAlpha(1f);
                    rbSd.setAlpha(0.5f);
                    mResolution = 0;
                    tvResolution.setText(getString(R.string.video_hd));
                    tvResolutionLandscape.setText(getString(R.string.video_hd));
                    llLegend.setVisibility(View.VISIBLE);
                    // 获取文件列表
                    getVideoFileListByTime();
                } else if (checkedId == R.id.rb_sd) {
                    stopPlay();
                    rbHd.setAlpha(0.5f);
                    rbSd.setAlpha(1f);
                    mResolution = 1;
                    tvResolution.setText(getString(R.string.video_sd));
                    tvResolutionLandscape.setText(getString(R.string.video_sd));
                    llLegend.setVisibility(View.INVISIBLE);
                    // 获取文件列表
                    getVideoFileListByTime();
                }
            }
        });

        RadioGroup rgChannel = (RadioGroup) findViewById(R.id.rg_channel);
        rbChannel1 = (RadioButton) findViewById(R.id.rb_channel_1);
        rbChannel1.setText(getString(R.string.foresight));
        rbChannel2 = (RadioButton) findViewById(R.id.rb_channel_2);
        rbChannel2.setText(getString(R.string.backsight));
        // Set before the listener is attached, so the default channel does not reload the list.
        rbChannel1.setChecked(true);
        rbChannel1.setAlpha(1f);
        rbChannel2.setAlpha(0.5f);
        // 通道选择
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rlChannel.setVisibility(View.GONE);
                if (checkedId == R.id.rb_channel_1) {
                    stopPlay();
                    rbChannel1.setAlpha(1f);
                    rbChannel2.setAlpha(0.5f);
                    mChanNo = 1;
                    tvChannel.setText(getString(R.string.foresight));
                    tvChannelLandscape.setText(getString(R.string.foresight));
                    // 获取文件列表
                    getVideoFileListByTime();
                } else if (checkedId == R.id.rb_channel_2) {
                    stopPlay();
                    rbChannel1.setAlpha(0.5f);
                    rbChannel2.setAlpha(1f);
                    mChanNo = 2;
                    tvChannel.setText(getString(R.string.backsight));
                    tvChannelLandscape.setText(getString(R.string.backsight));
                    // 获取文件列表
                    getVideoFileListByTime();
                }
            }
        });
    }

    /**
     * The small play button starts hidden. startPlay shows it and stopPlayCommon hides it again.
     */
    private void initDateTimeView() {
        rlDateTime = (RelativeLayout) findViewById(R.id.rl_date_time);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setOnClickListener(this);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ibPlay = (ImageButton) findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);
        ibPlay.setVisibility(View.GONE);
        llZoomTime = (LinearLayout) findViewById(R.id.ll_zoom_time);
        ibZoomTime = (ImageButton) findViewById(R.id.ib_zoom_time);
        ibZoomTime.setOnClickListener(this);
        llLegend = (LinearLayout) findViewById(R.id.ll_legend);
    }

    /**
     * Binds the download-mode views: the start and end labels, the clip length picker, the seek
     * row and the Cancel/Save bar.
     */
    private void initDownloadView() {
        rlDownloadTime = (RelativeLayout) findViewById(R.id.rl_download_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        llDuration = (LinearLayout) findViewById(R.id.ll_duration);
        rgDuration = (RadioGroup) findViewById(R.id.rg_duration);
        // 下载片段时长选择
        rgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                stopPlay();
                if (checkedId == R.id.rb_thirty_seconds) { // 30秒
                    mTimeAxisView.setDownloadDuration(30);
                } else if (checkedId == R.id.rb_one_minute) { // 1分钟
                    mTimeAxisView.setDownloadDuration(60);
                } else if (checkedId == R.id.rb_three_minutes) { // 3分钟
                    mTimeAxisView.setDownloadDuration(180);
                } else if (checkedId == R.id.rb_five_minutes) { // 5分钟
                    mTimeAxisView.setDownloadDuration(300);
                }
            }
        });
        rlSeekBar = (RelativeLayout) findViewById(R.id.rl_seek_bar);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        sbPlay = (SeekBar) findViewById(R.id.sb_play);
        // 下载片段进度拖动
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the time label follows the thumb. The playback position is
                // computed on release.
                if (fromUser) {
                    tvCurrentTime.setText(StringUtil.formatLongToTimeStr2((long) progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 暂停播放
                pausePlay();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 根据进度找到所在片段及对应时间
                isSeeking = true;
                mDownloadProgress = seekBar.getProgress();
                int startProgress = 0;
                int endProgress = 0;
                // Walks the parts and adds up their durations until the sum reaches the progress,
                // then offsets that part's start by the rest. For example, with durations [30, 20]
                // and progress 40, part 1 is found with startProgress 30, so the target is part
                // 1's start plus 10 s. If no part matches, mCurrentTime keeps its old value.
                for (int i = 0; i < mDurationList.size(); i++) {
                    endProgress += mDurationList.get(i);
                    if (endProgress >= mDownloadProgress) {
                        startProgress = endProgress - mDurationList.get(i);
                        mCurrentTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTimeList.get(i)) + (mDownloadProgress - startProgress) * 1000);
                        break;
                    }
                }
                // 停止播放重新开始
                stopPlayAndContinue();
            }
        });

        rlBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * Links the axis callbacks to playback, thumbnails and the download range, and sets up the
     * vertical zoom bar.
     */
    private void initTimeAxisView() {
        mTimeAxisView = (TimeAxisView) findViewById(R.id.time_axis_view);
        mTimeAxisView.setOnPlaybackViewListener(new TimeAxisView.PlaybackViewListener() {
            @Override
            public void onStartMoving() {
                setPlayEnable(false);
                isMapPrepared = false;
                stopPlay();
            }

            @Override
            public void onValueChanged(String newTimeStr, long value) {
                HikLog.infoLog(TAG, "onValueChanged " + newTimeStr);
                setDateTime(newTimeStr);
                if (!isPlaying) {
                    if (sbZoomTime != null && sbZoomTime.getVisibility() == View.VISIBLE) {
                        sbZoomTime.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onVideoStart(String timeStr, long value) {
                HikLog.infoLog(TAG, "onVideoStart " + timeStr);
                isNoneVideo = false;
                setDateTime(timeStr);
                setPlayEnable(true);
                if (!isPlaying) {
                    loadThumbnail();
                }
            }

            @Override
            public void onNoneVideo(String timeStr, long value) {
                HikLog.infoLog(TAG, "onNoneVideo " + timeStr);
                setPlayEnable(false);
                if (isMapShown) {
                    showNoMap();
                } else {
                    isNoneVideo = true;
                }
            }

            @Override
            public void onLeftSliderChanged(String timeStr) {
                try {
                    tvStartTime.setText(timeStr.split(" ")[1]);
                } catch (Exception e) {
                    tvStartTime.setText(timeStr);
                }
                mDownloadStartTime = timeStr;
                mCurrentTime = mDownloadStartTime;
            }

            @Override
            public void onRightSliderChanged(String timeStr) {
                try {
                    tvEndTime.setText(timeStr.split(" ")[1]);
                } catch (Exception e) {
                    tvEndTime.setText(timeStr);
                }
                mDownloadEndTime = timeStr;
            }

            @Override
            public void onLeftSliderStopped() {
                loadThumbnail();
            }

            @Override
            public void onRightSliderStopped() {
                setPlayEnable(true);
            }

            @Override
            public void onNoSliderStopped() {
                loadThumbnail();
            }
        });

        sbZoomTime = (VerticalSeekBar) findViewById(R.id.sb_zoom_time);
        sbZoomTime.setVisibility(View.GONE);
        sbZoomTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Zooms the axis by the change since the last progress, then stores the new progress.
            // The first change, caused by setProgress in onClick, is only absorbed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isToZoom) {
                    mTimeAxisView.zoom(progress - mZoomProgress);
                    mZoomProgress = progress;
                } else {
                    isToZoom = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * GlobalConfiguration.sIsCN chooses Baidu or Google. The map of the other kind is never
     * created.
     */
    private void initMapView() {
        rlMapLoading = (RelativeLayout) findViewById(R.id.rl_map_loading);
        rlMapEmpty = (RelativeLayout) findViewById(R.id.rl_map_empty);
        rlMapView = (RelativeLayout) findViewById(R.id.rl_map_view);

        rlGoogleMap = (RelativeLayout) findViewById(R.id.rl_google_map);
        // 目标点
        findViewById(R.id.ib_location).setOnClickListener(this);

        if (GlobalConfiguration.sIsCN) {
            initBaiduMap();
        } else {
            initGoogleMap();
        }

        showMapView();
    }

    /**
     * Sets up the Baidu MapView and a reverse geocoder whose results arrive in
     * onGetReverseGeoCodeResult.
     */
    private void initBaiduMap() {
        // 地址
        tvLocation = (TextView) findViewById(R.id.tv_location);

        // 变量赋初值
        mBaiduMap = (mMapView = (MapView) findViewById(R.id.map_view)).getMap();

        // 创建地理编码检索实例
        mSearch = GeoCoder.newInstance();
        // 设置地址解析结果监听
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Sets up the Google map in the R.id.map container. GoogleMapHelper.getGoogleAddress later
     * receives this activity, which implements the Google geocoder result listener.
     */
    private void initGoogleMap() {
        // 地址
        tvGoogleLocation = (TextView) findViewById(R.id.tv_google_location);

        googleMapHelper = new GoogleMapHelper();
        googleMapHelper.initMap(this, R.id.map);
    }

    /**
     * The download receiver is registered on every resume and removed on every pause, so results
     * arrive only while the screen is in front. The flag stops a second unregister.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerDownloadBroadcastReceiver();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(mReceiver);
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Releases the player through stopPlay, cancels the map timer and frees the map and geocoder
     * objects that were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        stopTimer();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (googleMapHelper != null) {
            googleMapHelper.clearMap();
        }
    }

    /**
     * Closes an open download dialog before finishing when the device connection is shut down.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // 关闭对话框
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 退出或切换横竖屏
        if (ScreenUtil.isLandscape(this)) {
            zoomIn();
        } else {
            finish();
        }
    }

    /**
     * Shows an empty day: hides the download button, disables play, clears the axis and moves it
     * to now. The axis takes microseconds, so milliseconds are multiplied by 1000.
     */
    private void showEmptyFragment() {
        findViewById(R.id.ib_download).setVisibility(View.GONE);
        // 禁用播放
        setPlayEnable(false);
        // 空时间轴
        mTimeAxisView.setVideoList(null);
        long timeInMicros = new TimeAxisView.TimeAlgorithm(new Date().getTime() * 1000).getTimeInMicros();
        mTimeAxisView.setValue(timeInMicros);
    }

    /**
     * Hides the file controls and puts a no-card message fragment in fl_container.
     * commitAllowingStateLoss lets this run even after the activity state was saved.
     */
    private void showNoCardFragment() {
        showFileViewVisible(false);
        mFragment = new AlbumNoCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumNoCardFragment.PARAM_TYPE_VIDEO);
        mFragment.setArguments(bundle);
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Same as showNoCardFragment, but with the card-error fragment.
     */
    private void showErrorCardFragment() {
        showFileViewVisible(false);
        mFragment = new AlbumErrorCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumErrorCardFragment.PARAM_TYPE_VIDEO);
        mFragment.setArguments(bundle);
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * File controls and fl_container are mutually exclusive: when one is visible, the other is
     * gone.
     */
    private void showFileViewVisible(boolean isVisible) {
        findViewById(R.id.ib_download).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ib_trajectory).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_container).setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置时间文本
     *
     * @param dateTime 字符串
     */
    private void setDateTime(String dateTime) {
        mCurrentTime = dateTime;
        try {
            tvDate.setText(dateTime.split(" ")[0]);
            tvTime.setText(dateTime.split(" ")[1]);
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * 设置播放按钮的可用性
     *
     * @param isEnabled 是否可用
     */
    private void setPlayEnable(boolean isEnabled) {
        if (!isDownloadMode && isEnabled && mCurrentTime.equalsIgnoreCase(mLastEndTime)) {
            return;
        }
        if (isEnabled && (mFileList == null || mFileList.size() <= 0)) {
            return;
        }
        ibCenterPlay.setEnabled(isEnabled);
        ibCenterPlay.setAlpha(isEnabled ? 1f : 0.5f);
        ibPlay.setEnabled(isEnabled);
        ibPlay.setAlpha(isEnabled ? 1f : 0.5f);
        ibPlayLandscape.setEnabled(isEnabled);
        ibPlayLandscape.setAlpha(isEnabled ? 1f : 0.5f);
    }

    /**
     * 准备获取回放文件列表
     */
    private void prepareGetFileList() {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        checkStoragePermission();
    }

    /**
     * 获取回放文件列表
     */
    private void getFileList() {
        // 获取文件列表
        getVideoFileListByTime();
    }

    /**
     * 获取指定日期索引文件列表
     */
    private void getVideoFileListByTime() {
        // Blocks the screen while the list loads. The success and error callbacks dismiss the
        // dialog.
        showCustomProgressDialog(getString(R.string.loading), 30000, false, getString(R.string.load_fail));
        GetVideoListByTimeDTO dto = new GetVideoListByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        String dateStr = tvDate.getText().toString();
        // 解析日期
        try {
            mYear = Integer.parseInt(dateStr.split("-")[0]);
            mMonth = Integer.parseInt(dateStr.split("-")[1]);
            mDay = Integer.parseInt(dateStr.split("-")[2]);
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            mYear = Calendar.getInstance().get(Calendar.YEAR);
            // 月份从 1 开始
            mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        // The date text is sent exactly as displayed, even when parsing fell back to today.
        dto.setDate(dateStr);
        RequestParams params = dto.toRequestParams();
        // Request logging only. Failures while building the log text are swallowed so they cannot
        // stop the request.
        try {
            HikLog.infoLog("httpUtils", "get video file list by time uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video file list by time request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video file list by time result: " + result);
                // The response can arrive after the activity has finished, so the UI is touched
                // only while isAlive().
                if (!isAlive()) {
                    return;
                }
                dismissCustomDialog();
                GetVideoByTimeListBO resultBO = new GetVideoByTimeListBO();
                resultBO.resolve(result);
                if (resultBO.isSuccess()) {
                    // 时间轴视频列表
                    mFileList = resultBO.getVideoList();

                    // Rebuilt on every load, so no entries from a previous day, channel or stream
                    // remain.
                    mNormalList = new ArrayList<>();
                    mTimeLapseList = new ArrayList<>();

                    if (mFileList != null && mFileList.size() > 0) {
                        showFileViewVisible(true);
                        mLastEndTime = null;
                        List<TimeAxisView.PlaybackVo> allList = new ArrayList<>();
                        List<TimeAxisView.PlaybackVo> normalList = new ArrayList<>();
                        List<TimeAxisView.PlaybackVo> eventList = new ArrayList<>();
                        List<TimeAxisView.PlaybackVo> durationList = new ArrayList<>();
                        for (int i = 0; i < mFileList.size(); i++) {
                            GetVideoByTimeBO bo = mFileList.get(i);
                            // 服务器文件类型和客户端文件类型定义不同
                            int videoType;
                            // Server file types are mapped to the axis types: 1 → 0 (normal), 2 →
                            // 1 (event), 7 → 7 (time-lapse), and any other value → 0.
                            switch (bo.getFileType()) {
                                case 1: // 普通录像
                                    videoType = 0;
                                    break;
                                case 2: // 异常录像
                                    videoType = 1;
                                    break;
                                case 7: // 延时摄影录像
                                    videoType = 7;
                                    break;
                                default:
                                    videoType = 0;
                                    break;
                            }
                            // 获得当前日期的最小时间戳和最大时间戳
                            long min = getCurrentDayMinTime(mYear, mMonth, mDay);
                            long max = getCurrentDayMaxTime(mYear, mMonth, mDay);
                            long startTimeLong = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime());
                            long endTimeLong = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime());
                            if (startTimeLong < min) {
                                bo.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(min));
                            }
                            if (endTimeLong > max) {
                                bo.setEndTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(max));
                            }
                            // Axis segments take microseconds, so the millisecond times are
                            // multiplied by 1000.
                            TimeAxisView.PlaybackVo playbackVo = new TimeAxisView.PlaybackVo(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime()) * 1000,
                                    DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime()) * 1000, videoType);
                            // mLastEndTime ends up as the end of the last normal file in list
                            // order. Event files go only to the axis. Time-lapse files also go to
                            // mTimeLapseList.
                            if (videoType == 0) {
                                mLastEndTime = bo.getEndTime();
                                normalList.add(playbackVo);
                                mNormalList.add(bo);
                            } else if (1 == videoType) {
                                eventList.add(playbackVo);
                            } else { // 延时摄影录像
                                durationList.add(playbackVo);
                                mTimeLapseList.add(bo);
                            }
                        }

                        // Used when the day has no normal recording: the axis then starts at the
                        // end of the last file.
                        if (mLastEndTime == null) {
                            mLastEndTime = mFileList.get(mFileList.size() - 1).getEndTime();
                        }
                        // 1、正常录像；2、事件录像；3、延时摄影
                        allList.addAll(normalList);
                        allList.addAll(eventList);
                        allList.addAll(durationList);

                        // 普通录像及延时摄影片段
                        initNormanAndTimeLapseList();

                        // An exception from the axis date setter is logged and the list is still
                        // applied.
                        try {
                            mTimeAxisView.setDate(mYear, mMonth, mDay);
                        } catch (Exception e) {
                            HikLog.errorLog(TAG, e.getMessage());
                        }
                        // 设置时间轴视频列表
                        mTimeAxisView.setVideoList(allList);
                        // 设置当前时间
                        long time = new TimeAxisView.TimeAlgorithm(DateTimeUtil.getDateByYYYYMMDDHHMMSS(mLastEndTime).getTime() * 1000).getTimeInMicros();
                        mTimeAxisView.setValue(time);
                    } else {
                        // 显示空时间轴
                        showEmptyFragment();
                    }
                } else {
                    // An expired session triggers an automatic login and the same request again.
                    // If the login fails, nothing happens.
                    if (ErrorCodesUtil.isUserNotLogin(resultBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getVideoFileListByTime();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        // 显示空时间轴
                        showEmptyFragment();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video file list by time error: " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                dismissCustomDialog();
                // Re-enabled in case the date picker had disabled it before this reload.
                tvDate.setEnabled(true);
                showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                // 显示空时间轴
                showEmptyFragment();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds mNormalAndTimeLapseList by splitting each normal file around the next unused
     * time-lapse segment that lies fully inside it, with one-second margins. For example, normal
     * 10:00:00-10:30:00 and time-lapse 10:10:00-10:12:00 give 10:00:00-10:09:59, the time-lapse,
     * and 10:12:01-10:30:00. Each normal file uses at most one time-lapse segment, and sides of
     * zero length are left out.
     */
    private void initNormanAndTimeLapseList() {
        mNormalAndTimeLapseList = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < mNormalList.size(); i++) {
            GetVideoByTimeBO bo = mNormalList.get(i);
            if (j < mTimeLapseList.size()) {
                if (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime()) >= DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime())
                        && DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime()) <= DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime())) {
                    if (!bo.getStartTime().equalsIgnoreCase(mTimeLapseList.get(j).getStartTime())) {
                        GetVideoByTimeBO gapBO = new GetVideoByTimeBO();
                        gapBO.setStartTime(bo.getStartTime());
                        gapBO.setEndTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime()) - 1000L));
                        mNormalAndTimeLapseList.add(gapBO);
                    }
                    mNormalAndTimeLapseList.add(mTimeLapseList.get(j));
                    if (!bo.getEndTime().equalsIgnoreCase(mTimeLapseList.get(j).getEndTime())) {
                        GetVideoByTimeBO gapBO = new GetVideoByTimeBO();
                        gapBO.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime()) + 1000L));
                        gapBO.setEndTime(bo.getEndTime());
                        mNormalAndTimeLapseList.add(gapBO);
                    }
                    j++;
                } else {
                    mNormalAndTimeLapseList.add(bo);
                }
            } else {
                // Once all time-lapse segments are used, a normal file that starts exactly where
                // the last one ended is shifted one second later so the two do not overlap. j
                // equals the list size here, so j - 1 is the last segment.
                if (mTimeLapseList.size() > 0 && j - 1 < mTimeLapseList.size() && bo.getStartTime().equalsIgnoreCase(mTimeLapseList.get(j - 1).getEndTime())) {
                    GetVideoByTimeBO gapBO = new GetVideoByTimeBO();
                    gapBO.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime()) + 1000L));
                    gapBO.setEndTime(bo.getEndTime());
                    mNormalAndTimeLapseList.add(gapBO);
                } else {
                    mNormalAndTimeLapseList.add(bo);
                }
            }
        }
    }

    /**
     * Start of the given day (1-based month) in local time, in epoch milliseconds at 00:00:00.000.
     */
    private long getCurrentDayMinTime(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * End of the given day in local time, in epoch milliseconds at 23:59:59.999.
     */
    private long getCurrentDayMaxTime(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime().getTime();
    }

    /**
     * 获取有录像的日期
     */
    private void getRecordDays() {
        GetVideoDateDTO dto = new GetVideoDateDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video date uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video date request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video date result: " + result);
                if (!isAlive()) {
                    return;
                }
                GetVideoDateListBO resultBO = new GetVideoDateListBO();
                resultBO.resolve(result);
                if (resultBO.isSuccess()) {
                    List<GetVideoDateBO> videoDateList = resultBO.getDateList();
                    // Without any recorded dates, no calendar opens: the date label is re-enabled
                    // and a warning is shown.
                    if (videoDateList != null && videoDateList.size() > 0) {
                        ArrayList<String> dateList = new ArrayList<>(videoDateList.size());
                        for (GetVideoDateBO bo : videoDateList) {
                            dateList.add(bo.getDate());
                        }
                        mCalendarFragment = new CalendarFragment();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("record_date_list", dateList);
                        bundle.putString("selected_date",
                                tvDate.getText().toString());
                        mCalendarFragment.setArguments(bundle);
                        mCalendarFragment.showAllowingStateLoss(getSupportFragmentManager());
                    } else {
                        tvDate.setEnabled(true);
                        showToastWarning(TimeAxisPlaybackRemoteActivity.this, getString(R.string.toast_no_video));
                    }
                } else {
                    // Expired session: log in again and repeat the request. Any other error
                    // re-enables the date label and warns.
                    if (ErrorCodesUtil.isUserNotLogin(resultBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getRecordDays();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        tvDate.setEnabled(true);
                        showToastWarning(TimeAxisPlaybackRemoteActivity.this, getString(R.string.toast_no_video));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video date error: " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                tvDate.setEnabled(true);
                showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Asks the device for a playable URL covering the whole download range, or the current part in
     * normal mode. A non-empty URL starts playback right away.
     */
    private void getVideoUrl() {
        GetVideoUrlByTimeDTO dto = new GetVideoUrlByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        if (isDownloadMode) {
            dto.setStartTime(mDownloadStartTime);
            dto.setEndTime(mDownloadEndTime);
        } else {
            dto.setStartTime(mCurrentTime);
            dto.setEndTime(mCurrentPartEndTime);
        }
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video url uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video url request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video url result: " + result);
                if (!isAlive()) {
                    return;
                }
                GetVideoUrlByTimeBO resultBO = new GetVideoUrlByTimeBO();
                resultBO.resolve(result);
                if (resultBO.isSuccess()) {
                    // An empty URL in a success response leads to nothing further, so buffering
                    // stays shown.
                    if (!TextUtils.isEmpty(resultBO.getUrl())) {
                        mFileUrl = resultBO.getUrl();
                        mFileSize = resultBO.getSize();
                        if (isDownloadMode) {
                            // 开始播放
                            startPlayback();
                        } else {
                            // 开始播放
                            startPlayback();
                        }
                    }
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(resultBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getVideoUrl();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg(resultBO.getCode()));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video url error: " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 准备播放
     */
    private void preparePlay() {
        if (mRecordPlayer == null) {
            // 每次点击播放都从头开始
            if (isDownloadMode) {
                // 重置进度条
                mDownloadProgress = 0;
                getDownloadParts();
            }
            startPlay();
        }
    }

    private void pauseOrResume() {
        if (isPause) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        if (isPause) {
            return;
        }
        isPause = true;
        ibPlay.setImageResource(R.drawable.selector_public_btn_play);
        ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_play_big);
        if (mRecordPlayer != null) {
            mRecordPlayer.pausePlay();
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        if (!isPause) {
            return;
        }
        if (mRecordPlayer != null) {
            mRecordPlayer.resumePlay();
        }
    }

    /**
     * 获取指定时间片段视频的截图
     */
    private void loadThumbnail() {
        GetVideoThmByTimeDTO dto = new GetVideoThmByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        if (isDownloadMode) {
            dto.setStartTime(mDownloadStartTime);
        } else {
            dto.setStartTime(mCurrentTime);
        }
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video thm uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video thm request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video thm result: " + result);
                if (!isAlive()) {
                    return;
                }
                // A successful HTTP response re-enables play whether or not the thumbnail itself
                // was found.
                setPlayEnable(true);
                GetVideoThmByTimeBO resultBO = new GetVideoThmByTimeBO();
                resultBO.resolve(result);
                if (resultBO.isSuccess()) {
                    mThumbUrl = resultBO.getUrl();
                    if (!TextUtils.isEmpty(resultBO.getUrl())) {
                        if (!isDownloadMode) {
                            // skipMemoryCache and a signature from the current time give each load
                            // a new cache key, so a thumbnail at the same URL is fetched again
                            // instead of reused.
                            RequestOptions requestOptions = new RequestOptions();
                            // 加载中及加载失败时显示默认封面
                            requestOptions.placeholder(R.drawable.preview_image_vcr)
                                    .error(R.drawable.preview_image_vcr)
                                    .skipMemoryCache(true)
                                    .signature(new ObjectKey(System.currentTimeMillis()));
                            // mThumbUrl图片url
                            Glide.with(TimeAxisPlaybackRemoteActivity.this)
                                    .load(mThumbUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(requestOptions)
                                    .into(ivCover);
                            ivCover.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(resultBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                loadThumbnail();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        // In download mode, thumbnail errors are silent and the cover is left as
                        // it was.
                        if (!isDownloadMode) {
                            showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg(resultBO.getCode()));
                            Glide.with(TimeAxisPlaybackRemoteActivity.this).load(R.drawable.preview_image_vcr).transition(DrawableTransitionOptions.withCrossFade()).into(ivCover);
                            ivCover.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video thm error: " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                if (!isDownloadMode) {
                    setPlayEnable(true);
                    showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                    Glide.with(TimeAxisPlaybackRemoteActivity.this).load(R.drawable.preview_image_vcr).transition(DrawableTransitionOptions.withCrossFade()).into(ivCover);
                    ivCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // 获取当前播放片段的结束时间
        getPartEndAndStartTime();

        isPause = false;
        isPlaying = true;
        // 禁用播放按钮
        setPlayEnable(false);
        ibCenterPlay.setVisibility(View.GONE);
        pbBuffering.setVisibility(View.VISIBLE);
        ibPlay.setVisibility(View.VISIBLE);
        ibPlay.setImageResource(R.drawable.selector_public_btn_pause);
        ibPlayLandscape.setVisibility(View.VISIBLE);
        ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_pause_big);

        // 重新加载 GPS 数据
        if (isMapPrepared || isDownloadMode) {
            // GPS is unchanged, so playback start only starts the timer instead of redrawing the
            // map.
            isMapChanged = false;
            getVideoUrl();
        } else {
            isMapPreparing = true;
            prepareGPSData(true);
        }
    }

    /**
     * 开始播放回放
     */
    private void startPlayback() {
        int totalTime;
        if (isDownloadMode) {
            totalTime = (int) (DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentPartEndTime).getTime() - DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime()) / 1000;
        } else {
            totalTime = (int) (DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentPartEndTime).getTime() - DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime()) / 1000;
        }
        // 初始化播放器
        mRecordPlayer = new HikRecordPlayer();
        // Player events come back to this activity through onVideoSuccess and onVideoFailure.
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setCacheFilePath(Config.CACHE_PATH + "temp.txt");
        mRecordPlayer.setSingleThreadExecutor(MyApplication.getInstance().getSingleThreadExecutor());

        HikVideoModel videoModel = new HikVideoModel();
        videoModel.setTextureView(tvPlayer);
        videoModel.setUrl(mFileUrl);
        videoModel.setHardDecode(true);
        videoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
        videoModel.setTotalTime(totalTime);

        if (1 == mResolution) {
            videoModel.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_SD);
        } else {
            videoModel.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_HD);
        }

        mRecordPlayer.playOnline(videoModel);
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        mActionAfterStop = NOTHING_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * 停止播放重新开始
     */
    private void stopPlayAndContinue() {
        mActionAfterStop = CONTINUE_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * 停止播放下载封面
     */
    private void stopPlayAndDownloadThumbnail() {
        mActionAfterStop = DOWNLOAD_THUMBNAIL_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * 停止通用
     */
    private void stopPlayCommon() {
        isMapPrepared = false;
        isMapDrawn = false;

        isPlaying = false;
        ibCenterPlay.setVisibility(View.VISIBLE);
        pbBuffering.setVisibility(View.GONE);
        ibPlay.setVisibility(View.GONE);
        ibPlay.setImageResource(R.drawable.selector_public_btn_play);
        ibPlayLandscape.setVisibility(View.GONE);
        ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_play_big);
        // In download mode the seek bar stays visible but is locked until the next playback start
        // re-enables it.
        if (isDownloadMode) {
            sbPlay.setEnabled(false);
        } else {
            rlSeekBar.setVisibility(View.GONE);
        }

        if (mRecordPlayer != null) {
            mRecordPlayer.stopPlay();
            mRecordPlayer.release();
            mRecordPlayer = null;
        }

        stopTimer();
        clearMapPoints();

        mTimeAxisView.resetPlayedTime();
    }

    /**
     * Empties all point lists of both map kinds. Redrawing and stopping both start from empty
     * lists.
     */
    private void clearMapPoints() {
        mBaiduPoints.clear();
        mValidBaiduPoints.clear();
        mCarPoints.clear();

        mGooglePoints.clear();
        mValidGooglePoints.clear();
        mCarGooglePoints.clear();
    }

    /**
     * Cuts the slider range into the parts of mNormalAndTimeLapseList it overlaps and records each
     * part's start, end and seconds. For example, range 10:09:30-10:10:30 over parts
     * 10:00:00-10:09:59 and a time-lapse 10:10:00-10:12:00 gives 10:09:30-10:09:59 (29 s) and
     * 10:10:00-10:10:30 (30 s), 59 s in all.
     */
    private void getDownloadParts() {
        // 开始时间
        mDownloadStartTimeList = new ArrayList<>();
        // 结束时间
        mDownloadEndTimeList = new ArrayList<>();
        mDurationList = new ArrayList<>();
        long startTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime);
        long endTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime);
        int totalDuration = 0;
        for (GetVideoByTimeBO bo : mNormalAndTimeLapseList) {
            // 片段开始结束时间
            long boStartTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime());
            long boEndTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime());
            // Four overlap cases, checked in this order: the part covers the whole range, the part
            // covers the range start, the part lies inside the range, or the part covers the range
            // end. The string checks leave out pieces of zero length.
            if (boStartTime <= startTime && boEndTime >= endTime) {
                mDownloadStartTimeList.add(mDownloadStartTime);
                mDownloadEndTimeList.add(mDownloadEndTime);
                // 下载片段总时长
                int duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime)) / 1000;
                totalDuration += duration;
                // 下载片段时长
                mDurationList.add(duration);
            } else if (boStartTime <= startTime && boEndTime >= startTime) {
                if (!mDownloadStartTime.equalsIgnoreCase(bo.getEndTime())) {
                    mDownloadStartTimeList.add(mDownloadStartTime);
                    mDownloadEndTimeList.add(bo.getEndTime());
                    // 下载片段总时长
                    int duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime()) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime)) / 1000;
                    totalDuration += duration;
                    // 下载片段时长
                    mDurationList.add(duration);
                }
            } else if (boStartTime >= startTime && boEndTime <= endTime) {
                if (!bo.getStartTime().equalsIgnoreCase(bo.getEndTime())) {
                    mDownloadStartTimeList.add(bo.getStartTime());
                    mDownloadEndTimeList.add(bo.getEndTime());
                    // 下载片段总时长
                    int duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getEndTime()) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime())) / 1000;
                    totalDuration += duration;
                    // 下载片段时长
                    mDurationList.add(duration);
                }
            } else if (boStartTime <= endTime && boEndTime >= endTime) {
                if (!bo.getStartTime().equalsIgnoreCase(mDownloadEndTime)) {
                    mDownloadStartTimeList.add(bo.getStartTime());
                    mDownloadEndTimeList.add(mDownloadEndTime);
                    // 下载片段总时长
                    int duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(bo.getStartTime())) / 1000;
                    totalDuration += duration;
                    // 下载片段时长
                    mDurationList.add(duration);
                }
            }
        }
        // The seek bar counts seconds over all parts, and the labels start at zero and at the
        // formatted total.
        sbPlay.setMax(totalDuration);
        tvCurrentTime.setText(getString(R.string.zero_time_2));
        tvTotalTime.setText(StringUtil.formatLongToTimeStr2((long) (totalDuration)));
    }

    /**
     * The parts are computed before the permission check, so startForegroundDownload can read the
     * lists once permission is granted.
     */
    private void prepareDownload() {
        // 下载列表
        getDownloadParts();
        mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList();
        } else if (CHECK_STORAGE_PERMISSION_DOWNLOAD == mStoragePermission) {
            startForegroundDownload();
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            showEmptyFragment();
        }
    }

    /**
     * 准备获取GPS数据
     */
    private void prepareGPSData(boolean isToPlay) {
        this.isToPlay = isToPlay;
        // 禁用时间轴控制
        mTimeAxisView.setTouchable(false);
        // 获取当前播放片段的结束时间
        getPartEndAndStartTime();
        getVideoGps();
    }

    /**
     * 获取指定时间片段视频的 GPS 信息
     */
    private void getVideoGps() {
        GetVideoGPSByTimeDTO dto = new GetVideoGPSByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        if (isDownloadMode) {
            dto.setStartTime(mDownloadStartTime);
            dto.setEndTime(mDownloadEndTime);
        } else {
            dto.setStartTime(mCurrentTime);
            dto.setEndTime(mCurrentPartEndTime);
        }
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video gps uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video gps request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video gps result: " + result);
                if (!isAlive()) {
                    return;
                }
                isMapPreparing = false;
                GetVideoGPSByTimeListBO resultBO = new GetVideoGPSByTimeListBO();
                resultBO.resolve(result);
                if (resultBO.isSuccess()) {
                    mGPSList = resultBO.getGPSList();
                    isMapPrepared = true;
                    if (isToPlay) {
                        // The map is redrawn from the new samples when the player reports start
                        // success.
                        isMapChanged = true;
                        // 重新播放
                        getVideoUrl();
                    } else {
                        // 使能播放
                        setPlayEnable(true);
                        // 绘制 GPS
                        prepareDrawMapView();
                    }
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(resultBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getVideoGps();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    }
                }
                // Re-enables the axis after a success or an error code. onError re-enables it when
                // the request itself fails.
                mTimeAxisView.setTouchable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video gps error: " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                isMapPreparing = false;
                mTimeAxisView.setTouchable(true);
                // If playback was starting, it is stopped, because no URL request follows the
                // failed GPS request.
                if (isToPlay) {
                    stopPlay();
                }
                setPlayEnable(true);
                showToastFailure(TimeAxisPlaybackRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Takes the first file in list order whose end lies after mCurrentTime and sets
     * mCurrentPartEndTime and mNextPartStartTime. For example, at 10:00:00 in a file ending at
     * 10:20:00, the part ends at 10:05:00 and the next starts there. At 10:18:00, the part ends at
     * 10:20:00 and the next start is the following file's start if that file has type 1, otherwise
     * empty.
     */
    private void getPartEndAndStartTime() {
        if (mFileList == null) {
            return;
        }
        // A new download playback, not a continuation and not a seek, starts at the left slider.
        if (isDownloadMode && TextUtils.isEmpty(mNextPartStartTime) && !isSeeking) {
            mCurrentTime = mDownloadStartTime;
        }
        isSeeking = false;
        int crossTimeLapse = 0;
        for (int i = 0; i < mFileList.size(); i++) {
            GetVideoByTimeBO bo = mFileList.get(i);
            // 当前时间
            long currentTimeLong = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime();
            // 当前视频文件的结束时间
            long endTimeLong = DateTimeUtil.getDateByYYYYMMDDHHMMSS(bo.getEndTime()).getTime();
            if (currentTimeLong >= endTimeLong) {
                continue;
            }
            isInTimeLapse = false;
            // 延时摄影片段
            if (mResolution == 0) {
                if (mTimeLapseList != null && mTimeLapseList.size() > 0) {
                    for (int j = 0; j < mTimeLapseList.size(); j++) {
                        long tlStartTimeLong = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime());
                        long tlEndTimeLong = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime());
                        if (currentTimeLong < tlStartTimeLong && endTimeLong > tlStartTimeLong) {
                            endTimeLong = tlStartTimeLong;
                            crossTimeLapse = 1;
                            break;
                        } else if (currentTimeLong >= tlStartTimeLong && currentTimeLong < tlEndTimeLong) {
                            isInTimeLapse = true;
                            endTimeLong = tlEndTimeLong;
                            break;
                        }
                    }
                }
            }
            if (endTimeLong - currentTimeLong > LOAD_GPS_INTERVAL_MILLS) {
                mCurrentPartEndTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(currentTimeLong + LOAD_GPS_INTERVAL_MILLS);
                mNextPartStartTime = mCurrentPartEndTime;
            } else {
                mCurrentPartEndTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(endTimeLong);
                if (crossTimeLapse != 0 || isInTimeLapse) {
                    mNextPartStartTime = mCurrentPartEndTime;
                    mNextPartStartTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mCurrentPartEndTime) + 1000);
                } else if (i < mFileList.size() - 1) {
                    bo = mFileList.get(i + 1);
                    if (1 == bo.getFileType()) {
                        mNextPartStartTime = bo.getStartTime();
                    } else {
                        mNextPartStartTime = "";
                    }
                } else {
                    mNextPartStartTime = "";
                }
            }
            break;
        }
        // 下载片段结束时间大于结束时间
        if (isDownloadMode && (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mCurrentPartEndTime) > DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime))) {
            mCurrentPartEndTime = mDownloadEndTime;
            mNextPartStartTime = "";
        }
    }

    /**
     * 开始下载
     */
    private void startForegroundDownload() {
        stopPlay();
        HikLog.infoLog("httpUtils", "startForegroundDownload " + mFileUrl);
        // 正在下载则不重复开始
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            HikLog.errorLog("httpUtils", "is downloading, do not start again");
            return;
        }
        mFileDownloadingDialogFragment = new FileDownloadingRemoteTimeAxisDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_entrance", false);
        // 开始时间和结束时间
        ArrayList<String> startTimeList = new ArrayList<>();
        ArrayList<String> endTimeList = new ArrayList<>();
        ArrayList<String> fileNameList = new ArrayList<>();
        for (int i = 0; i < mDownloadStartTimeList.size(); i++) {
            startTimeList.add(mDownloadStartTimeList.get(i));
            endTimeList.add(mDownloadEndTimeList.get(i));
            String fileName = DateTimeUtil.getDateTimeFileName("ch" + mChanNo + "_",
                    DateTimeUtil.getDateByYYYYMMDDHHMMSS(mDownloadStartTimeList.get(i)), ".mp4");
            fileNameList.add(fileName);
        }
        // 1. 通道号
        // 2. 0:HD; 1:SD
        // 3. 开始时间列表
        // 4. 结束时间列表
        // 5. 文件名列表
        mFileDownloadingDialogFragment.setArguments(FileDownloadingRemoteTimeAxisDialogFragment.buildBundle(mChanNo, mResolution, startTimeList, endTimeList, fileNameList));
        mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    /**
     * Single click handler for the activity's buttons and for the calendar's btn_sure and
     * btn_cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_download: // 下载
                enterDownloadMode();
                break;
            case R.id.tv_cancel:
                exitDownloadMode();
                break;
            case R.id.tv_save:
                prepareDownload();
                break;
            case R.id.ib_trajectory: // 轨迹
                // Toggles the map area. showMapView may start a GPS request when no data is
                // prepared.
                if (isMapShown) {
                    hideMapView();
                } else {
                    showMapView();
                }
                break;
            case R.id.ib_center_play:
                preparePlay();
                break;
            case R.id.ib_play:
            case R.id.ib_play_landscape:
                pauseOrResume();
                break;
            case R.id.ib_zoom_time:
                // When opened, the zoom bar is synced to the axis's zoom value. isToZoom is reset
                // so this setProgress does not zoom.
                if (sbZoomTime.getVisibility() == View.VISIBLE) {
                    sbZoomTime.setVisibility(View.GONE);
                } else {
                    sbZoomTime.setVisibility(View.VISIBLE);
                    isToZoom = false;
                    mZoomProgress = mTimeAxisView.getZoomValue();
                    sbZoomTime.setProgress(mZoomProgress);
                }
                break;
            case R.id.ib_play_back:
                zoomIn();
                break;
            case R.id.tv_player: // 视频播放控制
                // In landscape, a tap on the video toggles the axis and overlay controls. In
                // portrait it toggles the controller bar.
                if (ScreenUtil.isLandscape(this)) {
                    // 横屏才显示回放按钮
                    if (mTimeAxisView.getVisibility() == View.VISIBLE) {
                        mTimeAxisView.setVisibility(View.INVISIBLE);
                        ibPlayBack.setVisibility(View.GONE);
                        rlControllerLandscape.setVisibility(View.GONE);
                        ibZoomTime.setVisibility(View.GONE);
                        sbZoomTime.setVisibility(View.GONE);
                    } else {
                        mTimeAxisView.setVisibility(View.VISIBLE);
                        ibPlayBack.setVisibility(View.VISIBLE);
                        rlControllerLandscape.setVisibility(View.VISIBLE);
                        ibZoomTime.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rlControllerBar.getVisibility() == View.VISIBLE) {
                        rlControllerBar.setVisibility(View.GONE);
                    } else {
                        rlControllerBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_date: // 日期选择
                // The date label stays disabled until the calendar is confirmed or cancelled, or
                // the date request fails.
                tvDate.setEnabled(false);
                // 停止播放
                stopPlay();
                getRecordDays();
                break;
            case R.id.btn_sure: // 确定
                tvDate.setEnabled(true);
                // mCalendarFragment was created by getRecordDays before the calendar could be
                // shown.
                Date selectedDate = mCalendarFragment.getSelectedDate();
                tvDate.setText(DateTimeUtil.getYYYYMMDDByDate(selectedDate));
                // 重新获取录像文件列表
                prepareGetFileList();
                break;
            case R.id.btn_cancel: // 取消
                tvDate.setEnabled(true);
                break;
            case R.id.rl_resolution: // 取消分辨率选择
                rlResolution.setVisibility(View.GONE);
                break;
            case R.id.tv_resolution: // 选择分辨率
            case R.id.tv_resolution_landscape:
                rlResolution.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_channel: // 取消通道选择
                rlChannel.setVisibility(View.GONE);
                break;
            case R.id.tv_channel: // 选择通道
            case R.id.tv_channel_landscape:
                rlChannel.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_zoom:
                if (ScreenUtil.isLandscape(this)) {
                    zoomIn();
                } else {
                    zoomOut();
                }
                break;
            case R.id.ib_location: // 定位
                targetMyPoint();
                break;
            default:
                break;
        }
    }

    /**
     * 下载
     */
    private void enterDownloadMode() {
        isDownloadMode = true;
        rlDownloadTime.setVisibility(View.VISIBLE);
        llDuration.setVisibility(View.VISIBLE);
        rgDuration.check(R.id.rb_thirty_seconds);
        rlSeekBar.setVisibility(View.VISIBLE);
        findViewById(R.id.ib_download).setVisibility(View.GONE);
        findViewById(R.id.ib_trajectory).setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        tvChannel.setVisibility(View.GONE);
        tvResolution.setVisibility(View.GONE);
        ibZoom.setVisibility(View.GONE);
        llLegend.setVisibility(View.GONE);
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        mTimeAxisView.setDownloadMode(true);
        // 使能播放
        setPlayEnable(true);
        rlBottomBar.setVisibility(View.VISIBLE);

        if (isMapShown) {
            hideMapView();
        }
        stopPlay();
    }

    /**
     * Restores the normal controls (the legend only for HD) and shows the map area empty, since
     * stopping clears the GPS data.
     */
    private void exitDownloadMode() {
        isDownloadMode = false;
        rlDownloadTime.setVisibility(View.GONE);
        llDuration.setVisibility(View.GONE);
        rgDuration.clearCheck();
        rlSeekBar.setVisibility(View.GONE);
        findViewById(R.id.ib_download).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_trajectory).setVisibility(View.VISIBLE);
        tvDate.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        tvChannel.setVisibility(View.VISIBLE);
        tvResolution.setVisibility(View.VISIBLE);
        ibZoom.setVisibility(View.VISIBLE);
        llLegend.setVisibility(mResolution == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        mTimeAxisView.setDownloadMode(false);
        rlBottomBar.setVisibility(View.GONE);

        if (!isMapShown) {
            showDefaultMapView();
        }
        stopPlay();
    }

    /**
     * 定位
     */
    private void targetMyPoint() {
        if (mPoint != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mPoint);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Lets other code re-enable the date label.
     */
    public void setDateEnabled() {
        tvDate.setEnabled(true);
    }

    /**
     * Moves the player to the top and decides what the map area shows. The map is empty at the
     * day's end or in a gap. Without GPS, data is fetched once (a request in flight is not
     * repeated) while play is disabled. Otherwise the map is drawn, or just made visible again if
     * already drawn.
     */
    public void showMapView() {
        // 下载模式不显示地图
        if (isDownloadMode) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlPlayer.setLayoutParams(layoutParams);
        isMapShown = true;
        if (mCurrentTime == null || mCurrentTime.equalsIgnoreCase(mLastEndTime)) {
            showNoMap();
            return;
        }
        if (isNoneVideo) {
            showNoMap();
            return;
        }
        // 判断当前是否加载完成或有效
        if (!isMapPrepared) {
            rlMapLoading.setVisibility(View.VISIBLE);
            // 先判断当前是否正在加载
            if (isMapPreparing) {
                return;
            }
            isMapPreparing = true;
            // 禁用播放
            setPlayEnable(false);
            // 准备 GPS 数据
            prepareGPSData(false);
        } else {
            // 绘制 GPS
            if (!isMapDrawn) {
                prepareDrawMapView();
            } else {
                if (isMapAvailable) {
                    rlMapEmpty.setVisibility(View.GONE);
                    if (GlobalConfiguration.sIsCN) {
                        rlMapView.setVisibility(View.VISIBLE);
                    } else {
                        rlGoogleMap.setVisibility(View.VISIBLE);
                    }
                } else {
                    rlMapEmpty.setVisibility(View.VISIBLE);
                    rlMapView.setVisibility(View.GONE);
                    rlGoogleMap.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restores the panel that matches isMapAvailable without fetching or redrawing. zoomIn uses
     * this after landscape hid the map.
     */
    private void showCurrentMapView() {
        if (isMapAvailable) {
            rlMapEmpty.setVisibility(View.GONE);
            if (GlobalConfiguration.sIsCN) {
                rlMapView.setVisibility(View.VISIBLE);
            } else {
                rlGoogleMap.setVisibility(View.VISIBLE);
            }
        } else {
            rlMapEmpty.setVisibility(View.VISIBLE);
            rlMapView.setVisibility(View.GONE);
            rlGoogleMap.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the player to the top and shows only the empty map panel. Returns without doing
     * anything in download mode.
     */
    public void showDefaultMapView() {
        // 下载模式不显示地图
        if (isDownloadMode) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlPlayer.setLayoutParams(layoutParams);
        isMapShown = true;
        showNoMap();
    }

    /**
     * Centres the player vertically and hides every map panel.
     */
    public void hideMapView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlPlayer.setLayoutParams(layoutParams);
        isMapShown = false;
        rlMapEmpty.setVisibility(View.GONE);
        rlMapLoading.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
    }

    /**
     * Hides the panels but keeps isMapShown, so zoomIn can bring the map back.
     */
    private void hideCurrentMapView() {
        rlMapEmpty.setVisibility(View.GONE);
        rlMapLoading.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
    }

    /**
     * isMapDrawn is set even when there are no samples, so showMapView shows the empty panel
     * instead of trying to draw again.
     */
    public void prepareDrawMapView() {
        isMapDrawn = true;
        if (mGPSList == null || mGPSList.size() == 0) {
            isMapAvailable = false;
            rlMapLoading.setVisibility(View.GONE);
            rlMapView.setVisibility(View.GONE);
            rlGoogleMap.setVisibility(View.GONE);
            rlMapEmpty.setVisibility(View.VISIBLE);
            return;
        }
        drawMapView();
    }

    /**
     * 绘制地图
     */
    private void drawMapView() {
        clearMapPoints();

        for (int i = 0; i < mGPSList.size(); i++) {
            double latitude = 0d;
            double longitude = 0d;
            if (mGPSList.get(i).isValid()) {
                latitude = mGPSList.get(i).getLatitude();
                longitude = mGPSList.get(i).getLongitude();
            }
            HikLog.infoLog("BaiduMap", latitude + " " + longitude);

            if (GlobalConfiguration.sIsCN) {
                // 无效点 0，0 也纳入列表，下标与播放时间对应
                LatLng point = new LatLng(latitude, longitude);
                // Only real samples are converted from device GPS coordinates to Baidu
                // coordinates. Placeholders stay (0,0) so the valid-point filter can still
                // recognise them.
                if (!(point.latitude == 0 && point.longitude == 0)) {
                    // 将GPS设备采集的原始GPS坐标转换成百度坐标
                    CoordinateConverter converter  = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.GPS);
                    // sourceLatLng待转换坐标
                    converter.coord(point);
                    LatLng desLatLng = converter.convert();

                    // 添加点
                    mBaiduPoints.add(desLatLng);
                } else {
                    HikLog.errorLog("BaiduMap", "point == 0");
                    mBaiduPoints.add(point);
                }
            } else {
                // Google points keep the raw device coordinates.
                com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                mGooglePoints.add(point);
            }
        }

        // 判断有效点
        if (GlobalConfiguration.sIsCN) {
            if (mBaiduPoints.size() <= 0) {
                showNoMap();
                return;
            }
            for (LatLng latLng : mBaiduPoints) {
                if (!(latLng.latitude == 0 && latLng.longitude == 0)) { // 有效点
                    mValidBaiduPoints.add(latLng);
                }
            }
            // 判断有效点
            if (mValidBaiduPoints.size() <= 0) {
                showNoMap();
                return;
            }
        } else {
            if (mGooglePoints.size() <= 0) {
                showNoMap();
                return;
            }
            for (com.google.android.gms.maps.model.LatLng latLng : mGooglePoints) {
                if (!(latLng.latitude == 0 && latLng.longitude == 0)) { // 有效点
                    mValidGooglePoints.add(latLng);
                }
            }
            // 判断有效点
            if (mValidGooglePoints.size() <= 0) {
                showNoMap();
                return;
            }
        }

        // 展示地图
        if (GlobalConfiguration.sIsCN) {
            // showBaiduMap clears earlier overlays, so it must run before the new route and
            // markers are added.
            showBaiduMap();
            // 绘制轨迹线
            if (mValidBaiduPoints.size() > 1) {
                // A polyline needs at least two points, so a single valid point shows markers
                // only.
                PolylineOptions ooPolyline = new PolylineOptions().width(10).dottedLine(false).color(0xff583129).points(mValidBaiduPoints);
                // 添加路线（轨迹）
                mBaiduMap.addOverlay(ooPolyline);
            }

            // The area is set now and again when the map finishes loading, so the bounds are
            // applied once the map is ready.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    setMapArea();
                }
            });
            // 设置区域
            setMapArea();
            // 绘制起点终点及车
            // 起点
            LatLng startPoint = mValidBaiduPoints.get(0);
            BitmapDescriptor bitmapS = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_start);
            OverlayOptions optionS = new MarkerOptions().position(startPoint).icon(bitmapS);
            mBaiduMap.addOverlay(optionS);
            // 终点
            LatLng endPoint = mValidBaiduPoints.get(mValidBaiduPoints.size() - 1);
            BitmapDescriptor bitmapE = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions optionE = new MarkerOptions().position(endPoint).icon(bitmapE);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(optionE);
            // 车
            BitmapDescriptor bitmapC = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions optionC = new MarkerOptions().position(startPoint).icon(bitmapC).anchor(0.5f, 0.5f);
            // 在地图上添加Marker，并显示
            mCarMarker = (Marker) mBaiduMap.addOverlay(optionC);
            // 绘制地址
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mValidBaiduPoints.get(0)));
        } else {
            showGoogleMap();
            if (googleMapHelper != null) {
                if (mValidGooglePoints.size() > 1) {
                    googleMapHelper.showRoute(mValidGooglePoints);
                }

                // 设置起点
                googleMapHelper.setStartMarker(mValidGooglePoints.get(0));

                // 设置终点
                googleMapHelper.setEndMarker(mValidGooglePoints.get(mValidGooglePoints.size() - 1));

                // 设置车
                googleMapHelper.setCarMarker(mValidGooglePoints.get(0));

                // The Google address lookup runs on a worker thread. Its result comes back through
                // onGetGoogleReverseGeoCodeResult.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 获取地址
                        // 绘制地址
                        GoogleMapHelper.getGoogleAddress(TimeAxisPlaybackRemoteActivity.this, mValidGooglePoints.get(0).latitude, mValidGooglePoints.get(0).longitude);
                    }
                }).start();
            }
        }

        // 判断是否播放，开启定时器接口
        if (isPlaying) {
            startTimer();
        }
    }

    /**
     * 展示空地图
     */
    private void showNoMap() {
        isMapAvailable = false;
        rlMapLoading.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        if (isMapShown) {
            rlMapEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示百度地图
     */
    private void showBaiduMap() {
        isMapAvailable = true;
        mBaiduMap.clear();
        rlMapLoading.setVisibility(View.GONE);
        rlMapEmpty.setVisibility(View.GONE);
        if (isMapShown) {
            rlMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示谷歌地图
     */
    private void showGoogleMap() {
        isMapAvailable = true;
        googleMapHelper.clearMap();
        rlMapLoading.setVisibility(View.GONE);
        rlMapEmpty.setVisibility(View.GONE);
        if (isMapShown) {
            rlGoogleMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置区域
     */
    private void setMapArea() {
        // 在应该显示坐标点区域的情况下调用以下语句
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : mValidBaiduPoints) {
            builder = builder.include(latLng);
        }
        // 调整地图用，使所有坐标点显示在地图上
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight());
        mBaiduMap.animateMapStatus(u);
        mBaiduMap.setMapStatus(u);
        mPoint = mBaiduMap.getMapStatus().target;
    }

    /**
     * 开始定时器
     */
    public void startTimer() {
        if (mBaiduMapTimer == null) {
            mBaiduMapTimer = new Timer();
        }
        if (mBaiduMapTimerTask == null) {
            mBaiduMapTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    int playedTime = -1;
                    if (mRecordPlayer != null) {
                        if (isInTimeLapse) {
                            playedTime = mRecordPlayer.getPlayedFrames();
                        } else {
                            playedTime = mRecordPlayer.getPlayedTime();
                        }
                    }
                    // -1 means no player exists, so the timer stops itself.
                    if (playedTime == -1) {
                        stopTimer();
                        return;
                    }

                    if (GlobalConfiguration.sIsCN) {
                        // A position past the last sample, or on a (0,0) placeholder, skips this
                        // tick and leaves the car where it was.
                        if (playedTime >= mBaiduPoints.size()) {
                            return;
                        }
                        final LatLng point = mBaiduPoints.get(playedTime);
                        if (point.latitude == 0 && point.longitude == 0) {
                            HikLog.errorLog("BaiduMap", playedTime + " " + "point == 0");
                            return;
                        }
                        // The old car marker and the driven route overlay are removed before the
                        // new ones are added, so only one of each stays on the map.
                        if (mCarMarker != null) {
                            mCarMarker.remove();
                        }
                        if (mCarOverlay != null) {
                            mCarOverlay.remove();
                        }

                        HikLog.infoLog("BaiduMap", playedTime + " " + point.latitude + " " + point.longitude);

                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.video_icon_car);
                        // 构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap)
                                .anchor(0.5f, 0.5f);
                        // 在地图上添加Marker，并显示
                        mCarMarker = (Marker) mBaiduMap.addOverlay(option);
                        mCarPoints.clear();
                        for (int i = 0; i <= playedTime; i++) {
                            if (!(mBaiduPoints.get(i).latitude == 0 && mBaiduPoints.get(i).longitude == 0)) {
                                mCarPoints.add(mBaiduPoints.get(i));
                            }
                        }
                        // 绘制轨迹线
                        if (mCarPoints.size() > 1) {
                            OverlayOptions ooPolyline = new PolylineOptions().width(10).dottedLine(false).color(0xff2a7ded).points(mCarPoints);
                            mCarOverlay = mBaiduMap.addOverlay(ooPolyline);
                        }

                        // 获取地址
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                    } else {
                        if (playedTime >= mGooglePoints.size()) {
                            return;
                        }
                        final com.google.android.gms.maps.model.LatLng point = mGooglePoints.get(playedTime);
                        if (point.latitude == 0 && point.longitude == 0) {
                            return;
                        }
                        HikLog.debugLog("GoogleMap", point.latitude + " " + point.longitude);
                        googleMapHelper.setCarMarker(point);
                        mCarGooglePoints.clear();
                        for (int j = 0; j <= playedTime; j++) {
                            if (!(mGooglePoints.get(j).latitude == 0 && mGooglePoints.get(j).longitude == 0)) {
                                mCarGooglePoints.add(mGooglePoints.get(j));
                            }
                        }
                        // 绘制轨迹线
                        if (mCarGooglePoints.size() > 1) {
                            googleMapHelper.showPassRoute(mCarGooglePoints);
                        }
                        // 获取地址
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GoogleMapHelper.getGoogleAddress(TimeAxisPlaybackRemoteActivity.this, point.latitude, point.longitude);
                            }
                        }).start();
                    }
                        }
                    });
                }
            };
            // Starts at once and repeats every 1000 ms.
            mBaiduMapTimer.schedule(mBaiduMapTimerTask, 0, 1 * 1000);
        }
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        if (mBaiduMapTimer != null) {
            mBaiduMapTimer.cancel();
            mBaiduMapTimer = null;
        }
        if (mBaiduMapTimerTask != null) {
            mBaiduMapTimerTask.cancel();
            mBaiduMapTimerTask = null;
        }
    }

    @Override
    public void onVideoSuccess(int code, String description) {
        HikLog.infoLog(TAG, "onVideoSuccess " + code + " " + description);
        switch (code) {
            case HikVideoConstant.PLAYER_STOP_SUCCESS: // 播放已停止
                // Runs the follow-up chosen by the stop variant: re-enable play, start the next
                // part from mCurrentTime, or fetch a thumbnail.
                switch (mActionAfterStop) {
                    case NOTHING_AFTER_STOP:
                        setPlayEnable(true);
                        break;
                    case CONTINUE_AFTER_STOP:
                        startPlay();
                        break;
                    case DOWNLOAD_THUMBNAIL_AFTER_STOP:
                        loadThumbnail();
                        break;
                    default:
                        break;
                }
                break;
            case HikVideoConstant.PLAYER_RESUME_SUCCESS: // 恢复播放
                isPause = false;
                ibPlay.setImageResource(R.drawable.selector_public_btn_pause);
                ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_pause_big);
                break;
            // Display started: the cover and spinner are hidden and the position counter is reset.
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS: // 开始播放
                setPlayEnable(true);
                ivCover.setVisibility(View.GONE);
                pbBuffering.setVisibility(View.GONE);
                // stopPlayCommon disabled the seek bar in download mode.
                if (isDownloadMode) {
                    sbPlay.setEnabled(true);
                }
                mPlayedTime = 0;
                // A part whose GPS was fetched while starting is redrawn, and the drawing starts
                // the timer because isPlaying is set. Otherwise only the timer starts.
                if (isMapShown && isMapChanged) {
                    isMapChanged = false;
                    // 绘制地图
                    prepareDrawMapView();
                } else {
                    // 开启定时器
                    startTimer();
                }
                break;
            // Called as playback advances. In download mode, each new position value moves
            // mCurrentTime and the progress on by one second. For example, three updates in a row
            // with values 4, 4 and 5 advance the progress only once. In normal mode the axis
            // follows the played position.
            case HikVideoConstant.PLAYER_ON_DISPLAY: // 播放中
                // 获取播放时间异常
                if (mRecordPlayer == null) {
                    return;
                }
                // 播放时间
                int playedTime;
                if (isInTimeLapse) {
                    playedTime = mRecordPlayer.getPlayedFrames();
                } else {
                    playedTime = mRecordPlayer.getPlayedTime();
                }
                if (isDownloadMode) {
                    if (mPlayedTime != playedTime) {
                        mPlayedTime = playedTime;
                        long time = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime() + 1000;
                        Date datetime = new Date(time);
                        mCurrentTime = DateTimeUtil.getYYYYMMDDHHMMSSByDate(datetime);
                        mDownloadProgress++;
                        sbPlay.setProgress(mDownloadProgress);
                        tvCurrentTime.setText(StringUtil.formatLongToTimeStr2((long) (mDownloadProgress)));
                    }
                } else {
                    mTimeAxisView.moveByOneSecond(playedTime);
                }
                break;
            // In normal mode with a next start, the axis jumps there and playback continues after
            // the stop. Otherwise, including every download-mode end, playback stops and a
            // thumbnail is fetched.
            case HikVideoConstant.PLAYER_ON_PLAY_END: // 播放结束
                setPlayEnable(false);
                if (!isDownloadMode) {
                    if (!TextUtils.isEmpty(mNextPartStartTime)) {
                        long timeLong = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mNextPartStartTime).getTime() * 1000;
                        long time = new TimeAxisView.TimeAlgorithm(timeLong).getTimeInMicros();
                        mTimeAxisView.setValue(time);
                        stopPlayAndContinue();
                        return;
                    }
                }
                stopPlayAndDownloadThumbnail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int code, String description, int attachCode) {
        HikLog.errorLog(TAG, "onVideoFailure " + code + " " + description + " " + attachCode);
        switch (code) {
            case HikVideoConstant.SD_OVERRIDE:
                stopPlay();
                setPlayEnable(true);
                showToastFailure(this, getString(R.string.sd_video_override));
                break;
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE:
                stopPlay();
                setPlayEnable(true);
                showToastFailure(this, getString(R.string.download_failure_with_no_space));
                break;
            default:
                break;
        }
    }

    /**
     * Switches to landscape full screen: hides the title and date rows, lays the axis over the
     * bottom of the player, swaps to the landscape controls with larger picker text, and hides the
     * map panels without changing isMapShown.
     */
    private void zoomOut() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlTitleBar.setVisibility(View.GONE);
        rlDateTime.setVisibility(View.GONE);
        RelativeLayout.LayoutParams timeAxisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(this, 50f));
        timeAxisParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_player_view);
        mTimeAxisView.setLayoutParams(timeAxisParams);
        rlControllerBar.setVisibility(View.GONE);
        rlControllerLandscape.setVisibility(View.VISIBLE);
        ibPlayBack.setVisibility(View.VISIBLE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_2);
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        llZoomTime.setLayoutParams(zoomParams);
        ibZoomTime.setImageResource(R.drawable.selector_public_icon_zoom_big);
        rbHd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        rbSd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        rbChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        rbChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        // 隐藏地图
        hideCurrentMapView();
    }

    /**
     * Returns to portrait: restores the title, date row, axis placement, portrait controls and
     * small picker text, then shows the map panel again through showCurrentMapView.
     */
    public void zoomIn() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlTitleBar.setVisibility(View.VISIBLE);
        rlDateTime.setVisibility(View.VISIBLE);
        mTimeAxisView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams timeAxisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(this, 50f));
        timeAxisParams.addRule(RelativeLayout.BELOW, R.id.rl_date_time);
        mTimeAxisView.setLayoutParams(timeAxisParams);
        rlControllerBar.setVisibility(View.VISIBLE);
        rlControllerLandscape.setVisibility(View.GONE);
        ibPlayBack.setVisibility(View.GONE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_1);
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.ABOVE, R.id.time_axis_view);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        llZoomTime.setLayoutParams(zoomParams);
        ibZoomTime.setImageResource(R.drawable.selector_public_icon_zoom);
        rbHd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        rbSd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        rbChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        rbChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        // 显示地图
        showCurrentMapView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtil.isLandscape(this)) {
            int heightNew = ScreenUtil.getScreenHeight(this);
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightNew));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightNew));
            rlResolution.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightNew));
            rlChannel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightNew));
        } else {
            int widthNew = ScreenUtil.getScreenWidth(this);
            int heightNew = widthNew * 9 / 16;
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(widthNew, heightNew));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(widthNew, heightNew));
            rlResolution.setLayoutParams(new RelativeLayout.LayoutParams(widthNew, heightNew));
            rlChannel.setLayoutParams(new RelativeLayout.LayoutParams(widthNew, heightNew));
        }
    }

    /**
     * Tracks registration so onPause unregisters only what onResume registered.
     */
    private boolean isReceiverRegistered = false;

    /**
     * 注册下载广播接收者
     */
    private void registerDownloadBroadcastReceiver() {
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        // 多文件下载完成
        intentFilter.addAction("multi_download_finished");
        intentFilter.addAction("multi_download_failed");
        intentFilter.addAction("multi_download_canceled");
        intentFilter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Any of the four results dismisses the download dialog. A toast then reports the count of
     * saved files, or a failure. A finished download with a non-zero count points mFileUrl at a
     * local path under Config.EXTERNAL_PATH with the same file name.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.infoLog(TAG, "mReceiver " + action);

            // 关闭对话框
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                mFileDownloadingDialogFragment.dismiss();
            }
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                // 多文件下载成功数量
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackRemoteActivity.this);
                    // 将文件本地化
                    mFileUrl = Config.EXTERNAL_PATH + File.separator + FileUtil.getFileNameWithType(mFileUrl);
                }
            }
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                // 多文件下载成功数量
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackRemoteActivity.this);
                }
            }
            // With no saved files, a reason containing "Forbidden" or equal to
            // "multi_download_no_space" gets its own message, another non-empty reason shows no
            // toast, and no reason shows the generic zero-count message.
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                // 多文件下载成功数量
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    String reason = intent.getStringExtra("download_failed_reason");
                    if (!TextUtils.isEmpty(reason)) {
                        if (reason.contains("Forbidden")) {
                            showToastFailure(context, getString(R.string.download_failure_with_video_count_zero_not_exits));
                        } else if (reason.equalsIgnoreCase("multi_download_no_space")) {
                            showToastFailure(context, getString(R.string.download_failure_with_no_space));
                        }
                    } else {
                        showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                    }
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackRemoteActivity.this);
                }
            }
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    @Override
    public void onToastClick(View view, MyToast myToast) {
        stopPlay();
        startActivity(new Intent(this, AlbumVideoLocalActivity.class));
    }

    /**
     * 百度地图地址解析回调
     *
     * @param result {@link ReverseGeoCodeResult}
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.getAddress() == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            tvLocation.setText(getString(R.string.unknown));
            return;
        }
        tvLocation.setText(result.getAddress());
    }

    /**
     * Only reverse lookups are requested, so forward geocode results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * 谷歌地图地址解析回调
     *
     * @param result {@link String}
     */
    @Override
    public void onGetGoogleReverseGeoCodeResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(result)) {
                    tvGoogleLocation.setText(getString(R.string.unknown));
                } else {
                    tvGoogleLocation.setText(result);
                }
            }
        });
    }

}
