/*
 * Plays back a device's recordings for one day along a scrollable time axis, with a GPS track on a
 * map under the player and a download mode that cuts a time range into pieces for saving. The flow
 * runs from the file-list query through the time axis, a thumbnail fetch, an optional GPS fetch,
 * and then HikRecordPlayer streaming the current part of at most five minutes. Most network work
 * goes through NetworkUtil.bringUpHttpNetwork: onWifiAvailable then dispatches on mHttpAction, and
 * the GPS callbacks read the same field to decide between starting playback and drawing the map.
 * Stopping the player records an mActionAfterStop value that onVideoSuccess acts on when
 * PLAYER_STOP_SUCCESS arrives, which is how parts chain into one another. mCurrentTime,
 * mCurrentPartEndTime and mNextPartStartTime are the shared cursor, and getPartEndAndStartTime
 * recomputes the last two before each play or GPS request.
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
import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.enums.VideoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.DateDurationModel;
import com.calverel.library.model.DateModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetRecordDaysBO;
import com.calverel.library.model.bo.GetVideoFileListByTimeBO;
import com.calverel.library.model.dto.GetRecordDaysDTO;
import com.calverel.library.model.dto.GetVideoFileListByTimeDTO;
import com.calverel.library.util.ParseUtil;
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
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.VehInfoUtil;
import com.hikvision.playerlibrary.HikRecordPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;
import com.hikvision.playerlibrary.PackageFormat;
import com.hikvision.playerlibrary.PlaybackProtocol;
import com.hikvision.playerlibrary.PlaybackResolution;
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.hikvision.util.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * 视频回放-时间轴
 */
public class TimeAxisPlaybackActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable, HikVideoCallBack, SnackbarToast.IOnToastClickListener, OnGetGeoCoderResultListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener, NotificationListener {
    public static final String TAG = TimeAxisPlaybackActivity.class.getSimpleName();

    /**
     * Car icon and travelled-path overlay on the Baidu map; each timer tick removes both and adds
     * new ones at the current position.
     */
    private Marker mCarMarker = null;
    private Overlay mCarOverlay = null;
    /**
     * One Baidu point per GPS record, in record order, so a played-second index can be used
     * directly; unfixed records are kept as (0,0) placeholders to keep the indexes aligned.
     */
    private List<LatLng> mBaiduPoints = new ArrayList<>();
    /**
     * Only the non-zero points of mBaiduPoints; used for the full route, the start and end markers
     * and the map bounds.
     */
    private List<LatLng> mValidBaiduPoints = new ArrayList<>();
    /**
     * Non-zero points from index 0 up to the current played position, rebuilt on every timer tick
     * to draw the travelled path.
     */
    private List<LatLng> mCarPoints = new ArrayList<>();
    private GeoCoder mSearch = null;

    private TextView tvGoogleLocation = null;
    private RelativeLayout rlGoogleMap = null;
    private GoogleMapHelper googleMapHelper = null;
    /**
     * Google-map equivalents of the three Baidu lists above, filled instead of them when
     * GlobalConfiguration.sIsCN is false.
     */
    private List<com.google.android.gms.maps.model.LatLng> mGooglePoints = new ArrayList<>();
    private List<com.google.android.gms.maps.model.LatLng> mValidGooglePoints = new ArrayList<>();
    private List<com.google.android.gms.maps.model.LatLng> mCarGooglePoints = new ArrayList<>();
    /**
     * One-second timer that moves the car marker during playback; stopTimer cancels it and sets
     * both fields to null so that startTimer can build new ones.
     */
    private Timer mBaiduMapTimer;
    private TimerTask mBaiduMapTimerTask;

    /**
     * Chooses what checkStoragePermissionAfter does once permission is granted: load the file
     * list, or start the download.
     */
    private int mStoragePermission;
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;

    private Fragment mFragment;
    private CalendarFragment mCalendarFragment;

    private TimeAxisView mTimeAxisView;
    private RelativeLayout rlPlayer;
    private ImageView ivCover;
    private TextureView tvPlayer;
    private ProgressBar pbBuffering;
    private TextView tvResolution;
    private RadioButton rbHd;
    private RadioButton rbSd;
    private TextView tvChannel;
    private RadioButton rbChannel1;
    private RadioButton rbChannel2;
    /**
     * Segments returned for the selected day; after the query it is rebuilt as normal, then event,
     * then time-lapse entries, each group reversed from the order received, and
     * getPartEndAndStartTime scans it in that order.
     */
    private List<DateDurationModel> mFileList;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * 0 selects SD and 1 selects HD in every request built here; time-lapse splitting in
     * getPartEndAndStartTime only happens when it is 1.
     */
    private int mResolution = 0;
    private int mChanNo = 1;
    /**
     * Time strings hold a date and a time separated by one space. mLastEndTime is where the axis
     * opens after a query; mNextPartStartTime is empty when nothing follows the current part.
     */
    private String mLastEndTime, mCurrentPartEndTime, mNextPartStartTime;
    /**
     * Thumbnail bytes gathered chunk by chunk by prepareThumbData and reset to null after each
     * fetch.
     */
    private byte[] mThumbBytes = null;

    private static final int NOTHING_AFTER_STOP = 0;
    private static final int CONTINUE_AFTER_STOP = 1;
    private static final int DOWNLOAD_THUMBNAIL_AFTER_STOP = 2;
    /**
     * Set by the three stop variants and read in onVideoSuccess on PLAYER_STOP_SUCCESS to either
     * do nothing, start the next part, or load a thumbnail.
     */
    private int mActionAfterStop;

    private static final int LOAD_GPS_INTERVAL_MILLS = 5 * 60 * 1000;

    private static final int HTTP_ACTION_PLAY = 1;
    private static final int HTTP_ACTION_DOWNLOAD = 2;
    private static final int HTTP_ACTION_DOWNLOAD_GPS = 3;
    private static final int HTTP_ACTION_LOAD_THUMBNAIL = 4;
    /**
     * Which job onWifiAvailable runs once the HTTP network is up; it remains HTTP_ACTION_PLAY
     * during the GPS fetch that precedes a first play, so the GPS callbacks go on to start
     * playback.
     */
    private int mHttpAction;

    private RelativeLayout rlTitleBar, rlDateTime, rlControllerBar;
    private ImageButton ibPlay, ibPlayBack, ibPlayLandscape, ibCenterPlay, ibZoom, ibZoomTime;
    private RelativeLayout rlControllerLandscape, rlResolution, rlChannel;
    private TextView tvResolutionLandscape, tvChannelLandscape, tvEndTime;
    private RelativeLayout rlDownloadTime;
    private TextView tvStartTime;
    private LinearLayout llDuration;
    private RadioGroup rgDuration;
    private RelativeLayout rlBottomBar;
    private boolean isDownloadMode;
    private boolean isPause;
    /**
     * isSeeking is set when the download-mode seek bar is released, so that the next
     * getPartEndAndStartTime keeps the seeked mCurrentTime and does not reset it to the range
     * start.
     */
    private boolean isPlaying, isSeeking;
    /**
     * True while the current part lies inside an HD time-lapse segment; progress is then read as
     * played frames instead of played seconds.
     */
    private boolean isInTimeLapse;
    private boolean isResolutionChangeable;
    private LinearLayout llZoomTime, llLegend;
    private VerticalSeekBar sbZoomTime;
    /**
     * False right after the zoom bar is re-synced, so the next progress callback only re-arms
     * zooming and does not shift the axis.
     */
    private boolean isToZoom;
    private int mZoomProgress;
    private RelativeLayout rlSeekBar;
    private TextView tvCurrentTime, tvTotalTime;
    private SeekBar sbPlay;
    /**
     * Seconds of download-mode preview played so far, counted across all parts; it is also the
     * seek bar position, whose maximum is the sum of mDurationList.
     */
    private int mDownloadProgress;
    private TextView tvDate, tvTime;

    private boolean isMapAvailable = false;// 地图数据是否可用
    private boolean isMapPrepared = false;// 地图数据是否已准备
    private boolean isMapPreparing = false;// 地图数据是否正在准备
    private boolean isMapDrawn = false;// 地图数据是否已画地图
    private boolean isMapShown = false;// 地图是否显示
    private boolean isMapChanged = false;// 进行完录像查询后，地图是否有变化
    private boolean isNoneVideo = false;// 是否非录像点
    // Map
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private RelativeLayout rlMapLoading, rlMapEmpty;
    private RelativeLayout rlMapView;
    private TextView tvLocation;
    private LatLng mPoint;
    private float y1 = 0;
    private float y2 = 0;

    /**
     * mNormalList and mTimeLapseList hold the normal and time-lapse entries from the last query;
     * mNormalAndTimeLapseList is the normal entries with time-lapse spans cut out, which
     * getDownloadParts intersects with the chosen range.
     */
    private List<DateDurationModel> mNormalList, mNormalAndTimeLapseList, mTimeLapseList;

    /**
     * GPS bytes gathered during a download, then read back from the cache file by
     * prepareDrawMapView and handed to drawMapView.
     */
    private byte[] mGPSBytes = null;

    private static final int CELLULAR_ACTION_MAP = 1;
    private static final int CELLUlAR_ACTION_NORMAL = 2;
    /**
     * What onCellularAvailable does once the cellular network is up; only CELLULAR_ACTION_MAP
     * leads to any work there.
     */
    private int mCellularAction;

    private FileDownloadingDialogFragment mFileDownloadingDialogFragment;

    private boolean isReceiverRegistered = false;

    private String mDownloadStartTime, mDownloadEndTime;
    /**
     * Parallel lists filled by getDownloadParts, one index per download piece: start time, end
     * time and duration in whole seconds.
     */
    private ArrayList<String> mDownloadStartTimeList, mDownloadEndTimeList;
    private ArrayList<Integer> mDurationList;
    /**
     * Request string for the whole download range; after a successful download it is rewritten to
     * a file name under the external storage folder.
     */
    private String mFileUrl;

    private HikRecordPlayer mRecordPlayer;
    private String mCurrentTime;
    /**
     * Last played value seen in PLAYER_ON_DISPLAY, so the download-mode clock advances only when
     * the player's value changes.
     */
    private int mPlayedTime = 0;
    /**
     * Index returned when registering for device notifications; onDestroy needs it to remove the
     * listener.
     */
    private int mNotificationListenerIndex;

