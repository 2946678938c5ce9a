package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.CustomApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetImageCapabilitiesBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetSettingBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.GetSettingDTO;
import com.calverel.library.model.dto.SetCustomDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.at.idea.Switch;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.HorizontalLineActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.GuidelineView;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.packagetransform.PackageTransform;
import com.hikvision.playerlibrary.HikPreviewPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;
import com.hikvision.playerlibrary.PreviewProtocol;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Serves as click handler, old-protocol message listener, handler target, network-availability
 * callback, new-protocol notification listener and player callback, so all these inputs end up in
 * this one fragment's state.
 */
public class CameraPreviewFragment extends BaseFragment implements View.OnClickListener, AmbaListener,
        WeakReferenceHandler.IHandler, INetworkChangeOnAvailable, NotificationListener, HikVideoCallBack {

    public static final String TAG = "CameraPreviewFragment";
    /**
     * Delay in milliseconds before the bottom control bar hides again after it is shown in full
     * screen or landscape.
     */
    private static final int AUTO_DISAPPEAR = 5000;
    /**
     * Watchdog delay: if PLAYER_START_PLAY_SUCCESS does not cancel mPreviewOvertimeRunnable within
     * 10 seconds of startPlay, the preview is stopped with a failure toast.
     */
    private static final int PREVIEW_OVERTIME = 10000;
    /**
     * Argument key whose value picks one of the branches in onViewCreated and onDestroyView.
     */
    public static final String PARAM_TYPE = "param_type";
    public static final int PARAM_TYPE_PREVIEW = 1;
    public static final int PARAM_TYPE_SETTING = 2;
    public static final int PARAM_TYPE_BSD = 3;
    /**
     * Argument key for the camera channel, 1 or 2.
     */
    public static final String PARAM_STREAM = "param_stream";
    /**
     * The host comes from the system property dvr.device.host, falling back to a fixed default;
     * the two constants differ only in the channel segment of the path.
     */
    private static final String RTSP_ADDR_CH_1 = "rtsp://" + System.getProperty("dvr.device.host", "192.168.42.1") + "/ch1/sub/av_stream";// rtsp地址，使用此url播放
    private static final String RTSP_ADDR_CH_2 = "rtsp://" + System.getProperty("dvr.device.host", "192.168.42.1") + "/ch2/sub/av_stream";
    /**
     * Runs the messages posted by receiverMessage through handleMessage, and also carries the
     * delayed mAutoDisappear and mPreviewOvertimeRunnable tasks.
     */
    private final WeakReferenceHandler<CameraPreviewFragment> mHandler = new WeakReferenceHandler<>(this);
    private int mType = PARAM_TYPE_PREVIEW;
    /**
     * Picks the RTSP address, the snapshot file name and, for the private protocol, the player
     * URL.
     */
    private int mStream = 1; // 1:第一路摄像头 2:第二路摄像头
    // 播放预览
    private RelativeLayout rlPreviewTopBar,//全屏时顶部栏
            rlPreviewBottomBar;//底部栏
    private TextureView tvPlayer; // 播放界面Surface
    private TextView tvSDStatus, tvVideoInfo, tvHorizontalLine;
    private TextView tvVerticalLine;
    private ImageButton ibPlay, ibFullBack, ibVoiceSwitch, ibZoomSwitch;
    private ImageView ivCover;
    private LinearLayout llAlphaCover,//透明遮罩
            llHorizontalLine, llVerticalLine, llFullCamera;
    private GuidelineView mGuidelineView;
    /**
     * mScName is the snapshot file under Config.EXTERNAL_PATH used as the cover image. stopPlay
     * writes it through captureVideoImage, and findView and the stop branch of onVideoSuccess read
     * it back.
     */
    private String mScName, mRtspAddr = RTSP_ADDR_CH_1;
    /**
     * Set in startPlay before the player confirms, so a stop requested during startup still stops
     * the player; stopPlay uses it to choose between a full stop and only showing the play button.
     */
    private boolean isPlaying = false; // true: 视频已播放 false: 视频暂停
    /**
     * Set only in preview mode, where startPlay shows a progress dialog; the watchdog reads it to
     * know whether there is a dialog to dismiss.
     */
    private boolean isStarting = false; // 正在启动预览
    // 记录用户首次点击的位置
    private float xDown = 0, yDown = 0;
    /**
     * Pixel position of the guideline point inside a 16:9 area whose width equals the screen
     * width; Y grows downward while the stored ratio is measured from the bottom.
     */
    private float mPointX, mPointY;
    /**
     * Counts stream-closed events; together with isStreamFailure it decides whether a player stop
     * restarts the preview or ends it.
     */
    private int mFailureCount;
    private boolean isStreamFailure;
    /**
     * Set by prepareRecord when nothing is playing, so that recording starts as soon as
     * PLAYER_START_PLAY_SUCCESS arrives; it is cleared there and on every manual or automatic play
     * request.
     */
    private boolean isToRecord = false;
    EventRecordDialogFragment mEventRecordDialogFragment;
    /**
     * Cache file names set by startRecord; finishRecord, stopPlay and the no-space handler use
     * them to find and delete the recording files.
     */
    private String fileName;
    private String fileNameTmp;
    /**
     * 视频播放器
     */
    private HikPreviewPlayer mPreviewPlayer;
    /**
     * Handle returned by addNotificationListener; onDestroyView needs it to remove the same
     * listener.
     */
    private int mNotificationListenerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so a bundle without PARAM_TYPE sends the
        // fragment to the overlay-only branch, and a stream other than 1 or 2 keeps the channel-1
        // address.
        if (getArguments() != null) {
            mType = getArguments().getInt(PARAM_TYPE);
            mStream = getArguments().getInt(PARAM_STREAM);
            if (mStream == 1) {
                mRtspAddr = RTSP_ADDR_CH_1;
            } else if (mStream == 2) {
                mRtspAddr = RTSP_ADDR_CH_2;
            }
        }

        // The name combines the channel and the stored last_wifi value, so each channel of each
        // remembered network keeps its own cover snapshot.
        mScName = "SC_PREVIEW_" + mStream + "_" + PreferencesUtils.getString(mActivity,
                "last_wifi") + ".jpg";
        // A new player is made on each view creation and released in onDestroyView; its callbacks
        // arrive in onVideoSuccess and onVideoFailure.
        mPreviewPlayer = new HikPreviewPlayer();
        mPreviewPlayer.setVideoCallBack(this);
        return super.onCreateView(inflater, container, R.layout.fragment_camera_preview);
    }

    @Override
    public void findView(View view) {
        tvPlayer = view.findViewById(R.id.tv_player);
        tvPlayer.setOnClickListener(this);
        ivCover = view.findViewById(R.id.iv_cover);
        // Same path that stopPlay writes the snapshot to, so the cover shows the last frame
        // captured before the previous stop.
        final String imagePath = Config.EXTERNAL_PATH + File.separator + mScName;
        HikLog.debugLog(TAG, imagePath);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.preview_image_vcr)
                .fallback(R.drawable.preview_image_vcr)
                .signature(new ObjectKey(System.currentTimeMillis())); // 忽略磁盘缓存
        Glide.with(this).load(new File(imagePath))
                .apply(options)
                .into(ivCover);
        ibPlay = view.findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);
        llHorizontalLine = view.findViewById(R.id.ll_horizontal_line);
        tvHorizontalLine = view.findViewById(R.id.tv_horizontal_line);
        llVerticalLine = view.findViewById(R.id.ll_vertical_line);
        tvVerticalLine = view.findViewById(R.id.tv_vertical_line);

        // 全屏播放
        ibFullBack = view.findViewById(R.id.ib_full_back);
        ibFullBack.setOnClickListener(this);
        rlPreviewTopBar = view.findViewById(R.id.rl_preview_top_bar);
        tvVideoInfo = view.findViewById(R.id.tv_video_info);
        tvSDStatus = view.findViewById(R.id.tv_sd_status);
        rlPreviewBottomBar = view.findViewById(R.id.rl_preview_bottom_bar);
        ibVoiceSwitch = view.findViewById(R.id.ib_voice_switch);
        ibVoiceSwitch.setOnClickListener(this);
        ibZoomSwitch = view.findViewById(R.id.ib_zoom_switch);
        ibZoomSwitch.setOnClickListener(this);
        llFullCamera = view.findViewById(R.id.ll_full_camera);
        view.findViewById(R.id.ib_full_camera).setOnClickListener(this);
        view.findViewById(R.id.ib_full_video).setOnClickListener(this);
        llAlphaCover = view.findViewById(R.id.ll_alpha_cover);

        // Only the setting screen places the guideline, and it requires the host to be
        // HorizontalLineActivity because the casts below would fail otherwise.
        if (mType == PARAM_TYPE_SETTING) {

            mGuidelineView = view.findViewById(R.id.guideline_view);

            // 获取页面初始的竖隐线位置并显示
            int verticalLine = ((HorizontalLineActivity) mActivity).getVerticalLineValue();
            int horizontalLine = ((HorizontalLineActivity) mActivity).getLineValue();
            // Example: vertical value 50 and a 1080-pixel-wide screen give mPointX 540; horizontal
            // value 65 with preview height 1080*9/16 = 607 gives mPointY = 0.35 * 607 ≈ 212,
            // measured from the top.
            mPointX = (verticalLine / 100F) * ScreenUtil.getScreenWidth(mActivity);
            mPointY = ((100 - horizontalLine) / 100F) * (ScreenUtil.getScreenWidth(mActivity) * 9 / 16);
            mGuidelineView.setPoint(mPointX, mPointY);
        }
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preview mode subscribes to device events through the protocol in use; onDestroyView
        // removes the subscription with the same protocol check.
        if (mType == PARAM_TYPE_PREVIEW) {
            // 只有预览界面才需要获取状态
            if (CalverelApi.getInstance().isNewProtocol()) {
                mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
            } else {
                addSubscribeList();
            }
            // Fills the overlays from GlobalConfiguration before any stream is running.
            setSurfaceInfo();
            tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // Keeps the texture buffer the same size as the view whenever the view is
                    // resized.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        surface.setDefaultBufferSize(width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells TextureView that the listener, not the view, is
                    // responsible for releasing the SurfaceTexture.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } else if (PARAM_TYPE_SETTING == mType) {
            // Under the old protocol the setting screen listens only for message 802, which starts
            // playback in handleMessage.
            if (!CalverelApi.getInstance().isNewProtocol()) {
                // 如果是老协议，需要接收水平隐线事件通知
                addSubscribeListForHorizonLine();
            }
            setHorizontalLineInfo();
            tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // The setting screen starts playback by itself once the surface exists, but
                    // only while the page is visible to the user.
                    if (getUserVisibleHint()) {
                        isToRecord = false;
                        NetworkUtil.bringUpHttpNetwork(mActivity, CameraPreviewFragment.this);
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
        } else {
            // Overlay-only mode: the cover mask is shown and all status widgets are hidden;
            // playback starts on surface availability as in setting mode, with no device-event
            // subscription.
            llAlphaCover.setVisibility(View.VISIBLE);
            rlPreviewBottomBar.setVisibility(View.GONE);
            tvVideoInfo.setVisibility(View.GONE);
            tvSDStatus.setVisibility(View.GONE);
            ibVoiceSwitch.setVisibility(View.GONE);
            ibZoomSwitch.setVisibility(View.GONE);
            tvPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (getUserVisibleHint()) {
                        isToRecord = false;
                        NetworkUtil.bringUpHttpNetwork(mActivity, CameraPreviewFragment.this);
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
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes along the same branches onViewCreated used to subscribe: the new protocol
        // by listener index, the old protocol by TAG.
        super.onDestroyView();
        // 只有预览界面才需要获取状态
        if (mType == PARAM_TYPE_PREVIEW) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
            } else {
                AmbaUtil.getInstance().removeAmbaListener(TAG);
            }
        } else if (PARAM_TYPE_SETTING == mType && !CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        // Frees the player together with the view; a later onCreateView makes a new one.
        if (mPreviewPlayer != null) {
            mPreviewPlayer.release();
        }
    }

    @Override
    public void onPause() {
        // Restores the default split layout before stopping, so the preview comes back in its
        // normal size; in landscape previewZoomIn also resets the parent fragment.
        super.onPause();
        // 取消视频录制
        if (PARAM_TYPE_PREVIEW == mType) {
            if (ScreenUtil.isLandscape(mActivity)) {
                // 恢复为默认的分屏全屏
                previewZoomIn();
            } else {
                // 恢复为默认的分屏
                previewZoomInSelf();
            }
        }
        // Stops playback whenever the fragment pauses, which also captures the cover snapshot if a
        // stream was running.
        stopPlay();
    }

    /**
     * 由Activity对Fragment进行预览界面恢复
     */
    @Override
    public void onResume() {
        // Only refreshes the overlay widgets; playback is not restarted here.
        super.onResume();
        // 切换回视频预览界面
        if (PARAM_TYPE_PREVIEW == mType) {
            setSurfaceInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes hidden stops its stream; becoming visible starts nothing here.
        if (!isVisibleToUser) {
            stopPlay();
        }
    }

    /**
     * 统一控制所有按钮的点击事件
     *
     * @param v View对象
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Clears isToRecord so the network callback only starts a preview and does not start
            // recording.
            case R.id.ib_play:
                // 点击播放按钮播放视频
                isToRecord = false;
                NetworkUtil.bringUpHttpNetwork(mActivity, CameraPreviewFragment.this);
                break;
            case R.id.ib_full_back:
                // 投屏界面返回到初始界面
                previewZoomIn();
                break;
            // In landscape a tap toggles the bottom bar, and showing it re-arms the auto-hide
            // timer (removed first so timers don't stack). In portrait preview it toggles both
            // bars and the parent's radio group.
            case R.id.tv_player:
                // 如果当前是投屏状态，控制底部控制条显示和消失
                if (ScreenUtil.isLandscape(mActivity)) {
                    if (rlPreviewBottomBar.getVisibility() == View.VISIBLE) {
                        rlPreviewBottomBar.setVisibility(View.GONE);
                        mHandler.removeCallbacks(mAutoDisappear);
                    } else {
                        rlPreviewBottomBar.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mAutoDisappear);
                        mHandler.postDelayed(mAutoDisappear, AUTO_DISAPPEAR);
                    }

                } else {
                    if (PARAM_TYPE_PREVIEW == mType) {
                        if (rlPreviewBottomBar.getVisibility() == View.VISIBLE) {
                            rlPreviewBottomBar.setVisibility(View.GONE);
                            rlPreviewTopBar.setVisibility(View.GONE);
                            if (isParentFragmentAlive(getParentFragment(), CameraConnectedFragment.class)) {
                                ((CameraConnectedFragment) getParentFragment())
                                        .showOrHideRadioGroupPreview(false);
                            }
                        } else {
                            rlPreviewBottomBar.setVisibility(View.VISIBLE);
                            rlPreviewTopBar.setVisibility(View.VISIBLE);
                            if (isParentFragmentAlive(getParentFragment(), CameraConnectedFragment.class)) {
                                ((CameraConnectedFragment) getParentFragment())
                                        .showOrHideRadioGroupPreview(true);
                            }
                        }
                    }
                }
                break;
            case R.id.ib_zoom_switch:
                // 切换全屏 & 非全屏
                if (ScreenUtil.isLandscape(mActivity)) {
                    previewZoomIn();
                } else {
                    previewZoomOut();
                }
                break;
            case R.id.ib_voice_switch:
                // 关闭/打开声音
                Switch s = GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on") ?
                        Switch.OFF : Switch.ON;
                setSoundSwitch(s, null);
                break;
            case R.id.ib_full_camera:
                // Capture and event recording are delegated to the parent, and only when the
                // parent is a CameraConnectedFragment.
                if (getParentFragment() != null && getParentFragment() instanceof CameraConnectedFragment) {
                    // 访问父Fragment的抓拍图片方法
                    ((CameraConnectedFragment) getParentFragment()).captureImage();
                }
                break;
            case R.id.ib_full_video:
                if (getParentFragment() != null && getParentFragment() instanceof CameraConnectedFragment) {
                    // 访问父Fragment的开始录制方法
                    ((CameraConnectedFragment) getParentFragment()).startEventRecord();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiAvailable() {
        // When sSwitchMode is set the device must leave its current mode before streaming. The new
        // protocol does this through setCustom, which calls startPlay on success; the old-protocol
        // branch only sends the request and does not call startPlay itself.
        if (GlobalConfiguration.sSwitchMode) {
            // 切换模式，播放前先切换模式
            if (CalverelApi.getInstance().isNewProtocol()) {
                setCustom();
            } else {
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("switchMode", 0);
                array.add(obj);
                AmbaUtil.getInstance().sendRequestForSetCustom(array);
            }
        } else {
            // 否则直接开启播放
            startPlay();
        }
    }

    @Override
    public void onCellularAvailable() {
        // Only logs; reached after a successful preview start asks NetworkUtil to bring up the
        // cellular link.
        HikLog.infoLog(TAG, "bring up cellular success");
    }

    /**
     * 接收数据
     *
     * @param what whatInObj
     * @param obj  obj
     */
    @Override
    public void receiverMessage(int what, String obj) {
        // Repackages the event as a Message so that handleMessage runs on mHandler's thread rather
        // than on the caller's.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {

        int what = msg.what;
        // A null payload becomes an empty string; preHandleMessage can reject the response and
        // stop all further handling.
        String response = msg.obj != null ? msg.obj.toString() : "";
        if (!preHandleMessage(response)) {
            return;
        }
        switch (what) {
            // Message 7 carries card and camera events, as listed in addSubscribeList. The
            // notification type picks the action, and card-error types are handled like a removed
            // card.
            case 7:
                if (!MainActivity.DEVICE_ACTIVATED) {
                    // 判断设备是否已经完成激活，拔卡插卡事件必须在激活成功后才做响应
                    return;
                }
                NotificationJson notificationJson = AmbaUtil.getNotificationJSON(response);
                // Parsed from the raw response by AmbaUtil.getNotificationJSON; only the type and
                // param fields are used.
                if ("SD_rm".equalsIgnoreCase(notificationJson.getType()) || AmbaUtil.isCardError(notificationJson.getType())) {
                    // 拔卡或SD卡异常
                    receivedSDRemove();
                } else if ("SD_insert".equalsIgnoreCase(notificationJson.getType())) {
                    // 插卡或者SD卡正常
                    receivedSDInsert();
                } else if ("RES_CHG".equalsIgnoreCase(notificationJson.getType())) {
                    // 分辨率改变
                    receivedResolutionChange(notificationJson.getParam());
                } else if ("AUDIO_SWITCH".equalsIgnoreCase(notificationJson.getType())) {
                    // 录音设置改变
                    receivedAudioSwitch(notificationJson.getParam());
                } else if ("camera".equalsIgnoreCase(notificationJson.getType())) {
                    // 第二路摄像头插拔，需要停止预览
                    switch (notificationJson.getParam()) {
                        case "ahd_in":
                            showToastWarning(mActivity, getString(R.string.camera_ahd_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            stopPlay();
                            break;
                        case "ahd_out":
                            showToastWarning(mActivity, getString(R.string.camera_ahd_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            stopPlay();
                            break;
                        case "tvi_in":
                            showToastWarning(mActivity, getString(R.string.camera_tvi_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            stopPlay();
                            break;
                        case "tvi_out":
                            showToastWarning(mActivity, getString(R.string.camera_tvi_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            stopPlay();
                            break;
                        case "usb_in":
                            showToastWarning(mActivity, getString(R.string.camera_usb_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            stopPlay();
                            break;
                        case "usb_out":
                            showToastWarning(mActivity, getString(R.string.camera_usb_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            stopPlay();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Message 802 starts playback.
            case 802:
                // 成功建立http连接，开启预览
                startPlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        // Activation gates every new-protocol notification type, not only the card events.
        if (!MainActivity.DEVICE_ACTIVATED) {
            // 判断设备是否已经完成激活，拔卡插卡事件必须在激活成功后才做响应
            return;
        }
        JSONArray param;
        try {
            // The param string must be a JSON array; a parse failure is logged and the
            // notification is dropped.
            param = JSONArray.parseArray(notificationModel.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }
        if ("SDRemove".equalsIgnoreCase(notificationModel.getType())) {
            // 拔卡或SD卡异常
            receivedSDRemove();
        } else if ("SDInsert".equalsIgnoreCase(notificationModel.getType())) {
            // 插卡或者SD卡正常
            receivedSDInsert();
        } else if ("resolutionChange".equalsIgnoreCase(notificationModel.getType())) {
            // 分辨率改变
            for (int i = 0; i < param.size(); i++) {
                if (param.getJSONObject(i).containsKey("resolution")) {
                    receivedResolutionChange(param.getJSONObject(i).getString("resolution"));
                }
            }
        } else if ("microphone".equalsIgnoreCase(notificationModel.getType())) {
            // 录音设置改变
            for (int i = 0; i < param.size(); i++) {
                if (param.getJSONObject(i).containsKey("status")) {
                    // Maps the numeric status to the strings used elsewhere: [{"status":1}] gives
                    // "on", any other number gives "off".
                    receivedAudioSwitch(param.getJSONObject(i).getInteger("status") == 1 ? "on" : "off");
                }
            }
        }

    }

    @Override
    public void onVideoSuccess(int msgID, String msg) {
        // Player callbacks can arrive after the fragment is detached, when getString and the views
        // would fail.
        if (!isAdded()) {
            // 避免Activity onDestroy之后，Fragment收到消息还在更新UI的Crash
            return;
        }
        switch (msgID) {
            // A closed stream is recorded so that the PLAYER_STOP_SUCCESS that follows restarts
            // the preview instead of ending it.
            case HikVideoConstant.NPCLIENT_STREAM_CLOSED: { // 码流关闭
                HikLog.infoLog(TAG, "NPCLIENT_STREAM_CLOSED");
                isStreamFailure = true;
                mFailureCount++;
            }
            break;
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS: { // 预览播放成功
                // Cancels the startup watchdog, then dismisses the dialog, hides the cover, starts
                // any pending recording and asks for the cellular link.
                mHandler.removeCallbacks(mPreviewOvertimeRunnable);
                // 预览启动完成，消失弹窗
                dismissCustomDialog();
                // 视频开始显示时，隐藏封面图
                hideSurfaceCover();
                if (isToRecord) {
                    startRecord();
                    isToRecord = false;
                }
                // 激活链路
                NetworkUtil.bringUpCellularNetwork(mActivity, this);
            }
            break;
            case HikVideoConstant.PLAYER_STOP_SUCCESS: // 预览播放失败
                // Retries only while mFailureCount ≤ 3: after the first, second and third closed
                // streams the preview restarts, while a fourth close (count 4) or any stop without
                // a closed stream ends in the cover state.
                if (isStreamFailure && mFailureCount <= 3) {
                    // 重新开始预览
                    HikLog.infoLog(TAG, "restart preview " + mFailureCount);
                    isStreamFailure = false;
                    startPlay();
                } else {
                    // 停止预览并显示封面图
                    HikLog.infoLog(TAG, "stop preview " + mFailureCount);
                    // End state: not playing, watchdog cancelled, player stopped, cover reloaded
                    // with a fresh signature, play button shown and line overlays hidden.
                    isPlaying = false;
                    mHandler.removeCallbacks(mPreviewOvertimeRunnable);
                    if (mPreviewPlayer != null) {
                        mPreviewPlayer.stopPreview();
                    }
                    // 显示封面图 封面图显示之前必须停止播放，否则直接启动失败
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.preview_image_vcr)
                            .fallback(R.drawable.preview_image_vcr)
                            .signature(new ObjectKey(System.currentTimeMillis())); // 忽略磁盘缓存
                    String coverPath = Config.EXTERNAL_PATH + File.separator + mScName;
                    Glide.with(this).load(new File(coverPath))
                            .apply(options)
                            .into(ivCover);
                    showSurfaceCover();
                    ibPlay.setVisibility(View.VISIBLE);
                    llHorizontalLine.setVisibility(View.GONE);
                    llVerticalLine.setVisibility(View.GONE);
                }
                break;
            // The dialog's added state is what stopPlay and the no-space handler later check to
            // see whether a recording is in progress.
            case HikVideoConstant.PLAYER_PRE_RECORD_START_SUCCESS: { // 开始录像
                mEventRecordDialogFragment = new EventRecordDialogFragment();
                // 显示事件录制弹窗
                mEventRecordDialogFragment.showAllowingStateLoss(getChildFragmentManager());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onVideoFailure(int msgID, String msg, int errorCode) {
        if (!isAdded()) {
            // 避免Activity onDestroy之后，Fragment收到消息还在更新UI的Crash
            return;
        }
        HikLog.infoLog(TAG, "onVideoFailure msgID = " + msgID + " msg = " + msg + " errorCode = " + errorCode);
        switch (msgID) {
            // These failures only show a toast; the recording is not stopped here.
            case HikVideoConstant.PLAYER_PRE_RECORD_START_FAIL:
            case HikVideoConstant.PLAYER_PRE_RECORD_CALLBACK_FAIL:
            case HikVideoConstant.FILE_CREATE_FAILED:
            case HikVideoConstant.FILE_WRITE_FAILED:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            // Out of space: re-enables toast clicks (turned off in prepareRecord), stops the
            // recording, closes its dialog and deletes both cache files of the unfinished
            // recording.
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE: // 存储空间不足
                GlobalConfiguration.sToastClickEnabled = true;
                if (mPreviewPlayer != null) {
                    mPreviewPlayer.stopRecord();
                }
                if (mEventRecordDialogFragment != null && mEventRecordDialogFragment.isAdded()) {
                    mEventRecordDialogFragment.dismiss();
                }
                showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                String scPath = Config.CACHE_PATH + File.separator + fileName;
                String tmpPath = Config.CACHE_PATH + File.separator + fileNameTmp;
                FileUtil.deleteFile(scPath);
                FileUtil.deleteFile(tmpPath);
                break;
            default:
                break;
        }
    }

    /**
     * Can be called from the watchdog, pause, page switches and device events; the not-playing
     * path posts its UI change through runOnUiThread.
     */
    public void stopPlay() {
        if (!isAdded()) {
            return;
        }
        if (!isPlaying) {
            // 只执行ibPlay显示，如果没有当前式未开启播放状态，只执行这一个操作
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ibPlay.setVisibility(View.VISIBLE);
                    }
                });
            }
            return;
        }
        // 停止播放
        isPlaying = false;

        mHandler.removeCallbacks(mPreviewOvertimeRunnable);

        // 正在录像时切换到设置页，停止保存录像
        if (mEventRecordDialogFragment != null && mEventRecordDialogFragment.isAdded()) {
            showToastFailure(mActivity, getString(R.string.record_failed));
            mEventRecordDialogFragment.dismiss();
            String scPath = Config.CACHE_PATH + File.separator + fileName;
            String tmpPath = Config.CACHE_PATH + File.separator + fileNameTmp;
            FileUtil.deleteFile(scPath);
            FileUtil.deleteFile(tmpPath);
        }
        // 显示封面图 封面图显示之前必须停止播放，否则直接启动失败
        if (mPreviewPlayer != null) {
            // Captures the snapshot for the next cover while the stream is still open, then stops
            // it; the cover itself appears when PLAYER_STOP_SUCCESS arrives.
            String scPath = Config.EXTERNAL_PATH + File.separator + mScName;
            mPreviewPlayer.captureVideoImage(scPath);
            mPreviewPlayer.stopPreview();
        }
    }

    /**
     * Requires a CameraConnectedFragment parent because of the unchecked cast. Full screen hides
     * the status texts, shows the camera buttons only on an activated device and starts the
     * auto-hide timer.
     */
    public void previewZoomOut() {
        // 全屏播放界面
        ((CameraConnectedFragment) getParentFragment()).previewZoomOut();
        ibFullBack.setVisibility(View.VISIBLE);
        // 具有通用性的UI调整
        tvVideoInfo.setVisibility(View.GONE);
        tvSDStatus.setVisibility(View.GONE);
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_2);
        if (MainActivity.DEVICE_ACTIVATED) {
            llFullCamera.setVisibility(View.VISIBLE);
        }
        rlPreviewBottomBar.setVisibility(View.VISIBLE);

        mHandler.postDelayed(mAutoDisappear, AUTO_DISAPPEAR);

    }

    /**
     * Resets the parent layout first, then this fragment's own widgets.
     */
    public void previewZoomIn() {
        ((CameraConnectedFragment) getParentFragment()).previewZoomIn();
        previewZoomInSelf();
    }

    /**
     * Hides the cover mask and, on a device that is not yet activated, hides every status widget
     * and returns early.
     */
    public void setSurfaceInfo() {
        llAlphaCover.setVisibility(View.GONE);

        if (!MainActivity.DEVICE_ACTIVATED) {
            tvVideoInfo.setVisibility(View.GONE);
            tvSDStatus.setVisibility(View.GONE);
            ibVoiceSwitch.setVisibility(View.GONE);
            llHorizontalLine.setVisibility(View.GONE);
            llVerticalLine.setVisibility(View.GONE);
            llFullCamera.setVisibility(View.GONE);
            return;
        }

        // Channel 1 reads the shared resolution directly. For channel 2 with no value yet, "1080P"
        // is stored as a default and getResolution asks the device; its answer overwrites the
        // default and updates the label.
        if (1 == mStream) {
            String resolution = TranslateUtil.translateToCN(GlobalConfiguration.sResolution, mActivity);
            setResolution(resolution);
        } else {
            if (TextUtils.isEmpty(GlobalConfiguration.sResolution2)) {
                // 默认第二路摄像头分辨率1080p
                GlobalConfiguration.sResolution2 = "1080P";
                getResolution(2);
            } else {
                String secResolution = TranslateUtil.translateToCN(GlobalConfiguration.sResolution2, mActivity);
                setResolution(secResolution);
            }
        }
        ibVoiceSwitch.setVisibility(View.VISIBLE);
        if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
        // The SD label is hidden only when sSDStatus is "normal"; any other value, including an
        // unknown one, shows it with the abnormal text.
        tvSDStatus.setVisibility("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus) ?
                View.GONE : View.VISIBLE);
        tvSDStatus.setText(getString(R.string.abnormal));
        // 显示底部工具栏(预览底部菜单)
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        // 显示顶部工具栏(分屏顶部菜单)
        rlPreviewTopBar.setVisibility(View.VISIBLE);
        // 显示导航栏
        if (isParentFragmentAlive(getParentFragment(), CameraConnectedFragment.class)) {
            ((CameraConnectedFragment) getParentFragment()).showOrHideRadioGroupPreview(true);
        }
    }

    /**
     * Same SD label rule as setSurfaceInfo, callable on its own after the status changes.
     */
    public void setSDStatus() {
        tvSDStatus.setVisibility("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus) ?
                View.GONE : View.VISIBLE);
        tvSDStatus.setText(getString(R.string.abnormal));
    }

    /**
     * Sets up the setting screen. Picture capabilities stored for this firmware take priority over
     * image capabilities, and within one object a vertical line takes priority over a horizontal
     * one. With neither object stored, the horizontal line is used at the saved ratio (default
     * 65).
     */
    public void setHorizontalLineInfo() {
        llAlphaCover.setVisibility(View.VISIBLE);
        // 隐藏底部工具栏
        rlPreviewBottomBar.setVisibility(View.GONE);
        // 隐藏预览分辨率信息
        tvVideoInfo.setVisibility(View.GONE);
        tvSDStatus.setVisibility(View.GONE);
        ibVoiceSwitch.setVisibility(View.GONE);
        ibZoomSwitch.setVisibility(View.GONE);

        GetPictureCapabilitiesBO capabilityBO = (GetPictureCapabilitiesBO)
                PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "picture_capabilities");
        GetImageCapabilitiesBO imageBO = (GetImageCapabilitiesBO)
                PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "image_capabilities");
        // When a capability object exists but reports neither line type, no line is shown and no
        // drag handler is installed.
        if (capabilityBO != null) {
            if (capabilityBO.hasVerticalVanishLine()) {
                // 竖隐线
                llHorizontalLine.setVisibility(View.GONE);
                mGuidelineView.setVisibility(View.VISIBLE);
                setVerticalLineTouchEvent();
            } else if (capabilityBO.hasHorizonVanishLine()) {
                // 水平隐线
                llHorizontalLine.setVisibility(View.VISIBLE);
                mGuidelineView.setVisibility(View.GONE);
                setHorizontalLineTouchEvent();
                // 设置隐线位置
                setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
            }
        } else if (imageBO != null) {
            if (imageBO.hasVerticalVanishLine()) {
                // 竖隐线
                llHorizontalLine.setVisibility(View.GONE);
                mGuidelineView.setVisibility(View.VISIBLE);
                setVerticalLineTouchEvent();
            } else if (imageBO.hasHorizonVanishLine()) {
                // 水平隐线
                llHorizontalLine.setVisibility(View.VISIBLE);
                mGuidelineView.setVisibility(View.GONE);
                setHorizontalLineTouchEvent();
                // 设置隐线位置
                setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
            }
        } else {
            llHorizontalLine.setVisibility(View.VISIBLE);
            mGuidelineView.setVisibility(View.GONE);
            setHorizontalLineTouchEvent();
            // 设置隐线位置
            setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
        }

    }

    /**
     * Places the 60dp-high line so that its center sits at position percent of the preview height.
     * Example, portrait, width 1080: height 607, and 65 * 607 / 100 = 394; at density 3 the line
     * is 180px, so the top margin is 394 - 90 = 304.
     */
    public void setHorizontalLine(int position) {
        // 更新当前比例数字
        tvHorizontalLine.setText(getString(R.string.progress_number_with_percent, position));
        // 更新水平隐线位置
        final int lineHeight = TranslateUtil.dip2px(mActivity, 60);
        if (ScreenUtil.isLandscape(mActivity)) {
            // Landscape uses the full screen height as the preview height; portrait uses a 16:9
            // height derived from the width.
            int totalHeight = ScreenUtil.getScreenHeight(mActivity);
            int topMargin = position * totalHeight / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(mActivity, 60)
            );
            params.setMargins(2, topMargin - lineHeight / 2, 2, 0);
            llHorizontalLine.setLayoutParams(params);
        } else {
            int totalHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
            int topMargin = position * totalHeight / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    TranslateUtil.dip2px(mActivity, 60)
            );
            params.setMargins(2, topMargin - lineHeight / 2, 2, 0);
            llHorizontalLine.setLayoutParams(params);
        }
    }

    /**
     * 更新当前竖隐线的位置
     *
     * @param pointX x方向上的比例值
     * @param pointY y方向上的比例值
     */
    public void setVerticalLine(int pointX, int pointY) {
        // 更新当前比例数字
        tvVerticalLine.setText(getString(R.string.progress_number_with_percent, pointX));
        int viewHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
        mPointY = ((100 - pointY) / 100F) * viewHeight;
        mPointX = pointX / 100F * ScreenUtil.getScreenWidth(mActivity);
        mGuidelineView.setPoint(mPointX, mPointY);
    }

    /**
     * Drags the horizontal line. A move takes effect only when the last touch Y lies within 20px
     * above or below the line's center. The new Y becomes a percent of the 16:9 preview height,
     * and values outside the activity's min–max range are ignored.
     */
    private void setHorizontalLineTouchEvent() {
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDown = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        int top = ((RelativeLayout.LayoutParams) llHorizontalLine.getLayoutParams())
                                .topMargin;
                        int height = TranslateUtil.dip2px(mActivity, 60);
                        int diff = 20; // 隐线中心上下的触摸识别范围
                        if (yDown < top + height / 2 + diff && yDown > top + height / 2 - diff) {
                            yDown = event.getY();
                            // 计算当前在屏幕上的比例
                            int totalHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
                            // Example: yDown 400 with height 607 gives ratio (int)(40000 / 607) =
                            // 65.
                            int ratio = (int) (yDown * 100 / totalHeight);
                            // 如果超出比例范围
                            int max = ((HorizontalLineActivity) mActivity).getHorizonMax();
                            int min = ((HorizontalLineActivity) mActivity).getHorizonMin();
                            if (ratio > max || ratio < min) {
                                return true;
                            }
                            // 更改水平隐线位置
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    TranslateUtil.dip2px(mActivity, 60)
                            );
                            // Puts the line's center at the finger; on the next move yDown again
                            // equals the center, which keeps the drag inside the 20px band.
                            params.setMargins(2, ((int) yDown) - height / 2, 2, 0);
                            llHorizontalLine.setLayoutParams(params);

                            // 更改当前比例数字
                            tvHorizontalLine.setText(getString(R.string.progress_number_with_percent, ratio));

                            if (mActivity instanceof HorizontalLineActivity) {
                                ((HorizontalLineActivity) mActivity).setRatioValue(ratio);
                            }
                        }
                    }
                    // MOVE is consumed. DOWN returns false so the view's own handling still runs,
                    // and since tvPlayer has a click listener it remains the target for the
                    // following MOVE events.
                    return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Drags the vertical guideline point by per-event deltas. Each move computes the percentages
     * the point would have after the delta, and applies the delta only if both stay inside the
     * activity's limits.
     */
    private void setVerticalLineTouchEvent() {
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDown = event.getX();
                        yDown = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getX() - xDown;
                        float deltaY = event.getY() - yDown;
                        // The reference point advances even when the move is then rejected, so
                        // rejected movement is dropped rather than added to a later move.
                        xDown = event.getX();
                        yDown = event.getY();
                        // 计算当前在屏幕上的比例
                        int totalHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
                        // Example: mPointY 212, deltaY 10 and height 607 give 100 - (int)(22200 /
                        // 607) = 100 - 36 = 64.
                        int ratioY = 100 - (int) ((mPointY + deltaY) * 100 / totalHeight);
                        int totalWidth = ScreenUtil.getScreenWidth(mActivity);
                        int ratioX = (int) ((mPointX + deltaX) * 100 / totalWidth);

                        // Checked before the casts below because the host activity may already be
                        // finishing during a drag.
                        if (!isParentActivityAlive(mActivity, HorizontalLineActivity.class)) {
                            // 如果Activity已经销毁，不更新隐线
                            return true;
                        }
                        HorizontalLineActivity horizontalLineActivity = (HorizontalLineActivity) mActivity;
                        int horizonMax = horizontalLineActivity.getHorizonMax();
                        int horizonMin = horizontalLineActivity.getHorizonMin();
                        int verticalMax = horizontalLineActivity.getVerticalMax();
                        int verticalMin = horizontalLineActivity.getVerticalMin();

                        // 如果超出比例范围
                        if (ratioY < (100 - horizonMax) || ratioY > (100 - horizonMin)
                                || ratioX > verticalMax
                                || ratioX < verticalMin) {
                            return true;
                        }

                        // 更改竖隐线位置
                        mPointX += deltaX;
                        mPointY += deltaY;
                        mGuidelineView.setPoint(mPointX, mPointY);

                        // Reports both percentages to the activity after the point is moved.
                        horizontalLineActivity.setRatioValue(ratioY);
                        horizontalLineActivity.setRatioValueVertical(ratioX);

                        return true;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Old-protocol subscription under TAG for card/camera events (7) and the playback start event
     * (802).
     */
    private void addSubscribeList() {
        List<Integer> notificationList = new ArrayList<Integer>();
        notificationList.add(7); // 拔卡插卡事件
        notificationList.add(802); // 视频开始播放事件
        AmbaUtil.getInstance().registerAmbaListener(TAG, notificationList, this);
    }

    /**
     * The setting screen needs only the playback start event.
     */
    private void addSubscribeListForHorizonLine() {
        //索引事件
        List<Integer> notifications = new ArrayList<>();
        notifications.add(802); // 视频开始播放事件
        AmbaUtil.getInstance().registerAmbaListener(TAG, notifications, this);
    }

    /**
     * Arms the watchdog first; in preview mode it also shows a startup dialog with its own
     * 15-second timeout.
     */
    private void startPlay() {
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, mRtspAddr);
        mHandler.postDelayed(mPreviewOvertimeRunnable, PREVIEW_OVERTIME);
        // Only the main preview shows the blocking start dialog and sets isStarting for the
        // watchdog.
        if (mType == PARAM_TYPE_PREVIEW) {
            // 在主页，预览过程中显示预览启动弹窗
            isStarting = true;
            showCustomProgressDialog(getString(R.string.preview_starting), 15000, false,
                    getString(R.string.preview_start_failed));
        }
        isPlaying = true;
        ibPlay.setVisibility(View.GONE);
        if (mPreviewPlayer != null) {
            HikVideoModel hikVideoModel = new HikVideoModel();
            hikVideoModel.setUrl(mRtspAddr);
            hikVideoModel.setTextureView(tvPlayer);
            // Uses hardware decoding only on Android P and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                hikVideoModel.setHardDecode(true);
            } else {
                hikVideoModel.setHardDecode(false);
            }
            // With the private protocol the player gets the channel number as its URL instead of
            // the RTSP address.
            if (1 == GlobalConfiguration.sPreviewProtocol) {
                hikVideoModel.setPreviewProtocol(PreviewProtocol.PLAYBACK_PROTOCOL_PRIVATE);
                hikVideoModel.setUrl(String.valueOf(mStream));
            } else {
                hikVideoModel.setPreviewProtocol(PreviewProtocol.PLAYBACK_PROTOCOL_RTSP);
            }
            mPreviewPlayer.startPreview(hikVideoModel);
        }
    }

    /**
     * 显示TextureView占位图
     */
    private void showSurfaceCover() {
        // Fades the cover in over 800 ms, only if it is not already visible and the fragment is
        // still attached.
        if (ivCover.getVisibility() != View.VISIBLE && isAdded()) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            animation.setDuration(800);
            ivCover.setAnimation(animation);
            ivCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏TextureView占位图
     */
    private void hideSurfaceCover() {
        // Fades the cover out over 800 ms once the first video frame is confirmed.
        if (ivCover.getVisibility() == View.VISIBLE && isAdded()) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
            animation.setDuration(800);
            ivCover.setAnimation(animation);
            ivCover.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves full screen: the status texts return only on an activated device, the camera buttons
     * hide, and the auto-hide timer is cancelled so the bottom bar stays visible.
     */
    private void previewZoomInSelf() {
        // 从全屏播放切换回初始界面
        ibFullBack.setVisibility(View.GONE);
        // 具有通用性的UI调整
        if (MainActivity.DEVICE_ACTIVATED) {
            tvVideoInfo.setVisibility(View.VISIBLE);
            tvSDStatus.setVisibility("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus) ?
                    View.GONE : View.VISIBLE);
        }
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_1);
        llFullCamera.setVisibility(View.GONE);
        rlPreviewBottomBar.setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(mAutoDisappear);
    }

    /**
     * Posted through mHandler; it hides the bottom bar on the UI thread and does nothing if the
     * activity reference is gone.
     */
    private Runnable mAutoDisappear = new Runnable() {
        @Override
        public void run() {

            if (mActivity != null) {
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
     * Asks the device for a channel's resolution. The reply's param is parsed as an integer type
     * code, mapped to a description, translated and stored in sResolution2; a failed request hides
     * the label through an empty string.
     */
    private void getResolution(final int chanNo) {
        GetSettingDTO getSettingDTO = new GetSettingDTO();
        getSettingDTO.setChanNo(chanNo);
        getSettingDTO.setType("resolution");
        SystemSettingApi.getSetting(getSettingDTO, new CalverelResponseListener<GetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSettingBO bo) {
                GlobalConfiguration.sResolution2 = TranslateUtil.translateToCN(ResolutionType
                        .getDescriptionByType(Integer.parseInt(bo.getParam())), mActivity);
                setResolution(GlobalConfiguration.sResolution2);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                setResolution("");
            }
        });
    }

    /**
     * Empty text hides the label. Anything after an @ is dropped, so "1080P@30fps" shows as
     * "1080P"; otherwise the text is shown unchanged.
     */
    private void setResolution(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            tvVideoInfo.setVisibility(View.GONE);
            return;
        }
        if (resolution.contains("@") && resolution.length() > resolution.indexOf("@")) {
            resolution = resolution.substring(0, resolution.indexOf("@"));
            tvVideoInfo.setText(resolution);
            tvVideoInfo.setVisibility(View.VISIBLE);
        } else {
            tvVideoInfo.setText(resolution);
            tvVideoInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watchdog: closes the startup dialog only when preview mode opened it, then shows a failure
     * toast and stops playback, which also cancels this runnable.
     */
    private Runnable mPreviewOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isStarting) {
                            dismissCustomDialog();
                            isStarting = false;
                        }
                        showToastFailure(mActivity, getString(R.string.preview_start_failed));
                        stopPlay();
                    }
                });

            }
        }
    };

    /**
     * Shows a progress dialog with a 15-second timeout, then applies the switch through the
     * protocol in use. The new protocol reports back asynchronously; the old one records
     * sVoiceStatusOld and sends a sound_switch request. In switch mode the preview is stopped
     * afterwards.
     */
    public void setSoundSwitch(Switch s, RecordingMutationListener listener) {
        showCustomProgressDialog(getString(R.string.set_param_loading), 15000, false,
                getString(R.string.setting_failure));
        switch (s) {
            case ON:
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setSoundSwitch(true, listener);
                } else {
                    // 老协议通过Amba指令设置
                    GlobalConfiguration.sVoiceStatusOld = "on";
                    AmbaUtil.getInstance().sendRequest(2, "on", "sound_switch");
                }
                break;
            case OFF:
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setSoundSwitch(false, listener);
                } else {
                    // 老协议通过Amba指令设置
                    GlobalConfiguration.sVoiceStatusOld = "off";
                    AmbaUtil.getInstance().sendRequest(2, "off", "sound_switch");
                }
                break;
            default:
                break;
        }
        if (GlobalConfiguration.sSwitchMode) {
            stopPlay();
        }
    }

    /**
     * Always targets channel 1 and sends the microphone setting as "1" or "0". Success closes the
     * dialog, updates the icon and the global state and reports the new state; failure closes the
     * dialog, shows the device's error and reports an exception.
     */
    private void setSoundSwitch(final boolean on, final RecordingMutationListener listener) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setChanNo(1);
        setSettingDTO.setType("microphone");
        setSettingDTO.setParam(on ? "1" : "0");
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO bo) {
                dismissCustomDialog();
                changeVoiceStatus(on);
                if (listener != null) {
                    listener.onMutated(on ? Switch.ON : Switch.OFF);
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO errorBO) {
                dismissCustomDialog();
                showToastFailure(mActivity, errorBO.getErrorMsg());
                if (listener != null) {
                    listener.onException(new Exception("Mutate recording switch fail."));
                }
            }
        });
    }

    /**
     * Stores "on" or "off" in GlobalConfiguration.sVoiceStatus and picks the matching icon.
     */
    public void changeVoiceStatus(boolean on) {
        ibVoiceSwitch.setVisibility(View.VISIBLE);
        String status = "on";
        if (on) {
            GlobalConfiguration.sVoiceStatus = status;
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            status = "off";
            GlobalConfiguration.sVoiceStatus = status;
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("status", status);
    }

    private void startRecord() {
        if (!isAdded()) {
            return;
        }
        // Both names come from the same Date, so they share the yyyyMMdd_HHmmss stamp and the
        // temporary one differs only by "tmp" before the extension.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date nowDate = new Date(System.currentTimeMillis());
        fileName = "VC_" + sdfDate.format(nowDate) + ".mp4";
        fileNameTmp = "VC_" + sdfDate.format(nowDate) + "tmp.mp4";
        if (mPreviewPlayer != null) {
            // Records into the cache path, encoding as H.265 only when sEncodeMode is H265.
            mPreviewPlayer.startRecord("H265".equalsIgnoreCase(GlobalConfiguration.sEncodeMode), Config.CACHE_PATH + File.separator + fileName);
        }
    }

    /**
     * Disables toast clicks while recording. If nothing is playing, it marks isToRecord and starts
     * the network bring-up chain, and recording begins once playback succeeds.
     */
    public void prepareRecord() {
        GlobalConfiguration.sToastClickEnabled = false;
        if (!isPlaying) {
            isToRecord = true;
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        } else {
            startRecord();
        }
    }

    /**
     * SneakyThrows lets checked exceptions from the body propagate without being declared.
     */
    @SneakyThrows
    public void finishRecord() {
        // Re-enabled before the isAdded check, so a detached fragment does not leave toast clicks
        // disabled.
        GlobalConfiguration.sToastClickEnabled = true;
        if (!isAdded()) {
            return;
        }
        if (mPreviewPlayer != null) {
            mPreviewPlayer.stopRecord();
        }
        String destPath = Config.EXTERNAL_PATH + File.separator + fileName;
        String scPath = Config.CACHE_PATH + File.separator + fileName;
        String tmpPath = Config.CACHE_PATH + File.separator + fileNameTmp;
        // Converts the cached recording into the final file under Config.EXTERNAL_PATH, using
        // tmpPath as its working file.
        PackageTransform.startTransform(scPath, destPath, tmpPath,
                1, 11, 0);

        // 通知系统多媒体文件库刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(destPath));
        intent.setData(uri);
        mActivity.sendBroadcast(intent);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String thumbPath;
        try {
            retriever.setDataSource(destPath);//设置视频路径
            // Takes the sync frame nearest the start as the thumbnail; a null frame is only
            // logged, and the retriever is always released.
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//获取第一帧图片
            thumbPath = FileUtil.getThumbPathWithThm(destPath);//设置保存路径
            if (null == bitmap) {
                HikLog.errorLog(TAG, "record saveBitmap null");
            } else {
                //保存该图片
                FileUtil.saveBitmap(bitmap, Config.EXTERNAL_PATH, thumbPath, 100);
                HikLog.infoLog(TAG, "record saveBitmap " + FileUtil.getThumbPathWithThm(destPath));
            }
        } finally {
            retriever.release();
        }

        // 保存到数据库
        DbManager db = DBUtil.getDbManager();
        try {
            MediaFileDBModel fileModel = new MediaFileDBModel();
            fileModel.setFilePath(destPath);
            fileModel.setThumbPath(thumbPath);
            fileModel.setGpsPath("");
            fileModel.setStartTime(FileUtil.getFileDateTime(destPath));
            // Stores the file, its thumbnail and its start time; a database error is logged and
            // does not stop the toast or the cache cleanup.
            fileModel.setType(5); // 事件录制 = 5
            db.save(fileModel);
        } catch (DbException e) {
            HikLog.infoLog(TAG, e.getMessage());
        }

        showToastVideoShare(mActivity, destPath, getString(R.string.preview_record_success),
                FileUtil.getFileDateTime(destPath));
        // Both cache files are deleted once the final file has been written.
        FileUtil.deleteFile(scPath);
        FileUtil.deleteFile(tmpPath);
    }

    /**
     * New-protocol mode switch: sends switchMode "0" on channel 1 and starts playback only when
     * the device accepts it; a refusal shows the device's error and nothing plays.
     */
    private void setCustom() {
        SetCustomDTO setCustomDTO = new SetCustomDTO();
        setCustomDTO.setChanNo(1);
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("switchMode", "0");
        setCustomDTO.setArrayMap(param);
        CustomApi.setCustom(setCustomDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO bo) {
                startPlay();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                showToastFailure(mActivity, bo.getErrorMsg());
            }
        });
    }

    /**
     * Removal shows the SD label only in portrait, while insertion hides it in any orientation.
     */
    private void receivedSDRemove() {
        // 仅竖屏时显示SD卡异常提示
        if (ScreenUtil.isPortrait(mActivity)) {
            tvSDStatus.setVisibility(View.VISIBLE);
        }
    }

    private void receivedSDInsert() {
        tvSDStatus.setVisibility(View.GONE);
    }

    /**
     * Writes sResolution, the value setSurfaceInfo reads for channel 1, and translates it for the
     * label.
     */
    private void receivedResolutionChange(String resolution) {
        GlobalConfiguration.sResolution = resolution;
        // 重置当前的分辨率显示
        tvVideoInfo.setText(TranslateUtil.translateToCN(GlobalConfiguration.sResolution, mActivity));
    }

    /**
     * Stores the new state and switches the icon; any value other than "on" shows the muted icon.
     */
    private void receivedAudioSwitch(String status) {

        GlobalConfiguration.sVoiceStatus = status;
        if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
    }

    /**
     * Lets a caller of setSoundSwitch learn the outcome on the new protocol: onMutated receives
     * the applied state and onException signals a failed request.
     */
    interface RecordingMutationListener {
        void onMutated(Switch mutation);

        void onException(Exception e);
    }
}
