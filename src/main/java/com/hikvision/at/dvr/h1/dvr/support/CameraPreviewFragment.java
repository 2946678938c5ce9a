/*
 * Shows a live video stream from a connected device camera in a TextureView, in one of three modes
 * chosen by the fragment arguments: preview, guideline setting, or a third mode that hides the
 * overlays. Playback starts in stages. NetworkUtil.bringUpHttpNetwork calls back onWifiAvailable,
 * which either calls startPlay directly or first sends a switchMode request. The player's
 * callbacks onVideoSuccess and onVideoFailure then drive the cover image, the play button,
 * automatic restarts and recording. Device notifications arrive either through CalverelApi
 * listeners or through AmbaUtil subscriptions relayed by mHandler, and they update SD, resolution,
 * audio and camera state, much of it kept in GlobalConfiguration statics. The Sycner helpers copy
 * the visibility, text or image of some views onto views that other screens supply.
 */
package com.hikvision.at.dvr.h1.dvr.support;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.idea.Switch;
import com.hikvision.automobile.activity.HorizontalLineActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.GuidelineView;
import com.hikvision.automobile.fragment.CameraConnectedFragment;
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
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import lombok.SneakyThrows;

/**
 * The fragment is its own click listener, AMBA message receiver, handler target, network callback,
 * notification listener and player callback, so every event path below ends up in one of its
 * methods.
 */