    /**
     * Receives the results of the multi-file download. Any of the four actions first closes the
     * downloading dialog, and the finished count then picks between a success toast and a failure
     * toast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.infoLog(TAG, "mReceiver " + action);
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                mFileDownloadingDialogFragment.dismiss();
            }
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackActivity.this);
                    // Keeps the saved file's name under Config.EXTERNAL_PATH; the success toast
                    // takes this activity as its click listener, which opens the local album.
                    mFileUrl = Config.EXTERNAL_PATH + File.separator + FileUtil.getFileNameWithType(mFileUrl);
                }
            }
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackActivity.this);
                }
            }
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    // With nothing saved, the failure reason chooses the message: a reason
                    // containing "Forbidden", no space, or an SD override; an empty or unknown
                    // reason gets the generic message.
                    String reason = intent.getStringExtra("download_failed_reason");
                    if (!TextUtils.isEmpty(reason)) {
                        if (reason.contains("Forbidden")) {
                            showToastFailure(context, getString(R.string.download_failure_with_video_count_zero_not_exits));
                        } else if (reason.equalsIgnoreCase("multi_download_no_space")) {
                            showToastFailure(context, getString(R.string.download_failure_with_no_space));
                        } else if (reason.equalsIgnoreCase("multi_download_sd_override")) {
                            showToastFailure(context, getString(R.string.sd_video_override_download));
                        } else {
                            showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                        }
                    } else {
                        showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                    }
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), TimeAxisPlaybackActivity.this);
                }
            }
            // A bare no-space broadcast shows its own toast whatever count it carries.
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList();
        } else if (CHECK_STORAGE_PERMISSION_DOWNLOAD == mStoragePermission) {
            mHttpAction = HTTP_ACTION_DOWNLOAD;
            NetworkUtil.bringUpHttpNetwork(this, this);
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            showEmptyFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (ScreenUtil.isLandscape(this)) {
            zoomIn();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_download:
                enterDownloadMode();
                break;
            case R.id.tv_cancel:
                exitDownloadMode();
                break;
            case R.id.tv_save:
                prepareDownload();
                break;
            case R.id.ib_trajectory:
                // Playback is stopped before the trajectory screen opens; the extra 2 is passed as
                // the video type parameter.
                stopPlay();
                Intent intent = new Intent(this, AlbumVideoDeviceActivity.class);
                intent.putExtra("param_video_type", 2);
                startActivity(intent);
                break;
            case R.id.ib_center_play:
            case R.id.ib_play:
            case R.id.ib_play_landscape:
                // The centre button starts a new play only when there is no player; the other two
                // buttons toggle pause and resume on the running player.
                if (v.getId() == R.id.ib_center_play) {
                    preparePlay();
                } else {
                    pauseOrResume();
                }
                break;
            case R.id.ib_zoom_time:
                // Opening the zoom bar syncs it with the axis's current zoom; clearing isToZoom
                // stops the progress change from that sync from zooming the axis again.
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
            // Tapping the video toggles the overlays: in landscape the axis, back button,
            // controller and zoom controls; in portrait only the controller bar.
            case R.id.tv_player:
                if (ScreenUtil.isLandscape(this)) {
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
            case R.id.tv_date:
                // The date button stays disabled until the calendar is confirmed or cancelled, or
                // until the record-days query returns nothing or fails, so only one calendar
                // request runs at a time.
                tvDate.setEnabled(false);
                stopPlay();
                getRecordDays();
                break;
            case R.id.btn_sure:
                tvDate.setEnabled(true);
                // The chosen date is written into tvDate because getVideoFileListByTime parses the
                // date from that text; the reload then goes through the storage permission check.
                Date date = mCalendarFragment.getSelectedDate();
                tvDate.setText(DateTimeUtil.getYYYYMMDDByDate(date));
                prepareGetFileList();
                break;
            case R.id.btn_cancel:
                tvDate.setEnabled(true);
                break;
            case R.id.rl_resolution:
                // Tapping the backdrop of the resolution or channel chooser closes it without
                // changing anything.
                rlResolution.setVisibility(View.GONE);
                break;
            case R.id.tv_resolution:
            case R.id.tv_resolution_landscape:
                rlResolution.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_channel:
                rlChannel.setVisibility(View.GONE);
                break;
            case R.id.tv_channel:
            case R.id.tv_channel_landscape:
                rlChannel.setVisibility(View.VISIBLE);
                break;
            // The zoom button goes to landscape from portrait and back to portrait from landscape.
            case R.id.ib_zoom:
                if (ScreenUtil.isLandscape(this)) {
                    zoomIn();
                } else {
                    zoomOut();
                }
                break;
            case R.id.ib_location:
                targetMyPoint();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiAvailable() {
        if (HTTP_ACTION_PLAY == mHttpAction) {
            // When a stop is followed by the next part, this waits one second before requesting
            // again, blocking the calling thread for that time.
            if (CONTINUE_AFTER_STOP == mActionAfterStop) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Outside download mode, a first play downloads GPS first; prepareGPSData's callbacks
            // see HTTP_ACTION_PLAY and call startPlayback themselves. Otherwise playback starts at
            // once and isMapChanged is cleared so the map is not redrawn.
            if (!isMapPrepared && !isDownloadMode) {
                isMapPreparing = true;
                prepareGPSData();
            } else {
                isMapChanged = false;
                startPlayback();
            }
        } else if (HTTP_ACTION_LOAD_THUMBNAIL == mHttpAction) {
            prepareThumbData();
        } else if (HTTP_ACTION_DOWNLOAD_GPS == mHttpAction) {
            prepareGPSData();
        } else if (HTTP_ACTION_DOWNLOAD == mHttpAction) {
            // The download request names channel, range start, range end and the kind "video",
            // joined by single spaces, the same form used for play, thumbnail and GPS requests.
            mFileUrl = "ch" + mChanNo + " " + mDownloadStartTime + " " + mDownloadEndTime + " video";
            startForegroundDownload();
        }
    }

    @Override
    public void onCellularAvailable() {
        if (CELLULAR_ACTION_MAP == mCellularAction) {
            drawMapView(mGPSBytes);
        }
    }

    @Override
    public void onVideoSuccess(int msgId, String msg) {
        HikLog.infoLog(TAG, "onVideoSuccess " + msgId + " " + msg);
        switch (msgId) {
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS:
                setPlayEnable(true);
                ivCover.setVisibility(View.GONE);
                pbBuffering.setVisibility(View.GONE);
                if (isDownloadMode) {
                    rlSeekBar.setVisibility(View.VISIBLE);
                    sbPlay.setEnabled(true);
                }
                mPlayedTime = 0;
                // In time-lapse the axis is told how many frames have played already; otherwise
                // the count starts from zero.
                int playedTime = isInTimeLapse ? mRecordPlayer.getPlayedFrames() : 0;
                mTimeAxisView.setPlayedTime(playedTime);
                // If the map is visible and GPS was just refetched for this play, the map is
                // redrawn, and drawMapView starts the timer itself while playing; otherwise the
                // timer starts here.
                if (isMapShown && isMapChanged) {
                    isMapChanged = false;
                    prepareDrawMapView();
                } else {
                    mCellularAction = CELLUlAR_ACTION_NORMAL;
                    NetworkUtil.bringUpCellularNetwork(this, this);
                    startTimer();
                }
                break;
            case HikVideoConstant.PLAYER_ON_DISPLAY:
                HikRecordPlayer player = mRecordPlayer;
                if (player == null) {
                    return;
                }
                // On each displayed frame the axis or the download clock advances. In download
                // mode a change of the played value adds one second: for example mCurrentTime of
                // 10:00:05 becomes 10:00:06, and the progress goes from 5 to 6 seconds.
                int playedTimeTxt = isInTimeLapse ? player.getPlayedFrames() : player.getPlayedTime();
                if (isDownloadMode) {
                    if (mPlayedTime != playedTimeTxt) {
                        mPlayedTime = playedTimeTxt;
                        mCurrentTime = DateTimeUtil.getYYYYMMDDHHMMSSByDate(new Date(DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime() + 1000));
                        sbPlay.setProgress(++mDownloadProgress);
                        tvCurrentTime.setText(StringUtil.formatLongToTimeStr2((long) mDownloadProgress));
                    }
                } else {
                    mTimeAxisView.moveByOneSecond(playedTimeTxt);
                }
                break;
            case HikVideoConstant.PLAYER_ON_PLAY_END:// 播放完成
                setPlayEnable(false);
                // With no following part, playback stops and the thumbnail is shown. Otherwise the
                // cursor moves to the next part's start (the axis takes milliseconds times 1000)
                // and playback continues after the stop is confirmed.
                if (TextUtils.isEmpty(mNextPartStartTime)) {
                    stopPlayAndDownloadThumbnail();
                } else {
                    if (isDownloadMode) {
                        mCurrentTime = mNextPartStartTime;
                        stopPlayAndContinue();
                    } else {
                        long time = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mNextPartStartTime).getTime();
                        mTimeAxisView.setValue(new TimeAxisView.TimeAlgorithm(time * 1000).getTimeInMicros());
                        stopPlayAndContinue();
                    }
                }
                break;
            case HikVideoConstant.PLAYER_STOP_SUCCESS:// 停止播放
                // Acts on the step queued by the stop call; CONTINUE_AFTER_STOP reaches startPlay,
                // which recomputes the next part from the moved mCurrentTime.
                if (NOTHING_AFTER_STOP == mActionAfterStop) {
                    setPlayEnable(true);
                } else if (CONTINUE_AFTER_STOP == mActionAfterStop) {
                    startPlay();
                } else if (DOWNLOAD_THUMBNAIL_AFTER_STOP == mActionAfterStop) {
                    loadThumbnail();
                }
                break;
            case HikVideoConstant.PLAYER_RESUME_SUCCESS:
                // isPause is cleared only when the player confirms the resume, which is why
                // resumePlay does not clear it itself.
                isPause = false;
                ibPlay.setImageResource(R.drawable.selector_public_btn_pause);
                ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_pause_big);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int what, String msg, int errorCode) {
        HikLog.errorLog(TAG, "onVideoFailure " + what + " " + msg + " " + errorCode);
        switch (what) {
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE:
                stopPlay();
                setPlayEnable(true);
                showToastFailure(this, getString(R.string.download_failure_with_no_space));
                break;
            case HikVideoConstant.SD_OVERRIDE:
                stopPlay();
                setPlayEnable(true);
                showToastFailure(this, getString(R.string.sd_video_override));
                break;
            case HikVideoConstant.VIDEO_OVERRIDE:
                stopPlay();
                setPlayEnable(true);
                showToastFailure(this, getString(R.string.video_override));
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ScreenUtil.isLandscape(this)) {
            int height = ScreenUtil.getScreenHeight(this);
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            rlResolution.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            rlChannel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        } else {
            int width = ScreenUtil.getScreenWidth(this);
            int height = width * 9 / 16;
            ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            rlResolution.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            rlChannel.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
    }

    @Override
    public void onToastClick(View v, MyToast toast) {
        stopPlay();
        Intent intent = new Intent(this, AlbumVideoLocalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddress() == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            tvLocation.setText(getString(R.string.unknown));
        } else {
            tvLocation.setText(reverseGeoCodeResult.getAddress());
        }
    }

    @Override
    public void onGetGoogleReverseGeoCodeResult(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(address)) {
                    tvGoogleLocation.setText(getString(R.string.unknown));
                } else {
                    tvGoogleLocation.setText(address);
                }
            }
        });

    }

    @Override
    public void onNotificationArrive(NotificationModel notification) {
        //SD卡拔出通知
        if ("SDRemove".equalsIgnoreCase(notification.getType())) {
            showNoCardFragment();
        }
        //SD卡插入通知
        else if ("SDInsert".equalsIgnoreCase(notification.getType())) {
            getVideoFileListByTime();
        }
        //SD卡异常通知
        else if ("SDErr".equalsIgnoreCase(notification.getType())) {
            showErrorCardFragment();
        }
        // SD卡格式化
        else if ("sdFormat".equalsIgnoreCase(notification.getType())) {
            getVideoFileListByTime();
        }
    }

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
        initMapView();
        mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        prepareGetFileList();
        checkResolutionTypes();
    }

    @Override
    protected void onResume() {
        // The download receiver is registered for the time the activity is in the foreground;
        // onPause unregisters it using isReceiverRegistered so it is not unregistered twice.
        super.onResume();
        registerDownloadBroadcastReceiver();
        if (null != mMapView) {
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
        if (null != mMapView) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        stopTimer();
        if (null != mMapView) {
            mMapView.onDestroy();
        }
        if (null != mSearch) {
            mSearch.destroy();
        }
        if (null != googleMapHelper) {
            googleMapHelper.clearMap();
        }
        CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
    }

    /**
     * The thumbnail request names a single instant as both start and end: the range start in
     * download mode, otherwise the axis cursor.
     */
    private String getThumbUrl() {
        if (isDownloadMode) {
            return "ch" + mChanNo + " " + mDownloadStartTime + " " + mDownloadStartTime + " picture";
        } else {
            return "ch" + mChanNo + " " + mCurrentTime + " " + mCurrentTime + " picture";
        }
    }

