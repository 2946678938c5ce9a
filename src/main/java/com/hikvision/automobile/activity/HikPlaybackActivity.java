/*
 * Lists the videos on the device's SD card and plays one row at a time, inline or in landscape
 * full screen. Pages of 20 are fetched through the new-protocol file API or a 1288 request
 * answered in handleMessage, and each page is merged by getVideoFileListSuccess. Once Wi-Fi is up,
 * onWifiAvailable builds the adapter and, for private-protocol playback, downloads thumbnails one
 * after another. Scrolling picks the first fully visible row as the only playable one. Its play
 * button starts an HikRecordPlayer whose callbacks drive the shared playback fields and that row's
 * controls. SD-card notifications put status fragments over the list.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.enums.VideoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.dto.GetVideoFileListDTO;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.NoScrollListView;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorCardFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.httpbo.GetVideoListRemoteBO;
import com.hikvision.automobile.model.httpbo.GetVideoRemoteBO;
import com.hikvision.automobile.model.httpdto.GetVideoListRemoteDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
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
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 回放界面：设备视频列表及在线播放
 */
public class HikPlaybackActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler,
        INetworkChangeOnAvailable, NotificationListener, HikVideoCallBack {

    /**
     * Used as the log tag and also as the key under which the old-protocol listener is registered
     * in addSubscribeList and removed in onDestroy.
     */
    public static final String TAG = "HikPlaybackActivity";

    /**
     * View holder of the row being played. It is set when that row's center play button is tapped,
     * and every playback callback reads it, so those callbacks rely on such a tap having happened
     * first.
     */
    private VideoListAdapter.ViewHolder currentViewHolder;
    private PullToRefreshLayout ptrlVideo;
    private NoScrollListView lvVideo;
    private FrameLayout flContainer;
    private RelativeLayout rlTitleBar;
    private HikPlayerFragment playerFragment;
    private DeviceFileModel mDeviceFileModel;
    private VideoListAdapter mAdapter;
    /**
     * Loaded videos plus one empty MediaFileModel kept at the end as a placeholder. The adapter
     * hides that last row, and each appended page removes it first and adds a new one after.
     */
    private List<MediaFileModel> list;
    /**
     * mIndexFile is the start index of the last requested page, stepped by 20. mTop is the playing
     * row's top offset saved on entering landscape. mNotificationListenerIndex is the handle from
     * addNotificationListener, passed back on destroy.
     */
    private int mIndexFile, mTop, mNotificationListenerIndex;
    /**
     * Runs the delayed auto-hide and zoom-reset Runnables, and carries device replies to
     * handleMessage.
     */
    private final WeakReferenceHandler<HikPlaybackActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Latest values from onScroll, used by onListViewScroll to walk the visible children.
     */
    private int firstVisible = 0, visibleCount = 0;
    /**
     * mActivePosition is the first fully visible row, the only one whose play button works.
     * mPlayingPosition is the row being played, or -1 once playback has ended.
     */
    private int mActivePosition = 0, mPlayingPosition = -1;
    /**
     * isZooming is true while an orientation change settles, so getView leaves rows untouched.
     * isPause is true while paused or buffering; it blocks progress updates and single-tap
     * toggling.
     */
    private boolean isZooming, isPause;
    /**
     * Delay in milliseconds (5000) after which the controller bar hides itself.
     */
    private final int disappearSeconds = 5 * 1000;
    private View mCurrentView;

    private HikRecordPlayer mRecordPlayer;
    /**
     * Shared with the timer thread in mSingleAndDoubleClickListener, hence volatile. True means
     * the next tap begins a new single-or-double decision.
     */
    private volatile boolean waitDouble = true;
    /**
     * Incremented on each first tap, so a timer acts only if no newer first tap came after it.
     */
    private volatile int clickSeq = 0;
    private final int DOUBLE_CLICK_TIME = 300;

    // 播放状态
    private boolean isFirstFrame = true;
    /**
     * Cleared by setEndValue and guards it against running twice. It also decides whether the
     * controller bar is shown after rotation.
     */
    private boolean isPlaying = false;
    /**
     * Pause state handed over by zoomIn(int, boolean). When true, the next resume success pauses
     * playback again at once.
     */
    private boolean isPlaybackPaused = false;
    /**
     * Total length reported by the player in PLAYER_START_PLAY_SUCCESS, and the seek bar maximum.
     */
    private long fileTotalSeconds = 0;
    /**
     * Position to seek to after a seek-bar drag or a zoom hand-off; setEndValue resets it to 0.
     */
    private int playedTime = 0;
    private boolean streamClosed = false;
    /**
     * Buffer size passed to each new player: 0, 5 or 10, from the "play_buffer" preference.
     */
    private int playBufferSize = 0;
    private boolean playEnd = false;
    /**
     * URL and thumbnail path of the row picked for playback, captured in the play button handler.
     */
    private String mFileUrl = "", mThumbUrl = "";

    /**
     * 初始化界面及数据
     *
     * @param savedInstanceState 上次终止时的数据集合
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_playback);
        initTitleBar(getString(R.string.playback));
        ((ImageButton) findViewById(R.id.ib_back)).setImageResource(R.drawable.selector_publicnav_btn_cancel);

        initView();
        initData();
    }

    /**
     * Registers for notifications the way the active protocol needs, then requests the first page.
     * Registration comes first so that the old-protocol 1288 reply finds its listener in place.
     */
    private void initData() {
        if (CalverelApi.getInstance().isNewProtocol()) {
            // 新版协议通过接口监听通知
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            // 老版协议通过AmbaUtil订阅通知
            addSubscribeList();
        }
        getMediaFileListNormal();

        // A missing preference falls back to "play_buffer_0", and any value other than the two
        // known ones maps to 0. For example, "play_buffer_10" gives 10.
        String playBuffer = PreferencesUtils.getString(this, "play_buffer", "play_buffer_0");
        switch (playBuffer) {
            case "play_buffer_5":
                playBufferSize = 5;
                break;
            case "play_buffer_10":
                playBufferSize = 10;
                break;
            default:
                playBufferSize = 0;
                break;
        }
    }

    /**
     * 获取视频列表
     */
    private void getMediaFileListNormal() {
        // Only a "normal" SD status, in any case, starts a fetch. "no card" shows the no-card
        // fragment, and every other status, null included, shows the card-error fragment.
        if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            // Index 0 marks a first load, which getVideoFileListSuccess uses to replace list
            // instead of appending to it.
            mIndexFile = 0;
            // Pull-to-refresh stays off until the reply comes back, so a load-more gesture can't
            // start an overlapping request.
            ptrlVideo.setEnabled(false);
            if (CalverelApi.getInstance().isNewProtocol()) {
                getVideoFileList(0);
            } else {
                // The reply arrives through receiverMessage as message 1288 and is parsed in
                // handleMessage.
                AmbaUtil.getInstance().sendRequest(1288, "0", null);
            }
        } else if ("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            showNoCardFragment();
        } else {
            showErrorCardFragment();
        }
    }

    /**
     * 获取视频列表（新消息协议）
     *
     * @param index 从哪个文件开始获取
     */
    private void getVideoFileList(final int index) {
        // Asks for one page of 20 normal videos on channel 1, starting at index, with start times
        // from 1970-01-01 to 2037-12-30 and order 0.
        GetVideoFileListDTO getVideoFileListDTO = new GetVideoFileListDTO();
        getVideoFileListDTO.setChanNo(1);
        getVideoFileListDTO.setIndex(index);
        getVideoFileListDTO.setType(VideoType.NORMAL_VIDEO);
        getVideoFileListDTO.setStartTime("1970-01-01 00:00:00");
        getVideoFileListDTO.setStopTime("2037-12-30 00:00:00");
        getVideoFileListDTO.setPageSize(20);
        getVideoFileListDTO.setOrder(0);
        FileApi.getVideoFileList(getVideoFileListDTO,
                new CalverelResponseListener<GetMediaFileListBO>() {
                    @Override
                    public void onCalverelResponseSuccess(GetMediaFileListBO suc) {
                        // Both outcomes first re-enable pull-to-refresh and end the load-more
                        // animation.
                        ptrlVideo.setEnabled(true);
                        ptrlVideo.loadmoreFinish(0);
                        // Each reply builds a fresh DeviceFileModel holding only this page;
                        // getVideoFileListSuccess merges it into list.
                        mDeviceFileModel = new DeviceFileModel();
                        List<MediaFileModel> list = new ArrayList<>();
                        mDeviceFileModel.setTotal(suc.getTotalNum());
                        mDeviceFileModel.setCurrIndex(suc.getIndex());
                        // A null file list gives an empty page, but the reported total still
                        // decides between the empty view and the list.
                        if (suc.getFileList() != null) {
                            for (int i = 0; i < suc.getFileList().size(); i++) {
                                FileModel fileModel = suc.getFileList().get(i);
                                MediaFileModel newMediaFileModel = new MediaFileModel();
                                newMediaFileModel.setPath(fileModel.getFilePath());
                                newMediaFileModel.setThumbPath(fileModel.getThumbPath());
                                newMediaFileModel.setGpsPath(fileModel.getGPSPath());
                                newMediaFileModel.setFileName(FileUtil.getFileNameWithType(fileModel.getFilePath()));
                                newMediaFileModel.setStartTime(fileModel.getStartTime());
                                // 时间戳格式
                                newMediaFileModel.setTime(FileUtil.parseYMDToTime(fileModel.getStartTime()));
                                newMediaFileModel.setDuration(fileModel.getDuration());
                                newMediaFileModel.setFileSize(fileModel.getFileSize());
                                list.add(newMediaFileModel);
                            }
                        }
                        mDeviceFileModel.setFileList(list);
                        getVideoFileListSuccess();
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO fail) {
                        ptrlVideo.setEnabled(true);
                        ptrlVideo.loadmoreFinish(0);
                        showErrorFragment();
                    }
                });
    }

    /**
     * 通过http接口获取视频列表
     *
     * @param index 从哪个文件开始获取
     */
    private void getVideoList(final int index) {
        // Same paging as getVideoFileList, but over HTTP with the stored session id and the
        // current device serial number: 20 files per page, start times from 1970 to 2037.
        GetVideoListRemoteDTO getVideoListRemoteDTO = new GetVideoListRemoteDTO();
        getVideoListRemoteDTO.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        getVideoListRemoteDTO.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        getVideoListRemoteDTO.setChannelNo(1);
        getVideoListRemoteDTO.setFileType(1);
        getVideoListRemoteDTO.setStartTime("1970-01-01 00:00:00");
        getVideoListRemoteDTO.setEndTime("2037-12-30 00:00:00");
        getVideoListRemoteDTO.setStreamType(1);
        getVideoListRemoteDTO.setStartIndex(index);
        getVideoListRemoteDTO.setPageNum(20);
        RequestParams params = getVideoListRemoteDTO.toRequestParams();
        // Both timeouts are 600000 ms, that is ten minutes.
        params.setConnectTimeout(600000);
        params.setReadTimeout(600000);
        // Logging is wrapped so that a failure while building the request's JSON only logs its
        // message, and the post still goes out.
        try {
            HikLog.infoLog("httpUtils", "get video list uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get video list request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video list result: " + result);
                GetVideoListRemoteBO getVideoListRemoteBO = new GetVideoListRemoteBO();
                getVideoListRemoteBO.resolve(result);
                if (getVideoListRemoteBO.isSuccess()) {
                    mDeviceFileModel = new DeviceFileModel();
                    List<MediaFileModel> list = new ArrayList<>();
                    mDeviceFileModel.setTotal(getVideoListRemoteBO.getTotal());
                    // The HTTP reply carries no index, so the requested index is recorded instead.
                    mDeviceFileModel.setCurrIndex(index);
                    if (getVideoListRemoteBO.getVideoList() != null) {
                        for (int i = 0; i < getVideoListRemoteBO.getVideoList().size(); i++) {
                            GetVideoRemoteBO getVideoRemoteBO = getVideoListRemoteBO.getVideoList().get(i);
                            MediaFileModel newMediaFileModel = new MediaFileModel();
                            // The remote name serves as both path and file name, and thumbnail and
                            // GPS paths stay empty. Duration is derived from the start and end
                            // times.
                            newMediaFileModel.setPath(getVideoRemoteBO.getName());
                            newMediaFileModel.setThumbPath("");
                            newMediaFileModel.setGpsPath("");
                            newMediaFileModel.setFileName(getVideoRemoteBO.getName());
                            newMediaFileModel.setStartTime(getVideoRemoteBO.getStartTime());
                            // 时间戳格式
                            newMediaFileModel.setTime(FileUtil.parseYMDToTime(getVideoRemoteBO.getStartTime()));
                            newMediaFileModel.setDuration(FileUtil.getVideoDuration(getVideoRemoteBO.getStartTime(),
                                    getVideoRemoteBO.getEndTime()));
                            newMediaFileModel.setFileSize(getVideoRemoteBO.getSize());
                            list.add(newMediaFileModel);
                        }
                    }
                    mDeviceFileModel.setFileList(list);
                    getVideoFileListSuccess();
                } else {
                    // A reply that parses but reports failure shows the mapped error message as
                    // well as the error fragment.
                    showToastFailure(HikPlaybackActivity.this, ErrorCodesUtil.getHttpErrorMsg(getVideoListRemoteBO.getCode()));
                    showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallBack) {
                HikLog.errorLog("httpUtils", "get video list error " + ex.getMessage());
                // Any transport error is shown with the message mapped from "network.error".
                showToastFailure(HikPlaybackActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                showErrorFragment();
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
     * 视频列表获取成功
     */
    private void getVideoFileListSuccess() {
        // Merges the page held in mDeviceFileModel into list. A total of 0 shows the empty
        // fragment. Otherwise the fragment container is hidden, and the page either replaces list
        // on a first load or is appended to it.
        if (mDeviceFileModel.getTotal() == 0) {
            showEmptyFragment();
        } else {
            flContainer.setVisibility(View.GONE);
            if (mIndexFile == 0) {
                // The page's own list object becomes list. onWifiAvailable later gives this same
                // object to the adapter, so appended pages change the list the adapter reads.
                list = mDeviceFileModel.getFileList();
                // The running thumbnail chain stops; it must not read the replaced list.
                mThumbGeneration++;
                // Placeholder row; the adapter hides the last position.
                list.add(new MediaFileModel());
                // This activity is passed as the network listener. Once Wi-Fi is available,
                // onWifiAvailable builds the adapter and may start the thumbnails.
                NetworkUtil.bringUpHttpNetwork(this, this);
            } else {
                // Drops the old placeholder, appends the page and adds a new placeholder. Example
                // with a total of 45: list starts at 20 + 1 = 21. Page two makes 40 + 1 = 41, and
                // 45 < 41 is false, so pull-up stays on. Page three makes 45 + 1 = 46, and 45 <
                // 46, so pull-up turns off.
                list.remove(list.size() - 1);
                list.addAll(mDeviceFileModel.getFileList());
                list.add(new MediaFileModel());
                if (mDeviceFileModel.getTotal() < list.size()) {
                    // 已全部加载，禁用上拉加载
                    lvVideo.setCanPullUp(false);
                } else {
                    lvVideo.setCanPullUp(true);
                }
                mAdapter.notifyDataSetChanged();
                // 私有协议回放时下载缩略图
                if (1 == GlobalConfiguration.sPlaybackProtocol) {
                    showCustomProgressDialog(getString(R.string.refreshing));
                    restartThumbnails();
                }
            }
        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        startPlay();
    }

    /**
     * 逐个下载回放缩略图到本地缓存
     */
    private void downloadThumbnails() {
        // Fetches the thumbnail of list[mThumbIndex] into Config.CACHE_PATH, one item at a time on
        // the app's single-thread executor. Every outcome ends in downloadThumbnailsFinished,
        // which moves to the next item. Empty paths and files already cached skip the download.
        HikLog.infoLog("private", "downloadThumbnails mThumbIndex = " + mThumbIndex);
        String thumbPath = list.get(mThumbIndex).getThumbPath();
        if (TextUtils.isEmpty(thumbPath)) {
            downloadThumbnailsFinished();
            return;
        }
        String fileNameWithType = FileUtil.getFileNameWithType(thumbPath);
        final String thumbLocalPath = Config.CACHE_PATH + File.separator + fileNameWithType;
        if (FileUtil.fileExists(thumbLocalPath)) {
            downloadThumbnailsFinished();
            return;
        }
        // Captured so that callbacks from a chain replaced by restartThumbnails or by a new first
        // page return without touching mThumbBytes or the index.
        final int generation = mThumbGeneration;
        PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(
                new PrivateProtocolThread.ISocketDataListener() {
                    @Override
                    public void onDataReceived(byte[] data) {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // Chunks are concatenated in mThumbBytes until onDataFinished writes them
                        // out.
                        if (mThumbBytes == null) {
                            mThumbBytes = data;
                        } else {
                            mThumbBytes = FileUtil.addBytes(mThumbBytes, data);
                        }
                    }

                    @Override
                    public void onDataFailed(int connectStatus) {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // A failed download still advances to the next item, so one bad thumbnail
                        // doesn't halt the chain.
                        downloadThumbnailsFinished();
                        mThumbBytes = null;
                    }

                    @Override
                    public void onDataFinished() {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // A null or empty buffer writes nothing. A write error is only logged, and
                        // the chain continues.
                        if (mThumbBytes != null && mThumbBytes.length > 0) {
                            HikLog.infoLog("private", "mThumbBytes length = " + mThumbBytes.length);
                            try {
                                FileUtil.writeBytesToFile(mThumbBytes, thumbLocalPath);
                            } catch (Exception e) {
                                HikLog.errorLog(TAG, e.getMessage());
                            }
                        }
                        // Cleared before moving on, so the next item starts with an empty buffer.
                        mThumbBytes = null;
                        downloadThumbnailsFinished();
                    }

                    @Override
                    public void onDataStarted(int size) {
                    }
                }, thumbPath);
        MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
    }

    /**
     * State shared by the download callbacks and the chain: the bytes received so far for one
     * item, the index of the item being fetched, and the current chain id.
     */
    private byte[] mThumbBytes = null;
    private int mThumbIndex = 0;
    private int mThumbGeneration = 0;

    /** Starts a new thumbnail chain from the first item; an older chain stops. */
    private void restartThumbnails() {
        mThumbGeneration++;
        mThumbIndex = 0;
        mThumbBytes = null;
        downloadThumbnails();
    }

    private void downloadThumbnailsFinished() {
        // When the last position (the placeholder) has been handled, the dialog closes and the
        // rows refresh to load the cached files. The index then returns to 0; any other position
        // advances to the next item.
        if (mThumbIndex == list.size() - 1) {
            dismissCustomDialog();
            HikLog.infoLog("private", "thumb download finished notifyDataSetChanged");
            mAdapter.notifyDataSetChanged();
            mThumbIndex = 0;
        } else {
            mThumbIndex++;
            HikLog.infoLog("private", "thumb download next mThumbIndex = " + mThumbIndex);
            downloadThumbnails();
        }
    }

    /**
     * 添加订阅列表
     */
    private void addSubscribeList() {
        // Subscribes to ids 1288 and 7, the two ids handleMessage acts on.
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(1288);
        subscribeList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    /**
     * Every visible row first gets its mask shown. A row whose TextureView has a visible rect from
     * 0 to its full height becomes mActivePosition, and its mask is hidden; for example, top 0 and
     * bottom 607 on a 607 px view. If that row isn't the one playing, playback is stopped and
     * reset.
     */
    private void onListViewScroll(AbsListView view) {
        HikLog.debugLog(TAG, "firstVisiblePos  =  " + firstVisible + " visibleItemCount =  " + visibleCount);
        boolean isCompleteVisible = false;
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null) {
                TextureView tvPlayer = (TextureView) view.getChildAt(i).findViewById(R.id.tv_player);
                ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.iv_mask);
                imageView.setVisibility(View.VISIBLE);
                Rect rect = new Rect();
                tvPlayer.getLocalVisibleRect(rect);
                int tvPlayerHeight = tvPlayer.getHeight();
                HikLog.debugLog(TAG, "i = " + i + " tvPlayerHeight = " + tvPlayerHeight + " rect.top = " + rect.top + "rect.bottom = " + rect.bottom);
                // 第一个完全可见的item作为当前可播放的item
                if (rect.top == 0 && rect.bottom == tvPlayerHeight && !isCompleteVisible) {
                    // Only the first fully visible row counts, because isCompleteVisible blocks
                    // later matches.
                    mActivePosition = firstVisible + i;
                    HikLog.debugLog(TAG, "mActivePosition " + mActivePosition +
                            " firstVisible = " + firstVisible + " mPlayingPosition = " + mPlayingPosition);
                    if (mActivePosition != mPlayingPosition) {
                        setEndValue();
                    }
                    imageView.setVisibility(View.INVISIBLE);
                    isCompleteVisible = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // setEndValue stops any running player. Listeners are removed the same way initData added
        // them, and the cellular network is brought back up.
        super.onDestroy();
        setEndValue();
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    /**
     * 横屏全屏播放
     */
    private void zoomOut() {
        // The switch to landscape leads to onConfigurationChanged, which enlarges the playing row.
        // A pending mZoomedFalse is dropped so it can't clear isZooming before that change has
        // settled.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlTitleBar.setVisibility(View.GONE);
        mHandler.removeCallbacks(mZoomedFalse);
        isZooming = true;
    }

    /**
     * 退出全屏，恢复竖屏
     */
    public void zoomIn() {
        // Portrait counterpart of zoomOut; the row shrinks back in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlTitleBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mZoomedFalse);
        isZooming = true;
    }

    /**
     * 退出全屏，恢复竖屏，并记录播放进度和暂停状态
     */
    public void zoomIn(int playedTime, boolean isPlaybackPaused) {
        // Unlike zoomIn(), this records position and pause state for a later seek and re-pause,
        // and leaves isZooming and mZoomedFalse alone.
        this.isPlaybackPaused = isPlaybackPaused;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlTitleBar.setVisibility(View.VISIBLE);
        this.playedTime = playedTime;
        HikLog.infoLog(TAG, playedTime + " " + this.isPlaybackPaused);
    }

    /**
     * Posted each time the controller bar is shown, and removed whenever the bar must stay. It
     * hides the bar of currentViewHolder on the UI thread.
     */
    Runnable mAutoDisappear = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentViewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };

    /**
     * Posted 1000 ms after each orientation change, so that getView binds rows normally again.
     */
    private final Runnable mZoomedFalse = new Runnable() {

        @Override
        public void run() {
            isZooming = false;
        }
    };

    /**
     * Landscape saves the row's top offset and sizes player, TextureView and cover to the screen
     * height. It also shows the back button and locks list scrolling. Portrait restores a 16:9
     * height from the screen width (1080 px gives 1080*9/16 = 607) and the scroll position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTop = mCurrentView.getTop();
            // 横屏
            currentViewHolder.rlPlayer.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(this)));
            currentViewHolder.tvPlayer.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(this)));
            currentViewHolder.ivCover.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(this)));
            // 横屏显示返回按钮
            currentViewHolder.ibPlayBack.setVisibility(View.VISIBLE);
            currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
            // The controller bar is shown only while playing, and it auto-hides unless paused;
            // otherwise it stays hidden.
            if (isPlaying) {
                currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
                if (!isPause) {
                    mHandler.removeCallbacks(mAutoDisappear);
                    mHandler.postDelayed(mAutoDisappear, disappearSeconds);
                }
            } else {
                currentViewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
            }
            currentViewHolder.ibZoom.setImageResource(R.drawable.public_btn_fullscreen_2);
            // Delayed 200 ms so the list is laid out at its new size before jumping to the playing
            // row.
            lvVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvVideo.setSelection(mActivePosition);
                    lvVideo.setNoScroll(true);
                }
            }, 200);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            currentViewHolder.rlPlayer.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(this) * 9 / 16));
            currentViewHolder.tvPlayer.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(this) * 9 / 16));
            currentViewHolder.ivCover.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(this) * 9 / 16));
            // 竖屏隐藏返回按钮
            currentViewHolder.ibPlayBack.setVisibility(View.INVISIBLE);
            if (isPlaying) {
                currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
                if (!isPause) {
                    mHandler.removeCallbacks(mAutoDisappear);
                    mHandler.postDelayed(mAutoDisappear, disappearSeconds);
                }
            } else {
                currentViewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
            }
            currentViewHolder.ibZoom.setImageResource(R.drawable.public_btn_fullscreen_1);
            lvVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On API 21 and above, setSelectionFromTop with the saved mTop puts the row
                    // back where it sat before rotation; older versions only select it.
                    if (Build.VERSION.SDK_INT >= 21) {
                        lvVideo.setSelectionFromTop(mActivePosition, mTop);
                    } else {
                        lvVideo.setSelection(mActivePosition);
                    }
                    lvVideo.setNoScroll(false);
                }
            }, 200);
        }
        mHandler.postDelayed(mZoomedFalse, 1000);
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back leaves full screen instead of closing the screen.
        if (ScreenUtil.isLandscape(this)) {
            zoomIn();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds each row's player views to one list item; the last row is the placeholder and is
     * hidden. Other rows get fresh listeners and a reset cover, title and seek bar, except during
     * rotation.
     */
    public class VideoListAdapter extends BaseAdapter {

        private List<MediaFileModel> mList;

        private LayoutInflater mInflater;

        VideoListAdapter(Context context, List<MediaFileModel> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled view is reused only if its tag is a ViewHolder. Otherwise a new row is
            // inflated, and its player, cover and mask are sized 16:9 to the screen width.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_playback_list, null);
                viewHolder.rlPlayer = (RelativeLayout) convertView.findViewById(R.id.rl_surface_view);
                viewHolder.tvPlayer = (TextureView) convertView.findViewById(R.id.tv_player);
                int width = ScreenUtil.getScreenWidth(HikPlaybackActivity.this);
                int height = width * 9 / 16;
                viewHolder.tvPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
                viewHolder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                viewHolder.ivMask = (ImageView) convertView.findViewById(R.id.iv_mask);
                viewHolder.ivMask.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                viewHolder.pbBuffering = (ProgressBar) convertView.findViewById(R.id.pb_buffering);
                viewHolder.ibCenterPlay = (ImageButton) convertView.findViewById(R.id.ib_center_play);
                viewHolder.ibCenterPlay.setTag(position);
                viewHolder.tvCenterPlay = (TextView) convertView.findViewById(R.id.tv_center_play);
                viewHolder.ibPause = (ImageButton) convertView.findViewById(R.id.ib_pause);
                viewHolder.ibZoom = (ImageButton) convertView.findViewById(R.id.ib_zoom);
                viewHolder.rlControllerBar = (RelativeLayout) convertView.findViewById(R.id.rl_controller_bar);
                viewHolder.sbPlay = (SeekBar) convertView.findViewById(R.id.sb_play);
                viewHolder.tvCurrentTime = (TextView) convertView.findViewById(R.id.tv_current_time);
                viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tv_total_time);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.ibPlayBack = (ImageButton) convertView.findViewById(R.id.ib_play_back);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Refreshed on reuse, so the click handler reads the position the row now shows
                // rather than the one it was created for.
                viewHolder.ibCenterPlay.setTag(position);
            }
            // 最后一项为占位项，不显示
            if (position == mList.size() - 1) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                // While zooming or in landscape, the row is returned without rebinding, since
                // rebinding would reset the playing row's controls and cover.
                if (isZooming || ScreenUtil.isLandscape(HikPlaybackActivity.this)) {
                    return convertView;
                }

                final View finalConvertView = convertView;
                viewHolder.ibCenterPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HikLog.infoLog(TAG, "mActivePosition =  " + mActivePosition);
                        HikLog.infoLog(TAG, "mPlayingPosition =  " + mPlayingPosition);
                        HikLog.infoLog(TAG, "position =  " + position);
                        int realPosition = (int) view.getTag();
                        HikLog.infoLog(TAG, "real position = " + realPosition);
                        // Only the active row, the first fully visible one, may start playback;
                        // taps on other rows do nothing.
                        if (mActivePosition != realPosition) {
                            return;
                        }
                        mPlayingPosition = realPosition;
                        mFileUrl = mList.get(realPosition).getPath();
                        mThumbUrl = mList.get(realPosition).getThumbPath();
                        // The tapped row becomes the target of all playback callbacks, and its tap
                        // and seek listeners are attached only now.
                        currentViewHolder = viewHolder;
                        mCurrentView = finalConvertView;
                        currentViewHolder.tvPlayer.setOnClickListener(mSingleAndDoubleClickListener);
                        currentViewHolder.sbPlay.setOnSeekBarChangeListener(mSeekBarChangeListener);
                        checkStoragePermission();
                    }
                });
                viewHolder.ivCover.setVisibility(View.VISIBLE);
                viewHolder.ivMask.setVisibility(View.VISIBLE);
                viewHolder.ibCenterPlay.setVisibility(View.VISIBLE);
                // Private protocol loads the cached thumbnail file under Config.CACHE_PATH;
                // otherwise Glide loads the thumbnail path directly.
                if (1 == GlobalConfiguration.sPlaybackProtocol) {
                    String thumbLocalPath = Config.CACHE_PATH + FileUtil.getThumbPathWithThm(mList.get(position).getPath());
                    Glide.with(HikPlaybackActivity.this).load(new File(thumbLocalPath)).into(viewHolder.ivCover);
                } else {
                    Glide.with(HikPlaybackActivity.this).load(mList.get(position).getThumbPath()).into(viewHolder.ivCover);
                }
                viewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
                viewHolder.ibPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseOrResume();
                    }
                });
                viewHolder.ibZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ScreenUtil.isLandscape(HikPlaybackActivity.this)) {
                            zoomIn();
                        } else {
                            zoomOut();
                        }
                    }
                });
                viewHolder.sbPlay.setProgress(0);
                viewHolder.tvCurrentTime.setText(getString(R.string.zero_time));
                viewHolder.tvTotalTime.setText(getString(R.string.zero_time));
                viewHolder.tvTitle.setText(mList.get(position).getStartTime());
                viewHolder.ibPlayBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zoomIn();
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout rlPlayer;
            TextureView tvPlayer;
            ImageView ivMask;
            ImageView ivCover;
            ProgressBar pbBuffering;
            ImageButton ibCenterPlay;
            TextView tvCenterPlay;
            ImageButton ibPause;
            ImageButton ibZoom;
            RelativeLayout rlControllerBar;
            TextView tvCurrentTime;
            TextView tvTotalTime;
            SeekBar sbPlay;
            TextView tvTitle;
            ImageButton ibPlayBack;
        }
    }

    /**
     * Disables seeking and shows the buffering spinner until the player reports that playback
     * started, then builds the player.
     */
    private void startPlay() {
        currentViewHolder.sbPlay.setEnabled(false);
        currentViewHolder.pbBuffering.setVisibility(View.VISIBLE);
        currentViewHolder.ibCenterPlay.setVisibility(View.INVISIBLE);
        currentViewHolder.tvCenterPlay.setVisibility(View.INVISIBLE);
        currentViewHolder.ibPause.setImageResource(R.drawable.selector_public_btn_pause);
        playOnLine();
    }

    /**
     * Releases the player. A null field afterwards tells pauseOrResume to start fresh.
     */
    private void stopPlay() {
        if (mRecordPlayer != null) {
            mRecordPlayer.stopPlay();
            mRecordPlayer = null;
        }
    }

    /**
     * Dragging shows the chosen time. Letting go stores it in playedTime and brings up the HTTP
     * network; once Wi-Fi is available, onWifiAvailable seeks there.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            HikLog.infoLog(TAG, "onProgressChanged :" + progress);
            if (isFromUser) {
                // Only user moves update the text, so progress set by the player doesn't echo back
                // here.
                currentViewHolder.sbPlay.setProgress(progress);
                currentViewHolder.tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            HikLog.infoLog(TAG, "onStartTrackingTouch");
            // Touching the bar pauses playback first, so the position doesn't move under the
            // finger.
            if (mRecordPlayer != null && !isPause) {
                pausePlay();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            HikLog.infoLog(TAG, "onStopTrackingTouch");
            // Seeking stays disabled until the player reports success again. The saved pause state
            // is dropped, so the seek resumes playing.
            currentViewHolder.sbPlay.setEnabled(false);
            isPlaybackPaused = false;
            if (mRecordPlayer != null) {
                playedTime = seekBar.getProgress();
                NetworkUtil.bringUpHttpNetwork(HikPlaybackActivity.this, HikPlaybackActivity.this);
            }
        }
    };

    /**
     * 在线播放
     */
    public void playOnLine() {
        // Builds a fresh player for mFileUrl with hardware decoding and the configured buffer
        // size, and resets the per-play flags. isFirstFrame returns to true, so onWifiAvailable
        // rebuilds the adapter until PLAYER_START_PLAY_SUCCESS clears it.
        mRecordPlayer = new HikRecordPlayer();
        mRecordPlayer.setVideoCallBack(this);
        mRecordPlayer.setPlayBufferSize(playBufferSize);
        mRecordPlayer.setCacheFilePath(Config.CACHE_PATH + "temp.txt");
        playEnd = false;
        isPause = false;
        isFirstFrame = true;
        isPlaying = true;
        streamClosed = false;

        if (mRecordPlayer != null) {
            HikVideoModel hikVideoModel = new HikVideoModel();
            hikVideoModel.setTextureView(currentViewHolder.tvPlayer);
            hikVideoModel.setUrl(mFileUrl);
            hikVideoModel.setHardDecode(true);
            // 根据配置选择私有协议或http回放
            if (1 == GlobalConfiguration.sPlaybackProtocol) {
                hikVideoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_PRIVATE);
            } else {
                hikVideoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
            }
            // 根据配置选择PS或MP4封装，PS需要指定总时长
            if (GlobalConfiguration.sPackageFormat == 0) {
                hikVideoModel.setPackageFormat(PackageFormat.PACKAGE_FORMAT_PS);
                hikVideoModel.setTotalTime(list.get(mPlayingPosition).getDuration());
            } else {
                hikVideoModel.setPackageFormat(PackageFormat.PACKAGE_FORMAT_MP4);
            }
            mRecordPlayer.playOnline(hikVideoModel);
        }
    }

    /**
     * 暂停或者开始
     */
    private void pauseOrResume() {
        // With no player, the pause button starts playback; otherwise it toggles pause and resume.
        if (mRecordPlayer == null) {
            startPlay();
        } else {
            if (isPause) {
                resumePlay();
            } else {
                pausePlay();
            }
        }
    }

    /**
     * 暂停
     */
    private void pausePlay() {
        // Returns when already paused, unless a zoom hand-off asked for a re-pause. That re-pause
        // must run even when buffering has already set isPause.
        if (isPause && !isPlaybackPaused) {
            return;
        }
        isPause = true;
        currentViewHolder.ibPause.setImageResource(R.drawable.selector_public_btn_play);
        currentViewHolder.tvCenterPlay.setVisibility(View.VISIBLE);
        currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mAutoDisappear);
        if (mRecordPlayer != null) {
            mRecordPlayer.pausePlay();
        }
    }

    /**
     * 暂停后恢复播放
     */
    private void resumePlay() {
        // Resume is sent only while paused; PLAYER_RESUME_SUCCESS clears isPause later, not this
        // method.
        if (!isPause) {
            return;
        }
        if (mRecordPlayer != null) {
            mRecordPlayer.resumePlay();
        }
    }

    /**
     * 定位到指定时间播放
     */
    private void startPlayOnlineAtTime(int playedTime) {
        if (mRecordPlayer != null) {
            mRecordPlayer.playOnlineAtTime(playedTime);
        }
    }

    /**
     * Resets the playing row to its idle look and stops the player. The isPlaying guard makes it
     * run at most once per playback. When nothing has played, it returns before reading
     * currentViewHolder, which matters for the calls from onDestroy and scrolling.
     */
    private void setEndValue() {
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        playedTime = 0;
        isPause = false;
        currentViewHolder.tvPlayer.setEnabled(false);
        currentViewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
        currentViewHolder.ibPause.setImageResource(R.drawable.selector_public_btn_play);
        currentViewHolder.tvCurrentTime.setText(getString(R.string.zero_time));
        currentViewHolder.sbPlay.setProgress(0);
        currentViewHolder.ivCover.setVisibility(View.VISIBLE);
        currentViewHolder.ibCenterPlay.setVisibility(View.VISIBLE);
        currentViewHolder.pbBuffering.setVisibility(View.INVISIBLE);
        currentViewHolder.tvCenterPlay.setVisibility(View.INVISIBLE);
        stopPlay();
    }

    @Override
    public void receiverMessage(int msgId, String message) {
        // Hands the id and text to mHandler, so handleMessage does the work.
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * Handler消息接收，用于接收消息
     *
     * @param msg Message实体
     */
    @Override
    public void handleMessage(Message msg) {
        // 1288 carries a file-list page and 7 a device notification; other ids are ignored.
        String json;
        switch (msg.what) {
            case 1288:
                ptrlVideo.setEnabled(true);
                ptrlVideo.loadmoreFinish(0);
                // An empty reply shows a "null" toast and leaves the list as it is. A nonzero rval
                // shows the error fragment.
                json = msg.obj != null ? msg.obj.toString() : "";
                if (TextUtils.isEmpty(json)) {
                    showToastFailure(this, "null");
                    return;
                }
                int rval = AnalysicResult.getRval(json);
                if (rval != 0) {
                    showErrorFragment();
                    return;
                }
                // Parsed with the normal video type.
                mDeviceFileModel = AmbaUtil.getInstance().getDeviceFileList(json, AmbaUtil.getInstance().getNormalType());
                getVideoFileListSuccess();
                break;
            case 7:
                json = msg.obj != null ? msg.obj.toString() : "";
                // Handles card removal, card errors, insertion (refetch from index 0) and format
                // success (empty view). A format error changes nothing.
                NotificationJson notificationJson = AmbaUtil.getNotificationJSON(json);
                if ("SD_rm".equalsIgnoreCase(notificationJson.getType())) {
                    // SD卡被移除
                    showNoCardFragment();
                } else if (AmbaUtil.isCardError(notificationJson.getType())) {
                    // 虚拟卡或者不识别的卡
                    showErrorCardFragment();
                } else if ("SD_insert".equalsIgnoreCase(notificationJson.getType())) {
                    // SD卡插入
                    getMediaFileListNormal();
                } else if ("format_success".equalsIgnoreCase(notificationJson.getType())) {
                    // 格式化成功
                    showEmptyFragment();
                } else if ("format_error".equalsIgnoreCase(notificationJson.getType())) {
                    // 格式化失败
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void disconnectShutdown() {
        // Closes the screen after the base handling of a lost connection.
        super.disconnectShutdown();
        finish();
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        // New-protocol counterpart of message 7. Both insertion and formatting refetch the list
        // from index 0.
        if ("SDRemove".equalsIgnoreCase(notificationModel.getType())) {
            // SD卡被移除
            showNoCardFragment();
        } else if ("SDInsert".equalsIgnoreCase(notificationModel.getType())) {
            // SD卡插入
            getMediaFileListNormal();
        } else if ("SDErr".equalsIgnoreCase(notificationModel.getType())) {
            // 虚拟卡或者不识别的卡
            showErrorCardFragment();
        } else if ("sdFormat".equalsIgnoreCase(notificationModel.getType())) {
            // SD卡格式化
            getMediaFileListNormal();
        }
    }

    /**
     * Player callbacks that move the playing row between playing, paused, buffering and ended
     * states.
     */
    @Override
    public void onVideoSuccess(int msgId, String msg) {
        HikLog.infoLog(TAG, "onVideoSuccess msgID = " + msgId + " msg = " + msg);
        switch (msgId) {
            case HikVideoConstant.PLAYER_RESUME_SUCCESS:
                // 开始播放
                isPause = false;
                currentViewHolder.sbPlay.setEnabled(true);
                currentViewHolder.ibPause.setEnabled(true);
                currentViewHolder.ibPause.setImageResource(R.drawable.selector_public_btn_pause);
                currentViewHolder.ibCenterPlay.setVisibility(View.INVISIBLE);
                currentViewHolder.tvCenterPlay.setVisibility(View.INVISIBLE);
                currentViewHolder.pbBuffering.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks(mAutoDisappear);
                mHandler.postDelayed(mAutoDisappear, disappearSeconds);
                // 之前处于暂停状态时，恢复暂停
                if (isPlaybackPaused) {
                    pausePlay();
                    isPlaybackPaused = false;
                }
                break;
            case HikVideoConstant.PLAYER_ON_DISPLAY:
                // 更新播放进度
                if (mRecordPlayer == null) {
                    return;
                }
                int serverTime = mRecordPlayer.getPlayedTime();
                // A total of 0xFFFFFFFF is treated as unknown: only the time text follows the
                // player, and the seek bar isn't moved. Otherwise updates stop while paused, and
                // the shown time is capped at the total. For example, 125 s played of 120 shows
                // 120.
                if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                    if (isPause) {
                        return;
                    }
                    playedTime = serverTime;
                    long oneTime = fileTotalSeconds;
                    if (playedTime <= fileTotalSeconds) {
                        oneTime = playedTime;
                    }
                    currentViewHolder.tvCurrentTime.setText(StringUtil.formatLongToTimeStr(oneTime));
                    currentViewHolder.sbPlay.setProgress(playedTime);
                    HikLog.infoLog(TAG, playedTime + " " + oneTime);
                } else {
                    currentViewHolder.tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) serverTime));
                }
                break;
            case HikVideoConstant.PLAYER_ON_PLAY_END:
                // 播放结束
                mPlayingPosition = -1;
                setEndValue();
                break;
            case HikVideoConstant.START_BUFFERING:
                // 无数据，缓冲中
                isPause = true;
                currentViewHolder.ibPause.setEnabled(false);
                currentViewHolder.pbBuffering.setVisibility(View.VISIBLE);
                currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mAutoDisappear);
                break;
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS:
                // 获取到总时长
                isFirstFrame = false;
                currentViewHolder.sbPlay.setEnabled(true);
                // When the player's total is 0xFFFFFFFF, the list entry's duration is used for the
                // label and the seek maximum.
                fileTotalSeconds = mRecordPlayer.getTotalTime();
                HikLog.infoLog(TAG, "file total seconds = " + fileTotalSeconds);
                if (!Long.toHexString(fileTotalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                    String totalLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                    HikLog.infoLog(TAG, "file total length = " + totalLength);
                    currentViewHolder.tvTotalTime.setText(totalLength);
                    currentViewHolder.sbPlay.setMax((int) fileTotalSeconds);
                } else {
                    fileTotalSeconds = list.get(mPlayingPosition).getDuration();
                    String totalLength = StringUtil.formatLongToTimeStr(fileTotalSeconds);
                    HikLog.infoLog(TAG, "file total length = " + totalLength);
                    currentViewHolder.tvTotalTime.setText(totalLength);
                    currentViewHolder.sbPlay.setMax((int) fileTotalSeconds);
                }
                currentViewHolder.ivCover.setVisibility(View.INVISIBLE);
                currentViewHolder.pbBuffering.setVisibility(View.INVISIBLE);
                currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
                currentViewHolder.ivMask.setVisibility(View.INVISIBLE);
                currentViewHolder.tvPlayer.setEnabled(true);
                mHandler.removeCallbacks(mAutoDisappear);
                mHandler.postDelayed(mAutoDisappear, disappearSeconds);
                // A nonzero playedTime means a seek or zoom hand-off is pending, so playback is
                // paused and the bar shows the saved time. Unless the URL starts with
                // Config.EXTERNAL_PATH, the network is brought up, and onWifiAvailable then seeks.
                if (playedTime != 0) {
                    HikLog.infoLog(TAG, "played time = " + playedTime);
                    pausePlay();
                    if (!mFileUrl.startsWith(Config.EXTERNAL_PATH)) {
                        currentViewHolder.tvCurrentTime.setText(StringUtil.formatLongToTimeStr((long) playedTime));
                        currentViewHolder.sbPlay.setProgress(playedTime);
                        NetworkUtil.bringUpHttpNetwork(this, this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int msgId, String msg, int errorCode) {
        HikLog.infoLog(TAG, "onVideoFailure msgID = " + msgId + " msg = " + msg + " errorCode = " + errorCode);
        // Only PLAYER_NO_DATA_FAIL is handled; other failure codes are just logged.
        if (msgId == HikVideoConstant.PLAYER_NO_DATA_FAIL) {
            // Only a no-data failure ends playback, with a toast and a reset row.
            showToastFailure(this, getString(R.string.video_play_failure_not_exits));
            setEndValue();
        }
    }

    @Override
    public void onWifiAvailable() {
        // Before any play has started, this builds the adapter for the loaded list and, for the
        // private protocol, starts the thumbnail chain. Afterwards it seeks the current player to
        // playedTime.
        if (isFirstFrame) {
            mAdapter = new VideoListAdapter(this, list);
            lvVideo.setAdapter(mAdapter);
            if (1 == GlobalConfiguration.sPlaybackProtocol) {
                showCustomProgressDialog(getString(R.string.refreshing));
                restartThumbnails();
            }
        } else {
            startPlayOnlineAtTime(playedTime);
        }
    }

    @Override
    public void onCellularAvailable() {

    }

    /**
     * Each of the four show methods replaces what is in fl_container and makes it visible over the
     * list. commitAllowingStateLoss lets them run from callbacks that arrive after state is saved.
     * param_type is 2 for card states and 3 for empty and error.
     */
    private void showNoCardFragment() {
        flContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 2);
        Fragment hf = new AlbumNoCardFragment();
        hf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fl_container, hf, hf.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorCardFragment() {
        flContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 2);
        Fragment hf = new AlbumErrorCardFragment();
        hf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fl_container, hf, hf.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showEmptyFragment() {
        flContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 3);
        Fragment hf = new AlbumEmptyFragment();
        hf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fl_container, hf, hf.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorFragment() {
        flContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 3);
        Fragment hf = new AlbumErrorFragment();
        hf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fl_container, hf, hf.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void initView() {
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        ptrlVideo = (PullToRefreshLayout) findViewById(R.id.ptrl_video);
        lvVideo = (NoScrollListView) findViewById(R.id.lv_video);
        // Only pull-up, for loading more, is used.
        lvVideo.setCanPullDown(false);
        lvVideo.setCanPullUp(true);
        ptrlVideo.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Each load-more asks for the next 20 files. Pull-to-refresh stays disabled until
                // the reply, which blocks overlapping requests.
                ptrlVideo.setEnabled(false);
                mIndexFile += 20;
                if (CalverelApi.getInstance().isNewProtocol()) {
                    getVideoFileList(mIndexFile);
                } else {
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(mIndexFile), null);
                }
            }
        });
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        lvVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state changes are only logged; the active row is chosen in onScroll.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        HikLog.debugLog(TAG, "SCROLL_STATE_IDLE");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        HikLog.debugLog(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        HikLog.debugLog(TAG, "SCROLL_STATE_FLING");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored before onListViewScroll, which reads them.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                onListViewScroll(view);
            }
        });
    }

    /**
     * 区分单击和双击：单击显示/隐藏控制条，双击暂停或继续
     */
    private final View.OnClickListener mSingleAndDoubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap clears waitDouble and starts a 300 ms timer. A second tap within that
            // time sets it back to true and acts as a double click. The timer then sees true, or
            // that a later tap started a newer timer, and skips the single click; otherwise it runs
            // singleClick on the UI thread.
            if (waitDouble) {
                waitDouble = false;
                final int seq = ++clickSeq;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(DOUBLE_CLICK_TIME);
                            if (!waitDouble && seq == clickSeq) {
                                waitDouble = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        singleClick();
                                    }
                                });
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
     * Toggles the controller bar and arms or cancels the auto-hide. While paused or buffering it
     * does nothing, so the bar stays visible.
     */
    private void singleClick() {
        if (isPause) {
            return;
        }
        if (currentViewHolder.rlControllerBar.getVisibility() != View.VISIBLE) {
            currentViewHolder.rlControllerBar.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mAutoDisappear);
            mHandler.postDelayed(mAutoDisappear, disappearSeconds);
        } else {
            currentViewHolder.rlControllerBar.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacks(mAutoDisappear);
        }
    }

    /**
     * A double tap pauses or resumes, or starts playback when no player exists.
     */
    private void doubleClick() {
        pauseOrResume();
    }
}