public class CameraPreviewFragment extends BaseFragment implements View
        .OnClickListener, AmbaListener, WeakReferenceHandler.IHandler,
        INetworkChangeOnAvailable, NotificationListener, HikVideoCallBack {

    /**
     * Reports the result of a new-protocol microphone change started by setSoundSwitch. onMutated
     * receives the state the device accepted, and onException is called when the request fails.
     * The old-protocol branch never calls it.
     */
    interface RecordingMutationListener {

        void onMutated(@Nullable Switch state);

        void onException(@Nullable Exception e);

    }

    /**
     * The host comes from the system property dvr.device.host, with a fixed fallback host, and is
     * read once when the class loads. Channel 1 uses the ch1 path.
     */
    private static final String RTSP_ADDR_CH_1 =
            "rtsp://" + System.getProperty("dvr.device.host", "192.168.42.1") + "/ch1/sub/av_stream";
    /**
     * Same host lookup as channel 1, with the ch2 path. onCreateView picks this address when the
     * stream argument is 2.
     */
    private static final String RTSP_ADDR_CH_2 =
            "rtsp://" + System.getProperty("dvr.device.host", "192.168.42.1") + "/ch2/sub/av_stream";
    /**
     * Delay in milliseconds before mAutoDisappear hides the bottom bar after a fullscreen zoom-out
     * or a landscape tap.
     */
    private static final int AUTO_DISAPPEAR = 5000;
    public static final String TAG = "CameraPreviewFragment";
    /**
     * Milliseconds startPlay waits for PLAYER_START_PLAY_SUCCESS before mPreviewOvertimeRunnable
     * reports failure and stops playback.
     */
    private static final int PREVIEW_OVERTIME = 10000;
    public static final String PARAM_STREAM = "param_stream";
    public static final String PARAM_TYPE = "param_type";
    /**
     * Values for PARAM_TYPE. Preview subscribes to notifications and shows status overlays,
     * setting shows the guideline editor, and any other value only hides the overlays.
     */
    public static final int PARAM_TYPE_PREVIEW = 1;
    public static final int PARAM_TYPE_SETTING = 2;
    public static final int PARAM_TYPE_BSD = 3;
    /**
     * Holds the fragment weakly. It carries AMBA messages into handleMessage and runs the
     * auto-hide and timeout runnables, so removeCallbacks on it cancels them.
     */
    private final WeakReferenceHandler<CameraPreviewFragment> mHandler = new WeakReferenceHandler<>
            (this);
    private int mType = PARAM_TYPE_PREVIEW;
    /**
     * Stream number from the arguments. It picks the RTSP channel, is part of the snapshot file
     * name, and is sent as the URL when the private preview protocol is used.
     */
    private int mStream = 1;
    private HikPreviewPlayer mPreviewPlayer;
    private String mRtspAddr = RTSP_ADDR_CH_1;
    private LinearLayout llHorizontalLine;
    private TextView tvHorizontalLine;
    /**
     * Set to true in startPlay as soon as a start is requested, not when frames arrive. Cleared by
     * stopPlay or by the final PLAYER_STOP_SUCCESS. stopPlay uses it to decide between a real stop
     * and a UI reset.
     */
    private boolean isPlaying = false;
    /**
     * Set to true only for the preview type while its progress dialog is up, so the timeout
     * runnable knows whether it must dismiss that dialog.
     */
    private boolean isStarting = false;
    private ImageButton ibPlay;
    private ImageView ivCover;
    private ImageButton ibVoiceSwitch;
    private ImageButton ibZoomSwitch;
    private LinearLayout llVerticalLine;
    private TextView tvVerticalLine;
    private ImageButton ibFullBack;
    private RelativeLayout rlPreviewTopBar;
    private TextView tvVideoInfo;
    private TextView tvSDStatus;
    private RelativeLayout rlPreviewBottomBar;
    private TextureView tvPlayer;
    private PreviewChangedListener mPreviewChangedListener;
    private LinearLayout llFullCamera;
    private LinearLayout llAlphaCover;
    private float xDown = 0;//触摸时按下的 X
    private float yDown = 0;//触摸时按下的 Y
    /**
     * Set by prepareRecord when playback must start first. PLAYER_START_PLAY_SUCCESS reads it,
     * starts the recording and clears it, and plain play requests reset it to false.
     */
    private boolean isToRecord = false;
    EventRecordDialogFragment mEventRecordDialogFragment;
    /**
     * Name of the cache file the player records into. startRecord sets it, and finishRecord,
     * stopPlay and the no-space failure use it to build the cache and external paths.
     */
    private String fileName;
    /**
     * Temporary file name with the same timestamp. It is only handed to PackageTransform and then
     * deleted from the cache.
     */
    private String fileNameTmp;
    /**
     * File name of the last-frame snapshot. It combines the stream number and the last stored
     * Wi-Fi SSID, so each device and channel keeps its own cover image.
     */
    private String mScName;
    /**
     * The three syncers stay null until a makeXSyncTo method is called, and every sync call below
     * is guarded for that.
     */
    private TextViewSycner mVideoInfoTVS;
    private TextViewSycner mSdStateTVS;
    private ImageViewSycner mThumbnailIVS;
    /**
     * Index returned by CalverelApi.addNotificationListener. onDestroyView needs it to remove the
     * same listener.
     */
    private int mNotificationListenerIndex;
    /**
     * Set to true when the stream reports closed. It tells the next PLAYER_STOP_SUCCESS to restart
     * instead of settling into the stopped state.
     */
    private boolean isStreamFailure;
    /**
     * Counts closed-stream events over the fragment's life. While it is 3 or less a stop restarts
     * playback, and once it reaches 4 the stop is final.
     */
    private int mFailureCount;
    private GuidelineView mGuidelineView;
    /**
     * Guideline point in view pixels. It is set from the activity's stored percentages in findView
     * and setVerticalLine, and moved by the vertical drag handler.
     */
    private float mPointX;
    private float mPointY;

    /**
     * Hides only the bottom bar. The mActivity check skips the update once the fragment has lost
     * its activity, and the work runs on the UI thread because it touches views.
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
     * Runs when no start-success callback arrives within PREVIEW_OVERTIME. It dismisses the
     * preview dialog if one is shown, shows a failure toast, and calls stopPlay, which captures a
     * frame and stops the player because isPlaying is still true.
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
                        showToastFailure(mActivity, getString(R.string
                                .preview_start_failed));
                        stopPlay();
                    }
                });
            }
        }
    };

    /**
     * Reads the arguments and creates the player before the layout is inflated, so findView and
     * the surface listeners can already use it. Bundle.getInt returns 0 for a missing key, so a
     * stream value other than 1 or 2 keeps the channel 1 address but still puts that value into
     * mScName. For example, stream 0 gives the name SC_PREVIEW_0_ followed by the SSID.
     */
    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        if (getArguments() != null) {
            mType = getArguments().getInt(PARAM_TYPE);
            mStream = getArguments().getInt(PARAM_STREAM);
            if (1 == mStream) {
                mRtspAddr = RTSP_ADDR_CH_1;
            } else if (2 == mStream) {
                mRtspAddr = RTSP_ADDR_CH_2;
            }
        }

        String ssid = PreferencesUtils.getString(mActivity, "last_wifi");
        mScName = "SC_PREVIEW_" + mStream + "_" + ssid + ".jpg";
        // A new player is created every time the view is created, which matches onDestroyView
        // releasing the previous one.
        mPreviewPlayer = new HikPreviewPlayer();
        mPreviewPlayer.setVideoCallBack(this);

        return super.onCreateView(
                inflater, container, R.layout.fragment_camera_preview
        );
    }

    /**
     * All view binding happens in findView, so this stays empty.
     */
    @Override
    public void initView(View view) {}

    /**
     * Binds the views and reconnects any syncers made for an earlier view. A syncer keeps a
     * reference to the view it was built with, so after the view is recreated it must be rebuilt
     * against the new views while keeping its target.
     */
    @Override
    public void findView(View view) {
        setTextureView((TextureView) view.findViewById(R.id.tv_player));
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        // Rebuilds the image syncer on the new cover view and reloads the path it had before, so
        // the target keeps showing the same image.
        if (null != mThumbnailIVS) {
            String preImagePath = mThumbnailIVS.mImagePath;
            mThumbnailIVS = new ImageViewSycner(ivCover, mThumbnailIVS.mTarget);
            mThumbnailIVS.setImagePath(preImagePath);
            mThumbnailIVS.sync();
        }
        // Then points the cover at this fragment's own snapshot file. The path can differ from the
        // copied one, and it is what PLAYER_STOP_SUCCESS reloads later.
        String path = getThumbnailPath();
        HikLog.debugLog(TAG, path);
        if (null != mThumbnailIVS) {
            mThumbnailIVS.setImagePath(path);
            mThumbnailIVS.sync();
        }
        ibPlay = (ImageButton) view.findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);

        llHorizontalLine = (LinearLayout) view.findViewById(R.id.ll_horizontal_line);
        tvHorizontalLine = (TextView) view.findViewById(R.id.tv_horizontal_line);

        llVerticalLine = (LinearLayout) view.findViewById(R.id.ll_vertical_line);
        tvVerticalLine = (TextView) view.findViewById(R.id.tv_vertical_line);

        ibFullBack = (ImageButton) view.findViewById(R.id.ib_full_back);
        ibFullBack.setOnClickListener(this);
        rlPreviewTopBar = (RelativeLayout) view.findViewById(R.id.rl_preview_top_bar);
        tvVideoInfo = (TextView) view.findViewById(R.id.tv_video_info);
        // Rebuilds the text syncer on the new TextView, keeping the target view, and copies its
        // current text and visibility over right away.
        if (null != mVideoInfoTVS) {
            mVideoInfoTVS = new TextViewSycner(tvVideoInfo, mVideoInfoTVS.mTarget);
            mVideoInfoTVS.sync();
        }
        tvSDStatus = (TextView) view.findViewById(R.id.tv_sd_status);
        if (null != mSdStateTVS) {
            mSdStateTVS = new TextViewSycner(tvSDStatus, mSdStateTVS.mTarget);
            mSdStateTVS.sync();
        }
        rlPreviewBottomBar = (RelativeLayout) view.findViewById(R.id.rl_preview_bottom_bar);
        ibVoiceSwitch = (ImageButton) view.findViewById(R.id.ib_voice_switch);
        ibVoiceSwitch.setOnClickListener(this);
        ibZoomSwitch = (ImageButton) view.findViewById(R.id.ib_zoom_switch);
        ibZoomSwitch.setOnClickListener(this);
        llFullCamera = (LinearLayout) view.findViewById(R.id.ll_full_camera);
        view.findViewById(R.id.ib_full_camera).setOnClickListener(this);
        view.findViewById(R.id.ib_full_video).setOnClickListener(this);
        llAlphaCover = (LinearLayout) view.findViewById(R.id.ll_alpha_cover);

        //设置辅助线
        if (mType == PARAM_TYPE_SETTING) {
            mGuidelineView = (GuidelineView) view.findViewById(R.id.guideline_view);
            int verticalValue = ((HorizontalLineActivity) mActivity).getVerticalLineValue();
            int horizonValue = ((HorizontalLineActivity) mActivity).getLineValue();
            mPointX = verticalValue / 100.0f * ScreenUtil.getScreenWidth(mActivity);
            mPointY = (100 - horizonValue) / 100.0f * (ScreenUtil.getScreenWidth(mActivity) * 9 / 16);
            mGuidelineView.setPoint(mPointX, mPointY);
        }
    }

    /**
     * Registers for device events based on the type and then sets up the overlays. Only the
     * preview type listens to notifications. The setting type subscribes to message 802 alone, on
     * the old protocol only.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new protocol delivers notifications through CalverelApi. The old one subscribes to
        // messages 7 and 802 through AmbaUtil.
        if (mType == PARAM_TYPE_PREVIEW) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
            } else {
                addSubscribeList();
            }
            setSurfaceInfo();
        } else if (PARAM_TYPE_SETTING == mType) {
            if (!CalverelApi.getInstance().isNewProtocol()) {
                addSubscribeListForHorizonLine();
            }
            setHorizontalLineInfo();
        } else {
            llAlphaCover.setVisibility(View.VISIBLE);
            rlPreviewBottomBar.setVisibility(View.GONE);
            tvVideoInfo.setVisibility(View.GONE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
            tvSDStatus.setVisibility(View.GONE);
            if (null != mSdStateTVS) {
                mSdStateTVS.sync();
            }
            ibVoiceSwitch.setVisibility(View.GONE);
            ibZoomSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Must undo exactly what onViewCreated registered. The new-protocol listener is removed by its
     * stored index, and AMBA listeners by TAG.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription is removed for each type that registered one in onViewCreated.
        if (mType == PARAM_TYPE_PREVIEW) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
            } else {
                AmbaUtil.getInstance().removeAmbaListener(TAG);
            }
        } else if (PARAM_TYPE_SETTING == mType && !CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        // Releases the player created in onCreateView. A later view creation builds a fresh one.
        if (null != mPreviewPlayer) {
            mPreviewPlayer.release();
        }
    }

    /**
     * Before stopping, puts the preview back into its non-fullscreen layout. In landscape the
     * parent fragment is asked too, so a paused fragment is not left in fullscreen. Other types
     * only stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mType == PARAM_TYPE_PREVIEW) {
            if (ScreenUtil.isLandscape(mActivity)) {
                previewZoomIn();
            } else {
                previewZoomInSelf();
            }
        }
        stopPlay();
    }

    /**
     * Only refreshes the preview overlays from the global state. Playback is not restarted here,
     * and the user must press play again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mType == PARAM_TYPE_PREVIEW) {
            setSurfaceInfo();
        }
    }

    /**
     * Called when the fragment is hidden in a pager, for example. stopPlay does nothing until the
     * fragment is added.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A plain play clears any pending recording. Playback starts later from
            // onWifiAvailable, once the network is up.
            case R.id.ib_play:
                isToRecord = false;
                NetworkUtil.bringUpHttpNetwork(mActivity, this);
                break;

            case R.id.ib_full_back:
                previewZoomIn();
                break;

            // The button toggles: in landscape it leaves fullscreen, in portrait it enters it.
            case R.id.ib_zoom_switch:
                if (ScreenUtil.isLandscape(mActivity)) {
                    previewZoomIn();
                } else {
                    previewZoomOut();
                }
                break;

            // Asks for the opposite of the current global audio state. Any value other than "on",
            // compared ignoring case, counts as off, so the request is ON.
            case R.id.ib_voice_switch:
                setSoundSwitch(
                        GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")
                                ? Switch.OFF
                                : Switch.ON, null
                );
                break;

            case R.id.ib_full_camera:
                // 拍照
                if (null != getParentFragment() && getParentFragment() instanceof
                        CameraConnectedFragment) {
                    ((CameraConnectedFragment) getParentFragment()).captureImage();
                }
                break;

            case R.id.ib_full_video:
                // 录像
                if (null != getParentFragment() && getParentFragment() instanceof
                        CameraConnectedFragment) {
                    ((CameraConnectedFragment) getParentFragment()).startEventRecord();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reached after bringUpHttpNetwork succeeds. When switch mode is set, switchMode is first sent
     * to the device as 0. On the new protocol setCustom calls startPlay on success. On the old
     * protocol this branch does not start playback itself; in the shown code playback then starts
     * when message 802 reaches handleMessage.
     */
    @Override
    public void onWifiAvailable() {
        if (GlobalConfiguration.sSwitchMode) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                setCustom();
            } else {
                JSONArray values = new JSONArray();
                JSONObject value = new JSONObject();
                value.put("switchMode", 0);
                values.add(value);
                AmbaUtil.getInstance().sendRequestForSetCustom(values);
            }
        } else {
            startPlay();
        }
    }

    /**
     * Requested after playback starts successfully. Only the success is logged.
     */
    @Override
    public void onCellularAvailable() {
        HikLog.infoLog(TAG, "bring up cellular success");
    }

    /**
     * Can be called outside the UI thread, so the id and text are wrapped in a Message and posted
     * to mHandler, and handleMessage runs on the handler's thread instead.
     */
    @Override
    public void receiverMessage(int msgId, String msg) {
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * A null payload becomes an empty string. preHandleMessage from the base class can drop the
     * message before the switch runs.
     */
    @Override
    public void handleMessage(Message msg) {
        int msgID = msg.what;
        String sMsg = "";
        if (msg.obj != null) {
            sMsg = msg.obj.toString();
        }
        if (!preHandleMessage(sMsg)) {
            return;
        }
        switch (msgID) {
            // Message 7 carries a NotificationJson whose type and param choose the update.
            // Messages are ignored while the device is not activated.
            case 7:
                if (!MainActivity.DEVICE_ACTIVATED) {
                    break;
                }
                NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(sMsg);
                // A card error is handled the same way as a card removal, so both show the SD
                // warning.
                if ("SD_rm".equalsIgnoreCase(notificationJSON.getType())
                        || AmbaUtil.isCardError(notificationJSON.getType())) {
                    receivedSDRemove();
                } else if ("SD_insert".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedSDInsert();
                } else if ("RES_CHG".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedResolutionChange(notificationJSON.getParam());
                } else if ("AUDIO_SWITCH".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedAudioSwitch(notificationJSON.getParam());
                } else if ("camera".equalsIgnoreCase(notificationJSON.getType())) {
                    // Every in or out event for the second camera records whether it is alive and
                    // stops playback, since the stream changes. Other params are ignored.
                    switch (notificationJSON.getParam()) {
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

                        default:
                            break;
                    }
                }
                break;

            // Message 802 starts playback. In the old-protocol switch-mode path this is the only
            // shown way playback begins.
            case 802:
                startPlay();
                break;

            default:
                break;
        }
    }

    /**
     * The new-protocol counterpart of case 7. The param must parse as a JSON array, and on a parse
     * exception the event is logged and dropped. Within a resolution event every element with the
     * key is applied in order, so the last one wins. For microphone events a status of 1 maps to
     * "on" and any other number to "off"; for example [{"status":1}] leads to
     * receivedAudioSwitch("on").
     */
    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        if (!MainActivity.DEVICE_ACTIVATED) {
            return;
        }
        JSONArray parameters = null;
        try {
            parameters = JSONArray.parseArray(notificationModel.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }
        if ("SDRemove".equalsIgnoreCase(notificationModel.getType())) {
            receivedSDRemove();
        } else if ("SDInsert".equalsIgnoreCase(notificationModel.getType())) {
            receivedSDInsert();
        } else if ("resolutionChange".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.getJSONObject(i).containsKey("resolution")) {
                    receivedResolutionChange(parameters.getJSONObject(i).getString("resolution"));
                }
            }
        } else if ("microphone".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.getJSONObject(i).containsKey("status")) {
                    receivedAudioSwitch(
                            parameters.getJSONObject(i).getInteger("status") == 1
                                    ? "on"
                                    : "off"
                    );
                }
            }
        }
    }

    @Override
    public void onVideoSuccess(int msgID, String msg) {
        // Callbacks that arrive after the fragment is detached are ignored, because the code below
        // needs the activity and views.
        if (!isAdded()) {
            return;
        }
        switch (msgID) {
            // Only marks the failure. The decision to restart is made when the matching
            // PLAYER_STOP_SUCCESS arrives.
            case HikVideoConstant.NPCLIENT_STREAM_CLOSED:
                HikLog.infoLog(TAG, "NPCLIENT_STREAM_CLOSED");
                isStreamFailure = true;
                mFailureCount++;
                break;
            // First frames are playing: the timeout is cancelled, the cover fades out, and a
            // recording queued by prepareRecord is started exactly once. Cellular is then brought
            // up and the listener is told.
            case HikVideoConstant.PLAYER_START_PLAY_SUCCESS:
                mHandler.removeCallbacks(mPreviewOvertimeRunnable);
                dismissCustomDialog();
                hideSurfaceCover();
                if (isToRecord) {
                    startRecord();
                    isToRecord = false;
                }
                NetworkUtil.bringUpCellularNetwork(mActivity, this);
                if (null != mPreviewChangedListener) {
                    mPreviewChangedListener.onPreviewing();
                }
                break;
            // The recording dialog's presence is later used by stopPlay and the no-space failure
            // to tell that a recording is in progress. showAllowingStateLoss lets it show even
            // after state is saved.
            case HikVideoConstant.PLAYER_PRE_RECORD_START_SUCCESS: {
                mEventRecordDialogFragment = new EventRecordDialogFragment();
                mEventRecordDialogFragment.showAllowingStateLoss(
                        getChildFragmentManager()
                );
                break;
            }
            // After a closed stream the player is restarted while mFailureCount ≤ 3. For example,
            // closes number 1, 2 and 3 each restart, and the 4th close falls through to the
            // stopped state. isPlaying stays true during a restart because startPlay sets it
            // again.
            case HikVideoConstant.PLAYER_STOP_SUCCESS:
                if (isStreamFailure && mFailureCount <= 3) {
                    HikLog.infoLog(TAG, "restart preview " + mFailureCount);
                    isStreamFailure = false;
                    startPlay();
                    break;
                }
                HikLog.infoLog(TAG, "stop preview " + mFailureCount);
                isPlaying = false;
                mHandler.removeCallbacks(mPreviewOvertimeRunnable);
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.preview_image_vcr) // 加载成功之前占位图
                        .fallback(R.drawable.preview_image_vcr)
                        .signature(new ObjectKey(System.currentTimeMillis())); // 更新缓存
                // Reloads the cover from the snapshot stopPlay captured just before stopping, so
                // the stopped view shows the last frame.
                String path = getThumbnailPath();
                if (null != mThumbnailIVS) {
                    mThumbnailIVS.setImagePath(path);
                    mThumbnailIVS.sync();
                }
                showSurfaceCover();
                ibPlay.setVisibility(View.VISIBLE);
                llHorizontalLine.setVisibility(View.GONE);
                llVerticalLine.setVisibility(View.GONE);
                if (null != mPreviewChangedListener) {
                    mPreviewChangedListener.onNotPreviewing();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every failure is logged with its error id. Only recording failures are acted on here.
     */
    @Override
    public void onVideoFailure(int msgId, String msg, int nErrorID) {
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, "onVideoFailure msgID = " + msgId + " msg = " + msg + " " +
                "errorCode = " + nErrorID);
        switch (msgId) {
            case HikVideoConstant.PLAYER_PRE_RECORD_START_FAIL:
            case HikVideoConstant.PLAYER_PRE_RECORD_CALLBACK_FAIL:
            case HikVideoConstant.FILE_CREATE_FAILED:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            case HikVideoConstant.FILE_WRITE_FAILED:
                showToastFailure(mActivity, getString(R.string.record_failed));
                break;
            // When the disk is full, the recording is stopped and its dialog closed, and both
            // cache files are deleted so no partial file is kept. Toast clicks are re-enabled,
            // undoing prepareRecord.
            case HikVideoConstant.FILE_WRITE_FAILED_WITH_NO_SPACE:
                GlobalConfiguration.sToastClickEnabled = true;
                if (null != mPreviewPlayer) {
                    mPreviewPlayer.stopRecord();
                }
                if (null != mEventRecordDialogFragment && mEventRecordDialogFragment.isAdded()) {
                    mEventRecordDialogFragment.dismiss();
                }
                showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                final String oldRecordFilePath = Config.CACHE_PATH + File.separator + fileName;
                final String oldRecordFilePathTmp = Config.CACHE_PATH + File.separator + fileNameTmp;
                FileUtil.deleteFile(oldRecordFilePath);
                FileUtil.deleteFile(oldRecordFilePathTmp);
                break;
            default:
                break;
        }
    }

    /**
     * Snapshot path in the external directory. stopPlay writes it, and the cover loads it.
     */
    @NonNull
    public String getThumbnailPath() {
        return Config.EXTERNAL_PATH + File.separator + mScName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * When not playing, only resets the UI: the play button is shown and the listener is told.
     * When playing, the flag and timeout are cleared, an unfinished recording is aborted, a frame
     * is captured and the preview is stopped. The rest of the UI reset then comes from
     * PLAYER_STOP_SUCCESS.
     */
    public void stopPlay() {
        if (!isAdded()) {
            return;
        }
        if (!isPlaying) {
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ibPlay.setVisibility(View.VISIBLE);
                        if (null != mPreviewChangedListener) {
                            mPreviewChangedListener.onNotPreviewing();
                        }
                    }
                });
            }
            return;
        }
        isPlaying = false;
        mHandler.removeCallbacks(mPreviewOvertimeRunnable);

        // A shown record dialog means a recording is running. It is abandoned as failed and its
        // cache files deleted, because the stream is about to stop.
        if (null != mEventRecordDialogFragment && mEventRecordDialogFragment.isAdded()) {
            showToastFailure(mActivity, getString(R.string.record_failed));
            mEventRecordDialogFragment.dismiss();
            final String oldRecordFilePath = Config.CACHE_PATH + File.separator + fileName;
            final String oldRecordFilePathTmp = Config.CACHE_PATH + File.separator + fileNameTmp;
            FileUtil.deleteFile(oldRecordFilePath);
            FileUtil.deleteFile(oldRecordFilePathTmp);
        }
        // The frame is captured before stopPreview so there is still a picture to save as the
        // cover.
        if (null != mPreviewPlayer) {
            String screenshotFilePath = getThumbnailPath();
            mPreviewPlayer.captureVideoImage(screenshotFilePath);
            mPreviewPlayer.stopPreview();
        }
    }

    /**
     * Enters fullscreen. The parent fragment is told first, and then the status text is hidden and
     * the back button shown. The capture buttons appear only on an activated device, and the
     * bottom bar hides itself after AUTO_DISAPPEAR.
     */
    public void previewZoomOut() {

        if (getParentFragment() instanceof CameraConnectedFragment) {
            ((CameraConnectedFragment) getParentFragment()).previewZoomOut();
        }

        ibFullBack.setVisibility(View.VISIBLE);
        tvVideoInfo.setVisibility(View.GONE);
        if (null != mVideoInfoTVS) {
            mVideoInfoTVS.sync();
        }
        tvSDStatus.setVisibility(View.GONE);
        if (null != mSdStateTVS) {
            mSdStateTVS.sync();
        }
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_2);
        if (MainActivity.DEVICE_ACTIVATED) {
            llFullCamera.setVisibility(View.VISIBLE);
        }
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mAutoDisappear, AUTO_DISAPPEAR);
    }

    /**
     * Leaves fullscreen in the parent first and then restores this fragment's own overlays.
     */
    public void previewZoomIn() {

        if (getParentFragment() instanceof CameraConnectedFragment) {
            ((CameraConnectedFragment) getParentFragment()).previewZoomIn();
        }
        previewZoomInSelf();
    }

    /**
     * Refreshes the preview overlays from GlobalConfiguration. A device that is not activated gets
     * every overlay hidden and nothing more. For stream 2 with no known resolution, "1080P" is
     * stored first and the device is asked. On success the stored value is replaced. On failure
     * the text stays hidden, but later calls will show the stored "1080P" without asking again.
     */
    public void setSurfaceInfo() {
        llAlphaCover.setVisibility(View.GONE);
        if (!MainActivity.DEVICE_ACTIVATED) {
            // 隐藏所有信息
            tvVideoInfo.setVisibility(View.GONE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
            tvSDStatus.setVisibility(View.GONE);
            if (null != mSdStateTVS) {
                mSdStateTVS.sync();
            }
            ibVoiceSwitch.setVisibility(View.GONE);
            llHorizontalLine.setVisibility(View.GONE);
            llVerticalLine.setVisibility(View.GONE);
            llFullCamera.setVisibility(View.GONE);
            return;
        }
        if (1 == mStream) {
            setResolution(TranslateUtil.translateToCN(
                    GlobalConfiguration.sResolution, mActivity
            ));
        } else {
            if (TextUtils.isEmpty(GlobalConfiguration.sResolution2)) {
                GlobalConfiguration.sResolution2 = "1080P";
                getResolution(2);
            } else {
                setResolution(
                        TranslateUtil.translateToCN(GlobalConfiguration.sResolution2, mActivity)
                );
            }
        }
        ibVoiceSwitch.setVisibility(View.VISIBLE);
        if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
        // Any SD status other than "normal" shows the same generic abnormal text.
        tvSDStatus.setVisibility(
                "normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)
                        ? View.GONE
                        : View.VISIBLE
        );
        tvSDStatus.setText(getString(R.string.abnormal));
        if (null != mSdStateTVS) {
            mSdStateTVS.sync();
        }
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        rlPreviewTopBar.setVisibility(View.VISIBLE);
        // The parent's radio group is shown only when that parent is a live
        // CameraConnectedFragment.
        if (isParentFragmentAlive(
                getParentFragment(), CameraConnectedFragment.class
        )) {
            ((CameraConnectedFragment) getParentFragment()).showOrHideRadioGroupPreview(true);
        }
    }

    /**
     * Applies the same SD-status rule as setSurfaceInfo on its own, for callers outside this
     * fragment.
     */
    public void setSDStatus() {
        tvSDStatus.setVisibility(
                "normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)
                        ? View.GONE
                        : View.VISIBLE
        );
        tvSDStatus.setText(getString(R.string.abnormal));
        if (null != mSdStateTVS) {
            mSdStateTVS.sync();
        }
    }

    /**
     * Sets up the guideline editor. Picture capabilities are checked before image capabilities,
     * both read from preferences stored under the firmware info. Within the chosen object,
     * vertical-line support wins over horizontal. If the object supports neither, no line is shown
     * and no touch handler is set. Only when both objects are missing does the horizontal line
     * fall back to the stored ratio, default 65.
     */
    public void setHorizontalLineInfo() {
        llAlphaCover.setVisibility(View.VISIBLE);
        rlPreviewBottomBar.setVisibility(View.GONE);
        tvVideoInfo.setVisibility(View.GONE);
        if (null != mVideoInfoTVS) {
            mVideoInfoTVS.sync();
        }
        tvSDStatus.setVisibility(View.GONE);
        if (null != mSdStateTVS) {
            mSdStateTVS.sync();
        }
        ibVoiceSwitch.setVisibility(View.GONE);
        ibZoomSwitch.setVisibility(View.GONE);
        GetPictureCapabilitiesBO pictureCapabilitiesBO = (GetPictureCapabilitiesBO)
                PreferencesUtils.getObjFromSp(mActivity,
                        FirmwareUtil.getInstance(mActivity).getFirmInfo(), "picture_capabilities");
        GetImageCapabilitiesBO imageCapabilitiesBO = (GetImageCapabilitiesBO)
                PreferencesUtils.getObjFromSp(mActivity,
                        FirmwareUtil.getInstance(mActivity).getFirmInfo(), "image_capabilities");
        if (pictureCapabilitiesBO != null) {
            //优先判断是否支持垂直消失线
            if (pictureCapabilitiesBO.hasVerticalVanishLine()) {
                llHorizontalLine.setVisibility(View.GONE);
                mGuidelineView.setVisibility(View.VISIBLE);
                setVerticalLineTouchEvent();
            } else if (pictureCapabilitiesBO.hasHorizonVanishLine()) {
                llHorizontalLine.setVisibility(View.VISIBLE);
                mGuidelineView.setVisibility(View.GONE);
                setHorizontalLineTouchEvent();
                setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
            }
        } else if (imageCapabilitiesBO != null) {
            //优先判断是否支持垂直消失线
            if (imageCapabilitiesBO.hasVerticalVanishLine()) {
                llHorizontalLine.setVisibility(View.GONE);
                mGuidelineView.setVisibility(View.VISIBLE);
                setVerticalLineTouchEvent();
            } else if (imageCapabilitiesBO.hasHorizonVanishLine()) {
                llHorizontalLine.setVisibility(View.VISIBLE);
                mGuidelineView.setVisibility(View.GONE);
                setHorizontalLineTouchEvent();
                setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
            }
        } else {
            llHorizontalLine.setVisibility(View.VISIBLE);
            mGuidelineView.setVisibility(View.GONE);
            setHorizontalLineTouchEvent();
            setHorizontalLine(PreferencesUtils.getInt(mActivity, "horizontal_line_ratio", 65));
        }
    }

    /**
     * Centres the 60dp line on ratio percent of the video height, which is the screen height in
     * landscape and width × 9/16 in portrait. For example, portrait width 1080 gives height 607,
     * and ratio 65 gives 394. If the 60dp line is 180 px, its top margin is 394 − 90 = 304.
     */
    public void setHorizontalLine(int ratio) {
        tvHorizontalLine.setText(getString(R.string.progress_number_with_percent, ratio));
        int height;
        int screenHeight;
        if (ScreenUtil.isLandscape(mActivity)) {
            height = TranslateUtil.dip2px(mActivity, 60f);
            screenHeight = ScreenUtil.getScreenHeight(mActivity);
            int marginHeight = screenHeight * ratio / 100;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(mActivity, 60f));
            param.setMargins(2, (marginHeight - height / 2), 2, 0);
            llHorizontalLine.setLayoutParams(param);
        } else {
            height = TranslateUtil.dip2px(mActivity, 60f);
            screenHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
            int marginHeight = screenHeight * ratio / 100;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(mActivity, 60f));
            param.setMargins(2, (marginHeight - height / 2), 2, 0);
            llHorizontalLine.setLayoutParams(param);
        }
    }

    /**
     * Both values are percentages. The vertical one is taken from the left edge, and ratio from
     * the bottom, hence 100 − ratio. For example, width 1080, verticalRatio 50 and ratio 65 put
     * the point at (540, 212.45).
     */
    public void setVerticalLine(int verticalRatio, int ratio) {
        tvVerticalLine.setText(getString(R.string.progress_number_with_percent, verticalRatio));

        int screenHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
        mPointY = (100 - ratio) / 100f * screenHeight;
        float verticalFraction = verticalRatio / 100.0f;
        int width = ScreenUtil.getScreenWidth(mActivity);
        mPointX = verticalFraction * width;
        mGuidelineView.setPoint(mPointX,mPointY);
    }

    /**
     * Stores the new state globally and swaps the icon. It is called only after the device
     * accepted the change.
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
        Map<String, String> map = new HashMap<>();
        map.put("status", isOn ? "on" : "off");
    }

    /**
     * Toast clicks stay disabled until finishRecord or a no-space failure re-enables them. If the
     * stream is not running, playback is started with isToRecord set, so recording begins on the
     * start-success callback instead of now.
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

    @SneakyThrows
    public void finishRecord() {
        GlobalConfiguration.sToastClickEnabled = true;
        if (!isAdded()) {
            return;
        }
        if (null != mPreviewPlayer) {
            mPreviewPlayer.stopRecord();
        }
        // The final file keeps the cache file's name but lives in the external directory, and the
        // toast, scanner and database all use it.
        final String recordFilePath = Config.EXTERNAL_PATH + File.separator + fileName;
        final String oldRecordFilePath = Config.CACHE_PATH + File.separator + fileName;
        final String oldRecordFilePathTmp = Config.CACHE_PATH + File.separator + fileNameTmp;
        PackageTransform.startTransform(
                oldRecordFilePath, recordFilePath, oldRecordFilePathTmp, 1, 11, 0
        );
        // Without this broadcast the media scanner would not know about the new file, and gallery
        // apps would not list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(recordFilePath));
        intent.setData(uri);
        mActivity.sendBroadcast(intent);

        //设置缩略图
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(recordFilePath);
            bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever
                    .OPTION_CLOSEST_SYNC);
        } finally {
            mmr.release();
        }
        String thumbPath = FileUtil.getThumbPathWithThm(recordFilePath);
        // A missing frame is only logged. The database row below still stores the thumbnail path.
        if (null == bitmap) {
            HikLog.errorLog(TAG, "record saveBitmap null");
        } else {
            FileUtil.saveBitmap(bitmap, Config.EXTERNAL_PATH, thumbPath, 100);
            HikLog.infoLog(TAG, "record saveBitmap " + FileUtil.getThumbPathWithThm(
                    recordFilePath));
        }

        // A save failure is logged and does not stop the toast or the cleanup. Type 5 is stored as
        // given.
        DbManager dbManager = DBUtil.getDbManager();
        try {
            MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
            mediaFileDBModel.setFilePath(recordFilePath);
            mediaFileDBModel.setThumbPath(thumbPath);
            mediaFileDBModel.setGpsPath("");
            mediaFileDBModel.setStartTime(FileUtil.getFileDateTime(recordFilePath));
            mediaFileDBModel.setType(5);
            dbManager.save(mediaFileDBModel);
        } catch (DbException e) {
            HikLog.infoLog(TAG, e.getMessage());
        }

        showToastVideoShare(
                mActivity,
                recordFilePath,
                getString(R.string.preview_record_success),
                FileUtil.getFileDateTime(recordFilePath)
        );

        FileUtil.deleteFile(oldRecordFilePath);
        FileUtil.deleteFile(oldRecordFilePathTmp);
    }

    /**
     * Installs the click listener and the type-specific surface listener. When a stream is already
     * running, the player is moved to the new view so video keeps playing on it.
     */
    public void setTextureView(TextureView textureView) {
        tvPlayer = textureView;
        tvPlayer.setOnClickListener(onClickListenerOfTextureView());
        tvPlayer.setSurfaceTextureListener(surfaceTextureListener());
        if (isPlaying) {
            mPreviewPlayer.setTextureView(textureView);
        }
    }

    public void setPreviewChangedListener(PreviewChangedListener listener) {
        mPreviewChangedListener = listener;
    }

    /**
     * Same as the play button. Playback starts only after the network callback arrives.
     */
    public void prepareStartPlayer() {
        isToRecord = false;
        NetworkUtil.bringUpHttpNetwork(mActivity, this);
    }

    /**
     * Captures the current view as the origin, so it must be called after findView. findView
     * rebinds the syncer when the view is recreated.
     */
    public void makeVideoInfoSyncTo(TextView another) {
        mVideoInfoTVS = new TextViewSycner(tvVideoInfo, another);
    }

    /**
     * Same rule as makeVideoInfoSyncTo, for the SD status text.
     */
    public void makeSdStateSyncTo(TextView another) {
        mSdStateTVS = new TextViewSycner(tvSDStatus, another);
    }

    /**
     * Same rule, for the cover image. The image path is set later by findView or by a stop.
     */
    public void makeThumbnailSyncTo(ImageView another) {
        mThumbnailIVS = new ImageViewSycner(ivCover, another);
    }

    /**
     * Shows a progress dialog and then sends the microphone change. On the new protocol the
     * private overload dismisses the dialog and reports to mutationListener. On the old protocol
     * the request is sent with the requested state recorded in sVoiceStatusOld, and the listener
     * is not called. In switch mode playback is then stopped.
     */
    public void setSoundSwitch(
            Switch state,
            @Nullable RecordingMutationListener mutationListener
    ) {
        showCustomProgressDialog(
                getString(R.string.set_param_loading),
                15000,
                false,
                getString(R.string.setting_failure)
        );
        boolean isOn = false;
        switch(state) {
            case ON: {
                isOn = true;
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setSoundSwitch(isOn, mutationListener);
                } else {
                    GlobalConfiguration.sVoiceStatusOld = "on";
                    AmbaUtil.getInstance().sendRequest(
                            2, "on", "sound_switch");
                }
                break;
            }
            case OFF: {
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setSoundSwitch(isOn, mutationListener);
                } else {
                    GlobalConfiguration.sVoiceStatusOld = "off";
                    AmbaUtil.getInstance().sendRequest(
                            2, "off", "sound_switch");
                }
                break;
            }
        }
        if (GlobalConfiguration.sSwitchMode) {
            stopPlay();
        }
    }

    /**
     * Builds names from the current time as VC_ plus yyyyMMdd_HHmmss, with ".mp4" or "tmp.mp4"
     * appended. Two recordings started within the same second get the same names. Only the main
     * cache path goes to the player, and H265 encoding is chosen when the global encode mode says
     * so, compared ignoring case.
     */
    public void startRecord() {
        if (!isAdded()) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        fileName = "VC_" + sdf.format(curDate) + ".mp4";
        fileNameTmp = "VC_" + sdf.format(curDate) + "tmp.mp4";
        if (null != mPreviewPlayer) {
            mPreviewPlayer.startRecord(
                    "H265".equalsIgnoreCase(GlobalConfiguration.sEncodeMode),
                    Config.CACHE_PATH + File.separator + fileName
            );
        }
    }

    /**
     * Posts the timeout first, so any start that does not report success is ended by
     * mPreviewOvertimeRunnable. Only the preview type shows a start dialog. isPlaying is set and
     * the play button hidden before the player is checked.
     */
    private void startPlay() {
        if (!isAdded()) {
            return;
        }
        HikLog.infoLog(TAG, mRtspAddr);
        mHandler.postDelayed(mPreviewOvertimeRunnable, PREVIEW_OVERTIME);
        if (mType == PARAM_TYPE_PREVIEW) {
            isStarting = true;
            showCustomProgressDialog(
                    getString(R.string.preview_starting),
                    15000, false, getString(R.string
                            .preview_start_failed)
            );
        }

        isPlaying = true;
        ibPlay.setVisibility(View.GONE);

        if (null == mPreviewPlayer) {
            return;
        }
        HikVideoModel model = new HikVideoModel();
        model.setUrl(mRtspAddr);
        model.setTextureView(tvPlayer);
        // Hardware decoding is used from API 28 (P) on, and software decoding below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            model.setHardDecode(true);
        } else {
            model.setHardDecode(false);
        }
        // With the private protocol the URL field carries the stream number instead of the RTSP
        // address; for example stream 2 sends "2".
        if (1 == GlobalConfiguration.sPreviewProtocol) {
            model.setPreviewProtocol(PreviewProtocol.PLAYBACK_PROTOCOL_PRIVATE);
            model.setUrl(String.valueOf(mStream));
        } else {
            model.setPreviewProtocol(PreviewProtocol.PLAYBACK_PROTOCOL_RTSP);
        }
        mPreviewPlayer.startPreview(model);
    }

    /**
     * 设置辅助线触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setHorizontalLineTouchEvent() {
        // ACTION_DOWN is not consumed, so the view's own click handling still sees it. Because the
        // view is clickable through its click listener, later MOVE events keep coming here.
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        yDown = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int marginTop = ((RelativeLayout.LayoutParams) llHorizontalLine.getLayoutParams()).topMargin;
                        int height = TranslateUtil.dip2px(mActivity, 60f);
                        // A drag moves the line only while the touch stays within ±20 px of the
                        // line's centre. yDown follows the finger, so the band moves with the
                        // line.
                        if(yDown < marginTop + height / 2 + 20 && yDown > marginTop + height / 2 -20) {
                            yDown = event.getY();
                            int screenHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
                            // The touch y is turned into a percentage of the 16:9 height. For
                            // example, y = 400 with height 607 gives 65. Values outside the
                            // activity's horizon limits are consumed and ignored.
                            int ratio = (int) (yDown * 100 / screenHeight);
                            if (ratio > ((HorizontalLineActivity) mActivity).getHorizonMax() || ratio < ((HorizontalLineActivity) mActivity).getHorizonMin()) {
                                return true;
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TranslateUtil.dip2px(mActivity, 60f));
                            layoutParams.setMargins(2, ((int) yDown - height / 2), 2, 0);
                            llHorizontalLine.setLayoutParams(layoutParams);
                            tvHorizontalLine.setText(getString(R.string.progress_number_with_percent, ratio));
                            // The activity keeps the chosen ratio. This fragment only draws the
                            // line and its label.
                            if (mActivity instanceof HorizontalLineActivity) {
                                ((HorizontalLineActivity) mActivity).setRatioValue(ratio);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 设置辅助线触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setVerticalLineTouchEvent() {
        // Moves the point by each drag step, so the finger can start anywhere. DOWN only records
        // the start position.
        tvPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        xDown = event.getX();
                        yDown = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float moveX = event.getX() - xDown;
                        float moveY = event.getY() - yDown;
                        xDown = event.getX();
                        yDown = event.getY();
                        int screenHeight = ScreenUtil.getScreenWidth(mActivity) * 9 / 16;
                        // ratio is measured from the bottom, so the horizon limits, which are
                        // measured from the top, are flipped. With min 40 and max 80, ratio must
                        // lie in 20..60. A step that would go outside either range is consumed,
                        // but the point does not move.
                        int ratio = 100 - (int) ((mPointY + moveY) * 100 / screenHeight);
                        int screenWidth = ScreenUtil.getScreenWidth(mActivity);
                        int verticalRatio = (int) ((mPointX + moveX) * 100 / screenWidth);
                        if (!isParentActivityAlive(mActivity, HorizontalLineActivity.class)) {
                            return true;
                        }
                        HorizontalLineActivity activity = (HorizontalLineActivity) mActivity;
                        if (ratio < (100 - activity.getHorizonMax()) || ratio > (100 - activity.getHorizonMin())) {
                            return true;
                        }
                        if (verticalRatio > activity.getVerticalMax() || verticalRatio < activity.getVerticalMin()) {
                            return true;
                        }
                        // The point moves only after both checks pass, and the activity then
                        // receives both percentages.
                        mPointX = mPointX + moveX;
                        mPointY = mPointY + moveY;
                        mGuidelineView.setPoint(mPointX,mPointY);
                        ((HorizontalLineActivity) mActivity).setRatioValue(ratio);
                        ((HorizontalLineActivity) mActivity).setRatioValueVertical(verticalRatio);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Old-protocol preview listens for message 7, the device notifications, and message 802, which
     * starts playback. Both are keyed by TAG for removal.
     */
    private void addSubscribeList() {
        List<Integer> mRefreshCmdUploadList = new ArrayList<Integer>();
        mRefreshCmdUploadList.add(7);
        mRefreshCmdUploadList.add(802);
        AmbaUtil.getInstance().registerAmbaListener(TAG, mRefreshCmdUploadList, this);
    }

    /**
     * The setting type needs only 802, so it does not receive notification messages.
     */
    private void addSubscribeListForHorizonLine() {
        List<Integer> mRefreshCmdUploadList = new ArrayList<Integer>();
        mRefreshCmdUploadList.add(802);
        AmbaUtil.getInstance().registerAmbaListener(TAG, mRefreshCmdUploadList, this);
    }

    /**
     * In landscape a tap toggles the bottom bar and restarts its auto-hide timer. In portrait only
     * the preview type reacts, hiding or showing both bars together with the parent's radio group.
     */
    private View.OnClickListener onClickListenerOfTextureView() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                            if (isParentFragmentAlive(
                                    getParentFragment(),
                                    CameraConnectedFragment.class
                            )) {
                                ((CameraConnectedFragment) getParentFragment())
                                        .showOrHideRadioGroupPreview(false);
                            }
                        } else {
                            rlPreviewBottomBar.setVisibility(View.VISIBLE);
                            rlPreviewTopBar.setVisibility(View.VISIBLE);
                            if (isParentFragmentAlive(
                                    getParentFragment(),
                                    CameraConnectedFragment.class
                            )) {
                                ((CameraConnectedFragment) getParentFragment())
                                        .showOrHideRadioGroupPreview(true);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Only the setting type and the third type start playback as soon as the surface exists, and
     * only when visible. The preview type waits for an explicit play. Every listener sets the
     * buffer size on resize, from API 15 on. Returning false from onSurfaceTextureDestroyed means
     * the TextureView does not release the SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener() {

        switch (mType) {

            case PARAM_TYPE_PREVIEW:
                return new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                          int height) {

                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    {
                        surface.setDefaultBufferSize(width,height);
                    }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                };

            case PARAM_TYPE_SETTING:
                return new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    {
                        surface.setDefaultBufferSize(width,height);
                    }
                    }
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        if (getUserVisibleHint()) {
                            isToRecord = false;
                            NetworkUtil.bringUpHttpNetwork(mActivity, CameraPreviewFragment.this);
                        }
                    }


                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                };

            default:
                return new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        if (getUserVisibleHint()) {
                            isToRecord = false;
                            NetworkUtil.bringUpHttpNetwork(mActivity, CameraPreviewFragment.this);
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                        {
                            surface.setDefaultBufferSize(width,height);
                        }

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                };
        }
    }

    /**
     * Fades the cover in over 800 ms, only when it is hidden and the fragment is attached. The
     * sync copies the visibility, image and animation to the mirror view.
     */
    private void showSurfaceCover() {
        if (this.ivCover.getVisibility() != View.VISIBLE && this.isAdded()) {
            final Animation animation = AnimationUtils.loadAnimation(
                    this.mActivity, R.anim.fade_in
            );
            animation.setDuration(800L);
            this.ivCover.setAnimation(animation);
            this.ivCover.setVisibility(View.VISIBLE);
            if (null != this.mThumbnailIVS) {
                this.mThumbnailIVS.sync();
            }
        }
    }

    /**
     * Fades the cover out over 800 ms under the same guards, and updates the mirror view the same
     * way.
     */
    private void hideSurfaceCover() {
        if (this.ivCover.getVisibility() == View.VISIBLE && this.isAdded()) {
            final Animation animation = AnimationUtils.loadAnimation(
                    mActivity, android.R.anim.fade_out
            );
            animation.setDuration(800L);
            ivCover.setAnimation(animation);
            ivCover.setVisibility(View.GONE);
            if (null != mThumbnailIVS) {
                mThumbnailIVS.sync();
            }
        }
    }

    /**
     * Restores the non-fullscreen layout. The auto-hide timer is cancelled so the bottom bar stays
     * visible, and status text appears only on an activated device.
     */
    private void previewZoomInSelf() {
        ibFullBack.setVisibility(View.GONE);
        if (MainActivity.DEVICE_ACTIVATED) {
            tvVideoInfo.setVisibility(View.VISIBLE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
            tvSDStatus.setVisibility(
                    "normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)
                            ? View.GONE
                            : View.VISIBLE
            );
            if (null != mSdStateTVS) {
                mSdStateTVS.sync();
            }
        }
        ibZoomSwitch.setImageResource(R.drawable.public_btn_fullscreen_1);
        llFullCamera.setVisibility(View.GONE);
        rlPreviewBottomBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mAutoDisappear);
    }

    /**
     * Asks the device for a stream's resolution. The reply param is parsed as an integer type,
     * then mapped to a description and translated, and the result is both stored and shown. A
     * non-numeric param throws NumberFormatException inside the callback, and a failed request
     * hides the text.
     */
    private void getResolution(int streamNo) {
        GetSettingDTO requestDTO = new GetSettingDTO();
        requestDTO.setChanNo(streamNo);
        requestDTO.setType("resolution");
        SystemSettingApi.getSetting(
                requestDTO,
                new CalverelResponseListener<GetSettingBO>() {

                    @Override
                    public void onCalverelResponseSuccess(GetSettingBO getSettingBO) {
                        GlobalConfiguration.sResolution2 = TranslateUtil.translateToCN(
                                ResolutionType.getDescriptionByType(
                                        Integer.parseInt(getSettingBO.getParam())),
                                mActivity
                        );
                        setResolution(GlobalConfiguration.sResolution2);
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO baseBO) {
                        setResolution("");
                    }
                }
        );
    }

    /**
     * Shows only the part before "@"; for example "1080P@30" shows "1080P". An empty or null value
     * hides the text. Every branch updates the mirror view.
     */
    private void setResolution(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            tvVideoInfo.setVisibility(View.GONE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
        } else if (resolution.contains("@") && resolution.length() > resolution.indexOf("@")) {
            String subResolution = resolution.substring(
                    0, resolution.indexOf("@")
            );
            tvVideoInfo.setText(subResolution);
            tvVideoInfo.setVisibility(View.VISIBLE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
        } else {
            tvVideoInfo.setText(resolution);
            tvVideoInfo.setVisibility(View.VISIBLE);
            if (null != mVideoInfoTVS) {
                mVideoInfoTVS.sync();
            }
        }
    }

    /**
     * Always targets channel 1 and sends "1" for on and "0" for off. Both callbacks dismiss the
     * dialog that the public overload opened.
     */
    private void setSoundSwitch(
            boolean isOn,
            @Nullable final RecordingMutationListener mutationListener
    ) {
        SetSettingDTO requestDTO = new SetSettingDTO();
        requestDTO.setChanNo(1);
        requestDTO.setType("microphone");
        requestDTO.setParam(isOn ? "1" : "0");
        final boolean finalIsOn = isOn;
        SystemSettingApi.setSetting(
                requestDTO, new CalverelResponseListener<SetSettingBO>() {
                    @Override
                    public void onCalverelResponseSuccess(SetSettingBO setSettingBO) {
                        dismissCustomDialog();
                        changeVoiceStatus(finalIsOn);
                        if (null != mutationListener) {
                            mutationListener.onMutated(finalIsOn ? Switch.ON : Switch.OFF);
                        }
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO baseBO) {
                        dismissCustomDialog();
                        showToastFailure(mActivity, baseBO.getErrorMsg());
                        if (null != mutationListener) {
                            mutationListener.onException(new Exception("Mutate recording switch fail."));
                        }
                    }
                }
        );
    }

    /**
     * Clears switch mode on channel 1 through the new protocol. Playback starts only on success,
     * and a failure shows the device's error message.
     */
    private void setCustom() {
        SetCustomDTO requestDTO = new SetCustomDTO();
        requestDTO.setChanNo(1);
        ArrayMap<String, String> customMap = new ArrayMap<String, String>();
        customMap.put("switchMode", "0");
        requestDTO.setArrayMap(customMap);
        CustomApi.setCustom(
                requestDTO, new CalverelResponseListener<BaseBO>() {
                    @Override
                    public void onCalverelResponseSuccess(BaseBO baseBO) {
                        startPlay();
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO baseBO) {
                        showToastFailure(mActivity, baseBO.getErrorMsg());
                    }
                }
        );
    }

    /**
     * Shows the SD warning only in portrait, and in landscape leaves it as it is. The text itself
     * is not set here, so it depends on earlier calls having set it.
     */
    private void receivedSDRemove() {
        if (ScreenUtil.isPortrait(mActivity)) {
            tvSDStatus.setVisibility(View.VISIBLE);
            if (null != mSdStateTVS) {
                mSdStateTVS.sync();
            }
        }
    }

    private void receivedSDInsert() {
        tvSDStatus.setVisibility(View.GONE);
        if (null != mSdStateTVS) {
            mSdStateTVS.sync();
        }
    }

    /**
     * Stores the raw value globally and shows it translated. Unlike setResolution, any "@" suffix
     * is kept and the visibility is not changed.
     */
    private void receivedResolutionChange(String resolution) {
        GlobalConfiguration.sResolution = resolution;
        tvVideoInfo.setText(TranslateUtil.translateToCN(
                GlobalConfiguration.sResolution, mActivity
        ));
        if (null != mVideoInfoTVS) {
            mVideoInfoTVS.sync();
        }
    }

    /**
     * Stores the status and updates only the icon. The "on" check ignores case, and any other
     * value shows the off icon.
     */
    private void receivedAudioSwitch(String voiceStatus) {
        GlobalConfiguration.sVoiceStatus = voiceStatus;
        if (GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on")) {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_p);
        } else {
            ibVoiceSwitch.setImageResource(R.drawable.preview_btn_audio_n);
        }
    }

    /**
     * Copies an origin view's state onto a target view that belongs to another screen. The base
     * class copies visibility only, and each subclass adds its own content.
     */
    private static abstract class ViewSyncer<T extends View> {

        protected final @NonNull T mOrigin;

        protected final @NonNull T mTarget;

        protected ViewSyncer(@NonNull T origin, @NonNull T target) {
            this.mOrigin = origin;
            this.mTarget = target;
        }

        public void sync() {
            this.mTarget.setVisibility(this.mOrigin.getVisibility());
        }

    }

    /**
     * Also copies the text, as a plain string.
     */
    private static final class TextViewSycner extends ViewSyncer<TextView> {

        private TextViewSycner(@NonNull TextView origin, @NonNull TextView target) {
            super(origin, target);
        }

        @Override
        public void sync() {
            super.sync();
            this.mTarget.setText(this.mOrigin.getText().toString());
        }

    }

    /**
     * Keeps the image path itself, because a loaded image cannot be read back from the origin
     * view.
     */
    private static final class ImageViewSycner extends ViewSyncer<ImageView> {

        private String mImagePath;

        private ImageViewSycner(@NonNull ImageView origin, @NonNull ImageView target) {
            super(origin, target);
        }

        @Override
        public void sync() {
            super.sync();
            this.loadPathTo(this.mTarget);
            this.mTarget.setAnimation(this.mOrigin.getAnimation());
        }

        /**
         * Loads the new path into the origin only. The target is updated on the next sync.
         */
        public void setImagePath(final String path) {
            this.mImagePath = path;
            this.loadPathTo(this.mOrigin);
        }

        /**
         * The signature changes on every call, so Glide reloads the file instead of reusing a
         * cached image of the same path. A null path loads a null model, which shows the fallback
         * drawable.
         */
        private void loadPathTo(@NonNull ImageView view) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.preview_image_vcr) // 加载成功之前占位图
                    .fallback(R.drawable.preview_image_vcr)
                    .signature(new ObjectKey(System.currentTimeMillis()));// 更新
            File thumbnailFile = (null == this.mImagePath)
                    ? null
                    : new File(this.mImagePath);
            Glide.with(view.getContext())
                    .load(thumbnailFile)
                    .apply(requestOptions)
                    .into(view);
        }

    }

    /**
     * onPreviewing fires when first frames arrive. onNotPreviewing fires on a final stop, or when
     * stopPlay runs while nothing is playing.
     */
    public interface PreviewChangedListener {

        void onPreviewing();

        void onNotPreviewing();

    }

}
