/*
 * Plays a live video preview from a remote device inside a parent fragment, in one of two modes
 * picked from the arguments: plain preview, or a setting mode with a translucent cover, a
 * horizontal-line overlay and a draggable guideline point. Starting playback is a chain of steps.
 * prepareGetLivePreviewAddress hides the play controls and asks the server for a stream URL.
 * startPlay then checks the SIM card's remaining data against a threshold, and startPlayInternal
 * hands the URL and the TextureView to the preview player. The player's callbacks drive the rest:
 * a start timeout, the cover image, restarts after stream closure, and recording once playback
 * begins. stopPlay saves a snapshot that later serves as the cover, and shared flags (isPlaying,
 * isStarting, isToRecord, isStreamFailure) tie these steps together.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.GuidelineView;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.httpbo.GetLivePreviewAddressBO;
import com.hikvision.automobile.model.httpbo.QuerySimFlowBO;
import com.hikvision.automobile.model.httpdto.BaseDeviceDTO;
import com.hikvision.automobile.model.httpdto.GetLivePreviewAddressDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.lang.ByteLength;
import com.hikvision.lang.Comparison;
import com.hikvision.packagetransform.PackageTransform;
import com.hikvision.playerlibrary.HikPreviewPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CameraPreviewRemoteFragment extends BaseFragment implements View.OnClickListener,
        WeakReferenceHandler.IHandler, HikVideoCallBack {
    /**
     * Default stream address for channel 1. It is used until onCreateView picks a channel, and
     * getLivePreviewAddress replaces it with the URL the server returns.
     */
    private static final String RTSP_ADDR_CH_1 = "rtsp://192.168.42.1/ch1/sub/av_stream";


    /**
     * Channel 2 counterpart, chosen in onCreateView when the stream argument is 2.
     */
    private static final String RTSP_ADDR_CH_2 = "rtsp://192.168.42.1/ch2/sub/av_stream";


    public static final String TAG = CameraPreviewRemoteFragment.class.getSimpleName();



    /**
     * Milliseconds allowed between the player reporting that the stream opened and its first
     * played frame before mPreviewOvertime treats the start as failed.
     */
    private static final int PREVIEW_OVERTIME = 5000;


    /**
     * Milliseconds the bottom bar stays up in full screen before mAutoDisappear hides it.
     */
    private static final int AUTO_DISAPPEAR = 5000;


    /**
     * Overlay point that the touch listener in initView moves while the user drags near it.
     */
    private GuidelineView mGuidelineView;

    /**
     * True only while the current touch began within 100 px of the guideline point on both axes;
     * move events drag the point only then.
     */
    private boolean isGuidelineTarget;

    /**
     * Argument key for mType; it holds PARAM_TYPE_PREVIEW or PARAM_TYPE_SETTING.
     */
    public static final String PARAM_TYPE = "param_type";


    public static final int PARAM_TYPE_PREVIEW = 1;


    /**
     * Setting mode shows the alpha cover and the horizontal line, and starts playback by itself
     * when the surface becomes available while the fragment is visible.
     */
    public static final int PARAM_TYPE_SETTING = 2;


    /**
     * Argument keys for the channel number, which also selects the default address, and for the
     * device serial number.
     */
    public static final String PARAM_STREAM = "param_stream";
    public static final String PARAM_SERIAL_NUMBER = "param_serialNumber";

    /**
     * 预览渲染控件
     */
    private TextureView tvPlayer;
    /**
     * 预览封面
     */
    private ImageView ivCover;
    /**
     * 播放Layout
     */
    private ViewGroup mPlayLayout;
    /**
     * 播放
     */
    private ImageButton ibPlay;
    /**
     * 横屏水平线
     */
    private LinearLayout llHorizontalLine;
    /**
     * 水平线Top
     */
    private TextView tvHorizontalLine;
    /**
     * 全屏返回
     */
    private ImageButton ibFullBack;
    /**
     * 分辨率-码流信息
     */
    private TextView tvVideoInfo;
    /**
     * SD卡状态
     */
    private TextView tvSDStatus;
    /**
     * 预览底部bar
     */
    private RelativeLayout rlPreviewBottomBar;
    /**
     * 声音开关
     */
    private ImageButton ibVoiceSwitch;
    /**
     * 缩放开关
     */
    private ImageButton ibZoomSwitch;
    /**
     * 全屏小窗口
     */
    private LinearLayout llFullCamera;
    /**
     * 当前界面索引，1表示预览
     */
    private int mType = PARAM_TYPE_PREVIEW;
    /**
     * 通道号
     */
    private int mStream = 1;
    /**
     * Snapshot file name built in onCreateView. For example, channel 2 with last Wi-Fi "Car" gives
     * SC_PREVIEW_2_Car.jpg. stopPlay writes this file, and findView and onVideoSuccess load it as
     * the cover.
     */
    private String mScName;
    /**
     * Serial number sent in the SIM data query. getLivePreviewAddress sends the global current
     * serial instead.
     */
    private String mSerialNumber;
    /**
     * rtsp地址
     */
    private String mRtspAddr = RTSP_ADDR_CH_1;
    /**
     * 视频播放控件
     */
    private HikPreviewPlayer mPreviewPlayer;
    /**
     * 重连次数
     */
    private int mFailureCount;
    /**
     * 视频流失败
     */
    private boolean isStreamFailure;
    /**
     * 是否在播放状态
     */
    private boolean isPlaying = false;
    /**
     * 流量阀值，流量少于该值无法请求直播
     */
    private static final ByteLength TRAFFIC_THRESHOLD = ByteLength.ofMB(150);
    /**
     * 水平遮罩
     */
    private LinearLayout llAlphaCover;
    /**
     * Handler used only to post and remove mAutoDisappear and mPreviewOvertime. It refers to this
     * fragment through a weak reference, and handleMessage is empty because no messages are sent.
     */
    private final WeakReferenceHandler<CameraPreviewRemoteFragment> mHandler =
            new WeakReferenceHandler<>(this);
    /**
     * Set by prepareGetLivePreviewAddress and cleared only by the overtime runnable, which
     * dismisses the progress dialog only while this flag is set.
     */
    private boolean isStarting = false;
    /**
     * 记录按下的位置
     */
    private float xDown = 0;
    /**
     * Together with xDown, this is the guideline point's last position, used as the grab target on
     * the next touch.
     */
    private float yDown = 0;

    /**
     * Set by prepareRecord when recording is asked for while nothing plays;
     * PLAYER_START_PLAY_SUCCESS then starts recording and clears it. The play button and
     * surface-available paths clear it so that an ordinary start does not record.
     */
    private boolean isToRecord = false;

    /**
     * Posted through mHandler, but it touches the view, so it hops to the UI thread through the
     * activity and does nothing once mActivity is null.
     */
    private Runnable mAutoDisappear = new Runnable() {
        @Override
        public void run() {
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlPreviewBottomBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * 预览start成功后,{@link #PREVIEW_OVERTIME}毫秒没有解码成功，表示播放失败
     */
    private Runnable mPreviewOvertime = new Runnable() {
        // Posted on NPCLIENT_OPEN_SUCCESS and removed on the first played frame or in stopPlay, so
        // it only runs when no frame arrived within PREVIEW_OVERTIME.
        @Override
        public void run() {
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only for the first timeout after a start,
                        // because isStarting is cleared right after.
                        if (isStarting) {
                            dismissCustomDialog();
                            isStarting = false;
                        }
                        showToastFailure(mActivity, getString(R.string.preview_start_failed));
                        // stopPlay brings back the play controls and saves a snapshot before
                        // stopping the player.
                        stopPlay();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the serial falls back to the global current device. With arguments
        // but no serial key, it is null.
        mSerialNumber = getArguments() == null ? GlobalConfiguration.sCurrentSerialNum :
                getArguments().getString(PARAM_SERIAL_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing channel key gives 0 from getInt. The address then stays at channel 1, while 0
        // still goes into the snapshot name and the channel number request.
        if (getArguments() != null) {
            mType = getArguments().getInt(PARAM_TYPE);
            mStream = getArguments().getInt(PARAM_STREAM);
            if (mStream == 1) {
                mRtspAddr = RTSP_ADDR_CH_1;
            } else if (mStream == 2) {
                mRtspAddr = RTSP_ADDR_CH_2;
            }
        }
        // The snapshot name is per channel and per last Wi-Fi name, so each combination keeps its
        // own cover image.
        mScName = "SC_PREVIEW_" + mStream + "_" +
                PreferencesUtils.getString(mActivity, "last_wifi") + ".jpg";
        // A new player is made for every view creation and released in onDestroyView; its
        // callbacks arrive in onVideoSuccess and onVideoFailure.
        mPreviewPlayer = new HikPreviewPlayer();
        mPreviewPlayer.setVideoCallBack(this);
        return super.onCreateView(inflater, container, R.layout.fragment_camera_preview_remote);
    }

    /**
     * True only when there is an active network and its type is mobile; onViewCreated uses it to
     * show the data-usage hint.
     */
    private static boolean isMobileNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return null != connMgr && null != connMgr.getActiveNetworkInfo()
                && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public void findView(View v) {
        tvPlayer = (TextureView) v.findViewById(R.id.tv_player);
        tvPlayer.setOnClickListener(this);
        ivCover = (ImageView) v.findViewById(R.id.iv_cover);
        // Same path that stopPlay writes the snapshot to.
        String previewPath = Config.EXTERNAL_PATH + File.separator + mScName;
        HikLog.debugLog(TAG, previewPath);
        RequestOptions options = new RequestOptions();
        // The time-based signature stops Glide from reusing a cached bitmap for this path, since
        // stopPlay rewrites the same file. The placeholder shows while the file loads.
        Glide.with(this).load(new File(previewPath)).apply(
                options.placeholder(R.drawable.preview_image_vcr)
                        .fallback(R.drawable.preview_image_vcr)
                        .signature(new ObjectKey(System.currentTimeMillis()))
        ).into(ivCover);
        ibPlay = (ImageButton) v.findViewById(R.id.ib_play);
        mPlayLayout = (ViewGroup) v.findViewById(R.id.layout_play);
        ibPlay.setOnClickListener(this);
        llHorizontalLine = (LinearLayout) v.findViewById(R.id.ll_horizontal_line);
        tvHorizontalLine = (TextView) v.findViewById(R.id.tv_horizontal_line);
        ibFullBack = (ImageButton) v.findViewById(R.id.ib_full_back);
        ibFullBack.setOnClickListener(this);
        tvVideoInfo = (TextView) v.findViewById(R.id.tv_video_info);
        tvSDStatus = (TextView) v.findViewById(R.id.tv_sd_status);
        rlPreviewBottomBar = (RelativeLayout) v.findViewById(R.id.rl_preview_bottom_bar);
        ibVoiceSwitch = (ImageButton) v.findViewById(R.id.ib_voice_switch);
        ibVoiceSwitch.setOnClickListener(this);
        ibZoomSwitch = (ImageButton) v.findViewById(R.id.ib_zoom_switch);
        ibZoomSwitch.setOnClickListener(this);
        llFullCamera = (LinearLayout) v.findViewById(R.id.ll_full_camera);
        v.findViewById(R.id.ib_full_camera).setOnClickListener(this);
        v.findViewById(R.id.ib_full_video).setOnClickListener(this);

        llAlphaCover = v.findViewById(R.id.ll_alpha_cover);

        mGuidelineView = v.findViewById(R.id.guideline_view);
        //默认为预览画面中心
        xDown = ScreenUtil.getScreenWidth(mActivity) / 2;
        yDown = ScreenUtil.getScreenWidth(mActivity) * 9 / 16 / 2;
        mGuidelineView.setPoint(xDown, yDown);
    }

    @Override
    public void initView(View v) {
        // Down returns false so the view's own touch handling, which fires the click listener,
        // still sees the press. Move events are always consumed.
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a press inside a 200 px square centred on the point grabs the
                        // guideline.
                        if (Math.abs(xDown - event.getX()) < 100 && Math.abs(yDown - event.getY()) < 100){
                            isGuidelineTarget = true;
                        }else {
                            isGuidelineTarget = false;
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (isGuidelineTarget){
                            mGuidelineView.setPoint(event.getX(),event.getY());
                            // Storing the dragged position makes the next grab test use the
                            // point's new place.
                            xDown = event.getX();
                            yDown = event.getY();
                        }
                        return true;

                }
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mType == PARAM_TYPE_PREVIEW) {
            // Preview mode waits for the play button; only the setting-mode listener below starts
            // playback by itself.
            setSurfaceInfo();
            tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // setDefaultBufferSize exists from API 15, so the buffer follows the view size
                    // only there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        surface.setDefaultBufferSize(width, height);
                    }
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false leaves releasing the SurfaceTexture to the app rather than
                    // the TextureView.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } else {
            setHorizontalLineInfo();
            tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // The surface appears whenever the view is laid out, so the visibility check
                    // keeps fragments that are not shown from starting a stream.
                    if (getUserVisibleHint()) {
                        isToRecord = false;
                        prepareGetLivePreviewAddress();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        surface.setDefaultBufferSize(width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }


        // The data warning is shown only on a mobile network; the play button hides it again.
        view.findViewById(R.id.tv_network_hint).setVisibility(isMobileNetwork(getContext()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released with the view, since onCreateView makes a new one each time.
        if (null != mPreviewPlayer) {
            mPreviewPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In landscape, the parent is also asked to leave full screen; in portrait, only this
        // fragment's controls are reset. Then stopPlay saves the snapshot and stops the stream.
        if (ScreenUtil.isLandscape(mActivity)) {
            previewZoomIn();
        } else {
            previewZoomInSelf();
        }
        stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the overlay info, which may have changed while the fragment was paused.
        if (mType == PARAM_TYPE_PREVIEW) {
            setSurfaceInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment, for example when paging away in a ViewPager, stops the stream.
        if (!isVisibleToUser) {
            stopPlay();
        }
    }

    private void startPlay() {
        // Also called from player callbacks, which can arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // Every start, including restarts after stream closure, goes through the SIM data check
        // first.
        accessSimCardToStartPlay();
    }

    /**
     * 预览前先判断流量是否足够
     */
    private void accessSimCardToStartPlay() {
        // Asks the platform server how much data the device's SIM card has left before any stream
        // is opened.
        BaseDeviceDTO dto = new BaseDeviceDTO();
        dto.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/querySimFlow");
        dto.setSessionId(PreferencesUtils.readSession(getContext()).getId().toString());
        dto.setDeviceCode(mSerialNumber);
        RequestParams requestParams = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "query sim flow uri: " + requestParams.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Drops the reply if the fragment is no longer alive, since the steps below use
                // views and resources.
                if (!isAlive()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "query sim flow result: " + result);
                // The starting dialog closes as soon as this query answers, before the player has
                // opened the stream.
                dismissCustomDialog();
                QuerySimFlowBO bo = new QuerySimFlowBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    ByteLength freeFlow;
                    try {
                        //获取剩余流量
                        freeFlow = ByteLength.ofMB(Double.valueOf(bo.getFreeFlow()).longValue());
                    } catch (NumberFormatException e) {
                        // Calls this callback's own onError, which shows the network error toast
                        // and restores the play controls.
                        onError(e, false);
                        return;
                    }
                    //如果获取到的剩余流量大于阈值才能请求直播
                    if (Comparison.of(freeFlow).isLessThan(TRAFFIC_THRESHOLD)) {
                        showToastFailure(getContext(), getString(R.string.preview_preview_start_fail_cause_by_insufficient_traffic));
                        isPlaying = false;
                        ibPlay.setVisibility(View.VISIBLE);
                        mPlayLayout.setVisibility(View.VISIBLE);
                    } else {
                        startPlayInternal();
                    }
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                        // After a successful auto login the same query is sent again; a failed one
                        // sends the user to the login screen.
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                accessSimCardToStartPlay();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                                showToastFailure(getContext(), getString(R.string.http_error_cms_user_user_not_login));
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        });
                    } else {
                        showToastFailure(getContext(), ErrorCodesUtil.getHttpErrorMsg(bo.getCode()));
                        isPlaying = false;
                        ibPlay.setVisibility(View.VISIBLE);
                        mPlayLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAlive()) {
                    return;
                }
                HikLog.errorLog("httpUtils", "query sim flow error " + ex.getMessage());
                // Any transport error shows the generic network message and restores the play
                // button.
                showToastFailure(getContext(), ErrorCodesUtil.getHttpErrorMsg("network.error"));
                isPlaying = false;
                ibPlay.setVisibility(View.VISIBLE);
                mPlayLayout.setVisibility(View.VISIBLE);
            }

            // Cancellation and completion need no work; each outcome is handled in onSuccess or
            // onError.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * 开始播放
     */
    private void startPlayInternal() {
        HikLog.infoLog(TAG, mRtspAddr);
        if (mType == PARAM_TYPE_SETTING) {

            // In setting mode, the horizontal line only appears when a stored preference says the
            // device supports it.
            if (PreferencesUtils.getBoolean(mActivity, "horizontal_line_support", false)) {
                llHorizontalLine.setVisibility(View.VISIBLE);
                tvHorizontalLine.setVisibility(View.VISIBLE);
            }
        }
        if (null != mPreviewPlayer) {
            HikVideoModel model = new HikVideoModel();
            model.setUrl(mRtspAddr);
            model.setTextureView(tvPlayer);
            // Hardware decoding is used from Android 9 onward, software decoding before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                model.setHardDecode(true);
            } else {
                model.setHardDecode(false);
            }
            // The outcome comes back asynchronously through onVideoSuccess and onVideoFailure.
            mPreviewPlayer.startPreview(model);
        }
    }

    /**
     * Called from onPause, from setUserVisibleHint, from the timeout, from an open failure and
     * from the voice switch. Clearing isStreamFailure makes the PLAYER_STOP_SUCCESS that follows
     * show the cover instead of restarting.
     */
    public void stopPlay() {
        if (!isAdded()) {
            return;
        }
        isPlaying = false;
        isStreamFailure = false;
        ibPlay.setVisibility(View.VISIBLE);
        mPlayLayout.setVisibility(View.VISIBLE);
        // Without this, a pending timeout could fire later and report a failed start for a stream
        // that was stopped on purpose.
        mHandler.removeCallbacks(mPreviewOvertime);
        if (null != mPreviewPlayer) {
            String previewPath = Config.EXTERNAL_PATH + File.separator + mScName;
            // The frame is captured before stopping, while the stream is still rendering, so the
            // next cover shows the last picture.
            mPreviewPlayer.captureVideoImage(previewPath);
            mPreviewPlayer.stopPreview();
        }
    }

    private void showSurfaceCover() {
        // Only animates when the visibility actually changes, so repeated calls do not replay the
        // fade.
        if (ivCover.getVisibility() != View.VISIBLE && isAdded()) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
            animation.setDuration(800);
            ivCover.setAnimation(animation);
            ivCover.setVisibility(View.VISIBLE);
        }
    }

    private void hideSurfaceCover() {
        if (ivCover.getVisibility() == View.VISIBLE && isAdded()) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
            animation.setDuration(800);
            ivCover.setAnimation(animation);
            ivCover.setVisibility(View.GONE);
        }
    }

    /**
     * Enters full screen: the parent expands the preview, the back button and capture and record
     * bar appear, and the bottom bar hides itself after AUTO_DISAPPEAR. The parent must be a
     * CameraConnectedRemoteFragment.
     */
    public void previewZoomOut() {
        ((CameraConnectedRemoteFragment) getParentFragment()).previewZoomOut();
        ibFullBack.setVisibility(View.VISIBLE);
        tvVideoInfo.setVisibility(View.GONE);
        tvSDStatus.setVisibility(View.GONE);
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_2);
        llFullCamera.setVisibility(View.VISIBLE);
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mAutoDisappear, AUTO_DISAPPEAR);
    }

    /**
     * Leaves full screen through the parent and then resets this fragment's own controls.
     */
    public void previewZoomIn() {
        ((CameraConnectedRemoteFragment) getParentFragment()).previewZoomIn();
        previewZoomInSelf();
    }

    /**
     * Restores the portrait controls and cancels any pending bar auto-hide, so the bar stays
     * visible.
     */
    private void previewZoomInSelf() {
        ibFullBack.setVisibility(View.GONE);
        tvVideoInfo.setVisibility(View.GONE);
        tvSDStatus.setVisibility(View.GONE);
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_1);
        llFullCamera.setVisibility(View.GONE);
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mAutoDisappear);
    }

    /**
     * The resolution text is cut at the first "@". For example, "1920x1080@30" shows as
     * "1920x1080", and text without "@" is shown whole.
     */
    public void setSurfaceInfo() {
        llAlphaCover.setVisibility(View.GONE);
        String videoInfo = TranslateUtil.translateToCN(GlobalConfiguration.sResolution, mActivity);
        if (TextUtils.isEmpty(videoInfo)) {
            tvVideoInfo.setVisibility(View.GONE);
        } else {
            if (videoInfo.contains("@") && videoInfo.length() > videoInfo.indexOf("@")) {
                videoInfo = videoInfo.substring(0, videoInfo.indexOf("@"));
                tvVideoInfo.setText(videoInfo);
                tvVideoInfo.setVisibility(View.VISIBLE);
            } else {
                tvVideoInfo.setText(videoInfo);
                tvVideoInfo.setVisibility(View.VISIBLE);
            }
        }
        ibVoiceSwitch.setVisibility(View.VISIBLE);
        if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
        tvSDStatus.setVisibility("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)
                ? View.GONE : View.VISIBLE);
        // The text is always "abnormal"; only the visibility reflects the SD status.
        tvSDStatus.setText(getString(R.string.abnormal));

        // The remote preview then hides all three again: these globals describe the camera
        // connected over Wi-Fi, not the remote device, and the voice switch only talks to that
        // camera.
        tvVideoInfo.setVisibility(View.GONE);

        tvSDStatus.setVisibility(View.GONE);

        ibVoiceSwitch.setVisibility(View.GONE);
    }

    /**
     * Setting mode hides all playback controls and places the line from the stored ratio, which
     * defaults to 65 percent.
     */
    public void setHorizontalLineInfo() {
        llAlphaCover.setVisibility(View.VISIBLE);
        rlPreviewBottomBar.setVisibility(View.GONE);
        tvVideoInfo.setVisibility(View.GONE);
        tvSDStatus.setVisibility(View.GONE);
        ibVoiceSwitch.setVisibility(View.GONE);
        ibZoomSwitch.setVisibility(View.GONE);
        setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
    }

    /**
     * Places a 60 dp strip so that its middle sits at ratio percent of the preview height: the
     * screen height in landscape, or a 16:9 box of screen width in portrait. For example, portrait
     * width 1080 and ratio 65 give 1080*9/16 = 607, then 607*65/100 = 394. At density 3 the strip
     * is 180 px, so its top margin is 394 - 90 = 304.
     */
    public void setHorizontalLine(int ratio) {
        tvHorizontalLine.setText(getString(R.string.progress_number_with_percent, ratio));
        final int dip60 = TranslateUtil.dip2px(mActivity, 60);
        if (ScreenUtil.isLandscape(mActivity)) {
            int height = ScreenUtil.getScreenHeight(mActivity) * ratio / 100;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(mActivity, 60));
            lp.setMargins(2, height - dip60 / 2, 2, 0);
            llHorizontalLine.setLayoutParams(lp);
        } else {
            int width = ScreenUtil.getScreenWidth(mActivity);
            int height = width * 9 / 16 * ratio / 100;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(mActivity, 60));
            lp.setMargins(2, height - dip60 / 2, 2, 0);
            llHorizontalLine.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_player:
                // Taps on the video only toggle the bottom bar in landscape. Showing it restarts
                // the auto-hide timer, and hiding it cancels that timer.
                if (ScreenUtil.isLandscape(mActivity)) {
                    if (rlPreviewBottomBar.getVisibility() == View.VISIBLE) {
                        rlPreviewBottomBar.setVisibility(View.GONE);
                        mHandler.removeCallbacks(mAutoDisappear);
                    } else {
                        rlPreviewBottomBar.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mAutoDisappear);
                        mHandler.postDelayed(mAutoDisappear, AUTO_DISAPPEAR);
                    }
                }
                break;
            case R.id.ib_play:
                // The data warning goes away once the user chooses to play.
                final View networkHint = getView().findViewById(R.id.tv_network_hint);
                if (networkHint != null) {
                    networkHint.setVisibility(View.GONE);
                }
                // A manual start never records.
                isToRecord = false;
                prepareGetLivePreviewAddress();
                break;
            case R.id.ib_full_back:
                previewZoomIn();
                break;
            case R.id.ib_zoom_switch:
                if (ScreenUtil.isLandscape(mActivity)) {
                    previewZoomIn();
                } else {
                    previewZoomOut();
                }
                break;
            case R.id.ib_voice_switch:
                // The dialog times out after 15 seconds with a failure message if nothing
                // dismisses it.
                showCustomProgressDialog(getString(R.string.set_param_loading), 15000, false, getString(R.string.setting_failure));
                if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("off")) {

                    // On the new protocol, setSoundSwitch sends the setting and dismisses the
                    // dialog itself. On the old protocol, the requested value is stored in
                    // sVoiceStatusOld and a request is sent, but nothing here dismisses the
                    // dialog.
                    if (CalverelApi.getInstance().isNewProtocol()) {
                        setSoundSwitch(true);
                    } else {
                        GlobalConfiguration.sVoiceStatusOld = "on";
                        AmbaUtil.getInstance().sendRequest(2, "on", "sound_switch");
                    }
                } else if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
                    if (CalverelApi.getInstance().isNewProtocol()) {
                        setSoundSwitch(false);
                    } else {
                        GlobalConfiguration.sVoiceStatusOld = "off";
                        AmbaUtil.getInstance().sendRequest(2, "off", "sound_switch");
                    }
                }
                // When the global switch-mode flag is set, changing the voice setting also stops
                // the preview.
                if (GlobalConfiguration.sSwitchMode) {
                    stopPlay();
                }
                break;
            case R.id.ib_full_camera:
                // Capture and record are delegated to the parent, and only when it is the expected
                // type.
                if (getParentFragment() != null && getParentFragment() instanceof CameraConnectedRemoteFragment) {
                    ((CameraConnectedRemoteFragment) getParentFragment()).captureImage();
                }
                break;
            case R.id.ib_full_video:
                if (getParentFragment() != null && getParentFragment() instanceof CameraConnectedRemoteFragment) {
                    ((CameraConnectedRemoteFragment) getParentFragment()).startEventRecord();
                }
                break;
            default:
                break;
        }
    }

    private void prepareGetLivePreviewAddress() {
        // The play controls are hidden and isPlaying is set before any network call; every failure
        // path below and in accessSimCardToStartPlay restores them.
        isPlaying = true;
        ibPlay.setVisibility(View.GONE);
        mPlayLayout.setVisibility(View.GONE);
        isStarting = true;
        showCustomProgressDialog(getString(R.string.preview_starting), 15000,
                false, getString(R.string.preview_start_failed));
        // The order is: stream URL first, then the SIM data check in startPlay, then the player in
        // startPlayInternal.
        getLivePreviewAddress();
    }

    private void getLivePreviewAddress() {
        GetLivePreviewAddressDTO dto = new GetLivePreviewAddressDTO();
        dto.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        // Uses the global current serial, not mSerialNumber from the arguments.
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setChannelNo(mStream);

        dto.setStreamType(1);
        RequestParams requestParams = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get live preview address uri: " + requestParams.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get live preview address result: " + result);
                GetLivePreviewAddressBO bo = new GetLivePreviewAddressBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    // Replaces the default address with the server's URL; a later restart through
                    // startPlay reuses this URL.
                    mRtspAddr = bo.getUrl();
                    startPlay();
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                // After a successful auto login the same request is sent again. A
                                // failed auto login dismisses the progress dialog and shows the
                                // play button again.
                                getLivePreviewAddress();
                            }

                            @Override
                            public void onAutoLoginFailure() {
                                dismissCustomDialog();
                                isPlaying = false;
                                ibPlay.setVisibility(View.VISIBLE);
                                mPlayLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(bo.getCode()));
                        dismissCustomDialog();
                        isPlaying = false;
                        ibPlay.setVisibility(View.VISIBLE);
                        mPlayLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the SIM query callbacks, these callbacks do not check isAlive before
                // touching views.
                HikLog.errorLog("httpUtils", "get live preview address error " + ex.getMessage());
                dismissCustomDialog();
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                isPlaying = false;
                ibPlay.setVisibility(View.VISIBLE);
                mPlayLayout.setVisibility(View.VISIBLE);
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
     * Sends a microphone setting for channel 1 with "1" for on and "0" for off. Success stores the
     * new global status and icon; failure shows the device's error message.
     */
    private void setSoundSwitch(final boolean isOn) {
        SetSettingDTO dto = new SetSettingDTO();
        dto.setChanNo(1);
        dto.setType("microphone");
        dto.setParam(isOn ? "1" : "0");
        SystemSettingApi.setSetting(dto, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO bo) {
                dismissCustomDialog();
                changeVoiceStatus(isOn);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                dismissCustomDialog();
                showToastFailure(mActivity, bo.getErrorMsg());
            }
        });
    }

    /**
     * Writes the global voice status as well as the icon, so setSurfaceInfo and the next voice
     * click see the new state.
     */
    public void changeVoiceStatus(boolean isOn) {
        ibVoiceSwitch.setVisibility(View.VISIBLE);
        if (isOn) {
            GlobalConfiguration.sVoiceStatus = "on";
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            GlobalConfiguration.sVoiceStatus = "off";
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
    }

    /**
     * Turns off toast click handling for now. When nothing plays, recording waits for the first
     * played frame through isToRecord; otherwise it starts at once.
     */
    public void prepareRecord() {
        GlobalConfiguration.sToastClickEnabled = false;
        if (!isPlaying) {
            isToRecord = true;
            prepareGetLivePreviewAddress();
        } else {
            startRecord();
        }
    }

    /**
     * 录像文件名
     */
    private String fileName;
    /**
     * Scratch name that finishRecord passes to the container transform next to the recorded file.
     */
    private String fileNameTmp;

    /**
     * Both names come from one timestamp in the form VC_yyyyMMdd_HHmmss, so finishRecord can
     * rebuild every path from them. The raw recording goes to the cache directory, and the codec
     * flag is true when the global encode mode is H265.
     */
    private void startRecord() {
        if (!isAdded()) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        fileName = "VC_" + sdf.format(date) + ".mp4";
        fileNameTmp = "VC_" + sdf.format(date) + "tmp.mp4";
        if (null != mPreviewPlayer) {
            mPreviewPlayer.startRecord("H265".equalsIgnoreCase(GlobalConfiguration.sEncodeMode),
                    Config.CACHE_PATH + File.separator + fileName);
        }
    }

    /**
     * SneakyThrows lets checked exceptions from the calls below pass up without being declared.
     * fileName must have been set by startRecord first.
     */
    @SneakyThrows
    public void finishRecord() {
        GlobalConfiguration.sToastClickEnabled = false;
        if (!isAdded()) {
            return;
        }
        if (null != mPreviewPlayer) {
            mPreviewPlayer.stopRecord();
        }
        // The final file keeps the recorded file's name but lives in the external directory.
        String filePath = Config.EXTERNAL_PATH + File.separator + fileName;
        String cachePath = Config.CACHE_PATH + File.separator + fileName;
        String cachePathTmp = Config.CACHE_PATH + File.separator + fileNameTmp;
        // Converts the cached recording into the final external file, using the temp path as
        // scratch. The later steps read the output file, so this must finish first.
        PackageTransform.startTransform(cachePath, filePath, cachePathTmp, 1, 11, 0);
        // The media scan broadcast makes the new video visible to other apps that read the media
        // store.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        mActivity.sendBroadcast(intent);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(filePath);
        // Uses the sync frame closest to the start as the thumbnail source.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        String thumbPath = FileUtil.getThumbPathWithThm(filePath);
        if (null == bitmap) {
            HikLog.errorLog(TAG, "record saveBitmap null");
        } else {
            FileUtil.saveBitmap(bitmap, Config.EXTERNAL_PATH, thumbPath, 100);
            HikLog.infoLog(TAG, "record saveBitmap " + FileUtil.getThumbPathWithThm(filePath));
        }
        // The retriever holds native resources, so it is released as soon as the frame is taken.
        mediaMetadataRetriever.release();

        DbManager dbManager = DBUtil.getDbManager();
        try {
            MediaFileDBModel model = new MediaFileDBModel();
            model.setFilePath(filePath);
            model.setThumbPath(thumbPath);
            model.setGpsPath("");
            model.setStartTime(FileUtil.getFileDateTime(filePath));
            model.setType(5);
            // A database failure is only logged; the toast and cleanup below still run.
            dbManager.save(model);
        } catch (DbException e) {
            HikLog.infoLog(TAG, e.getMessage());
        }
        showToastVideoShare(mActivity, filePath, getString(R.string.preview_record_success), FileUtil.getFileDateTime(filePath));
        // The cache copies are deleted only after the final file, thumbnail and database row
        // exist.
        FileUtil.deleteFile(cachePath);
        FileUtil.deleteFile(cachePathTmp);
    }


    @Override
    public void onVideoSuccess(int msgID, String msg) {
        // Player callbacks can outlive the fragment, so they are ignored once it is detached.
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, "onVideoSuccess msgID = " + msgID + " msg = " + msg);
        switch (msgID) {
            case HikVideoConstant.NPCLIENT_OPEN_SUCCESS:
                // The stream is open but not yet playing; the timeout now starts counting.
                mHandler.postDelayed(mPreviewOvertime, PREVIEW_OVERTIME);
                break;

            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS:
                mHandler.removeCallbacks(mPreviewOvertime);
                dismissCustomDialog();
                hideSurfaceCover();
                // A record request made while idle is carried out now that frames are arriving.
                if (isToRecord) {
                    startRecord();
                    isToRecord = false;
                }
                break;
            case HikVideoConstant.PLAYER_PRE_RECORD_START_SUCCESS:
                // The pre-record start is shown through a dialog; showAllowingStateLoss lets it
                // appear even after the state was saved.
                new EventRecordDialogFragment().showAllowingStateLoss(getChildFragmentManager());
                break;
            case HikVideoConstant.PLAYER_STOP_SUCCESS:
                // isStreamFailure is only still set when the stop followed a stream closure rather
                // than a stopPlay call. The counter is raised before the stop arrives, so closures
                // 1 to 3 each restart and the fourth ends in the stopped state.
                if (isStreamFailure && mFailureCount <= 3) {
                    HikLog.infoLog(TAG, "restart preview " + mFailureCount);
                    // The restart goes through the SIM data check again, with the server URL kept
                    // in mRtspAddr.
                    startPlay();
                } else {
                    HikLog.infoLog(TAG, "stop preview " + mFailureCount);
                    RequestOptions options = new RequestOptions();
                    // Reloads the snapshot that stopPlay has just written, so the cover shows the
                    // last frame.
                    Glide.with(this).load(new File(Config.EXTERNAL_PATH + File.separator + mScName))
                            .apply(options.placeholder(R.drawable.preview_image_vcr)
                                    .fallback(R.drawable.preview_image_vcr)
                                    .signature(new ObjectKey(System.currentTimeMillis()))).into(ivCover);
                    showSurfaceCover();
                    ibPlay.setVisibility(View.VISIBLE);
                    mPlayLayout.setVisibility(View.VISIBLE);
                    llHorizontalLine.setVisibility(View.GONE);
                    tvHorizontalLine.setVisibility(View.GONE);
                }
                break;

            case HikVideoConstant.NPCLIENT_STREAM_CLOSED:
                HikLog.infoLog(TAG, "NPCLIENT_STREAM_CLOSED");
                // The closure is only recorded here; the PLAYER_STOP_SUCCESS that follows decides
                // whether to restart.
                isStreamFailure = true;
                mFailureCount++;
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int msgID, String msg, int errorCode) {
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, "onVideoFailure msgID = " + msgID + " msg = " + msg + " errorCode = " + errorCode);
        switch (msgID) {
            // The stream could not be opened: the dialog closes and stopPlay restores the
            // controls.
            case HikVideoConstant.NPCLIENT_OPEN_FAIL:
                dismissCustomDialog();
                showToastFailure(mActivity, getString(R.string.preview_start_failed));
                stopPlay();
                break;
            // Recording failures only show a toast; the live preview keeps running.
            case HikVideoConstant.PLAYER_PRE_RECORD_START_FAIL:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            case HikVideoConstant.PLAYER_PRE_RECORD_CALLBACK_FAIL:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            case HikVideoConstant.FILE_CREATE_FAILED:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE:
                showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                break;
            case HikVideoConstant.FILE_WRITE_FAILED:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Needed by the handler interface; the handler here is only used for posted runnables.
     */
    @Override
    public void handleMessage(Message msg) {

    }

}