    /**
     * Refreshes the part bounds first so the GPS range matches the part about to play: the whole
     * range in download mode, otherwise cursor to current part end.
     */
    private String getGPSUrl() {
        getPartEndAndStartTime();
        if (isDownloadMode) {
            return "ch" + mChanNo + " " + mDownloadStartTime + " " + mDownloadEndTime + " gps";
        } else {
            return "ch" + mChanNo + " " + mCurrentTime + " " + mCurrentPartEndTime + " gps";
        }
    }

    /**
     * Flags the pause and swaps the icons immediately, then asks the player to pause; a second
     * call while paused does nothing.
     */
    public void pausePlay() {
        if (isPause) {
            return;
        }
        isPause = true;
        ibPlay.setImageResource(R.drawable.selector_public_btn_play);
        ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_play_big);
        if (null != mRecordPlayer) {
            mRecordPlayer.pausePlay();
        }
    }

    /**
     * Only asks the player to resume; the flag and icons change when PLAYER_RESUME_SUCCESS
     * arrives.
     */
    public void resumePlay() {
        if (!isPause) {
            return;
        }
        if (null != mRecordPlayer) {
            mRecordPlayer.resumePlay();
        }
    }

    public void setDateEnabled() {
        tvDate.setEnabled(true);
    }

    //显示地图
    public void showMapView() {
        if (isDownloadMode) {
            return;
        }

        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlPlayer.setLayoutParams(playerLp);

        isMapShown = true;
        // At the open position of the axis, or on a point without video, there is nothing to
        // track, so the empty-map state is shown.
        if (mCurrentTime.equalsIgnoreCase(mLastEndTime)) {
            showNoMap();
        } else {
            if (isNoneVideo) {
                showNoMap();
            } else {
                if (!isMapPrepared) {
                    rlMapLoading.setVisibility(View.VISIBLE);
                    // A GPS download already under way will draw the map when it finishes, so a
                    // second request is not started.
                    if (isMapPreparing) {
                        return;
                    }
                    isMapPreparing = true;
                    setPlayEnable(false);
                    // HTTP_ACTION_DOWNLOAD_GPS makes the GPS callbacks draw the map and re-enable
                    // play instead of starting playback.
                    mHttpAction = HTTP_ACTION_DOWNLOAD_GPS;
                    NetworkUtil.bringUpHttpNetwork(this, this);
                } else {
                    // GPS is cached but not yet drawn, so it is drawn from the cache file; once
                    // drawn, only the visibility of the right map or the empty view is restored.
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
        }
    }

    /**
     * Used when leaving download mode: shows the map area in its empty state without requesting
     * GPS.
     */
    public void showDefaultMapView() {
        if (isDownloadMode) {
            return;
        }

        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlPlayer.setLayoutParams(playerLp);

        isMapShown = true;
        showNoMap();
    }

    /**
     * Centres the player vertically and hides every map-related view.
     */
    public void hideMapView() {
        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playerLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlPlayer.setLayoutParams(playerLp);

        isMapShown = false;
        rlMapEmpty.setVisibility(View.GONE);
        rlMapLoading.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
    }

    public void prepareDrawMapView() {
        // Marked drawn before the read so that showMapView does not start a second draw. The bytes
        // come from the cache file written by prepareGPSData, and the drawing itself waits for
        // onCellularAvailable.
        isMapDrawn = true;
        mGPSBytes = FileUtil.file2byte(Config.CACHE_PATH + "gps.txt");
        HikLog.infoLog("BaiduMap", "gps == null " + (mGPSBytes == null));
        if (null != mGPSBytes && mGPSBytes.length > 0) {
            HikLog.infoLog("BaiduMap", "mGPSBytes length = " + mGPSBytes.length);
            mCellularAction = CELLULAR_ACTION_MAP;
            NetworkUtil.bringUpCellularNetwork(this, this);
        } else {
            isMapAvailable = false;
            rlMapLoading.setVisibility(View.GONE);
            rlMapView.setVisibility(View.GONE);
            rlGoogleMap.setVisibility(View.GONE);
            rlMapEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the one-second car tracker unless it already runs. Each tick reads the played
     * seconds, or played frames in time-lapse, and uses that number as an index into the
     * per-second point list, moving the car and redrawing the path up to it.
     */
    public void startTimer() {
        if (null == mBaiduMapTimer) {
            mBaiduMapTimer = new Timer();
        }
        if (null == mBaiduMapTimerTask) {
            mBaiduMapTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // With no player the position stays -1 and the timer stops itself;
                    // stopPlayCommon also stops it.
                    int position = -1;
                    if (null != mRecordPlayer) {
                        position = isInTimeLapse ? mRecordPlayer.getPlayedFrames() : mRecordPlayer.getPlayedTime();
                    }
                    if (position == -1) {
                        stopTimer();
                        return;
                    }
                    if (GlobalConfiguration.sIsCN) {
                        // Positions past the end of the GPS data, and unfixed (0,0) records, skip
                        // the tick and leave the car where it was.
                        if (position >= mBaiduPoints.size()) {
                            return;
                        }
                        LatLng point = mBaiduPoints.get(position);
                        if (point.latitude == 0 && point.longitude == 0) {
                            HikLog.errorLog("BaiduMap", position + " point == 0");
                            return;
                        }
                        if (null != mCarMarker) {
                            mCarMarker.remove();
                        }
                        if (null != mCarOverlay) {
                            mCarOverlay.remove();
                        }
                        HikLog.infoLog("BaiduMap", position + " " + point.latitude + " " + point.longitude);
                        BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
                        OverlayOptions carOverlayOptions = new MarkerOptions().position(point).icon(carBitmap).anchor(0.5f, 0.5f);
                        mCarMarker = (Marker) (mBaiduMap.addOverlay(carOverlayOptions));
                        mCarPoints.clear();
                        // Rebuilds the path from the start on each tick; for example, at position
                        // 3 with points A, (0,0), B, C the path is A, B, C, and a line is drawn
                        // once it has at least two points.
                        for (int i = 0; i <= position; i++) {
                            if (mBaiduPoints.get(i).latitude != 0 || mBaiduPoints.get(i).longitude != 0) {
                                mCarPoints.add(mBaiduPoints.get(i));
                            }
                        }
                        if (mCarPoints.size() > 1) {
                            OverlayOptions polylineOverlayOptions = new PolylineOptions().width(10).dottedLine(false).color(0xFF2A7DED).points(mCarPoints);
                            mCarOverlay = mBaiduMap.addOverlay(polylineOverlayOptions);
                        }
                        // The address under the car is looked up on every tick, and
                        // onGetReverseGeoCodeResult shows it.
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                    } else {
                        if (position >= mGooglePoints.size()) {
                            return;
                        }
                        final com.google.android.gms.maps.model.LatLng point = mGooglePoints.get(position);
                        if (point.latitude == 0 && point.longitude == 0) {
                            return;
                        }
                        HikLog.debugLog("GoogleMap", point.latitude + " " + point.longitude);
                        googleMapHelper.setCarMarker(point);
                        mCarGooglePoints.clear();
                        for (int i = 0; i <= position; i++) {
                            if (mGooglePoints.get(i).latitude != 0 || mGooglePoints.get(i).longitude != 0) {
                                mCarGooglePoints.add(mGooglePoints.get(i));
                            }
                        }
                        if (mCarGooglePoints.size() > 1) {
                            googleMapHelper.showPassRoute(mCarGooglePoints);
                        }
                        // The Google address lookup runs on a new thread on each tick; its result
                        // comes back through onGetGoogleReverseGeoCodeResult.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GoogleMapHelper.getGoogleAddress(TimeAxisPlaybackActivity.this, point.latitude, point.longitude);
                            }
                        }).start();
                    }
                        }
                    });
                }
            };
            // First tick at once, then one every 1000 ms, matching the one GPS record per played
            // second that the index assumes.
            mBaiduMapTimer.schedule(mBaiduMapTimerTask, 0, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both fields are set to null for startTimer
     * to recreate them.
     */
    public void stopTimer() {
        if (null != mBaiduMapTimer) {
            mBaiduMapTimer.cancel();
            mBaiduMapTimer = null;
        }
        if (null != mBaiduMapTimerTask) {
            mBaiduMapTimerTask.cancel();
            mBaiduMapTimerTask = null;
        }
    }

    /**
     * Returns to portrait: shows title, date bar and axis below the date bar, swaps the landscape
     * controls for the portrait ones, shrinks the chooser text to 11sp and restores the map from
     * its last known availability.
     */
    public void zoomIn() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rlTitleBar.setVisibility(View.VISIBLE);
        rlDateTime.setVisibility(View.VISIBLE);
        mTimeAxisView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(this, 50));
        rlp.addRule(RelativeLayout.BELOW, R.id.rl_date_time);
        mTimeAxisView.setLayoutParams(rlp);
        rlControllerBar.setVisibility(View.VISIBLE);
        rlControllerLandscape.setVisibility(View.GONE);
        ibPlayBack.setVisibility(View.GONE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_1);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ABOVE, R.id.time_axis_view);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        llZoomTime.setLayoutParams(rlp2);
        ibZoomTime.setImageResource(R.drawable.selector_public_icon_zoom);
        rbHd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        rbSd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        rbChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        rbChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        showCurrentMapView();
    }

    private void initTitleView() {
        initTitleBar(getString(R.string.playback));
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        findViewById(R.id.ib_download).setOnClickListener(this);
        findViewById(R.id.ib_trajectory).setOnClickListener(this);
    }

    /**
     * Sizes the cover, the video surface and the two chooser overlays to full width at 16:9,
     * matching onConfigurationChanged in portrait.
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
     * Sets the defaults to SD and channel 1, and wires the resolution and channel choosers; any
     * change stops playback and queries the file list again with the new values.
     */
    private void initPlayerControllerView() {
        mResolution = 0;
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
        ibPlayLandscape.setVisibility(View.GONE);
        tvResolutionLandscape = (TextView) findViewById(R.id.tv_resolution_landscape);
        tvResolutionLandscape.setText(getString(R.string.video_sd));
        tvResolutionLandscape.setOnClickListener(this);
        tvChannelLandscape = (TextView) findViewById(R.id.tv_channel_landscape);
        tvChannelLandscape.setText(getString(R.string.foresight));
        tvChannelLandscape.setOnClickListener(this);

        RadioGroup rgResolution = (RadioGroup) findViewById(R.id.rg_resolution);
        rbSd = (RadioButton) findViewById(R.id.rb_sd);
        rbHd = (RadioButton) findViewById(R.id.rb_hd);
        rbSd.setChecked(true);
        rbSd.setAlpha(1);
        rbHd.setAlpha(0.5f);
        rgResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rlResolution.setVisibility(View.GONE);
                if (checkedId == R.id.rb_hd) {
                    stopPlay();
                    rbHd.setAlpha(1);
                    rbSd.setAlpha(0.5f);
                    mResolution = 1;
                    tvResolution.setText(getString(R.string.video_hd));
                    tvResolutionLandscape.setText(getString(R.string.video_hd));
                    llLegend.setVisibility(View.VISIBLE);
                    getVideoFileListByTime();
                } else if (checkedId == R.id.rb_sd) {
                    stopPlay();
                    rbHd.setAlpha(0.5f);
                    rbSd.setAlpha(1);
                    mResolution = 0;
                    tvResolution.setText(getString(R.string.video_sd));
                    tvResolutionLandscape.setText(getString(R.string.video_sd));
                    llLegend.setVisibility(View.INVISIBLE);
                    getVideoFileListByTime();
                }
            }
        });
        // When the stored capabilities list exactly one record stream type, HD is forced and the
        // resolution label is hidden; checkResolutionTypes repeats this and also hides the
        // landscape label.
        String firmId = FirmwareUtil.getInstance(this).getFirmInfo();
        GetPictureCapabilitiesBO pictureCapabilities = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmId, "picture_capabilities");
        if (pictureCapabilities != null && pictureCapabilities.getRecordStreamTypeList() != null && pictureCapabilities.getRecordStreamTypeList().size() == 1) {
            mResolution = 1;
            tvResolution.setVisibility(View.GONE);
        }

        RadioGroup rgChannel = (RadioGroup) findViewById(R.id.rg_channel);
        rbChannel1 = (RadioButton) findViewById(R.id.rb_channel_1);
        rbChannel1.setText(getString(R.string.foresight));
        rbChannel2 = (RadioButton) findViewById(R.id.rb_channel_2);
        rbChannel2.setText(getString(R.string.backsight));
        rbChannel1.setChecked(true);
        rbChannel1.setAlpha(1);
        rbChannel2.setAlpha(0.5f);
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rlChannel.setVisibility(View.GONE);
                if (checkedId == R.id.rb_channel_1) {
                    stopPlay();
                    rbChannel1.setAlpha(1);
                    rbChannel2.setAlpha(0.5f);
                    mChanNo = 1;
                    tvChannel.setText(getString(R.string.foresight));
                    tvChannelLandscape.setText(getString(R.string.foresight));
                    getVideoFileListByTime();
                } else if (checkedId == R.id.rb_channel_2) {
                    stopPlay();
                    rbChannel1.setAlpha(0.5f);
                    rbChannel2.setAlpha(1);
                    mChanNo = 2;
                    tvChannel.setText(getString(R.string.backsight));
                    tvChannelLandscape.setText(getString(R.string.backsight));
                    getVideoFileListByTime();
                }
            }
        });
    }

    private void checkResolutionTypes() {
        // isResolutionChangeable records whether the resolution label may be shown again when
        // download mode ends.
        isResolutionChangeable = true;
        String firmId = FirmwareUtil.getInstance(this).getFirmInfo();
        GetPictureCapabilitiesBO pictureCapabilities = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(this, firmId, "picture_capabilities");
        if (pictureCapabilities != null && pictureCapabilities.getRecordStreamTypeList() != null && pictureCapabilities.getRecordStreamTypeList().size() == 1) {
            mResolution = 1;
            llLegend.setVisibility(View.VISIBLE);
            tvResolution.setVisibility(View.GONE);
            tvResolutionLandscape.setVisibility(View.GONE);
            isResolutionChangeable = false;
        }
    }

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
     * Wires the download-mode views: the duration choice sets the axis selection to 30, 60, 180 or
     * 300 seconds after stopping playback, and the seek bar jumps within the pieces built by
     * getDownloadParts.
     */
    private void initDownloadView() {
        rlDownloadTime = (RelativeLayout) findViewById(R.id.rl_download_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        llDuration = (LinearLayout) findViewById(R.id.ll_duration);
        rgDuration = (RadioGroup) findViewById(R.id.rg_duration);
        rgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                stopPlay();
                if (checkedId == R.id.rb_thirty_seconds) {
                    mTimeAxisView.setDownloadDuration(30);
                } else if (checkedId == R.id.rb_one_minute) {
                    mTimeAxisView.setDownloadDuration(60);
                } else if (checkedId == R.id.rb_three_minutes) {
                    mTimeAxisView.setDownloadDuration(180);
                } else if (checkedId == R.id.rb_five_minutes) {
                    mTimeAxisView.setDownloadDuration(300);
                }
            }
        });

        rlSeekBar = (RelativeLayout) findViewById(R.id.rl_seek_bar);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        sbPlay = (SeekBar) findViewById(R.id.sb_play);
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvCurrentTime.setText(StringUtil.formatLongToTimeStr2((long) progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses the player; the stopping of the player happens only on release.
                pausePlay();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns the released position into a time inside a piece. With durations 30 and 60
                // and progress 50, the running total reaches 90 at the second piece, so the time
                // is that piece's start plus 50 - 30 = 20 seconds.
                isSeeking = true;
                mDownloadProgress = seekBar.getProgress();
                //拖动到哪个请求
                int totalTime = 0;
                for (int i = 0; i < mDurationList.size(); i++) {
                    totalTime += mDurationList.get(i);
                    if (totalTime >= mDownloadProgress) {
                        int lastTime = totalTime - mDurationList.get(i);
                        mCurrentTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTimeList.get(i)) + (mDownloadProgress - lastTime) * 1000);
                        break;
                    }
                }
                // Restarting from the seeked time goes through stop and continue; isSeeking stops
                // getPartEndAndStartTime from resetting the time to the range start.
                stopPlayAndContinue();
            }
        });
        rlBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * Connects the axis callbacks to playback, thumbnails, map state and the download range.
     */
    private void initTimeAxisView() {
        mTimeAxisView = (TimeAxisView) findViewById(R.id.time_axis_view);
        mTimeAxisView.setOnPlaybackViewListener(new TimeAxisView.PlaybackViewListener() {

            @Override
            public void onStartMoving() {
                // Touching the axis stops playback and marks GPS stale, so the next play downloads
                // GPS for the new position.
                setPlayEnable(false);
                isMapPrepared = false;
                stopPlay();
            }

            @Override
            public void onValueChanged(String time, long timeMicros) {
                HikLog.infoLog(TAG, "onValueChanged " + time);
                setDateTime(time);
                if (!isPlaying && null != sbZoomTime && sbZoomTime.getVisibility() == View.VISIBLE) {
                    sbZoomTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onVideoStart(String time, long timeMicros) {
                HikLog.infoLog(TAG, "onVideoStart " + time);
                isNoneVideo = false;
                setDateTime(time);
                setPlayEnable(true);// 有视频才能播放
                // Landing on a video segment while nothing plays fetches its thumbnail; setting
                // isNoneVideo to false lets showMapView draw again.
                if (!isPlaying) {
                    loadThumbnail();
                }
            }

            @Override
            public void onNoneVideo(String time, long timeMicros) {
                HikLog.infoLog(TAG, "onNoneVideo " + time);
                setPlayEnable(false);
                // A visible map is emptied at once; a hidden one is flagged so that showMapView
                // shows it empty later.
                if (isMapShown) {
                    showNoMap();
                } else {
                    isNoneVideo = true;
                }
            }

            @Override
            public void onLeftSliderChanged(String time) {
                HikLog.infoLog(TAG, "onLeftSliderChanged " + time);
                try {
                    // The label shows only the time after the space, or the whole string if there
                    // is none; the range start also becomes the play cursor.
                    String timeTxt = time.split(" ")[1];
                    tvStartTime.setText(timeTxt);
                } catch (Exception e) {
                    tvStartTime.setText(time);
                }
                mDownloadStartTime = time;
                mCurrentTime = mDownloadStartTime;
            }

            @Override
            public void onRightSliderChanged(String time) {
                HikLog.infoLog(TAG, "onRightSliderChanged " + time);
                try {
                    String timeTxt = time.split(" ")[1];
                    tvEndTime.setText(timeTxt);
                } catch (Exception e) {
                    tvEndTime.setText(time);
                }
                mDownloadEndTime = time;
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
        // The zoom bar applies the difference from its last progress, so a move from 40 to 55
        // zooms the axis by 15.
        sbZoomTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
     * Only the map for the current region is set up, so the other map's fields stay null; the map
     * area is then laid out for the first time.
     */
    private void initMapView() {
        rlMapLoading = (RelativeLayout) findViewById(R.id.rl_map_loading);
        rlMapEmpty = (RelativeLayout) findViewById(R.id.rl_map_empty);
        rlMapView = (RelativeLayout) findViewById(R.id.rl_map_view);
        rlGoogleMap = (RelativeLayout) findViewById(R.id.rl_google_map);
        findViewById(R.id.ib_location).setOnClickListener(this);
        if (GlobalConfiguration.sIsCN) {
            initBaiduMap();
        } else {
            initGoogleMap();
        }
        showMapView();
    }

    private void initBaiduMap() {
        tvLocation = (TextView) findViewById(R.id.tv_location);
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // Reverse-geocode results come back to onGetReverseGeoCodeResult in this activity.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    private void initGoogleMap() {
        tvGoogleLocation = (TextView) findViewById(R.id.tv_google_location);
        googleMapHelper = new GoogleMapHelper();
        googleMapHelper.initMap(this, R.id.map);
    }

    /**
     * Shows no fragment: hides the download button, disables play, clears the axis segments and
     * moves the axis to the present moment.
     */
    private void showEmptyFragment() {
        findViewById(R.id.ib_download).setVisibility(View.GONE);
        setPlayEnable(false);
        mTimeAxisView.setVideoList(null);
        mTimeAxisView.setValue(new TimeAxisView.TimeAlgorithm(new Date().getTime() * 1000).getTimeInMicros());
    }

    /**
     * Covers the screen with the no-card fragment using type 2; commitAllowingStateLoss lets it
     * commit even after state has been saved, as notifications may arrive late.
     */
    private void showNoCardFragment() {
        showFileViewVisible(false);
        mFragment = new AlbumNoCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 2);
        mFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorCardFragment() {
        showFileViewVisible(false);
        mFragment = new AlbumErrorCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 2);
        mFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * File controls and the fragment container are shown in turn, never both.
     */
    private void showFileViewVisible(boolean isVisible) {
        findViewById(R.id.ib_download).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.ib_trajectory).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.fl_container).setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void setDateTime(String time) {
        // The cursor is stored before parsing, so a string without a space still moves it while
        // the date and time labels stay as they are.
        mCurrentTime = time;
        try {
            String date = time.split(" ")[0];
            tvDate.setText(date);
            String timeTxt = time.split(" ")[1];
            tvTime.setText(timeTxt);
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Enabling is refused at the open position outside download mode and when there are no
     * segments; disabling always goes through.
     */
    private void setPlayEnable(boolean enable) {
        if (!isDownloadMode && enable && mCurrentTime.equalsIgnoreCase(mLastEndTime)) {
            return;
        }
        if (enable && (null == mFileList || mFileList.size() <= 0)) {
            return;
        }
        ibCenterPlay.setEnabled(enable);
        ibCenterPlay.setAlpha(enable ? 1.0f : 0.5f);
        ibPlay.setEnabled(enable);
        ibPlay.setAlpha(enable ? 1.0f : 0.5f);
        ibPlayLandscape.setEnabled(enable);
        ibPlayLandscape.setAlpha(enable ? 1.0f : 0.5f);
    }

    private void prepareGetFileList() {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        checkStoragePermission();
    }

    private void getFileList() {
        // Only a normal card status queries files; "no card" and any other status show the
        // matching card fragment.
        if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            getVideoFileListByTime();
        } else if ("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            showNoCardFragment();
        } else {
            showErrorCardFragment();
        }
    }

    /**
     * Queries the segments for the date in tvDate, channel and resolution, then rebuilds the axis
     * and the grouped lists. An unreadable date falls back to today for the clamping below, while
     * the request still sends the raw text.
     */
    private void getVideoFileListByTime() {
        showCustomProgressDialog(getString(R.string.loading), 30000, false, getString(R.string.load_fail));
        GetVideoFileListByTimeDTO getVideoFileListByTimeDTO = new GetVideoFileListByTimeDTO();
        String time = tvDate.getText().toString();
        try {
            String[] dates = time.split("-");
            mYear = Integer.parseInt(dates[0]);
            mMonth = Integer.parseInt(dates[1]);
            mDay = Integer.parseInt(dates[2]);
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            mYear = Calendar.getInstance().get(Calendar.YEAR);
            // months are kept 1-based like the parsed date
            mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }
        getVideoFileListByTimeDTO.setChanNo(mChanNo);
        getVideoFileListByTimeDTO.setDate(time);
        getVideoFileListByTimeDTO.setResolution(mResolution);
        FileApi.getVideoFileListByTime(getVideoFileListByTimeDTO, new CalverelResponseListener<GetVideoFileListByTimeBO>() {
            @Override
            public void onCalverelResponseSuccess(GetVideoFileListByTimeBO result) {
                // A result arriving after the activity is gone is ignored.
                if (!isAlive()) {
                    return;
                }
                dismissCustomDialog();
                mFileList = result.getFileList();
                mNormalList = new ArrayList<>();
                mTimeLapseList = new ArrayList<>();
                if (mFileList != null && mFileList.size() > 0) {
                    showFileViewVisible(true);
                    List<TimeAxisView.PlaybackVo> list = new ArrayList<TimeAxisView.PlaybackVo>();
                    List<TimeAxisView.PlaybackVo> eventList = new ArrayList<TimeAxisView.PlaybackVo>();
                    List<TimeAxisView.PlaybackVo> normalList = new ArrayList<TimeAxisView.PlaybackVo>();
                    List<TimeAxisView.PlaybackVo> timeLapseList = new ArrayList<TimeAxisView.PlaybackVo>();
                    List<DateDurationModel> eventListDurationModel = new ArrayList<DateDurationModel>();
                    for (int i = 0; i < mFileList.size(); i++) {
                        DateDurationModel dateDurationModel = mFileList.get(i);
                        // Segments are clamped to the selected day; for example, one starting at
                        // 23:50 the day before now starts at 00:00:00, and one ending after
                        // midnight ends at 23:59:59.
                        long minTime = getCurrentDayMinTime(mYear, mMonth, mDay);
                        long maxTime = getCurrentDayMaxTime(mYear, mMonth, mDay);
                        long startTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(dateDurationModel.getStartTime());
                        long endTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(dateDurationModel.getEndTime());
                        if (startTime < minTime) {
                            dateDurationModel.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(minTime));
                        }
                        if (endTime > maxTime) {
                            dateDurationModel.setEndTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(maxTime));
                        }
                        // The axis takes times in milliseconds times 1000, together with the video
                        // type code that selects the segment's colour.
                        TimeAxisView.PlaybackVo vo = new TimeAxisView.PlaybackVo(
                                DateTimeUtil.getTimeByYYYYMMDDHHMMSS(dateDurationModel.getStartTime()) * 1000,
                                DateTimeUtil.getTimeByYYYYMMDDHHMMSS(dateDurationModel.getEndTime()) * 1000,
                                dateDurationModel.getVideoType().getType());
                        if (VideoType.NORMAL_VIDEO == dateDurationModel.getVideoType()) {
                            normalList.add(vo);
                            mNormalList.add(dateDurationModel);
                        } else if (VideoType.EVENT_VIDEO == dateDurationModel.getVideoType()) {
                            eventList.add(vo);
                            eventListDurationModel.add(dateDurationModel);
                        } else if (VideoType.TIME_LAPSE_VIDEO == dateDurationModel.getVideoType()) {
                            timeLapseList.add(vo);
                            mTimeLapseList.add(dateDurationModel);
                        }
                    }
                    if (normalList.size() > 0) {
                        Collections.reverse(normalList);
                        list.addAll(normalList);
                    }
                    if (eventList.size() > 0) {
                        Collections.reverse(eventList);
                        list.addAll(eventList);
                    }
                    if (timeLapseList.size() > 0) {
                        Collections.reverse(timeLapseList);
                        list.addAll(timeLapseList);
                    }
                    mFileList.clear();
                    if (mNormalList.size() > 0) {
                        // mLastEndTime is taken before the reverse, so it is the end of the first
                        // normal entry in received order.
                        mLastEndTime = mNormalList.get(0).getEndTime();
                        Collections.reverse(mNormalList);
                        mFileList.addAll(mNormalList);
                    }
                    if (eventListDurationModel.size() > 0) {
                        Collections.reverse(eventListDurationModel);
                        mFileList.addAll(eventListDurationModel);
                    }
                    if (mTimeLapseList.size() > 0) {
                        Collections.reverse(mTimeLapseList);
                        mFileList.addAll(mTimeLapseList);
                    }
                    // Without normal video the time axis opens at the end of the last entry.
                    if (mNormalList.size() <= 0 && mFileList.size() > 0) {
                        mLastEndTime = mFileList.get(mFileList.size() - 1).getEndTime();
                    }
                    // The split list must be rebuilt after each query, because getDownloadParts
                    // reads it.
                    initNormanAndTimeLapseList();
                    try {
                        mTimeAxisView.setDate(mYear, mMonth, mDay);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                    mTimeAxisView.setVideoList(list);
                    // The axis opens at mLastEndTime, which is also the position at which
                    // setPlayEnable refuses to enable play.
                    mTimeAxisView.setValue(new TimeAxisView.TimeAlgorithm(DateTimeUtil.getDateByYYYYMMDDHHMMSS(mLastEndTime).getTime() * 1000).getTimeInMicros());
                } else {
                    showEmptyFragment();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO result) {
                dismissCustomDialog();
                // A failed query shows the error and clears the axis.
                showToastFailure(TimeAxisPlaybackActivity.this, result.getErrorMsg());
                showEmptyFragment();
            }
        });
    }

    /**
     * Cuts time-lapse spans out of normal segments, walking both lists in order and using up at
     * most one time-lapse entry per normal entry. For example, normal 10:00:00–10:10:00 with
     * time-lapse 10:03:00–10:05:00 becomes 10:00:00–10:02:59, the time-lapse entry, then
     * 10:05:01–10:10:00.
     */
    private void initNormanAndTimeLapseList() {
        mNormalAndTimeLapseList = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < mNormalList.size(); i++) {
            DateDurationModel item = mNormalList.get(i);
            if (j < mTimeLapseList.size()) {
                if ((DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime()) >= DateTimeUtil.getTimeByYYYYMMDDHHMMSS(item.getStartTime()))
                        && (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime()) <= DateTimeUtil.getTimeByYYYYMMDDHHMMSS(item.getEndTime()))) {
                    if (!item.getStartTime().equalsIgnoreCase(mTimeLapseList.get(j).getStartTime())) {
                        DateDurationModel itemTemp = new DateDurationModel();
                        itemTemp.setStartTime(item.getStartTime());
                        itemTemp.setEndTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime()) - 1000));
                        mNormalAndTimeLapseList.add(itemTemp);
                    }
                    mNormalAndTimeLapseList.add(mTimeLapseList.get(j));
                    if (!item.getEndTime().equalsIgnoreCase(mTimeLapseList.get(j).getEndTime())) {
                        DateDurationModel itemTemp = new DateDurationModel();
                        itemTemp.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime()) + 1000));
                        itemTemp.setEndTime(item.getEndTime());
                        mNormalAndTimeLapseList.add(itemTemp);
                    }
                    j++;
                } else {
                    mNormalAndTimeLapseList.add(item);
                }
            } else {
                // Once all time-lapse entries are used, a normal entry starting exactly where the
                // last one ended is moved one second later so the two do not share a second.
                if (mTimeLapseList.size() > 0 && (j - 1) < mTimeLapseList.size()) {
                    if (item.getStartTime().equalsIgnoreCase(mTimeLapseList.get(j - 1).getEndTime())) {
                        DateDurationModel itemTemp = new DateDurationModel();
                        itemTemp.setStartTime(DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(item.getStartTime()) + 1000));
                        itemTemp.setEndTime(item.getEndTime());
                        mNormalAndTimeLapseList.add(itemTemp);
                    } else {
                        mNormalAndTimeLapseList.add(item);
                    }
                } else {
                    mNormalAndTimeLapseList.add(item);
                }
            }
        }
    }

    /**
     * First millisecond of the given day; the month argument is 1-based and is turned into
     * Calendar's 0-based month.
     */
    private long getCurrentDayMinTime(int year, int month, int date) {
        Calendar calendarFirst = Calendar.getInstance();
        calendarFirst.set(Calendar.YEAR, year);
        calendarFirst.set(Calendar.MONTH, month - 1);
        calendarFirst.set(Calendar.DATE, date);
        calendarFirst.set(Calendar.HOUR_OF_DAY, 0);
        calendarFirst.set(Calendar.MINUTE, 0);
        calendarFirst.set(Calendar.SECOND, 0);
        calendarFirst.set(Calendar.MILLISECOND, 0);
        return calendarFirst.getTime().getTime();
    }

    /**
     * Last millisecond of the given day, 23:59:59.999, with the same 1-based month.
     */
    private long getCurrentDayMaxTime(int year, int month, int date) {
        Calendar calendarFirst = Calendar.getInstance();
        calendarFirst.set(Calendar.YEAR, year);
        calendarFirst.set(Calendar.MONTH, month - 1);
        calendarFirst.set(Calendar.DATE, date);
        calendarFirst.set(Calendar.HOUR_OF_DAY, 23);
        calendarFirst.set(Calendar.MINUTE, 59);
        calendarFirst.set(Calendar.SECOND, 59);
        calendarFirst.set(Calendar.MILLISECOND, 999);
        return calendarFirst.getTime().getTime();
    }

    /**
     * Fetches the days with recordings and opens the calendar with them and the current date; with
     * no days, or on failure, the date button is re-enabled at once.
     */
    private void getRecordDays() {
        GetRecordDaysDTO getRecordDaysDTO = new GetRecordDaysDTO();
        getRecordDaysDTO.setChanNo(mChanNo);
        getRecordDaysDTO.setResolution(mResolution);
        FileApi.getRecordDays(getRecordDaysDTO, new CalverelResponseListener<GetRecordDaysBO>() {

            @Override
            public void onCalverelResponseSuccess(GetRecordDaysBO getRecordDaysBO) {
                List<DateModel> dateList = getRecordDaysBO.getDateList();
                if (dateList != null && dateList.size() > 0) {
                    ArrayList<String> daysList = new ArrayList<>(dateList.size());
                    for (DateModel dateModel : dateList) {
                        daysList.add(dateModel.getDate());
                    }
                    mCalendarFragment = new CalendarFragment();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("record_date_list", daysList);
                    bundle.putString("selected_date", tvDate.getText().toString());
                    mCalendarFragment.setArguments(bundle);
                    mCalendarFragment.showAllowingStateLoss(getSupportFragmentManager());
                } else {
                    tvDate.setEnabled(true);
                    showToastWarning(TimeAxisPlaybackActivity.this, getString(R.string.toast_no_video));
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO result) {
                tvDate.setEnabled(true);
                showToastFailure(TimeAxisPlaybackActivity.this, result.getErrorMsg());
            }
        });
    }

    /**
     * A play request is ignored while a player exists; in download mode the pieces and seek bar
     * are rebuilt and the progress reset to zero first.
     */
    private void preparePlay() {
        if (null == mRecordPlayer) {
            if (isDownloadMode) {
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
     * The thumbnail fetch happens in onWifiAvailable once the HTTP network is up.
     */
    private void loadThumbnail() {
        mHttpAction = HTTP_ACTION_LOAD_THUMBNAIL;
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    /**
     * Downloads a still image for the cursor or range start on the app's single-thread executor,
     * gathering the chunks in mThumbBytes. Play is disabled until it finishes or fails.
     */
    private void prepareThumbData() {
        String url = getThumbUrl();
        HikLog.infoLog("private", "downloadThumbByPrivate " + url);
        setPlayEnable(false);
        PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int size) {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataStarted " + size);
            }

            @Override
            public void onDataReceived(byte[] bytes) {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataReceived " + bytes.length);
                if (mThumbBytes == null) {
                    mThumbBytes = bytes;
                } else {
                    mThumbBytes = FileUtil.addBytes(mThumbBytes, bytes);
                }
            }

            @Override
            public void onDataFailed(int errorCode) {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataFailed");
                if (!isAlive()) {
                    return;
                }
                // On failure the default preview image is shown and play is re-enabled, so a
                // missing thumbnail does not block playback.
                Glide.with(TimeAxisPlaybackActivity.this).load(R.drawable.preview_image_vcr).transition(DrawableTransitionOptions.withCrossFade()).into(ivCover);
                ivCover.setVisibility(View.VISIBLE);
                mThumbBytes = null;
                setPlayEnable(true);
            }

            @Override
            public void onDataFinished() {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataFinished");
                if (!isAlive()) {
                    return;
                }
                // A new time-based signature and skipping the memory cache make Glide decode the
                // new bytes and not reuse an earlier image.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.preview_image_vcr)
                        .error(R.drawable.preview_image_vcr)
                        .skipMemoryCache(true)
                        .signature(new ObjectKey(System.currentTimeMillis()));// 不使用缓存

                Glide.with(TimeAxisPlaybackActivity.this).load(mThumbBytes)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(ivCover);
                ivCover.setVisibility(View.VISIBLE);
                mThumbBytes = null;
                setPlayEnable(true);
            }
        }, url, mResolution);
        MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
    }

    /**
     * Computes the part bounds, switches the UI into the buffering state and requests the HTTP
     * network; onWifiAvailable then fetches GPS or calls startPlayback.
     */
    private void startPlay() {
        getPartEndAndStartTime();
        isPause = false;
        isPlaying = true;
        setPlayEnable(false);
        ibCenterPlay.setVisibility(View.GONE);
        pbBuffering.setVisibility(View.VISIBLE);
        ibPlay.setVisibility(View.VISIBLE);
        ibPlay.setImageResource(R.drawable.selector_public_btn_pause);
        ibPlayLandscape.setVisibility(View.VISIBLE);
        ibPlayLandscape.setImageResource(R.drawable.selector_public_icon_pause_big);
        mHttpAction = HTTP_ACTION_PLAY;
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    /**
     * Creates a new player for the current part, from mCurrentTime to mCurrentPartEndTime. The
     * total is in whole seconds: 10:00:00 to 10:05:00 gives 300, and it is passed on only for the
     * PS package format.
     */
    private void startPlayback() {
        String url;
        int totalTime;
        if (mCurrentTime.equals(mCurrentPartEndTime)) {
            Logger.e(TAG, "End time is equal to current time.");
        }
        if (isDownloadMode) {
            url = "ch" + mChanNo + " " + mCurrentTime + " " + mCurrentPartEndTime + " video";
            totalTime = (int) (DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentPartEndTime).getTime() - DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime()) / 1000;
        } else {
            url = "ch" + mChanNo + " " + mCurrentTime + " " + mCurrentPartEndTime + " video";
            totalTime = (int) (DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentPartEndTime).getTime() - DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime()) / 1000;
        }
        HikLog.infoLog("private", "startPlayback " + url);
        mRecordPlayer = new HikRecordPlayer();
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setCacheFilePath(Config.CACHE_PATH + "temp.txt");
        mRecordPlayer.setSingleThreadExecutor(MyApplication.getInstance().getSingleThreadExecutor());
        HikVideoModel HikVideoModel = new HikVideoModel();
        HikVideoModel.setTextureView(tvPlayer);
        HikVideoModel.setUrl(url);
        HikVideoModel.setHardDecode(true);
        // A protocol setting of 1 selects the private protocol; any other value uses HTTP.
        if (1 == GlobalConfiguration.sPlaybackProtocol) {
            HikVideoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_PRIVATE);
        } else {
            HikVideoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
        }
        if (GlobalConfiguration.sPackageFormat == 0) {
            HikVideoModel.setPackageFormat(PackageFormat.PACKAGE_FORMAT_PS);
            HikVideoModel.setTotalTime(totalTime);
            if (mResolution == 0) {
                HikVideoModel.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_SD);
            } else {
                HikVideoModel.setResolution(PlaybackResolution.PLAYBACK_RESOLUTION_HD);
            }
        } else {
            HikVideoModel.setPackageFormat(PackageFormat.PACKAGE_FORMAT_MP4);
        }
        mRecordPlayer.playOnline(HikVideoModel);
    }

    /**
     * Stops without a follow-up step; the next step comes only from the user.
     */
    private void stopPlay() {
        mActionAfterStop = NOTHING_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * Stops and then plays from mCurrentTime once the player confirms the stop.
     */
    private void stopPlayAndContinue() {
        mActionAfterStop = CONTINUE_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * Stops and then fetches the thumbnail at the cursor once the stop is confirmed.
     */
    private void stopPlayAndDownloadThumbnail() {
        mActionAfterStop = DOWNLOAD_THUMBNAIL_AFTER_STOP;
        stopPlayCommon();
    }

    /**
     * Puts the UI back in the idle state and releases the player. Resetting the map flags makes
     * the next play download GPS again; the queued follow-up step runs from onVideoSuccess when
     * PLAYER_STOP_SUCCESS arrives.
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
        // In download mode the seek bar stays visible but is locked until the next start;
        // otherwise it is hidden.
        if (isDownloadMode) {
            sbPlay.setEnabled(false);
        } else {
            rlSeekBar.setVisibility(View.GONE);
        }
        if (null != mRecordPlayer) {
            mRecordPlayer.stopPlay();
            mRecordPlayer.release();
            mRecordPlayer = null;
        }
        stopTimer();
        clearMapPoints();
        mTimeAxisView.resetPlayedTime();
    }

    /**
     * Clears all six point lists so that a new GPS draw or the timer does not use points from an
     * earlier part.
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
     * Intersects the selected range with each entry of mNormalAndTimeLapseList to get the download
     * pieces. For example, a range from 10:01:00 to 10:04:00 against entries 10:00:00–10:02:00 and
     * 10:02:30–10:06:00 gives 10:01:00–10:02:00 (60 s) and 10:02:30–10:04:00 (90 s), 150 s in
     * total.
     */
    private void getDownloadParts() {
        mDownloadStartTimeList = new ArrayList<>();
        mDownloadEndTimeList = new ArrayList<>();
        mDurationList = new ArrayList<>();

        long time1 = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime);
        long time2 = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime);
        int duration;
        int total = 0;
        for (DateDurationModel model : mNormalAndTimeLapseList) {
            long time3 = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getStartTime());
            long time4 = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getEndTime());
            // time12在time34内
            if (time3 <= time1 && time4 >= time2) {
                mDownloadStartTimeList.add(mDownloadStartTime);
                mDownloadEndTimeList.add(mDownloadEndTime);
                duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime)) / 1000;
                total += duration;
                mDurationList.add(duration);
            } else if (time3 <= time1 && time4 >= time1) {// time1在time34内
                // An overlap of zero length, where the range begins exactly at the entry's end, is
                // skipped; the checks below skip a piece whose start equals its end in the same
                // way.
                if (!mDownloadStartTime.equalsIgnoreCase(model.getEndTime())) {
                    mDownloadStartTimeList.add(mDownloadStartTime);
                    mDownloadEndTimeList.add(model.getEndTime());
                    duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getEndTime()) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadStartTime)) / 1000;
                    total += duration;
                    mDurationList.add(duration);
                }
            } else if (time3 >= time1 && time4 <= time2) {// time34在time12内
                if (!model.getStartTime().equalsIgnoreCase(model.getEndTime())) {
                    mDownloadStartTimeList.add(model.getStartTime());
                    mDownloadEndTimeList.add(model.getEndTime());
                    duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getEndTime()) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getStartTime())) / 1000;
                    total += duration;
                    mDurationList.add(duration);
                }
            } else if (time3 <= time2 && time4 >= time2) {// time2在time34内
                if (!model.getStartTime().equalsIgnoreCase(mDownloadEndTime)) {
                    mDownloadStartTimeList.add(model.getStartTime());
                    mDownloadEndTimeList.add(mDownloadEndTime);
                    duration = (int) (DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime) - DateTimeUtil.getTimeByYYYYMMDDHHMMSS(model.getStartTime())) / 1000;
                    total += duration;
                    mDurationList.add(duration);
                }
            }
        }
        // The seek bar counts whole seconds over all pieces, and the labels start at zero and show
        // that total.
        sbPlay.setMax(total);
        tvCurrentTime.setText(getString(R.string.zero_time_2));
        tvTotalTime.setText(StringUtil.formatLongToTimeStr2((long) total));
    }

    /**
     * Pieces are built before the permission check because onWifiAvailable and
     * startForegroundDownload read the range and the lists.
     */
    private void prepareDownload() {
        getDownloadParts();
        mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
        checkStoragePermission();
    }

    /**
     * Downloads the GPS records for the current part or range into a cache file. The axis is
     * locked while this runs so the cursor cannot move away from the requested range.
     */
    private void prepareGPSData() {
        mTimeAxisView.setTouchable(false);
        mGPSBytes = null;
        String gpsUrl = getGPSUrl();
        final String gpsDownloadPath = Config.CACHE_PATH + "gps.txt";
        HikLog.infoLog("private", "prepareGPSData " + gpsUrl + " " + gpsDownloadPath);
        PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int size) {
                HikLog.infoLog("private", "downloadGPSByPrivate onDataStarted " + size);
            }

            @Override
            public void onDataReceived(byte[] bytes) {
                HikLog.infoLog("private", "downloadGPSByPrivate onDataReceived " + bytes.length);
                if (mGPSBytes == null) {
                    mGPSBytes = bytes;
                    HikLog.infoLog("private", "mGPSBytes null " + mGPSBytes.length);
                } else {
                    mGPSBytes = FileUtil.addBytes(mGPSBytes, bytes);
                    HikLog.infoLog("private", "mGPSBytes not null " + mGPSBytes.length);
                }
            }

            @Override
            public void onDataFailed(int errorCode) {
                HikLog.infoLog("private", "downloadGPSByPrivate onDataFailed");
                if (!isAlive()) {
                    return;
                }
                isMapPreparing = false;
                // A failure still counts as prepared, so this part is not retried; a pending play
                // continues without a track, and isMapChanged makes onVideoSuccess show the map
                // state.
                isMapPrepared = true;
                mGPSBytes = null;
                FileUtil.deleteFile(gpsDownloadPath);
                if (HTTP_ACTION_PLAY == mHttpAction) {
                    isMapChanged = true;
                    startPlayback();
                } else {
                    setPlayEnable(true);
                    showNoMap();
                }
                mTimeAxisView.setTouchable(true);
            }

            @Override
            public void onDataFinished() {
                HikLog.infoLog("private", "downloadGPSByPrivate onDataFinished");
                if (!isAlive()) {
                    return;
                }
                // The cache file is cleared first and written only when data arrived.
                // prepareDrawMapView reads whatever gps.txt holds.
                FileUtil.deleteFile(gpsDownloadPath);
                if (null != mGPSBytes && mGPSBytes.length > 0) {
                    HikLog.infoLog("private", "onDataFinished mGPSBytes length = " + mGPSBytes.length);
                    try {
                        FileUtil.writeBytesToFile(mGPSBytes, gpsDownloadPath);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                        FileUtil.deleteFile(gpsDownloadPath);
                    }
                }
                // After success, a pending play starts the player (and isMapChanged redraws the
                // map once it is playing); otherwise the map is drawn straight from the cache
                // file.
                isMapPreparing = false;
                isMapPrepared = true;
                mGPSBytes = null;
                if (HTTP_ACTION_PLAY == mHttpAction) {
                    isMapChanged = true;
                    startPlayback();
                } else {
                    setPlayEnable(true);
                    prepareDrawMapView();
                }
                mTimeAxisView.setTouchable(true);
            }
        }, gpsUrl, mResolution);
        MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
    }

    /**
     * Sets mCurrentPartEndTime and mNextPartStartTime from mCurrentTime, using the first entry in
     * mFileList whose end is later than the cursor. Parts are capped at five minutes and, in HD,
     * cut at time-lapse bounds; in download mode they are also clipped to the range end.
     */
    private void getPartEndAndStartTime() {
        if (null == mFileList) {
            return;
        }
        // A fresh download-mode preview, with no part pending and no seek, starts at the range
        // start.
        if (isDownloadMode && TextUtils.isEmpty(mNextPartStartTime) && !isSeeking) {
            mCurrentTime = mDownloadStartTime;
        }
        isSeeking = false;
        DateDurationModel model;
        long startTime, endTime;
        String time;
        long maxTime = 300000;// 单次请求最大时间5分钟
        boolean isCrossTimeLapse = false;
        int j;
        for (int i = 0; i < mFileList.size(); i++) {
            model = mFileList.get(i);
            startTime = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mCurrentTime).getTime();
            endTime = DateTimeUtil.getDateByYYYYMMDDHHMMSS(model.getEndTime()).getTime();
            if (startTime >= endTime) {
                continue;
            }
            // The labelled blocks act as forward jumps. "break uncapped" goes to the no-cap end
            // handling, "break atEntryEnd" goes to the look-ahead at the following list entry, and
            // "break partBounds" skips both.
            partBounds:
            {
                atEntryEnd:
                {
                    uncapped:
                    {
                        // In HD with time-lapse entries, a part stops where the next time-lapse
                        // entry begins, or, when the cursor is already inside one, runs to that
                        // entry's end with isInTimeLapse set.
                        isInTimeLapse = false;
                        if (1 == mResolution && null != mTimeLapseList && mTimeLapseList.size() > 0) {
                            for (j = 0; j < mTimeLapseList.size(); j++) {
                                long timeLapseStartTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getStartTime());
                                long timeLapseEndTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mTimeLapseList.get(j).getEndTime());
                                if (startTime < timeLapseStartTime && endTime > timeLapseStartTime) {
                                    isCrossTimeLapse = true;
                                    endTime = timeLapseStartTime;
                                    break;
                                }
                                if (startTime >= timeLapseStartTime && startTime < timeLapseEndTime) {
                                    isInTimeLapse = true;
                                    endTime = timeLapseEndTime;
                                    break;
                                }
                            }
                        }
                        // For example, a cursor at 10:00:00 in an entry ending at 10:12:00 gives a
                        // part ending at 10:05:00, and the next part starts at that same second.
                        if (endTime - startTime > maxTime) {
                            mCurrentPartEndTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(startTime + maxTime);
                            mNextPartStartTime = mCurrentPartEndTime;
                        } else {
                            break uncapped;
                        }
                        break partBounds;
                    }
                    time = DateTimeUtil.getYYYYMMDDHHMMSSByTime(endTime);
                    mCurrentPartEndTime = time;
                    // A part that ends at the entry's own end continues at the following entry,
                    // which is handled after the atEntryEnd block.
                    if (!isCrossTimeLapse && !isInTimeLapse) {
                        break atEntryEnd;
                    }
                    // A part cut at or ending on a time-lapse bound continues one second after
                    // that bound, for example 10:03:00 leads to 10:03:01.
                    mNextPartStartTime = time;
                    mNextPartStartTime = DateTimeUtil.getYYYYMMDDHHMMSSByTime(DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mNextPartStartTime) + 1000);
                    break partBounds;
                }
                // The next entry is followed only if it is normal video; otherwise the empty
                // string ends the chain after this part.
                if (i < mFileList.size() - 1) {
                    DateDurationModel model2 = mFileList.get(i + 1);
                    if (VideoType.NORMAL_VIDEO == model2.getVideoType()) {
                        mNextPartStartTime = model2.getStartTime();
                    } else {
                        mNextPartStartTime = "";
                    }
                } else {
                    mNextPartStartTime = "";
                }
            }
            // Only the first entry after the cursor is used; if none qualifies, the previous
            // bounds stay unchanged.
            break;
        }
        // In download mode a part reaching past the range end is cut there and nothing follows it.
        if (isDownloadMode) {
            long endTime2 = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mCurrentPartEndTime);
            long downloadEndTime = DateTimeUtil.getTimeByYYYYMMDDHHMMSS(mDownloadEndTime);
            if (endTime2 > downloadEndTime) {
                mCurrentPartEndTime = mDownloadEndTime;
                mNextPartStartTime = "";
            }
        }
    }

    /**
     * Opens the downloading dialog with one entry per piece built by getDownloadParts: a video,
     * thumbnail and GPS request and a file name from the channel and the piece's start. A dialog
     * that is already showing blocks a second start.
     */
    private void startForegroundDownload() {
        stopPlay();
        HikLog.infoLog("httpUtils", "startForegroundDownload " + mFileUrl);
        if (null != mFileDownloadingDialogFragment && mFileDownloadingDialogFragment.isAdded()) {
            HikLog.errorLog("httpUtils", "is downloading, do not start again");
            return;
        }
        mFileDownloadingDialogFragment = new FileDownloadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_entrance", false);
        ArrayList<String> urlArrayList = new ArrayList<>();
        ArrayList<String> thumbUrlArrayList = new ArrayList<>();
        ArrayList<String> gpsUrlArrayList = new ArrayList<>();
        ArrayList<String> startTimeArrayList = new ArrayList<>();
        ArrayList<String> nameArrayList = new ArrayList<>();
        ArrayList<Integer> sizeArrayList = new ArrayList<>();
        for (int i = 0; i < mDownloadStartTimeList.size(); i++) {
            String url = "ch" + mChanNo + " " + mDownloadStartTimeList.get(i) + " " + mDownloadEndTimeList.get(i) + " video";
            urlArrayList.add(url);
            thumbUrlArrayList.add("ch" + mChanNo + " " + mDownloadStartTimeList.get(i) + " " + mDownloadStartTimeList.get(i) + " picture");
            gpsUrlArrayList.add("ch" + mChanNo + " " + mDownloadStartTimeList.get(i) + " " + mDownloadEndTimeList.get(i) + " gps");
            startTimeArrayList.add(mDownloadStartTimeList.get(i));
            nameArrayList.add(DateTimeUtil.getDateTimeFileName("ch" + mChanNo + "_", DateTimeUtil.getDateByYYYYMMDDHHMMSS(mDownloadStartTimeList.get(i)), ".mp4"));
        }
        bundle.putStringArrayList("param_url_list", urlArrayList);
        bundle.putStringArrayList("param_thumb_url_list", thumbUrlArrayList);
        bundle.putStringArrayList("param_gps_url_list", gpsUrlArrayList);
        bundle.putStringArrayList("param_start_time_list", startTimeArrayList);
        bundle.putStringArrayList("param_name_list", nameArrayList);
        bundle.putIntegerArrayList("param_size_list", sizeArrayList);
        bundle.putInt("param_resolution", mResolution);
        mFileDownloadingDialogFragment.setArguments(bundle);
        mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    /**
     * Turns on range selection: hides browsing controls and the map, sets 30 s as the default,
     * which calls setDownloadDuration through the listener, and stops any playback.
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
        llLegend.setVisibility(View.INVISIBLE);
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        mTimeAxisView.setDownloadMode(true);
        setPlayEnable(true);
        rlBottomBar.setVisibility(View.VISIBLE);

        if (isMapShown) {
            hideMapView();
        }
        stopPlay();
    }

    /**
     * Restores browsing controls; the resolution label and legend return only when the capability
     * and current resolution allow them, and the map area comes back in its empty state.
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
        if (isResolutionChangeable) {
            tvResolution.setVisibility(View.VISIBLE);
        }
        ibZoom.setVisibility(View.VISIBLE);
        if (1 == mResolution) {
            llLegend.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        mTimeAxisView.setDownloadMode(false);
        rlBottomBar.setVisibility(View.GONE);

        if (!isMapShown) {
            showDefaultMapView();
        }
        stopPlay();
    }

    /**
     * Pans the Baidu map back to the centre stored by setMapArea; before the first fit, mPoint is
     * null and nothing happens.
     */
    private void targetMyPoint() {
        if (null != mPoint) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mPoint);
            mBaiduMap.animateMapStatus(update);
        }
    }

    /**
     * Shows the map for the current region if the last draw found valid points, otherwise the
     * empty view.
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
     * Hides every map view without changing isMapAvailable, so showCurrentMapView can restore
     * them.
     */
    private void hideCurrentMapView() {
        rlMapEmpty.setVisibility(View.GONE);
        rlMapLoading.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
    }

    /**
     * Parses the GPS bytes into one point per record and draws route, start, end and car markers.
     * The first two bytes, as hex, select between fixed 48-byte binary records and a text list;
     * any parse error leaves the map empty.
     */
    private void drawMapView(byte[] gps) {
        clearMapPoints();
        byte[] versionBytes = new byte[2];
        String version = "";
        int byteSize = 48;
        if (null == gps || gps.length < versionBytes.length) {
            showNoMap();
            return;
        }
        System.arraycopy(gps, 0, versionBytes, 0, versionBytes.length);
        version = ParseUtil.bytesToHexString(versionBytes);
        HikLog.infoLog("BaiduMap", "drawMapView " + version);
        try {
            // 5678
            if ("5678".equalsIgnoreCase(version)) {
                double lon, lat, longitude, latitude;
                int lonInt, latInt;
                String eastOrWest, isLocation, northOrSouth;
                byte[] lonBytes, latBytes;
                byte[] locationBytes, eastOrWestBytes, northOrSouthBytes;
                int i = 0;
                while (((i * byteSize) < gps.length)) {
                    // 经度
                    lonBytes = new byte[4];
                    // In each 48-byte record the longitude is the 4 bytes at offset 16 and the
                    // latitude the 4 bytes at offset 20, both scaled by
                    // VehInfoUtil.getRealPosition.
                    System.arraycopy(gps, (i * byteSize) + 16, lonBytes, 0, lonBytes.length);
                    lonInt = ParseUtil.byteArrayToInt(lonBytes, 0);
                    lon = VehInfoUtil.getRealPosition(lonInt);
                    // 纬度
                    latBytes = new byte[4];
                    System.arraycopy(gps, (i * byteSize) + 20, latBytes, 0, latBytes.length);
                    latInt = ParseUtil.byteArrayToInt(latBytes, 0);
                    lat = VehInfoUtil.getRealPosition(latInt);
                    // 是否定位
                    locationBytes = new byte[1];
                    System.arraycopy(gps, (i * byteSize) + 36, locationBytes, 0, locationBytes.length);
                    // Arrays.toString of one byte gives for example "[1]"; with the brackets
                    // removed only "1" counts as a fix, and any other value becomes the (0,0)
                    // placeholder.
                    isLocation = Arrays.toString(locationBytes).replaceAll("\\[", "").replaceAll("\\]", "");
                    if (!"1".equalsIgnoreCase(isLocation)) {
                        lon = 0;
                        lat = 0;
                    }
                    // 经度的半球
                    eastOrWestBytes = new byte[1];
                    System.arraycopy(gps, (i * byteSize) + 37, eastOrWestBytes, 0, eastOrWestBytes.length);
                    // The hemisphere byte is read as a character; for example 87 becomes 'W',
                    // which negates the longitude, and 'S' at offset 38 negates the latitude.
                    eastOrWest = String.valueOf((char) Integer.parseInt(Arrays.toString(eastOrWestBytes).replaceAll("\\[", "").replaceAll("\\]", "")));
                    if ("W".equalsIgnoreCase(eastOrWest)) {
                        lon = -lon;
                    }
                    // 纬度的半球
                    northOrSouthBytes = new byte[1];
                    System.arraycopy(gps, (i * byteSize) + 38, northOrSouthBytes, 0, northOrSouthBytes.length);
                    northOrSouth = String.valueOf((char) Integer.parseInt(Arrays.toString(northOrSouthBytes).replaceAll("\\[", "").replaceAll("\\]", "")));
                    if ("S".equalsIgnoreCase(northOrSouth)) {
                        lat = -lat;
                    }
                    HikLog.infoLog("BaiduMap", i + " " + isLocation + " " + lat + " " + northOrSouth + " " + lon + " " + eastOrWest);
                    if (GlobalConfiguration.sIsCN) {
                        longitude = lon;
                        latitude = lat;
                        LatLng point = new LatLng(latitude, longitude);
                        // Placeholders are added without conversion to keep the index, and real
                        // points are converted from GPS coordinates to Baidu coordinates.
                        if (point.latitude == 0 && point.longitude == 0) {
                            HikLog.errorLog("BaiduMap", "point == 0");
                            mBaiduPoints.add(point);
                        } else {
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(point);
                            LatLng desLatLng = converter.convert();
                            mBaiduPoints.add(desLatLng);
                        }
                    } else {
                        longitude = lon;
                        latitude = lat;
                        com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                        mGooglePoints.add(point);
                    }
                    i++;
                }
            } else {
                String gpsString = new String(gps, Charset.forName("UTF-8")).trim();
                HikLog.debugLog("BaiduMap", gpsString);
                // Text data is split on "},{"; in each piece the first two comma-separated fields
                // give latitude and longitude as the integer after their first colon, so a piece
                // like x:1,y:2 gives raw values 1 and 2.
                String[] gpsSplit = gpsString.split("\\},\\{");
                String latitudeString, longitudeString;
                for (int i = 0; i < gpsSplit.length; i++) {
                    String[] latLngSplit = gpsSplit[i].split(",");
                    latitudeString = latLngSplit[0];
                    longitudeString = latLngSplit[1];
                    HikLog.debugLog("BaiduMap", latitudeString + " " + longitudeString);
                    int latitudeInt = Integer.parseInt(latitudeString.substring(latitudeString.indexOf(":") + 1, latitudeString.length()));
                    int longitudeInt = Integer.parseInt(longitudeString.substring(longitudeString.indexOf(":") + 1, longitudeString.length()));
                    HikLog.debugLog("BaiduMap", latitudeInt + " " + longitudeInt);
                    double latitude = VehInfoUtil.getRealPosition(latitudeInt);
                    double longitude = VehInfoUtil.getRealPosition(longitudeInt);
                    HikLog.debugLog("BaiduMap", latitude + " " + longitude);
                    if (GlobalConfiguration.sIsCN) {
                        LatLng point = new LatLng(latitude, longitude);
                        if (point.latitude == 0 && point.longitude == 0) {
                            HikLog.debugLog("BaiduMap", "point == 0");
                            mBaiduPoints.add(point);
                        } else {
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(point);
                            LatLng desLatLng = converter.convert();
                            mBaiduPoints.add(desLatLng);
                        }
                    } else {
                        com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                        mGooglePoints.add(point);
                    }
                }
            }
        } catch (Exception e) {
            HikLog.errorLog("BaiduMap", e.getMessage());
            showNoMap();
            return;
        }

        // Draws only if at least one real point exists. showBaiduMap clears old overlays first,
        // which is why it is called before the route and markers are added.
        if (GlobalConfiguration.sIsCN) {
            if (mBaiduPoints.size() <= 0) {
                showNoMap();
                return;
            }
            for (LatLng point : mBaiduPoints) {
                if (point.latitude == 0 && point.longitude == 0) {
                    continue;
                }
                mValidBaiduPoints.add(point);
            }
            if (mValidBaiduPoints.size() <= 0) {
                showNoMap();
                return;
            } else {
                showBaiduMap();
            }

            // 连续点之间的线
            if (mValidBaiduPoints.size() > 1) {
                OverlayOptions polylineOverlayOptions = new PolylineOptions().width(10).dottedLine(false).color(0xFF583129)
                        .points(mValidBaiduPoints);
                mBaiduMap.addOverlay(polylineOverlayOptions);
            }
            // The fit to the route's bounds is done now and again from the map-loaded callback, so
            // it is also applied once the map has loaded.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    setMapArea();
                }
            });
            setMapArea();

            // 起点Marker
            LatLng point = mValidBaiduPoints.get(0);
            BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_start);
            OverlayOptions startOverlayOptions = new MarkerOptions().position(point).icon(startBitmap);
            mBaiduMap.addOverlay(startOverlayOptions);

            // 终点Marker
            LatLng point2 = mValidBaiduPoints.get(mValidBaiduPoints.size() - 1);
            BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
            OverlayOptions endOverlayOptions = new MarkerOptions().position(point2).icon(endBitmap);
            mBaiduMap.addOverlay(endOverlayOptions);

            // 定位Marker
            BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
            // The car starts on the first valid point, and the address under it is requested right
            // away.
            OverlayOptions carOverlayOptions = new MarkerOptions().position(point).icon(carBitmap).anchor(0.5f, 0.5f);
            mCarMarker = (Marker) (mBaiduMap.addOverlay(carOverlayOptions));

            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mValidBaiduPoints.get(0)));
        } else {
            if (mGooglePoints.size() <= 0) {
                showNoMap();
                return;
            }
            for (com.google.android.gms.maps.model.LatLng point : mGooglePoints) {
                if (point.latitude == 0 && point.longitude == 0) {
                    continue;
                }
                mValidGooglePoints.add(point);
            }
            if (mValidGooglePoints.size() <= 0) {
                showNoMap();
                return;
            } else {
                showGoogleMap();
            }

            if (null != googleMapHelper) {
                // 连续点之间的线
                if (mValidGooglePoints.size() > 1) {
                    googleMapHelper.showRoute(mValidGooglePoints);
                }
                // 起点Marker
                googleMapHelper.setStartMarker(mValidGooglePoints.get(0));
                // 终点Marker
                googleMapHelper.setEndMarker(mValidGooglePoints.get(mValidGooglePoints.size() - 1));
                // 定位Marker
                googleMapHelper.setCarMarker(mValidGooglePoints.get(0));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleMapHelper.getGoogleAddress(TimeAxisPlaybackActivity.this, mValidGooglePoints.get(0).latitude, mValidGooglePoints.get(0).longitude);
                    }
                }).start();
            }
        }

        // If playback is already running, the car tracker starts from here, which is the path
        // onVideoSuccess relies on when it redraws the map.
        if (isPlaying) {
            startTimer();
        }
    }

    /**
     * Marks the map unavailable and hides both maps; the empty view appears only when the map area
     * is shown in portrait.
     */
    private void showNoMap() {
        isMapAvailable = false;
        rlMapLoading.setVisibility(View.GONE);
        rlMapView.setVisibility(View.GONE);
        rlGoogleMap.setVisibility(View.GONE);
        if (isMapShown && ScreenUtil.isPortrait(this)) {
            rlMapEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears earlier overlays and shows the Baidu map only when the map area is visible in
     * portrait.
     */
    private void showBaiduMap() {
        isMapAvailable = true;
        mBaiduMap.clear();
        rlMapLoading.setVisibility(View.GONE);
        rlMapEmpty.setVisibility(View.GONE);
        if (isMapShown && ScreenUtil.isPortrait(this)) {
            rlMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showBaiduMap for the Google map, clearing its earlier markers and routes first.
     */
    private void showGoogleMap() {
        isMapAvailable = true;
        googleMapHelper.clearMap();
        rlMapLoading.setVisibility(View.GONE);
        rlMapEmpty.setVisibility(View.GONE);
        if (isMapShown && ScreenUtil.isPortrait(this)) {
            rlGoogleMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the Baidu map to all valid points at the map view's current size and stores the
     * resulting centre for targetMyPoint.
     */
    private void setMapArea() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mValidBaiduPoints) {
            builder = builder.include(point);
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight());
        mBaiduMap.animateMapStatus(update);
        mBaiduMap.setMapStatus(update);
        mPoint = mBaiduMap.getMapStatus().target;
    }

    /**
     * Switches to landscape fullscreen: hides title and date bar, lays the axis over the bottom of
     * the player, enlarges the chooser text to 22sp and hides the map views.
     */
    private void zoomOut() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rlTitleBar.setVisibility(View.GONE);
        rlDateTime.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(this, 50));
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_player_view);
        mTimeAxisView.setLayoutParams(rlp);
        rlControllerBar.setVisibility(View.GONE);
        rlControllerLandscape.setVisibility(View.VISIBLE);
        ibPlayBack.setVisibility(View.VISIBLE);
        ibZoom.setImageResource(R.drawable.public_btn_fullscreen_2);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        llZoomTime.setLayoutParams(rlp2);
        ibZoomTime.setImageResource(R.drawable.selector_public_icon_zoom_big);
        rbHd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        rbSd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        rbChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        rbChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        hideCurrentMapView();
    }

    /**
     * Listens for the four download results handled by mReceiver; isReceiverRegistered lets
     * onPause unregister it only once.
     */
    private void registerDownloadBroadcastReceiver() {
        isReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, filter);
    }
}
