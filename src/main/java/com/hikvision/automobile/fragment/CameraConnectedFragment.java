/*
 * Runs the screen shown while the phone is connected to a camera device over Wi-Fi: the connection
 * handshake, the preview and bottom pagers, the capture, record, playback and disconnect buttons,
 * photo downloads, and a display of the phone's own location. Two protocols share the code. When
 * CalverelApi reports the new protocol, typed API calls answer through callbacks. Otherwise
 * numbered requests go out through AmbaUtil, and the replies come back to receiverMessage, which
 * posts them to the weak-reference handler so that handleMessage dispatches them. Startup runs as
 * a chain: bring up the HTTP network, check activation, load device info, settings and
 * capabilities into static GlobalConfiguration fields that the child fragments read, then bring up
 * the cellular network for update checks and platform registration. Captured photos wait in three
 * parallel queues and are downloaded one at a time, thumbnail first, while mPhotoTaken counts
 * captures that have not finished.
 */
package com.hikvision.automobile.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.CapabilityApi;
import com.calverel.library.api.MediaApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.enums.CalverelErrorCodesEnum;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.PlaybackProtocolType;
import com.calverel.library.enums.ImageCapability.PreviewProtocolType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.BaseChannelBO;
import com.calverel.library.model.bo.GetActiveStatusBO;
import com.calverel.library.model.bo.GetAllCurrentSettingsBO;
import com.calverel.library.model.bo.GetBluetoothCapabilitiesBO;
import com.calverel.library.model.bo.GetCameraStatusBO;
import com.calverel.library.model.bo.GetCapabilitiesBO;
import com.calverel.library.model.bo.GetCompressionCapabilitiesBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetDeviceInfoBO;
import com.calverel.library.model.bo.GetImageCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentDBACapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.bo.GetNetworkCapabilitiesBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetSDInfoBO;
import com.calverel.library.model.bo.GetStorageCapabilitiesBO;
import com.calverel.library.model.bo.GetTimeCapabilitiesBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.GetSDInfoDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.calverel.library.model.dto.SetTimeZoneDTO;
import com.calverel.library.model.dto.StreamDTO;
import com.calverel.library.model.dto.TakePhotoDTO;
import com.hikvision.at.idea.Switch;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.HikPlaybackActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.ParamsMultiInputActivity;
import com.hikvision.automobile.activity.TimeAxisPlaybackActivity;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.httpbo.GetNewFirmwareBO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SSLUtil;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.encryptelibrary.AESUtils;
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.hikvision.secretkey.SecretKeyUtil;
import com.hikvision.util.Condition;
import com.hikvision.widget.Views;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 连接后状态
 */
public class CameraConnectedFragment extends BaseFragment implements View.OnClickListener, AmbaListener, WeakReferenceHandler.IHandler, INetworkChangeOnAvailable, FirmwareUtil.ICheckUpgradeListener, OnGetGeoCoderResultListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener, NotificationListener {

    /**
     * Besides logging, this tag is the key under which addSubscribeList registers with AmbaUtil
     * and onDestroyView removes that registration, so both must use the same value.
     */
    public final static String TAG = CameraConnectedFragment.class.getSimpleName();

    /**
     * Request code for ModifyDeviceNameActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private final static int REQUEST_CODE_MODIFY_NAME = 1;

    /**
     * Values for mStoragePermission. They tell checkStoragePermissionAfter which action asked for
     * the storage check: NORMAL downloads queued photos, UPDATE downloads the app update, and any
     * other value, in practice RECORD, starts event recording.
     */
    private final static int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private final static int CHECK_STORAGE_PERMISSION_UPDATE = 2;
    private final static int CHECK_STORAGE_PERMISSION_RECORD = 3;
    /**
     * Values for mCellularAction, read by onCellularAvailable. INIT runs the post-connection work
     * (location, firmware and app update checks, platform registration). DOWNLOAD re-enables the
     * capture button once the photo queue has drained.
     */
    private final static int CELLULAR_ACTION_INIT_CONNECTION = 1;
    private final static int CELLULAR_ACTION_DOWNLOAD = 2;
    /**
     * Values for mHttpAction, read by onWifiAvailable. INIT starts the activation handshake. Any
     * other value, in practice DOWNLOAD, goes through the storage permission check so the photo
     * queue gets downloaded.
     */
    private final static int HTTP_ACTION_INIT_CONNECTION = 1;
    private final static int HTTP_ACTION_DOWNLOAD = 2;

    /**
     * receiverMessage posts every old-protocol reply into this handler, and handleMessage receives
     * them back in order, so all reply processing happens in a single place.
     */
    private final WeakReferenceHandler<CameraConnectedFragment> mHandler = new WeakReferenceHandler<>(this);

    private Button btnDisconnect;
    private Button btnCapture = null;
    private Button btnRecord = null;
    private Button btnPlayback = null;
    private CheckBox mRecordingCB = null;

    private RadioGroup rgBottom;
    private NoScrollViewPager vpBottom;

    private RadioGroup rgPreview;
    private NoScrollViewPager vpPreview;

    private RelativeLayout rlCameraTitle;
    private TextView tvCameraTitle;
    private RelativeLayout rlPreview;
    private TextView tvLocation;

    private String mSerialNum;
    private GetCapabilitiesBO mCapabilitiesBO;
    private GetIntelligentCapabilitiesBO mIntelligentCapabilitiesBO;
    private String mCapabilityKey;
    /**
     * One entry per preview page, in page order. Radio button ids in rgPreview equal these
     * indexes, and mPreviewPosition indexes this list. initPreviewViewPager replaces the list
     * rather than clearing it.
     */
    private List<Fragment> mPreviewFragmentList = new ArrayList<>();
    /**
     * Reacts only to the sound checkbox. The listener is detached in onPause and reattached in
     * onResume, and checkRecordingCheckBoxSilently removes it briefly so that ticking the box from
     * code does not send another sound switch to the device.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_sound:
                    onRecordingCheckedChanged(isChecked);
                    break;
            }
        }
    };
    /**
     * After initBottomViewPager, index 0 is a CameraBottomOneFragment and index 1 a
     * CameraBottomTwoFragment. The upgrade and time-axis code casts index 0 on that basis and
     * checks isAdded first, because the page may not be attached yet.
     */
    private List<Fragment> mBottomFragmentList = new ArrayList<>();

    /**
     * Baidu geocoder created in initView and destroyed in onDestroyView. Reverse-geocode results
     * go to onGetReverseGeoCodeResult, which is used when GlobalConfiguration.sIsCN is set.
     */
    private GeoCoder mSearch = null;
    private ViewPager.OnPageChangeListener mPreviewPageChangeListener;
    /**
     * Last known fix from getPhoneLocation. The location row opens the map only while this is
     * non-null and isLocationGotten is true.
     */
    private Location mLocation;
    /**
     * Coordinates handed to the map screen. In CN mode they are the output of Baidu's
     * CoordinateConverter (fed GPS input); otherwise they are the raw fix.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * True only after a reverse-geocode lookup produced a non-empty address; cleared by
     * setCurrentLocationFailed.
     */
    private boolean isLocationGotten = false;
    /**
     * True once location updates have been requested, false only after unRegisterLocationListener
     * removed them. It starts true, so onResume and a visibility change do not request location
     * before onCellularAvailable first does so after connecting.
     */
    private boolean isLocationListenerRegistered = true;
    /**
     * Set when the location permission is refused; previewZoomIn then skips re-requesting location
     * instead of asking again.
     */
    private boolean isLocationPermissionDenied;

    /**
     * Three parallel queues, one entry per captured photo: file URL, thumbnail URL and start time.
     * receivedPhotoTaken appends to all three, and the download code removes index 0 from all
     * three together, so index 0 is always the photo currently being fetched.
     */
    private List<String> mFileUrlList = new ArrayList<>();
    private List<String> mThumbUrlList = new ArrayList<>();
    private List<String> mStartTimeList = new ArrayList<>();
    /**
     * Local path of the thumbnail being fetched. The thumb step sets it and the image step reads
     * it, because the GPS data written into the image's EXIF is read from the thumbnail.
     */
    private String mThumbPath;

    private int mCellularAction;
    private int mHttpAction;
    /**
     * Count of captures started here that have not finished. captureImage adds one; a failed
     * request or each finished download subtracts one. The cellular network is brought back only
     * when this returns to 0. For example, two quick captures count 2, 1, then 0 after the second
     * download.
     */
    private int mPhotoTaken;

    private int mStoragePermission;
    /**
     * Index of the selected preview page, set by onPageSelected and reset to 0 when the pager is
     * rebuilt.
     */
    private int mPreviewPosition;
    private boolean isLandscape = false;
    /**
     * Preview set from outside through setPreviewFragment. When non-null it wins over the page
     * lookup in getCurrentPreviewFragment.
     */
    private CameraPreviewFragment mPreviewFragment;
    /**
     * Collects the chunks of the file currently arriving over the private protocol. It is reset to
     * null after each file, so chunks from different files are not mixed.
     */
    private byte[] mImageBytes = null;

    /**
     * Handle returned by addNotificationListener; onDestroyView needs it to remove the same
     * listener.
     */
    private int mNotificationListenerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_connected);
    }

    @Override
    public void findView(View view) {
        // Binds the views and click listeners. It does not send any device request.
        btnCapture = (Button) view.findViewById(R.id.btn_capture);
        btnRecord = (Button) view.findViewById(R.id.btn_record);
        btnPlayback = (Button) view.findViewById(R.id.btn_playback);
        mRecordingCB = Views.findViewFrom(view, R.id.cb_sound);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnPlayback.setOnClickListener(this);

        rlCameraTitle = (RelativeLayout) view.findViewById(R.id.rl_camera_title);
        tvCameraTitle = (TextView) view.findViewById(R.id.tv_camera_title);

        btnDisconnect = (Button) view.findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(this);
        // Disconnect stays disabled until the handshake reaches a result: the end of loading
        // settings, a settings failure, or the not-activated path.
        btnDisconnect.setEnabled(false);

        view.findViewById(R.id.ib_modify_name).setOnClickListener(this);

        view.findViewById(R.id.rl_location).setOnClickListener(this);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);

        rlPreview = (RelativeLayout) view.findViewById(R.id.rl_preview);
        // Portrait preview height is 16:9 of the screen width, using integer maths. For example,
        // width 1080 gives 1080 * 9 / 16 = 607.
        int width = ScreenUtil.getScreenWidth(mActivity);
        int height = width * 9 / 16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        rlPreview.setLayoutParams(layoutParams);

        vpPreview = (NoScrollViewPager) view.findViewById(R.id.vp_preview);
        // In portrait the user may swipe between streams; onConfigurationChanged blocks swiping in
        // landscape.
        vpPreview.setNoScroll(false);
        rgPreview = (RadioGroup) view.findViewById(R.id.rg_preview);
        vpBottom = (NoScrollViewPager) view.findViewById(R.id.vp_bottom);
        rgBottom = (RadioGroup) view.findViewById(R.id.rg_bottom);
    }

    @Override
    public void initView(View view) {
        // Protocols and storage type go back to 0 (HTTP, per the comment in getImageCapabilities)
        // before the capabilities are known, so values left over from a previously connected
        // device are not used.
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;
        GlobalConfiguration.sStorageType = 0;
        // The geocoder listener must be set before any location is looked up, which happens only
        // after the connection completes.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        //注册Notification监听
        if (CalverelApi.getInstance().isNewProtocol()) {
            // New protocol: notifications arrive as NotificationModel in onNotificationArrive. Old
            // protocol: addSubscribeList registers the message ids, and replies reach
            // receiverMessage instead.
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }

        showCustomProgressDialog(getString(R.string.connect_to_device));
        // Marks the coming onWifiAvailable callback from bringUpHttpNetwork as the start of the
        // handshake rather than a photo download.
        mHttpAction = HTTP_ACTION_INIT_CONNECTION;

        HikLog.debugLog(TAG, "bringUpHttpNetwork initView");
        NetworkUtil.bringUpHttpNetwork(mActivity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything onResume registers is detached here: the checkbox listener, the firmware
        // upgrade listener, and location updates when they are registered.
        mRecordingCB.setOnCheckedChangeListener(null);
        FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(null);
        if (isLocationListenerRegistered) {
            unRegisterLocationListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecordingCB.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Button state is refreshed only while the device Wi-Fi is available and connected;
        // otherwise the buttons keep whatever state they had.
        if (NetworkUtil.isDeviceWifiAvailable(mActivity) && NetworkUtil.isDeviceWifiConnected(mActivity)) {
            setButtonStatus();
        }

        // Location is requested again only if it was removed earlier, so a resume does not stack a
        // second registration.
        if (!isLocationListenerRegistered) {
            checkLocationPermission();

            isLocationListenerRegistered = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and a missing Intent ends handling before any
        // extra is read.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NAME:
                    // A deleted device disables the current Wi-Fi network and tells the parent,
                    // assumed to be a CameraFragment, that Wi-Fi is gone. The title is left as it
                    // is.
                    boolean isDeleted = data.getBooleanExtra("param_device_delete", false);
                    if (isDeleted) {
                        WifiManagerHelper.getInstance().disableCurrentNetwork();

                        CameraFragment fragment = (CameraFragment) getParentFragment();
                        fragment.onWifiDisconnected();

                        return;
                    }

                    // An empty returned name shows the last SSID as the title. The global device
                    // name is set to the returned value either way, including an empty one.
                    String deviceName = data.getStringExtra("param_device_name");
                    if (TextUtils.isEmpty(deviceName)) {
                        tvCameraTitle.setText(PreferencesUtils.getString(mActivity, "last_wifi", ""));
                    } else {
                        tvCameraTitle.setText(deviceName);
                    }
                    GlobalConfiguration.sCurrentDeviceName = deviceName;
                    break;
            }
        }
    }

    @Override
    public void receiverMessage(int msgId, String jsonStr) {
        // Wraps the reply's message id and JSON text into a Message so that all parsing and UI
        // work happens in handleMessage.
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = jsonStr;
        mHandler.sendMessage(message);
    }

    @Override
    public void onDestroyView() {
        HikLog.debugLog(TAG, "onDestroyView");
        super.onDestroyView();
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        unRegisterLocationListener();
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        // A missing payload is treated as an empty string, which shows a failure toast and stops
        // before any parsing.
        String jsonStr = msg.obj == null ? "" : msg.obj.toString();
        if (TextUtils.isEmpty(jsonStr)) {
            showToastFailure(mActivity, "null");

            return;
        }
        // Any non-zero rval is reported as an error and stops processing, except for id 1556,
        // whose handler treats an error as "activated". For id 769, the request sent by
        // captureImage, the pending capture is also undone and the capture button re-enabled.
        int ret = AnalysicResult.getRval(jsonStr);
        if (ret != 0 && msgId != 1556) {
            showToastFailure(mActivity, ErrorCodesUtil.getAmbaErrorMsg(ret, mActivity));
            AnalysicResult.getType(jsonStr);
            if (769 == msgId) {
                mPhotoTaken--;
                btnCapture.setEnabled(true);

                dismissCustomDialog();
            }

            return;
        }

        // Ids map to the requests this class sends: 2 set-parameter replies, 3 all parameters, 7
        // notifications, 11 device info, 1280 media paths, 1556 activation status. Other
        // subscribed ids reach no case here.
        switch (msgId) {
            case 2:
                setParamReceived(jsonStr);
                break;
            case 3:
                getAllParamsReceived(jsonStr);
                break;
            case 7:
                notificationReceived(jsonStr);
                break;
            case 11:
                getDeviceInfoReceived(jsonStr);
                break;
            case 1280:
                getMediaFilePathReceived(jsonStr);
                break;
            case 1556:
                getActiveStatusReceived(jsonStr, ret);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button or row id starts its own action; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.btn_disconnect://断开连接
                disconnect();
                break;
            case R.id.ib_modify_name://修改设备名
                Intent modifyNameIntent = new Intent(mActivity, ModifyDeviceNameActivity.class);
                // The modify screen gets the SSID, the current name (empty instead of null) and
                // the serial, and returns through onActivityResult with REQUEST_CODE_MODIFY_NAME.
                modifyNameIntent.putExtra("param_device_ssid", PreferencesUtils.getString(mActivity, "last_wifi"));
                modifyNameIntent.putExtra("param_device_name", TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName) ? "" : GlobalConfiguration.sCurrentDeviceName);
                modifyNameIntent.putExtra("param_device_serial", mSerialNum);
                startActivityForResult(modifyNameIntent, REQUEST_CODE_MODIFY_NAME);
                break;
            case R.id.rl_location:
                // The map opens only after a reverse-geocode lookup succeeded, and it is given the
                // address text currently shown.
                if (mLocation != null && isLocationGotten) {
                    Intent intent = new Intent(mActivity, MapLocationActivity.class);
                    intent.putExtra("param_lat", mLatitude);
                    intent.putExtra("param_lng", mLongitude);
                    intent.putExtra("param_addr", tvLocation.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.btn_capture:
                captureImage();
                break;
            case R.id.btn_record:
                record();
                break;
            case R.id.btn_playback:
                // The device capabilities cached under the firmware-info preferences decide the
                // player: time-axis support opens TimeAxisPlaybackActivity. A missing cache entry
                // or no time axis opens HikPlaybackActivity.
                GetDeviceCapabilitiesBO deviceCapabilities = (GetDeviceCapabilitiesBO) PreferencesUtils
                        .getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
                if (deviceCapabilities != null && deviceCapabilities.hasTimeAxis()) {
                    startActivity(new Intent(mActivity, TimeAxisPlaybackActivity.class));
                } else {
                    startPlayBack();
                }
                break;
        }
    }

    /**
     * Both protocols clear the Wi-Fi flags first. The new protocol stops the session
     * asynchronously and notifies the parent from the callbacks; the old protocol stops the client
     * and notifies the parent straight away. The activity is finished without waiting for the
     * asynchronous path.
     */
    public void disconnect() {
        GlobalConfiguration.sAppToDisconnectWithWiFi = false;
        GlobalConfiguration.sWiFiConnectedFromApp = false;
        if (CalverelApi.getInstance().isNewProtocol()) {
            stopSession();
        } else {
            GlobalConfiguration.sAppHasConnectedDevice = false;
            AmbaUtil.getInstance().stopClient();
            if (getParentFragment() instanceof BaseFragment) {
                BaseFragment parentFragment = (BaseFragment) getParentFragment();
                parentFragment.onWifiDisconnected();
            }
        }
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HikLog.infoLog(TAG, "onConfigurationChanged CameraConnectedFragment");
        // isLandscape is set by previewZoomOut and previewZoomIn before they request an
        // orientation, so this callback picks the matching layout. Landscape uses the full screen
        // height, blocks swiping and hides the main tab layout; portrait goes back to 16:9 and
        // shows the tabs. The host must be a MainActivity.
        if (isLandscape) {
            int height = ScreenUtil.getScreenHeight(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            rlPreview.setLayoutParams(layoutParams);
            vpPreview.setNoScroll(true);
            ((MainActivity) mActivity).hideTabLayout();
        } else {
            int width = ScreenUtil.getScreenWidth(mActivity);
            int height = width * 9 / 16;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            rlPreview.setLayoutParams(layoutParams);
            vpPreview.setNoScroll(false);
            ((MainActivity) mActivity).showTabLayout();
        }
    }

    @Override
    public void onWifiAvailable() {
        HikLog.infoLog(TAG, "onWifiAvailable");

        // Network callbacks can arrive after the fragment has been detached. Without this guard
        // the handshake or the download would touch views and mActivity of a detached fragment.
        if (!isAdded()) {
            return;
        }

        // The handshake starts with the activation check: a typed call on the new protocol,
        // request 1556 on the old one. Any other action goes through the storage permission check
        // with NORMAL, which then downloads the photo queue.
        if (HTTP_ACTION_INIT_CONNECTION == mHttpAction) {
            HikLog.infoLog(TAG, "initConnection HTTP_ACTION_INIT_CONNECTION");
            if (CalverelApi.getInstance().isNewProtocol()) {
                getActiveStatus();
            } else {
                initConnection();
            }
        } else {
            mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
            checkStoragePermission();
        }
    }

    @Override
    public void onCellularAvailable() {
        HikLog.infoLog(TAG, "onCellularAvailable");

        if (!isAdded()) {
            return;
        }

        // INIT runs only once settings have loaded. It starts location, sets this fragment as the
        // firmware listener before checking for new firmware, checks for an app update and
        // registers the device with the platform using the serial saved by initCameraInfo.
        // DOWNLOAD only re-enables capture.
        if (CELLULAR_ACTION_INIT_CONNECTION == mCellularAction) {
            checkLocationPermission();
            FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(this);
            FirmwareUtil.getInstance(mActivity).checkNewFirmware(getContext());

            checkAppUpdate();

            //将设备信息添加到平台
            addDeviceToPlatform(mSerialNum);
        } else if (CELLULAR_ACTION_DOWNLOAD == mCellularAction) {
            HikLog.infoLog(TAG, "onCellularAvailable dismissCustomDialog");
            btnCapture.setEnabled(true);
        }
    }

    /**
     * Only reverse geocoding is used, so forward results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult");

        // A null result, any error code or an empty address all count as failure. The failure path
        // shows the failure text and clears isLocationGotten, which keeps the map row inactive.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || TextUtils.isEmpty(result.getAddress())) {
            HikLog.infoLog(TAG, "onGetReverseGeoCodeResult failed");
            setCurrentLocationFailed();
            return;
        }
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult success");
        tvLocation.setText(result.getAddress());
        isLocationGotten = true;
    }

    @Override
    public void onGetGoogleReverseGeoCodeResult(String address) {
        // The Google lookup is started from a worker thread in setCurrentLocation, so the result
        // is posted to the UI thread before touching tvLocation. An empty address counts as
        // failure.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(address)) {
                        setCurrentLocationFailed();
                        return;
                    }
                    tvLocation.setText(address);

                    isLocationGotten = true;
                }
            });
        }
    }

    @Override
    public void onCheckForceUpgrade(String newVersion, String updateInfo) {

    }

    @Override
    public void onCheckUpgradeSuccess(GetNewFirmwareBO bo) {
        // New firmware shows the red dot on bottom page 0 when that page is attached. It also
        // stores the new version on the database row with this serial, updating only the
        // new_version column. A missing row skips the database step.
        if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
            CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
            bottomOneFragment.setRedDotVisibility(true);
        }

        DeviceInfoDBModel deviceInfoDBModel = DBUtil.getDeviceBySerialNum(mSerialNum);
        if (deviceInfoDBModel != null) {
            deviceInfoDBModel.setNewVersion(bo.getVersion());

            //更新数据库
            DbManager dbUtils = DBUtil.getDbManager();
            try {
                dbUtils.update(deviceInfoDBModel, "new_version");
            } catch (DbException e) {
                HikLog.errorLog("dbUtils", e.getMessage());
            }
        }
    }

    @Override
    public void onCheckUpgradeSuccessException(String msg) {
        // When the check fails or throws, the red dot is hidden.
        if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
            CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
            bottomOneFragment.setRedDotVisibility(false);
        }
    }

    @Override
    public void onCheckUpgradeFailure(String msg) {
        if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
            CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
            bottomOneFragment.setRedDotVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pager visibility toggles location updates the same way onPause and onResume do, and uses
        // the same registered flag so requests are not doubled.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {//fragment不可见
            if (isLocationListenerRegistered) {
                unRegisterLocationListener();
            }
        } else {//fragment可见
            if (!isLocationListenerRegistered) {
                checkLocationPermission();

                isLocationListenerRegistered = true;
            }
        }
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        // Notifications are ignored until activation. The params are parsed first, and a parse
        // failure drops the whole notification, including photoTaken, which does not read them.
        if (!MainActivity.DEVICE_ACTIVATED) {
            return;
        }

        JSONArray paramsJsonArray = null;
        try {
            paramsJsonArray = JSONArray.parseArray(notificationModel.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }

        // photoTaken uses only the first file in the list. resolutionChange and microphone scan
        // every param object for their key. Microphone status 1 maps to "on" and any other value
        // to "off".
        if ("photoTaken".equalsIgnoreCase(notificationModel.getType())) {
            FileModel fileModel = notificationModel.getFileList().get(0);
            receivedPhotoTaken(fileModel.getFilePath(), fileModel.getThumbPath(), fileModel.getStartTime());
        } else if ("resolutionChange".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < paramsJsonArray.size(); i++) {
                if (paramsJsonArray.getJSONObject(i).containsKey("resolution")) {
                    receivedResolutionChange(paramsJsonArray.getJSONObject(i).getString("resolution"));
                }
            }
        } else if ("microphone".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < paramsJsonArray.size(); i++) {
                if (paramsJsonArray.getJSONObject(i).containsKey("status")) {
                    receivedAudioSwitch(paramsJsonArray.getJSONObject(i).getInteger("status") == 1 ? "on" : "off");
                }
            }
        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            AppUpdateUtil.getInstance().appUpdate(mActivity);
        } else if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            HikLog.infoLog("private", "size = " + mThumbUrlList.size());
            if (mThumbUrlList.size() > 0) {
                if (GlobalConfiguration.sPlaybackProtocol == 0) {
                    downloadCaptureThumb();
                } else {
                    HikLog.infoLog("private", "downloadCaptureThumbByPrivate");
                    downloadCaptureThumbByPrivate();
                }
            }
        } else {
            startEventRecord();
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // When permission is refused for a download, only the head photo is dropped from all three
        // queues. Later entries stay queued for the next grant.
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            if (mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
                mThumbUrlList.remove(0);
                mFileUrlList.remove(0);
                mStartTimeList.remove(0);
            }
        }
    }

    @Override
    protected void checkLocationPermissionAfter() {
        super.checkLocationPermissionAfter();
        // Clearing the denied flag lets previewZoomIn request location again later.
        isLocationPermissionDenied = false;
        getPhoneLocation();
    }

    @Override
    protected void checkLocationPermissionDenied() {
        super.checkLocationPermissionDenied();
        isLocationPermissionDenied = true;
    }

    /**
     * The explicit preview set through setPreviewFragment comes first. Otherwise the page at
     * mPreviewPosition is used. This gives null when the list is shorter, for example while
     * getCameraStatus has not yet filled a rebuilt list.
     */
    private CameraPreviewFragment getCurrentPreviewFragment() {
        if (mPreviewFragment != null) {
            return mPreviewFragment;
        }

        if (mPreviewFragmentList != null && mPreviewFragmentList.size() > mPreviewPosition) {
            Fragment fragment = mPreviewFragmentList.get(mPreviewPosition);
            if (fragment != null && fragment instanceof CameraPreviewFragment) {
                return (CameraPreviewFragment) fragment;
            }
        }

        return null;
    }

    public void setPreviewFragment(CameraPreviewFragment fragment) {
        mPreviewFragment = fragment;
    }

    public void showOrHideRadioGroupPreview(boolean show) {
        // The page indicator shows only when requested and the device reports more than one
        // stream.
        if (show && GlobalConfiguration.sStreamNum > 1) {
            rgPreview.setVisibility(View.VISIBLE);
        } else {
            rgPreview.setVisibility(View.GONE);
        }
    }

    public void setSDStatus() {
        // Every preview page, not only the visible one, refreshes its SD status.
        if (mPreviewFragmentList != null) {
            for (int i = 0; i < mPreviewFragmentList.size(); i++) {
                if (mPreviewFragmentList.get(i) != null && mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                    CameraPreviewFragment previewFragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                    previewFragment.setSDStatus();
                }
            }
        }
    }

    private void receivedAudioSwitch(String type) {
        // The new microphone state, "on" or "off", goes into sVoiceStatus; the checkbox is not
        // updated here.
        dismissCustomDialog();

        GlobalConfiguration.sVoiceStatus = type;
    }

    public void initConnection() {
        // Old-protocol activation query. Request 1556 with type "dev_active_status" is answered
        // through handleMessage into getActiveStatusReceived.
        HikLog.debugLog(TAG, "initConnection AMBA_GET_ACTIVE_STATUS");
        AmbaUtil.getInstance().sendRequest(1556, null, "dev_active_status");
    }

    public void getDeviceInfoOld() {
        // The flag lets getDeviceInfoReceived tell the reply to this request from other id-11
        // replies, which it ignores.
        GlobalConfiguration.sGetDeviceInfoOnStart = true;
        AmbaUtil.getInstance().sendRequest(11, null, null);
    }

    private void getActiveStatus() {
        // A failed query is treated as activated, so devices that cannot answer still go through
        // the full startup.
        SystemSettingApi.getActiveStatus(new CalverelResponseListener<GetActiveStatusBO>() {
            @Override
            public void onCalverelResponseSuccess(GetActiveStatusBO bo) {
                if (bo.isActive()) {
                    getActiveStatusActivated();
                } else {
                    getActiveStatusNotActivated();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getActiveStatusActivated();
            }
        });
    }

    private void getActiveStatusReceived(String jsonStr, int ret) {
        // The progress dialog is dismissed here on every outcome. An error rval falls back to
        // activated, the same as the new-protocol failure path. The param is compared to
        // "Activated" ignoring case.
        dismissCustomDialog();
        if (ret != 0) {
            getActiveStatusActivated();

            return;
        }

        if ("Activated".equalsIgnoreCase(JSON.parseObject(jsonStr).getString("param"))) {
            getActiveStatusActivated();
        } else {
            getActiveStatusNotActivated();
        }
    }

    private void getActiveStatusActivated() {
        // Auto time sync stays off until the time capabilities are known. The stream count is
        // reset to 1, so a single preview page is built before the real count arrives. The flow
        // continues with the SD info request.
        HikLog.infoLog(TAG, "Activated");
        CalverelApi.getInstance().setAutoSyncTime(false);
        MainActivity.DEVICE_ACTIVATED = true;
        GlobalConfiguration.sStreamNum = 1;
        initPreviewViewPager();
        initBottomViewPager();
        getSDInfo();
    }

    private void getSDInfo() {
        // New protocol: only a failure changes sSDStatus, to "no card" for the missing-card code
        // and "card error" for any other code. Success and failure both go on to getDeviceInfo.
        // Old protocol: request 100 is sent with sGetSDInfoOnStart set.
        if (CalverelApi.getInstance().isNewProtocol()) {
            StorageApi.getSDInfo(new GetSDInfoDTO(), new CalverelResponseListener<GetSDInfoBO>() {
                @Override
                public void onCalverelResponseSuccess(GetSDInfoBO bo) {
                    getDeviceInfo();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO bo) {
                    if (CalverelErrorCodesEnum.AE_SDCARD_NOT_EXIST.getType() == bo.getResult()) {
                        GlobalConfiguration.sSDStatus = "no card";
                    } else {
                        GlobalConfiguration.sSDStatus = "card error";
                    }
                    getDeviceInfo();
                }
            });
        } else {
            GlobalConfiguration.sGetSDInfoOnStart = true;
            AmbaUtil.getInstance().sendRequest(100, null, null);
        }
    }

    private void getActiveStatusNotActivated() {
        // Not-activated path: buttons disabled, disconnect enabled, then the activation input
        // screen is opened. The device is recorded with an empty serial, model, version and
        // language. This path requests no settings, capabilities or cellular network.
        HikLog.infoLog(TAG, "Nonactivated");
        CalverelApi.getInstance().setAutoSyncTime(false);
        MainActivity.DEVICE_ACTIVATED = false;
        GlobalConfiguration.sStreamNum = 1;
        initPreviewViewPager();
        initBottomViewPager();
        setButtonStatus();
        btnDisconnect.setEnabled(true);
        Intent intent = new Intent(mActivity, ParamsMultiInputActivity.class);
        intent.putExtra("param_type", "set_wifi_ap");
        intent.putExtra("param_title", getString(R.string.device_activation));
        startActivity(intent);
        initCameraInfo("", "", "", "");

        GlobalConfiguration.sSwitchMode = false;
        dismissCustomDialog();
    }

    private void setParamReceived(String jsonStr) {
        // Only sound_switch replies are handled. The previews and checkbox are set from
        // sVoiceStatusOld; a value other than "on" or "off" leaves them unchanged.
        if ("sound_switch".equalsIgnoreCase(AnalysicResult.getType(jsonStr))) {
            dismissCustomDialog();

            if (GlobalConfiguration.sVoiceStatusOld.equalsIgnoreCase("on")) {
                changeVoiceStatus(true);
            } else if (GlobalConfiguration.sVoiceStatusOld.equalsIgnoreCase("off")) {
                changeVoiceStatus(false);
            }
        }
    }

    private void getAllParamsReceived(String jsonStr) {
        // All globals are reset first, so any key missing from the reply keeps its default.
        // Horizontal-line support is cleared and set back to true only if a horizonline value
        // parses as an integer.
        GetAllParamsJson getAllParamsJSON = JSON.parseObject(jsonStr, GetAllParamsJson.class);
        JSONArray jsonArray = getAllParamsJSON.getParam();

        PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", false);

        resetGlobalConfiguration();

        for (int i = 0; i < jsonArray.size(); i++) {
            // On firmware whose name ends in -F1, a beep volume above 70 is cut to 70% with
            // request 2. For example, 90 becomes (int) 63.0 = 63, while 70 is left alone. A
            // non-numeric value is only logged.
            if (jsonArray.getJSONObject(i).containsKey("beep_volume")) {
                int beepVolume = 0;
                try {
                    beepVolume = Integer.parseInt(jsonArray.getJSONObject(i).getString("beep_volume"));
                    if (FirmwareUtil.getInstance(mActivity).getFirmName().toUpperCase().endsWith("-F1") && beepVolume > 70) {
                        AmbaUtil.getInstance().sendRequest(2, String.valueOf((int) (beepVolume * 0.7)), "beep_volume");
                    }
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
            }

            // Each param object is matched on its first known key through this else-if chain;
            // beep_volume above is checked separately. package_format "PS" maps to 0 and any other
            // value to 1. switchMode can only turn the flag on, since the reset cleared it.
            if (jsonArray.getJSONObject(i).containsKey("video_resolution")) {
                GlobalConfiguration.sResolution = TranslateUtil.translateToCN(jsonArray.getJSONObject(i).getString("video_resolution"), mActivity);
            } else if (jsonArray.getJSONObject(i).containsKey("encode_mode")) {
                GlobalConfiguration.sEncodeMode = jsonArray.getJSONObject(i).getString("encode_mode");
            } else if (jsonArray.getJSONObject(i).containsKey("sd_card_status")) {
                GlobalConfiguration.sSDStatus = jsonArray.getJSONObject(i).getString("sd_card_status");
            } else if (jsonArray.getJSONObject(i).containsKey("sound_switch")) {
                GlobalConfiguration.sVoiceStatus = jsonArray.getJSONObject(i).getString("sound_switch");
            } else if (jsonArray.getJSONObject(i).containsKey("stream_num")) {
                try {
                    GlobalConfiguration.sStreamNum = Integer.parseInt(jsonArray.getJSONObject(i).getString("stream_num"));
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
            } else if (jsonArray.getJSONObject(i).containsKey("sec_camera_alive")) {
                GlobalConfiguration.sSecCameraAlive = jsonArray.getJSONObject(i).getString("sec_camera_alive");
            } else if (jsonArray.getJSONObject(i).containsKey("package_format")) {
                if ("PS".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("package_format"))) {
                    GlobalConfiguration.sPackageFormat = 0;
                } else {
                    GlobalConfiguration.sPackageFormat = 1;
                }
            } else if (jsonArray.getJSONObject(i).containsKey("horizonline")) {
                try {
                    int lineRatio = Integer.parseInt(jsonArray.getJSONObject(i).getString("horizonline"));
                    PreferencesUtils.putInt(mActivity, "horizontal_line_ratio", lineRatio);
                    PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", true);
                } catch (Exception e) {
                    HikLog.debugLog(TAG, e.getMessage());
                }
            } else if (jsonArray.getJSONObject(i).containsKey("switchMode")) {
                if ("on".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("switchMode"))) {
                    GlobalConfiguration.sSwitchMode = true;
                }
            } else if (jsonArray.getJSONObject(i).containsKey("time_zone")) {
                GlobalConfiguration.sTimeZone = jsonArray.getJSONObject(i).getString("time_zone");
            }
        }

        //初始化预览界面
        initPreviewViewPager();

        // The preview pager has already been rebuilt with the new stream count. The buttons are
        // set next. INIT then makes the cellular callback run the post-connection checks.
        setButtonStatus();

        btnDisconnect.setEnabled(true);
        mCellularAction = CELLULAR_ACTION_INIT_CONNECTION;

        NetworkUtil.bringUpCellularNetwork(mActivity, this);
    }

    private void notificationReceived(String jsonStr) {
        // Old-protocol notifications are ignored until activation, like onNotificationArrive.
        if (!MainActivity.DEVICE_ACTIVATED) {
            return;
        }

        NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(jsonStr);
        if (notificationJSON.getType().equalsIgnoreCase("photo_taken")) {
            // The device path is turned into an HTTP URL. The thumbnail URL and the start time are
            // derived from that same file path.
            String filePath = AmbaUtil.getHTTPUrl(notificationJSON.getParam());
            String thumbPath = FileUtil.getThumbPathWithThm(filePath);
            String fileDateTime = FileUtil.getFileDateTime(filePath);

            receivedPhotoTaken(filePath, thumbPath, fileDateTime);
        } else if ("RES_CHG".equalsIgnoreCase(notificationJSON.getType())) {
            receivedResolutionChange(notificationJSON.getParam());
        } else if ("AUDIO_SWITCH".equalsIgnoreCase(notificationJSON.getType())) {
            receivedAudioSwitch(notificationJSON.getParam());
        } else if ("camera".equalsIgnoreCase(notificationJSON.getType())) {
            // Any camera event stops all previews and rebuilds the pager after recording whether
            // the second camera is present. "_in" params set "on", "_out" params set "off"; any
            // other param only rebuilds.
            dismissCustomDialog();
            stopPlay();

            String param = notificationJSON.getParam();
            switch (param) {
                case "ahd_in":
                    showToastWarning(mActivity, getString(R.string.camera_ahd_in));
                    GlobalConfiguration.sSecCameraAlive = "on";
                    break;
                case "ahd_out":
                    showToastWarning(mActivity, getString(R.string.camera_ahd_out));
                    GlobalConfiguration.sSecCameraAlive = "off";
                    break;
                case "tvi_in":
                    showToastWarning(mActivity, getString(R.string.camera_tvi_in));
                    GlobalConfiguration.sSecCameraAlive = "on";
                    break;
                case "tvi_out":
                    showToastWarning(mActivity, getString(R.string.camera_tvi_out));
                    GlobalConfiguration.sSecCameraAlive = "off";
                    break;
                case "usb_in":
                    showToastWarning(mActivity, getString(R.string.camera_usb_in));
                    GlobalConfiguration.sSecCameraAlive = "on";
                    break;
                case "usb_out":
                    showToastWarning(mActivity, getString(R.string.camera_usb_out));
                    GlobalConfiguration.sSecCameraAlive = "off";
                    break;
            }

            initPreviewViewPager();
        }
    }

    public void record() {
        // Recording goes through the storage permission check; once granted,
        // checkStoragePermissionAfter calls startEventRecord.
        mStoragePermission = CHECK_STORAGE_PERMISSION_RECORD;
        checkStoragePermission();
    }

    public void stopPlay() {
        // Stops playback on every preview page, whether visible or not.
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            if (mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment fragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                fragment.stopPlay();
            }
        }
    }

    private void getDeviceInfoReceived(String jsonStr) {
        // Replies that arrive without the start flag set are ignored, so only the startup request
        // drives the next steps.
        if (!GlobalConfiguration.sGetDeviceInfoOnStart) {
            return;
        }

        // The media path request goes out first; its reply in turn asks for all parameters, which
        // finishes the old-protocol startup.
        getMediaFilePath();

        GetDeviceInfoJson deviceInfo = JSON.parseObject(jsonStr, GetDeviceInfoJson.class);
        String serialNum = deviceInfo.getSerial_num();
        String model = deviceInfo.getCamera_type();
        String version = deviceInfo.getFirm_ver();
        String language = deviceInfo.getLanguage();
        String firmTimeStr = deviceInfo.getFirm_date();

        // An empty serial or empty language falls back to "CN". Then a numeric serial inside a
        // fixed range with no reported language switches to "EN": for example, serial 641378400
        // with an empty language ends as "EN". A non-numeric serial is only logged.
        if (TextUtils.isEmpty(serialNum) || TextUtils.isEmpty(language)) {
            language = "CN";
        }

        //针对出海序列号的判断
        try {
            long serialNumLong = Long.parseLong(serialNum);
            if (TextUtils.isEmpty(deviceInfo.getLanguage())) {
                if (serialNumLong >= 641378304 && serialNumLong <= 641378473) {
                    language = "EN";
                }
            }
        } catch (Exception e) {
            HikLog.errorLog(TAG, "serial num is not long");
        }

        getDeviceInfoAfter(serialNum, model, version, language, firmTimeStr);
    }

    public void getDeviceInfo() {
        // The language is "EN" only for LANGUAGE_EN, otherwise "CN". Success and failure both
        // continue to getAllCurrentSettings. On failure no firmware info is set, so mCapabilityKey
        // keeps its earlier value.
        SystemSettingApi.getDeviceInfo(new CalverelResponseListener<GetDeviceInfoBO>() {
            @Override
            public void onCalverelResponseSuccess(GetDeviceInfoBO deviceInfo) {
                String serialNum = deviceInfo.getSerialNum();
                String model = deviceInfo.getDeviceType();
                String version = deviceInfo.getFirmVer();
                String language = LanguageType.LANGUAGE_EN == deviceInfo.getLanguage() ? "EN" : "CN";
                String firmTimeStr = deviceInfo.getFirmDate();

                getDeviceInfoAfter(serialNum, model, version, language, firmTimeStr);

                getAllCurrentSettings();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getAllCurrentSettings();
            }
        });
    }

    private void getDeviceInfoAfter(String serialNum, String model, String version, String language, String firmTimeStr) {
        // setFirmInfo runs before getFirmKey, and mCapabilityKey is read from FirmwareUtil only
        // after that. The key names the preference flag that getCapabilities checks to skip
        // re-querying.
        FirmwareUtil firmwareUtil = FirmwareUtil.getInstance(mActivity);
        firmwareUtil.setFirmInfo(model, version, language, firmTimeStr);

        mCapabilityKey = firmwareUtil.getFirmKey();

        saveDeviceInfoToSP(model, version, language);

        initCameraInfo(serialNum, model, version, language);
    }

    public void saveDeviceInfoToSP(String model, String version, String language) {
        // Stored in the "deviceInfo" preferences file; apply writes to disk asynchronously.
        SharedPreferences sp = mActivity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firmName", model);
        editor.putString("firmVersion", version);
        editor.putString("firmLanguage", language);
        editor.apply();

        HikLog.debugLog(TAG, "Save device info: " + model + " / " + version + " / " + language);
    }

    private void getMediaFilePath() {
        AmbaUtil.getInstance().sendRequest(1280, null, null);
    }

    private void getMediaFilePathReceived(String jsonStr) {
        // The request for all parameters goes out before the listing is parsed. The listing is
        // then stored by position: 0 normal, 1 event, 2 image. Extra entries are ignored, and
        // missing ones leave those paths unchanged.
        getAllCurrentSettingsOld();

        JSONArray jsonArray = JSON.parseObject(jsonStr).getJSONArray("listing");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (i == 0) {
                AmbaUtil.getInstance().setNormalPath(jsonObject.getString("path"));
                AmbaUtil.getInstance().setNormalType(jsonObject.getString("type"));
            } else if (i == 1) {
                AmbaUtil.getInstance().setEventPath(jsonObject.getString("path"));
                AmbaUtil.getInstance().setEventType(jsonObject.getString("type"));
            } else if (i == 2) {
                AmbaUtil.getInstance().setImgPath(jsonObject.getString("path"));
                AmbaUtil.getInstance().setImgType(jsonObject.getString("type"));
            }
        }
    }

    private void getAllCurrentSettingsOld() {
        AmbaUtil.getInstance().sendRequest(3, null, null);
    }

    private void getAllCurrentSettings() {
        // Settings are read for channel 1.
        BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
        baseChannelDTO.setChanNo(1);

        SystemSettingApi.getAllCurrentSettings(baseChannelDTO, new CalverelResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAllCurrentSettingsBO bo) {
                // The capability chain starts first and runs asynchronously while the settings
                // below are applied. Its last step dismisses the progress dialog.
                getCapabilities();

                PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", false);

                // Only six fields are reset here; the stream count, channel count, switch mode,
                // protocols and storage type are left for the capability chain.
                resetGlobalConfigurationNewProtocol();

                //beep_volume
                int beepVolume = 0;
                // Same -F1 rule as the old protocol: a volume above 70 is cut to 70%, for example
                // 100 becomes 70. A parse failure leaves 0, which skips the check. The set
                // request's result is ignored.
                try {
                    beepVolume = Integer.parseInt(bo.getVolume());
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                if (0 != beepVolume) {
                    if (FirmwareUtil.getInstance(mActivity).getFirmName().toUpperCase().endsWith("-F1") && beepVolume > 70) {
                        SetSettingDTO dto = new SetSettingDTO();
                        dto.setType("volume");
                        dto.setParam(String.valueOf((int) (beepVolume * 0.7)));
                        SystemSettingApi.setSetting(dto, new CalverelResponseListener<SetSettingBO>() {
                            @Override
                            public void onCalverelResponseSuccess(SetSettingBO bo) {

                            }

                            @Override
                            public void onCalverelResponseFailure(BaseBO bo) {

                            }
                        });
                    }
                }
                //video_resolution
                GlobalConfiguration.sResolution = TranslateUtil.translateToCN(bo.getResolution() == null ? "" : bo.getResolution().getDescription(), mActivity);
                //encode_mode
                GlobalConfiguration.sEncodeMode = bo.getEncodeMode() == null ? "" : bo.getEncodeMode().getDescription();
                //sound_switch
                GlobalConfiguration.sVoiceStatus = bo.getMicrophone() ? "on" : "off";
                //package_format
                if (bo.getPackageFormat() != null && PackageFormatType.PACKAGE_FORMAT_PS == bo.getPackageFormat()) {
                    // A missing package format counts as non-PS, that is 1, the same as the reset
                    // default.
                    GlobalConfiguration.sPackageFormat = 0;
                } else {
                    GlobalConfiguration.sPackageFormat = 1;
                }
                //horizonline
                if (!TextUtils.isEmpty(bo.getHorizonVanishLine())) {
                    // Horizontal-line support turns on only when the value is non-empty and parses
                    // as an integer.
                    try {
                        int lineRatio = Integer.parseInt(bo.getHorizonVanishLine());
                        PreferencesUtils.putInt(mActivity, "horizontal_line_ratio", lineRatio);
                        PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", true);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }
                //time_zone
                GlobalConfiguration.sTimeZone = bo.getTimeZone();

                // Success ends with the buttons, the disconnect button and INIT for the cellular
                // callback. Failure instead shows the error and enables only disconnect; no
                // cellular step follows.
                setButtonStatus();

                btnDisconnect.setEnabled(true);
                mCellularAction = CELLULAR_ACTION_INIT_CONNECTION;

                NetworkUtil.bringUpCellularNetwork(mActivity, CameraConnectedFragment.this);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                dismissCustomDialog();
                showToastFailure(mActivity, bo.getErrorMsg());
                btnDisconnect.setEnabled(true);
            }
        });
    }

    private void getCapabilities() {
        // A true flag under mCapabilityKey in the firmware-info preferences means a full run
        // finished earlier, so the cached objects are loaded instead of queried. Otherwise the
        // whole firmware-info file is cleared before re-querying, so entries from an incomplete
        // earlier run cannot mix in.
        if (PreferencesUtils.getBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, false)) {
            initGlobalConfiguration();
        } else {
            String firmInfo = FirmwareUtil.getInstance(mActivity).getFirmInfo();
            if (!TextUtils.isEmpty(firmInfo)) {
                PreferencesUtils.clearFile(mActivity, firmInfo);
            }

            getGlobalCapabilities();
        }
    }

    private void getGlobalCapabilities() {
        // The global answer is kept in mCapabilitiesBO for the has-checks along the chain. On
        // failure the flag is stored as false and no later step runs.
        CapabilityApi.getCapabilities(new CalverelResponseListener<GetCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetCapabilitiesBO bo) {
                mCapabilitiesBO = bo;

                getImageCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, false);
            }
        });
    }

    private void getImageCapabilities() {
        // Chain order: image, picture, compression, device, network, storage, intelligent (prompt,
        // alert, sensor, ADAS, DBA, BSD), time, bluetooth. A step the device does not advertise is
        // skipped. A failed step still calls the next one, so one bad query does not stop the
        // chain.
        if (!mCapabilitiesBO.hasImageCapability()) {
            getPictureCapabilities();

            return;
        }

        //先设置默认值，默认HTTP
        GlobalConfiguration.sPlaybackProtocol = 0;
        // Both protocols are reset again before each protocol query, so they stay 0 if the answer
        // does not set them.
        GlobalConfiguration.sPreviewProtocol = 0;

        CapabilityApi.getImageCapabilities(new CalverelResponseListener<GetImageCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetImageCapabilitiesBO bo) {
                getPictureCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "image_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getPictureCapabilities();
            }
        });
    }

    private void getPictureCapabilities() {
        if (!mCapabilitiesBO.hasPictureCapability()) {
            getCompressionCapabilities();

            return;
        }

        //先设置默认值，默认HTTP
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;

        BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
        baseChannelDTO.setChanNo(1);
        CapabilityApi.getPictureCapabilities(baseChannelDTO, new CalverelResponseListener<GetPictureCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetPictureCapabilitiesBO bo) {
                try {
                    // The first listed protocol of each kind is used. An empty list or an unknown
                    // description throws, is logged, and leaves the defaults of 0.
                    GlobalConfiguration.sPlaybackProtocol = PlaybackProtocolType.getTypeByDescription(bo.getPlaybackProtocolTypeList().get(0));
                    GlobalConfiguration.sPreviewProtocol = PreviewProtocolType.getTypeByDescription(bo.getPreviewProtocolTypeList().get(0));
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

                getCompressionCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "picture_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getCompressionCapabilities();
            }
        });
    }

    private void getCompressionCapabilities() {
        if (!mCapabilitiesBO.hasCompressCapability()) {
            getDeviceCapabilities();

            return;
        }

        // Compression capabilities are read for the main stream of channel 1.
        StreamDTO streamDTO = new StreamDTO();
        streamDTO.setChanNo(1);
        streamDTO.setStreamType(StreamType.MAIN_STREAM);

        CapabilityApi.getCompressionCapabilities(streamDTO, new CalverelResponseListener<GetCompressionCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetCompressionCapabilitiesBO bo) {
                getDeviceCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "compression_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getDeviceCapabilities();
            }
        });
    }

    private void getDeviceCapabilities() {
        if (!mCapabilitiesBO.hasGenericCapability()) {
            getNetworkCapabilities();

            return;
        }

        CapabilityApi.getDeviceCapabilities(new CalverelResponseListener<GetDeviceCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetDeviceCapabilitiesBO bo) {
                // The next query is started before this answer is applied; the global fields below
                // are written in the same callback.
                getNetworkCapabilities();

                //不显示/隐藏模式切换
                if (bo.getDeviceMode() != null && bo.getDeviceMode().size() > 1) {
                    // More than one device mode enables mode switching; a null or one-entry list
                    // disables it.
                    GlobalConfiguration.sSwitchMode = true;
                } else {
                    GlobalConfiguration.sSwitchMode = false;
                }
                //streamNum
                if (GlobalConfiguration.sStreamNum != bo.getStreamNum()) {
                    // The preview pager is rebuilt only when the stream count changed from what it
                    // was built with.
                    GlobalConfiguration.sStreamNum = bo.getStreamNum();

                    initPreviewViewPager();
                }
                //channelNum
                GlobalConfiguration.sChannelNum = bo.getChanNum();
                //TimeAxis
                if (bo.hasTimeAxis()) {
                    // Time-axis support is saved for later sessions. It hides the album video
                    // entry on bottom page 0, or shows it when unsupported, when that page is
                    // attached.
                    PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", true);

                    if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                        CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
                        bottomOneFragment.hideAlbumVideo();
                    }
                } else {
                    PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", false);

                    if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                        CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
                        bottomOneFragment.showAlbumVideo();
                    }
                }
                //CharacterSet
                GlobalConfiguration.sCharacterSet = bo.getCharacterSet();
                // The character set is handed to the calverel API as well as stored in the global,
                // so later requests use it.
                CalverelApi.getInstance().setCharacterSet(GlobalConfiguration.sCharacterSet);

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getNetworkCapabilities();
            }
        });
    }

    private void getNetworkCapabilities() {
        if (!mCapabilitiesBO.hasNetworkCapability()) {
            getStorageCapabilities();

            return;
        }

        CapabilityApi.getNetworkCapabilities(new CalverelResponseListener<GetNetworkCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetNetworkCapabilitiesBO bo) {
                getStorageCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "network_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getStorageCapabilities();
            }
        });
    }

    private void getStorageCapabilities() {
        if (!mCapabilitiesBO.hasStorageCapability()) {
            getIntelligentCapabilities();

            return;
        }

        CapabilityApi.getStorageCapabilities(new CalverelResponseListener<GetStorageCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetStorageCapabilitiesBO bo) {
                getIntelligentCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "storage_capabilities");

                // The storage type is taken from the answer only when the object is non-null;
                // otherwise the earlier value stays.
                if (bo != null) {
                    GlobalConfiguration.sStorageType = bo.getStorageType();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getIntelligentCapabilities();
            }
        });
    }

    private void getIntelligentCapabilities() {
        // A failed intelligent query skips all six sub-queries and goes to the time step. On
        // success the answer is kept so each sub-step can check its own flag.
        if (!mCapabilitiesBO.hasIntelliDriveCapability()) {
            getTimeCapabilities();

            return;
        }

        CapabilityApi.getIntelligentCapabilities(new CalverelResponseListener<GetIntelligentCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentCapabilitiesBO bo) {
                mIntelligentCapabilitiesBO = bo;

                getIntelligentPromptCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getTimeCapabilities();
            }
        });
    }

    private void getIntelligentPromptCapabilities() {
        // The sub-steps read mIntelligentCapabilitiesBO, which is set only when the intelligent
        // query succeeded.
        if (!mIntelligentCapabilitiesBO.hasPrompt()) {
            getIntelligentAlertCapabilities();

            return;
        }

        CapabilityApi.getIntelligentPromptCapabilities(new CalverelResponseListener<GetIntelligentPromptCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentPromptCapabilitiesBO bo) {
                getIntelligentAlertCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "prompt_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getIntelligentAlertCapabilities();
            }
        });
    }

    private void getIntelligentAlertCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasAlert()) {
            getIntelligentSensorCapabilities();

            return;
        }

        CapabilityApi.getIntelligentAlertCapabilities(new CalverelResponseListener<GetIntelligentAlertCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentAlertCapabilitiesBO bo) {
                getIntelligentSensorCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "alert_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getIntelligentSensorCapabilities();
            }
        });
    }

    private void getIntelligentSensorCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasSensor()) {
            getAdasCapabilities();

            return;
        }

        CapabilityApi.getIntelligentSensorCapabilities(new CalverelResponseListener<GetIntelligentSensorCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentSensorCapabilitiesBO bo) {
                getAdasCapabilities();

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "sensor_capabilities");
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getAdasCapabilities();
            }
        });
    }

    private void getAdasCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasAdas()) {
            getDbaCapabilities();

            return;
        }

        CapabilityApi.getIntelligentADASCapabilities(new CalverelResponseListener<GetIntelligentADASCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentADASCapabilitiesBO bo) {
                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "adas_capabilities");

                getDbaCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getDbaCapabilities();
            }
        });
    }

    private void getDbaCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasDba()) {
            getBsdCapabilities();

            return;
        }

        CapabilityApi.getIntelligentDBACapabilities(new CalverelResponseListener<GetIntelligentDBACapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentDBACapabilitiesBO bo) {
                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "dba_capabilities");

                getBsdCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getBsdCapabilities();
            }
        });
    }

    private void getBsdCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasBsd()) {
            getTimeCapabilities();

            return;
        }

        CapabilityApi.getIntelligentBSDCapabilities(new CalverelResponseListener<GetIntelligentBSDCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetIntelligentBSDCapabilitiesBO bo) {
                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "bsd_capabilities");

                getTimeCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getTimeCapabilities();
            }
        });
    }

    private void getTimeCapabilities() {
        if (!mCapabilitiesBO.hasTimeCapability()) {
            getBluetoothCapabilities();

            return;
        }

        CapabilityApi.getTimeCapabilities(new CalverelResponseListener<GetTimeCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetTimeCapabilitiesBO bo) {
                // Time-zone support is passed to CalverelApi, and the phone's zone is pushed to
                // the device. The boolean preference "time_capabilities", default true, turns auto
                // sync back on after activation switched it off.
                if (bo != null && bo.hasTimeZone()) {
                    CalverelApi.getInstance().setTimezone(true);

                    setTimezone();
                } else {
                    CalverelApi.getInstance().setTimezone(false);
                }

                boolean autoSync = PreferencesUtils.getBoolean(mActivity, "time_capabilities", true);
                if (autoSync) {
                    CalverelApi.getInstance().setAutoSyncTime(true);
                }

                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "time_capabilities");

                getBluetoothCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                getBluetoothCapabilities();
            }
        });
    }

    private void getBluetoothCapabilities() {
        // Bluetooth is the last step. Each path through it (not advertised, success or failure)
        // marks the capabilities as complete under mCapabilityKey and dismisses the progress
        // dialog.
        if (!mCapabilitiesBO.hasBluetoothCapability()) {
            //所有的能力获取到之后，存入常量代表已经获取过能力
            PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                    mCapabilityKey, true);

            dismissCustomDialog();

            return;
        }

        CapabilityApi.getBluetoothCapabilities(new CalverelResponseListener<GetBluetoothCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetBluetoothCapabilitiesBO bo) {
                PreferencesUtils.saveObjToSP(mActivity, bo, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        "bluetooth_capabilities");

                //所有的能力获取到之后，存入常量代表已经获取过能力
                PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        mCapabilityKey, true);

                dismissCustomDialog();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                //所有的能力获取到之后，存入常量代表已经获取过能力
                PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(),
                        mCapabilityKey, true);

                dismissCustomDialog();
            }
        });
    }

    private void setTimezone() {
        StringBuilder logStr = new StringBuilder();

        SetTimeZoneDTO dto = new SetTimeZoneDTO();
        // The short standard-time name of the phone's zone is kept when it contains "GMT", for
        // example "GMT+08:00". Otherwise DateTimeUtil supplies a value. The locale's country is
        // appended, giving for example "GMT+08:00,CN". The device's answer is ignored.
        String zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        logStr.append(zoneName);

        if (!zoneName.contains("GMT")) {
            zoneName = DateTimeUtil.getTimeZone(false);
            logStr.append(",").append(zoneName);
        }

        String country = getResources().getConfiguration().locale.getCountry();
        logStr.append(",").append(country);
        dto.setTimeZone(zoneName + "," + country);
        TimeApi.setTimeZone(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO bo) {

            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {

            }
        });
    }

    private void getPhoneLocation() {
        // GPS is preferred, then the network provider. With neither enabled, the failure text is
        // shown and nothing is requested.
        if (!isAdded()) {
            return;
        }

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        }

        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            HikLog.errorLog(TAG, "location providers null");
            setCurrentLocationFailed();

            return;
        }

        // The last known fix is read on a worker thread and then shown on the UI thread, which
        // also registers for updates every 2000 ms with no minimum distance. Permission is checked
        // before each LocationManager call, and without it the code returns silently. isAdded is
        // checked again on each thread because the fragment can detach in between.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded()) {
                        return;
                    }

                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mLocation = mLocationManager.getLastKnownLocation(mLocationProvider);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }

                            setCurrentLocation(mLocation);

                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mLocationManager.requestLocationUpdates(mLocationProvider, 2000, 0, mLocationListener);
                        }
                    });

                } catch (Exception e) {
                    HikLog.errorLog(TAG, "mLocation == null " + e.getMessage());

                    return;
                }
            }
        }).start();
    }

    private void setButtonStatus() {
        // Buttons follow the activation state. The sound checkbox is set from sVoiceStatus without
        // triggering its listener.
        if (!MainActivity.DEVICE_ACTIVATED) {
            changeButtonStatus(false);
        } else {
            changeButtonStatus(true);
        }

        checkRecordingCheckBoxSilently(GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on"));
    }

    private void changeButtonStatus(boolean enable) {
        // Disabled controls are drawn at half opacity so the state is visible as well as enforced.
        btnCapture.setEnabled(enable);
        btnRecord.setEnabled(enable);
        btnPlayback.setEnabled(enable);
        mRecordingCB.setEnabled(enable);

        if (enable) {
            btnCapture.setAlpha(1f);
            btnRecord.setAlpha(1f);
            btnPlayback.setAlpha(1f);
            mRecordingCB.setAlpha(1f);
        } else {
            btnCapture.setAlpha(0.5f);
            btnRecord.setAlpha(0.5f);
            btnPlayback.setAlpha(0.5f);
            mRecordingCB.setAlpha(0.5f);
        }
    }

    private void resetGlobalConfiguration() {
        // Full reset used before old-protocol parameters are applied, since that reply carries all
        // these values.
        GlobalConfiguration.sResolution = "";
        GlobalConfiguration.sResolution2 = "";
        GlobalConfiguration.sEncodeMode = "";
        GlobalConfiguration.sVoiceStatus = "";
        GlobalConfiguration.sPackageFormat = 1;
        GlobalConfiguration.sTimeZone = "";
        GlobalConfiguration.sSDStatus = "";

        GlobalConfiguration.sStreamNum = 1;
        GlobalConfiguration.sChannelNum = 1;
        GlobalConfiguration.sSecCameraAlive = "";
        GlobalConfiguration.sSwitchMode = false;
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;
        GlobalConfiguration.sStorageType = 0;
    }

    private void resetGlobalConfigurationNewProtocol() {
        GlobalConfiguration.sResolution = "";
        GlobalConfiguration.sResolution2 = "";
        GlobalConfiguration.sEncodeMode = "";
        GlobalConfiguration.sVoiceStatus = "";
        GlobalConfiguration.sPackageFormat = 1;
        GlobalConfiguration.sTimeZone = "";
    }

    private void initGlobalConfiguration() {
        // Rebuilds the globals from the cached capability objects with the same rules as the live
        // chain. Any cache entry that is missing leaves its defaults. It also dismisses the
        // progress dialog.
        GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils
                .getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
        if (deviceCapabilitiesBO != null) {
            //不显示/隐藏模式切换
            if (deviceCapabilitiesBO.getDeviceMode() != null && deviceCapabilitiesBO.getDeviceMode().size() > 1) {
                GlobalConfiguration.sSwitchMode = true;
            } else {
                GlobalConfiguration.sSwitchMode = false;
            }
            //streamNum
            if (GlobalConfiguration.sStreamNum != deviceCapabilitiesBO.getStreamNum()) {
                GlobalConfiguration.sStreamNum = deviceCapabilitiesBO.getStreamNum();

                initPreviewViewPager();
            }
            //channelNum
            GlobalConfiguration.sChannelNum = deviceCapabilitiesBO.getChanNum();
            //TimeAxis
            if (deviceCapabilitiesBO.hasTimeAxis()) {
                PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", true);

                if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                    CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
                    bottomOneFragment.hideAlbumVideo();
                }
            } else {
                PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", false);

                if (mBottomFragmentList != null && mBottomFragmentList.size() > 0 && mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                    CameraBottomOneFragment bottomOneFragment = (CameraBottomOneFragment) mBottomFragmentList.get(0);
                    bottomOneFragment.showAlbumVideo();
                }
            }
            //CharacterSet
            GlobalConfiguration.sCharacterSet = deviceCapabilitiesBO.getCharacterSet();
            CalverelApi.getInstance().setCharacterSet(GlobalConfiguration.sCharacterSet);
        }
        // The protocols are reset before the cached picture capabilities are read, so a missing or
        // unreadable entry leaves both at 0.
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;
        GetPictureCapabilitiesBO pictureCapabilitiesBO = (GetPictureCapabilitiesBO) PreferencesUtils
                .getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "picture_capabilities");
        if (pictureCapabilitiesBO != null) {
            try {
                GlobalConfiguration.sPlaybackProtocol = PlaybackProtocolType.getTypeByDescription(pictureCapabilitiesBO.getPlaybackProtocolTypeList().get(0));
                GlobalConfiguration.sPreviewProtocol = PreviewProtocolType.getTypeByDescription(pictureCapabilitiesBO.getPreviewProtocolTypeList().get(0));
            } catch (Exception e) {
                HikLog.errorLog(TAG, e.getMessage());
            }
        }

        GetTimeCapabilitiesBO timeCapabilitiesBO = (GetTimeCapabilitiesBO) PreferencesUtils
                .getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "time_capabilities");
        if (timeCapabilitiesBO != null && timeCapabilitiesBO.hasTimeZone()) {
            CalverelApi.getInstance().setTimezone(true);

            setTimezone();
        } else {
            CalverelApi.getInstance().setTimezone(false);
        }

        // Auto sync is re-enabled here too, because this cached path skips getTimeCapabilities.
        boolean autoSync = PreferencesUtils.getBoolean(mActivity, "time_capabilities", true);
        if (autoSync) {
            CalverelApi.getInstance().setAutoSyncTime(true);
        }

        GlobalConfiguration.sStorageType = 0;
        GetStorageCapabilitiesBO getStorageCapabilitiesBO = (GetStorageCapabilitiesBO) PreferencesUtils
                .getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "storage_capabilities");
        if (getStorageCapabilitiesBO != null) {
            GlobalConfiguration.sStorageType = getStorageCapabilitiesBO.getStorageType();
        }

        dismissCustomDialog();
    }

    private void initCameraInfo(String serialNum, String model, String version, String language) {
        // Password migration: when no encrypted copy exists but a plain one does, the plain one is
        // encrypted, the plain key removed and the encrypted one stored under SSID + "_AES". With
        // neither present, sCurrentWiFiPassword is used as it stands.
        String ssid = PreferencesUtils.getString(mActivity, "last_wifi");
        String pwdAES = PreferencesUtils.getString(mActivity, ssid + "_AES");
        String pwd = PreferencesUtils.getString(mActivity, ssid);
        if (TextUtils.isEmpty(pwdAES)) {
            if (TextUtils.isEmpty(pwd)) {
                pwdAES = GlobalConfiguration.sCurrentWiFiPassword;
            } else {
                pwdAES = AESUtils.AESEncrypt(pwd, SecretKeyUtil.getAESPublicKey());
                PreferencesUtils.removeKey(mActivity, ssid);
                PreferencesUtils.putString(mActivity, ssid + "_AES", pwdAES);
            }
        }

        GlobalConfiguration.sCurrentDeviceName = "";

        long last = System.currentTimeMillis();

        mSerialNum = serialNum;

        //suppose that the devices that use the app is less than 5
        //if the number of cameras is more than 5, the earliest one should be deleted
        DbManager dbUtils = DBUtil.getDbManager();
        // The device row is looked up by serial and then by SSID, newest first, since orderBy with
        // true sorts by "last" in descending order. A match is updated on the listed columns only,
        // keeping its name. Otherwise a new row is saved after deleting index 4, the oldest, when
        // exactly five rows exist.
        try {
            List<DeviceInfoDBModel> listDeviceInfo = dbUtils.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", serialNum)
                    .orderBy("last", true)
                    .findAll();
            if (listDeviceInfo == null || listDeviceInfo.size() == 0) {
                listDeviceInfo = dbUtils.selector(DeviceInfoDBModel.class)
                        .where("ssid", "=", ssid)
                        .orderBy("last", true)
                        .findAll();
            }
            if (listDeviceInfo != null && listDeviceInfo.size() > 0) {
                DeviceInfoDBModel deviceInfoDBModel = listDeviceInfo.get(0);
                GlobalConfiguration.sCurrentDeviceName = deviceInfoDBModel.getName();

                deviceInfoDBModel.setPassword(pwdAES);
                deviceInfoDBModel.setModel(model);
                deviceInfoDBModel.setVersion(version);
                deviceInfoDBModel.setLanguage(language);
                deviceInfoDBModel.setLast(last);
                deviceInfoDBModel.setSerialNum(serialNum);
                dbUtils.update(deviceInfoDBModel, "password", "model", "version", "language", "last", "serial_num");
            } else {
                listDeviceInfo = dbUtils.selector(DeviceInfoDBModel.class)
                        .orderBy("last", true)
                        .findAll();
                if (listDeviceInfo != null && listDeviceInfo.size() == 5) {
                    dbUtils.delete(listDeviceInfo.get(4));
                }
                DeviceInfoDBModel deviceInfoDBModel = new DeviceInfoDBModel();
                deviceInfoDBModel.setSsid(ssid);
                deviceInfoDBModel.setPassword(pwdAES);
                deviceInfoDBModel.setName("");
                deviceInfoDBModel.setLast(last);
                deviceInfoDBModel.setModel(model);
                deviceInfoDBModel.setVersion(version);
                deviceInfoDBModel.setLanguage(language);
                deviceInfoDBModel.setSerialNum(serialNum);
                dbUtils.save(deviceInfoDBModel);
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }

        HikLog.infoLog(TAG, GlobalConfiguration.sCurrentDeviceName);
        HikLog.infoLog(TAG, PreferencesUtils.getString(mActivity, "last_wifi", ""));
        // Title shows the stored device name, or the last SSID when the name is empty.
        tvCameraTitle.setText(TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName)
                ? PreferencesUtils.getString(mActivity, "last_wifi", "") : GlobalConfiguration.sCurrentDeviceName);
    }

    private void initPreviewViewPager() {
        // A new list replaces the old one, so child fragments from the previous build are no
        // longer referenced here. The page listener is removed before a new one is added, so
        // rebuilds do not stack listeners.
        mPreviewFragmentList = new ArrayList<>();

        rgPreview.removeAllViews();

        if (mPreviewPageChangeListener != null) {
            vpPreview.removeOnPageChangeListener(mPreviewPageChangeListener);
        }
        mPreviewPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The radio ids equal the page indexes, so the indicator follows the page. The
                // current preview then updates its surface info.
                rgPreview.check(position);

                mPreviewPosition = position;

                CameraPreviewFragment cameraPreviewFragment = getCurrentPreviewFragment();
                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.setSurfaceInfo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vpPreview.addOnPageChangeListener(mPreviewPageChangeListener);

        mPreviewPosition = 0;

        // Several streams need the camera status (asynchronous) before the pages exist; a single
        // stream builds one page for stream 1 straight away.
        if (GlobalConfiguration.sStreamNum > 1) {
            getCameraStatus();
        } else {
            CameraPreviewFragment previewFragment = new CameraPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_stream", 1);
            bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
            previewFragment.setArguments(bundle);
            mPreviewFragmentList.add(previewFragment);

            CommonFragmentStatePagerAdapter pagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
            vpPreview.setAdapter(pagerAdapter);
            rgPreview.setVisibility(View.GONE);
        }
    }

    private void getCameraStatus() {
        SystemSettingApi.getCameraStatus(new CalverelResponseListener<GetCameraStatusBO>() {
            @Override
            public void onCalverelResponseSuccess(GetCameraStatusBO bo) {
                // A null status list or one with at most one entry falls back to one page per
                // stream. Otherwise only streams whose status is 0 get a page, numbered index plus
                // one. For example, 3 streams with statuses [0, 1, 0] give pages for streams 1 and
                // 3, with radio ids 0 and 1.
                if (bo.getCameraStatusList() == null || bo.getCameraStatusList().size() <= 1) {
                    initPreviewViewPagerWithoutStatus();

                    return;
                }

                for (int i = 0; i < GlobalConfiguration.sStreamNum; i++) {
                    if (bo.getCameraStatusList().get(i).getConnStat() == 0) {
                        CameraPreviewFragment previewFragment = new CameraPreviewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("param_stream", i + 1);
                        bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
                        previewFragment.setArguments(bundle);
                        mPreviewFragmentList.add(previewFragment);
                    }
                }

                CommonFragmentStatePagerAdapter pagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
                vpPreview.setAdapter(pagerAdapter);

                if (mPreviewFragmentList.size() > 1) {
                    int margin = TranslateUtil.dip2px(mActivity, 5);

                    rgPreview.setVisibility(View.VISIBLE);

                    RadioGroup.LayoutParams param;
                    param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    param.setMargins(margin, margin, margin, margin);

                    for (int i = 0; i < mPreviewFragmentList.size(); i++) {
                        RadioButton radioButton = new RadioButton(mActivity);
                        radioButton.setId(i);
                        radioButton.setEnabled(false);
                        radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
                        rgPreview.addView(radioButton, param);
                    }
                    // Clearing with -1 before checking 0 makes the first button end up selected
                    // after the rebuild.
                    rgPreview.check(-1);
                    rgPreview.check(0);
                } else {
                    rgPreview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                initPreviewViewPagerWithoutStatus();
            }
        });
    }

    private void initPreviewViewPagerWithoutStatus() {
        // Without status every reported stream gets a page, and the indicator is shown.
        for (int i = 0; i < GlobalConfiguration.sStreamNum; i++) {
            CameraPreviewFragment previewFragment = new CameraPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_stream", i + 1);
            bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
            previewFragment.setArguments(bundle);
            mPreviewFragmentList.add(previewFragment);
        }

        CommonFragmentStatePagerAdapter pagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
        vpPreview.setAdapter(pagerAdapter);

        int margin = TranslateUtil.dip2px(mActivity, 5);

        rgPreview.setVisibility(View.VISIBLE);

        RadioGroup.LayoutParams param;
        param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setId(i);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgPreview.addView(radioButton, param);
        }
        rgPreview.check(-1);
        rgPreview.check(0);
    }

    private void initBottomViewPager() {
        // Two fixed pages, with swiping disabled and the indicator hidden. Page 0 must stay the
        // CameraBottomOneFragment that other methods cast to.
        int margin = TranslateUtil.dip2px(mActivity, 5);

        mBottomFragmentList.clear();

        rgBottom.removeAllViews();

        mBottomFragmentList.add(new CameraBottomOneFragment());
        mBottomFragmentList.add(new CameraBottomTwoFragment());

        CommonFragmentStatePagerAdapter pagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mBottomFragmentList);
        vpBottom.setAdapter(pagerAdapter);

        vpBottom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                rgBottom.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RadioGroup.LayoutParams param;
        param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < mBottomFragmentList.size(); i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setId(i);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgBottom.addView(radioButton, param);
        }
        rgBottom.check(-1);
        rgBottom.check(0);

        vpBottom.setNoScroll(true);
        rgBottom.setVisibility(View.GONE);
    }

    private void startPlayBack() {
        Intent playbackIntent = new Intent(mActivity, HikPlaybackActivity.class);
        startActivity(playbackIntent);
    }

    public void captureImage() {
        // The progress dialog is given 15000 and a failure text. Success is signalled by the
        // photo-taken notification, not by the request's reply, and that notification re-enables
        // the button.
        GlobalConfiguration.sToastClickEnabled = true;
        mPhotoTaken++;
        btnCapture.setEnabled(false);
        showCustomProgressDialog(getString(R.string.take_photo_loading), 15000, false, getString(R.string.take_photo_failed));
        if (CalverelApi.getInstance().isNewProtocol()) {
            takePhoto();
        } else {
            AmbaUtil.getInstance().sendRequest(769, null, null);
        }
    }

    private void takePhoto() {
        TakePhotoDTO dto = new TakePhotoDTO();
        // The channel number is the stream of the current preview page, or the page index plus
        // one when that page is unknown.
        CameraPreviewFragment currentPreview = getCurrentPreviewFragment();
        dto.setChanNo(currentPreview != null && currentPreview.getArguments() != null
                ? currentPreview.getArguments().getInt("param_stream", mPreviewPosition + 1) : mPreviewPosition + 1);
        // Success does nothing here; the photoTaken notification continues the flow. Failure
        // undoes the count and restores the button.
        dto.setType(TakePhotoType.NORMAL_PHOTO);
        MediaApi.takePhoto(dto, new CalverelResponseListener<BaseChannelBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseChannelBO bo) {

            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                mPhotoTaken--;
                showToastFailure(mActivity, bo.getErrorMsg());
                dismissCustomDialog();
                btnCapture.setEnabled(true);
            }
        });
    }

    public void startEventRecord() {
        // Recording starts in the current preview page; nothing happens when there is none.
        CameraPreviewFragment cameraPreviewFragment = getCurrentPreviewFragment();
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.prepareRecord();
        }
    }

    public void enableCaptureButton() {
        // Public so that other code can restore the capture button.
        btnCapture.setEnabled(true);
    }

    private void setCurrentLocation(Location location) {
        // A null fix changes nothing on screen. In CN mode the GPS fix is converted with Baidu's
        // converter and looked up with the Baidu geocoder. Otherwise the raw fix goes to
        // GoogleMapHelper on a worker thread.
        if (location != null) {
            if (GlobalConfiguration.sIsCN) {
                LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(sourceLatLng);
                LatLng desLatLng = converter.convert();
                if (desLatLng != null) {
                    mLatitude = desLatLng.latitude;
                    mLongitude = desLatLng.longitude;

                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        GoogleMapHelper.getGoogleAddress(CameraConnectedFragment.this, mLatitude, mLongitude);
                    }
                }).start();
            }
        }
    }

    private void setCurrentLocationFailed() {
        // Failure text shown, and the map row disabled through isLocationGotten.
        tvLocation.setText(R.string.location_failed);

        isLocationGotten = false;
    }

    private void checkAppUpdate() {
        // Only a forced update reacts. Both dialog buttons close the activity. The positive button
        // first starts the storage check with UPDATE, but only when the update check has finished
        // and a newer version exists.
        AppUpdateUtil.getInstance().checkAppUpdate(mActivity, new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean hasNewVersion) {

            }

            @Override
            public void onAppForceUpdate(String version, String update_log) {
                Spanned spanned = Html.fromHtml(update_log);
                showDoubleDialog(getString(R.string.dialog_title_update), getString(R.string.dialog_content_update, version) + "\n\n" + spanned, getString(R.string.dialog_button_update), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
                            if (appUpdateUtil.isChecked() && appUpdateUtil.hasNewVersion(mActivity)) {
                                mStoragePermission = CHECK_STORAGE_PERMISSION_UPDATE;
                                checkStoragePermission();
                            }

                            dialog.dismiss();

                            mActivity.finish();
                        } else if (which == ID_BTN_NEGATIVE) {
                            dialog.dismiss();

                            mActivity.finish();
                        }
                    }
                });
            }

            @Override
            public void onAppUpdateCheckFail(String errId, String msg) {

            }

            @Override
            public void onAppUpdateCheckException(Throwable ex) {

            }
        });
    }

    public void unRegisterLocationListener() {
        // Does nothing when location was never requested (no manager) or permission is missing.
        // The flag is cleared only after removal, so a later resume can register again.
        if (mLocationManager == null || mLocationListener == null) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLocationManager.removeUpdates(mLocationListener);

        isLocationListenerRegistered = false;
    }

    private void receivedPhotoTaken(String filePath, String thumbPath, String dateTime) {
        // The button and dialog are reset for every photo-taken event. Only while captures started
        // here are pending (count above 0) is the photo queued. The first queued entry (size 1)
        // starts the download through the HTTP network; later entries wait for the running
        // download to continue the queue.
        btnCapture.setEnabled(true);
        dismissCustomDialog();
        if (mPhotoTaken > 0) {
            //拍照成功，开始下载
            mFileUrlList.add(filePath);
            mThumbUrlList.add(thumbPath);
            mStartTimeList.add(dateTime);
            if (mThumbUrlList.size() == 1) {
                mHttpAction = HTTP_ACTION_DOWNLOAD;
                NetworkUtil.bringUpHttpNetwork(mActivity, this);
            }
        }
    }

    private void receivedResolutionChange(String resolution) {
        // Resolution is stored as received; the CN translation used at startup is not applied
        // here.
        dismissCustomDialog();

        GlobalConfiguration.sResolution = resolution;
    }

    private LocationManager mLocationManager;
    private String mLocationProvider;
    /**
     * Every fix updates the shown address. A disabled provider shows the failure text; status and
     * enable events are only logged.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            HikLog.infoLog(TAG, "LocationListener callback");
            setCurrentLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            HikLog.infoLog(TAG, "LocationListener onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String s) {
            HikLog.infoLog(TAG, "LocationListener onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String s) {
            HikLog.infoLog(TAG, "LocationListener onProviderDisabled");
            setCurrentLocationFailed();
        }
    };

    private void addDeviceToPlatform(String code) {
        // The device row with this serial supplies the model, version and language. Without a row,
        // or on a database error, nothing is sent. An SSL socket factory is attached only when
        // SSLUtil returns one.
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/device/addDevice.go");

        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(mActivity);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }

        DbManager dbUtils = DBUtil.getDbManager();
        DeviceInfoDBModel deviceInfoDBModel;
        try {
            List<DeviceInfoDBModel> listDeviceInfo = dbUtils.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", code)
                    .findAll();
            if (listDeviceInfo != null && listDeviceInfo.size() > 0) {
                deviceInfoDBModel = listDeviceInfo.get(0);
            } else {
                return;
            }
        } catch (DbException e) {
            HikLog.infoLog(TAG, e.getMessage());

            return;
        }

        // The push client id falls back to an empty string when it is not stored.
        params.addBodyParameter("gtId", PreferencesUtils.getString(mActivity, "getui_id"), "");
        params.addBodyParameter("phoneType", "ANDROID");
        params.addBodyParameter("deviceCode", code);
        params.addBodyParameter("deviceType", deviceInfoDBModel.getModel());
        params.addBodyParameter("firmwareVersion", deviceInfoDBModel.getVersion());
        params.addBodyParameter("language", deviceInfoDBModel.getLanguage());

        try {
            HikLog.infoLog("httpUtils", "add device to platform request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", "add device to platform request: " + e.getMessage());
        }

        // The platform's answer is only logged; nothing here depends on it.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "add device to platform result: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "add device to platform ex: " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void downloadCaptureImage() {
        HikLog.infoLog("httpUtils", "downloadCaptureImage");

        // Downloads the head of the queue into IMG_DOWNLOAD_PATH under the URL's file name,
        // without resuming a partial file.
        String fileUrl = mFileUrlList.get(0);
        final String filePath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(fileUrl);

        RequestParams params = new RequestParams(fileUrl);
        params.setSaveFilePath(filePath);
        params.setAutoResume(false);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "image download onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "image download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "image download onLoading");
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "image download onSuccess");

                if (!isAdded()) {
                    return;
                }

                HikLog.infoLog("httpUtils", "onSuccess = " + filePath);
                HikLog.infoLog("httpUtils", "onSuccess = " + mThumbPath);
                // When the thumbnail yields at least four location values, they are written as
                // longitude, longitude ref, latitude and latitude ref, plus the model when there
                // are five.
                String[] locations = FileUtil.getImageLocation(mThumbPath);
                if (locations != null && locations.length >= 4) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(filePath);
                        ////GPSLatitudeRef GPSLongitudeRef等等 以Ref为结尾的请参照exif接口上的值设定，否则值是不正确的
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);
                        if (locations.length == 5) {
                            exifInterface.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                        }
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }

                // A media scan makes the file visible to the gallery. The database row (type 4)
                // backs sharing, and the toast offers sharing the file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath)));
                mActivity.sendBroadcast(intent);

                //存入数据库用于图片分享
                DbManager dbUtils = DBUtil.getDbManager();
                MediaFileDBModel dbModel = new MediaFileDBModel();
                dbModel.setFilePath(filePath);
                dbModel.setThumbPath(mThumbPath);
                dbModel.setGpsPath("");
                dbModel.setStartTime(mStartTimeList.get(0));
                dbModel.setType(4);
                dbModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                try {
                    dbUtils.save(dbModel);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

                showToastImageShare(mActivity, filePath, getString(R.string.preview_capture_success));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "image download onError " + ex.getMessage());

                // A message containing ENOSPC gets the no-space toast; any other error gets the
                // general download failure toast.
                if (ex.getMessage().contains("ENOSPC")) {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                } else {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_photo_count_zero));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "image download onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "image download onFinished");

                if (!isAdded()) {
                    return;
                }

                // Runs after success or error. It pops the finished photo from all three queues,
                // then starts the next thumbnail. When the queue is empty, the count is 0 and the
                // fragment is resumed and visible, the cellular network comes back with DOWNLOAD.
                mPhotoTaken--;
                if (mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
                    mThumbUrlList.remove(0);
                    mFileUrlList.remove(0);
                    mStartTimeList.remove(0);
                }

                if (mThumbUrlList.size() > 0) {
                    downloadCaptureThumb();
                } else {
                    HikLog.infoLog("httpUtils", "mPhotoTaken = " + mPhotoTaken + " isResumed = " + isResumed() + " isVisible = " + isVisible());

                    if (mPhotoTaken == 0 && isResumed() && isVisible()) {
                        mCellularAction = CELLULAR_ACTION_DOWNLOAD;
                        NetworkUtil.bringUpCellularNetwork(mActivity, CameraConnectedFragment.this);
                    }
                }
            }
        });
    }

    private void downloadCaptureThumb() {
        HikLog.infoLog("httpUtils", "downloadCaptureThumb");

        // Sets mThumbPath before the request, because the image step reads the EXIF source from
        // it.
        String thumbUrl = mThumbUrlList.get(0);
        mThumbPath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(thumbUrl);

        RequestParams params = new RequestParams(thumbUrl);
        params.setSaveFilePath(mThumbPath);
        params.setAutoResume(false);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "thumb download onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "thumb download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "thumb download onLoading");
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "thumb download onSuccess");

                // A failed thumbnail still moves on to the full image, so the photo is downloaded
                // even without its thumbnail; the EXIF step is then skipped if no location can be
                // read from the thumbnail.
                downloadCaptureImage();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "thumb download onError " + ex.getMessage());

                downloadCaptureImage();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "thumb download onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "thumb download onFinished");
            }
        });
    }

    private void downloadCaptureThumbByPrivate() {
        HikLog.infoLog("private", "downloadCaptureThumbByPrivate");

        String thumbUrl = mThumbUrlList.get(0);
        mThumbPath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(thumbUrl);

        // Chunks are appended into mImageBytes and written in one go when the transfer ends. The
        // task runs on the application's single-thread executor, so transfers run one after
        // another. A failed transfer discards the bytes and still moves on to the image.
        PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int size) {

            }

            @Override
            public void onDataReceived(byte[] data) {
                if (mImageBytes == null) {
                    mImageBytes = data;
                } else {
                    mImageBytes = FileUtil.addBytes(mImageBytes, data);
                }
            }

            @Override
            public void onDataFailed(int errorCode) {
                mImageBytes = null;
                downloadCaptureImageByPrivate();
            }

            @Override
            public void onDataFinished() {
                if (mImageBytes != null && mImageBytes.length > 0) {
                    HikLog.infoLog("private", "mImageBytes length = " + mImageBytes.length);

                    try {
                        FileUtil.writeBytesToFile(mImageBytes, mThumbPath);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }
                mImageBytes = null;

                downloadCaptureImageByPrivate();
            }
        }, thumbUrl);
        MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
    }

    public void downloadCaptureImageByPrivate() {
        HikLog.infoLog("private", "downloadCaptureImageByPrivate");

        String fileUrl = mFileUrlList.get(0);
        final String filePath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(fileUrl);

        // Same buffering as the thumbnail transfer. A failure discards the bytes and finishes the
        // photo without saving it.
        PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int size) {

            }

            @Override
            public void onDataReceived(byte[] data) {
                if (mImageBytes == null) {
                    mImageBytes = data;
                } else {
                    mImageBytes = FileUtil.addBytes(mImageBytes, data);
                }
            }

            @Override
            public void onDataFailed(int errorCode) {
                mImageBytes = null;
                downloadCaptureImageByPrivateFinished();
            }

            @Override
            public void onDataFinished() {
                if (!isAdded()) {
                    return;
                }

                if (mImageBytes != null && mImageBytes.length > 0) {
                    HikLog.infoLog("private", "mImageBytes length = " + mImageBytes.length);

                    try {
                        FileUtil.writeBytesToFile(mImageBytes, filePath);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());

                        // Out of space: toast, finish this photo, and delete both the thumbnail
                        // and the partial image. Other write errors are only logged and the steps
                        // below still run.
                        if (StringUtil.isNoSpaceException(e.getMessage())) {
                            showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));

                            mImageBytes = null;

                            downloadCaptureImageByPrivateFinished();

                            FileUtil.deleteFile(mThumbPath);
                            FileUtil.deleteFile(filePath);

                            return;
                        }
                    }
                }
                mImageBytes = null;

                // After writing, the same steps as the HTTP path run: EXIF location from the
                // thumbnail, media scan, database row and share toast.
                String[] locations = FileUtil.getImageLocation(mThumbPath);
                if (locations != null && locations.length >= 4) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(filePath);
                        ////GPSLatitudeRef GPSLongitudeRef等等 以Ref为结尾的请参照exif接口上的值设定，否则值是不正确的
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);
                        if (locations.length == 5) {
                            exifInterface.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                        }
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath)));
                mActivity.sendBroadcast(intent);

                //存入数据库用于图片分享
                DbManager dbUtils = DBUtil.getDbManager();
                MediaFileDBModel dbModel = new MediaFileDBModel();
                dbModel.setFilePath(filePath);
                dbModel.setThumbPath(mThumbPath);
                dbModel.setGpsPath("");
                dbModel.setStartTime(mStartTimeList.get(0));
                dbModel.setType(4);
                dbModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                try {
                    dbUtils.save(dbModel);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

                showToastImageShare(mActivity, filePath, getString(R.string.preview_capture_success));

                downloadCaptureImageByPrivateFinished();
            }
        }, fileUrl);
        MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
    }

    private void downloadCaptureImageByPrivateFinished() {
        // Mirrors the HTTP onFinished step: count down, pop the head of all three queues, fetch
        // the next thumbnail, or bring the cellular network back once nothing is pending and the
        // fragment is resumed and visible.
        if (!isAdded()) {
            return;
        }

        mPhotoTaken--;
        if (mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
            mThumbUrlList.remove(0);
            mFileUrlList.remove(0);
            mStartTimeList.remove(0);
        }

        if (mThumbUrlList.size() > 0) {
            downloadCaptureThumbByPrivate();
        } else {
            HikLog.infoLog(TAG, "mPhotoTaken = " + mPhotoTaken + " isResumed = " + isResumed() + " isVisible = " + isVisible());
            if (mPhotoTaken == 0 && isResumed() && isVisible()) {
                mCellularAction = CELLULAR_ACTION_DOWNLOAD;
                NetworkUtil.bringUpCellularNetwork(mActivity, this);
            }
        }
    }

    public void previewZoomOut() {
        // isLandscape must be set before the orientation request so that onConfigurationChanged
        // picks the landscape layout. Location updates stop while the preview is full screen.
        isLandscape = true;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rlCameraTitle.setVisibility(View.GONE);
        rgPreview.setVisibility(View.GONE);

        unRegisterLocationListener();
    }

    public void previewZoomIn() {
        // Portrait restores the title, and the indicator when there are several streams. Location
        // is requested again unless permission was refused.
        isLandscape = false;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rlCameraTitle.setVisibility(View.VISIBLE);
        if (GlobalConfiguration.sStreamNum > 1) {
            rgPreview.setVisibility(View.VISIBLE);
        }

        if (!isLocationPermissionDenied) {
            checkLocationPermission();

            isLocationListenerRegistered = true;
        }
    }

    public void onBackPressedPreviewZoomIn() {
        // Back handling asks the current preview to leave full screen; it does nothing when no
        // preview exists.
        CameraPreviewFragment cameraPreviewFragment = getCurrentPreviewFragment();
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.previewZoomIn();
        }
    }

    private void changeVoiceStatus(boolean isOn) {
        // Every preview page gets the new sound state, and the checkbox follows without sending
        // another switch.
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            if (mPreviewFragmentList.get(i) != null && mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment cameraPreviewFragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                cameraPreviewFragment.changeVoiceStatus(isOn);
            }
        }

        checkRecordingCheckBoxSilently(isOn);
    }

    private void checkRecordingCheckBoxSilently(boolean check) {
        // Disable listener to prevent recording mutation again
        mRecordingCB.setOnCheckedChangeListener(null);
        mRecordingCB.setChecked(check);
        mRecordingCB.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void onRecordingCheckedChanged(boolean isChecked) {
        // With no current preview, the checkbox keeps the user's change and nothing is sent. After
        // a switch, the box follows the status the preview reports. On an exception it is set back
        // to the value Condition derives from isChecked.
        CameraPreviewFragment cameraPreviewFragment = getCurrentPreviewFragment();
        if (cameraPreviewFragment == null) {
            return;
        }
        cameraPreviewFragment.setSoundSwitch(isChecked ? Switch.ON : Switch.OFF, new CameraPreviewFragment.RecordingMutationListener() {
            @Override
            public void onMutated(Switch status) {
                checkRecordingCheckBoxSilently(status == Switch.ON);
            }

            @Override
            public void onException(Exception e) {
                boolean wasChecked = Condition.of(isChecked).isInvalid();
                checkRecordingCheckBoxSilently(wasChecked);
            }
        });
    }

    private void addSubscribeList() {
        // Registers these ids under TAG, so AmbaUtil delivers their replies to receiverMessage.
        List<Integer> listId = new ArrayList<>();
        listId.add(769);
        listId.add(513);
        listId.add(517);
        listId.add(7);
        listId.add(-10);
        listId.add(4);
        listId.add(1556);
        listId.add(11);
        listId.add(1280);
        listId.add(3);
        listId.add(27);
        listId.add(2);

        AmbaUtil.getInstance().registerAmbaListener(TAG, listId, this);
    }

    private void stopSession() {
        // The connected flag is cleared and the client disconnects whether or not stopping the
        // session succeeded.
        SessionApi.stopSession(new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO bo) {
                GlobalConfiguration.sAppHasConnectedDevice = false;

                disconnectInternal();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                GlobalConfiguration.sAppHasConnectedDevice = false;

                disconnectInternal();
            }
        });
    }

    private void disconnectInternal() {
        // The parent is told that Wi-Fi is gone on success and on failure alike. The null check
        // covers the fragment being detached by the time the callback arrives.
        CalverelApi.getInstance().disconnect(new DisconnectListener() {
            @Override
            public void onDisconnectSuccess(BaseModel baseModel) {
                CameraFragment fragment = (CameraFragment) getParentFragment();
                if (fragment != null) {
                    fragment.onWifiDisconnected();
                }
            }

            @Override
            public void onDisconnectFailed(BaseModel baseModel) {
                CameraFragment fragment = (CameraFragment) getParentFragment();
                if (fragment != null) {
                    fragment.onWifiDisconnected();
                }
            }
        });
    }

}
