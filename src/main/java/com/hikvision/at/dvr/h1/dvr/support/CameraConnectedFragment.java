/*
 * Runs the live-view screen for a camera reached over Wi-Fi. It routes HTTP through Wi-Fi, checks
 * activation, reads device info and settings, and loads a cached or freshly fetched capability
 * set; then it builds the preview pages and enables the controls. With CalverelApi.isNewProtocol()
 * each step is a callback that starts the next; otherwise AmbaUtil replies pass through
 * receiverMessage into handleMessage. Results go into GlobalConfiguration statics and
 * firmware-keyed preferences. Captured photos are queued in three parallel lists and downloaded
 * one at a time, by HTTP or the private protocol, and cellular is brought up for location, update
 * checks and platform registration.
 */
package com.hikvision.at.dvr.h1.dvr.support;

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
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.idea.Switch;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.HikPlaybackActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.ParamsMultiInputActivity;
import com.hikvision.automobile.activity.TimeAxisPlaybackActivity;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.CameraBottomOneFragment;
import com.hikvision.automobile.fragment.CameraBottomTwoFragment;
import com.hikvision.automobile.fragment.DeviceUpgradeDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * fragment连上设备后的图传界面
 */

public class CameraConnectedFragment extends BaseFragment implements View.OnClickListener, AmbaListener, WeakReferenceHandler.IHandler,
        INetworkChangeOnAvailable, FirmwareUtil.ICheckUpgradeListener, OnGetGeoCoderResultListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener, NotificationListener {
    /**
     * TAG is also the key under which addSubscribeList registers the AmbaUtil listener and
     * onDestroyView removes it, so both calls must use this same string.
     */
    public static final String TAG = "CameraConnectedFragment";
    /**
     * Request code for ModifyDeviceNameActivity; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_CODE_MODIFY_NAME = 1;

    /**
     * Values for mStoragePermission that tell checkStoragePermissionAfter what to do once storage
     * access is granted. NORMAL starts the queued capture download, UPDATE starts the app update,
     * and any other value, in practice RECORD, starts an event recording on the current preview
     * page.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_UPDATE = 2;
    private static final int CHECK_STORAGE_PERMISSION_RECORD = 3;

    /**
     * Values for mHttpAction, read by onWifiAvailable. INIT_CONNECTION starts the activation check
     * that begins the whole connection chain. DOWNLOAD instead runs the storage check that leads
     * into the capture download.
     */
    private static final int HTTP_ACTION_INIT_CONNECTION = 1;
    private static final int HTTP_ACTION_DOWNLOAD = 2;

    /**
     * Values for mCellularAction, read by onCellularAvailable. INIT_CONNECTION runs location,
     * firmware and app update checks plus platform registration. DOWNLOAD only re-enables the
     * capture button after a download batch has drained.
     */
    private static final int CELLULAR_ACTION_INIT_CONNECTION = 1;
    private static final int CELLULAR_ACTION_DOWNLOAD = 2;

    /**
     * Index of the selected preview page. getCurrentPreviewFragment falls back to it when no page
     * was registered through setPreviewFragment. takePhoto sends it plus one as the channel
     * number, so page 0 shoots channel 1.
     */
    private int mPreviewPosition;

    /**
     * Carries old-protocol replies from receiverMessage to handleMessage and schedules
     * dismissDialogRunnable, which both download paths cancel through removeCallbacks.
     */
    private final WeakReferenceHandler<CameraConnectedFragment> mHandler = new WeakReferenceHandler<>(this);
    /**
     * Page registered from outside through setPreviewFragment. When it is set,
     * getCurrentPreviewFragment returns it ahead of the page at mPreviewPosition, and settings
     * loading calls setSurfaceInfo on it.
     */
    private CameraPreviewFragment mPreviewFragment;

    private Button btnCapture = null;
    private Button btnRecord = null;
    private Button btnPlayback = null;
    /**
     * Sound switch check box. Its listener is attached in onResume and detached in onPause.
     * Changes made by code go through checkRecordingCheckBoxSilently, so they do not send a switch
     * request back to the device.
     */
    private CheckBox mRecordingCB = null;

    private TextView tvCameraTitle;
    private TextView tvLocation;

    private Button btnDisconnect;
    private RelativeLayout rlCameraTitle;
    private RelativeLayout rlPreview;

    private RadioGroup rgPreview;
    private RadioGroup rgBottom;
    private NoScrollViewPager vpPreview;
    private NoScrollViewPager vpBottom;

    /**
     * Pages of the preview pager. initPreviewViewPager swaps in a new list on every rebuild, then
     * fills it either right away or later from the getCameraStatus callback.
     */
    private List<Fragment> mPreviewFragmentList = new ArrayList<>();
    /**
     * Bottom pager pages. After initBottomViewPager, index 0 holds a CameraBottomOneFragment,
     * which the upgrade callbacks and the time-axis handling cast in order to toggle the red dot
     * or the album video entry.
     */
    private List<Fragment> mBottomFragmentList = new ArrayList<>();

    /**
     * Captures requested whose download has not finished. captureImage raises it. A failed take,
     * an error reply to request 769, and each finished download lower it. receivedPhotoTaken
     * queues files only while it is above zero, and cellular is brought up for DOWNLOAD only when
     * it falls back to zero.
     */
    private int mPhotoTaken;

    /**
     * Last fix read from LocationManager. mLatitude and mLongitude hold the coordinates sent for
     * reverse geocoding, converted in China mode, and are the values handed to
     * MapLocationActivity.
     */
    private Location mLocation;
    private double mLatitude;
    private double mLongitude;

    private LocationManager mLocationManager;
    private GeoCoder mSearch = null;
    /**
     * isLocationGotten turns true only after a reverse geocode returns a non-empty address; until
     * then a tap on the location row is ignored. isLocationListenerRegistered starts true, so the
     * first onResume does not ask for location; the INIT_CONNECTION cellular step does that
     * instead.
     */
    private boolean isLocationGotten = false;
    private boolean isLocationListenerRegistered = true;
    /**
     * Set by the location permission callbacks; previewZoomIn does not ask for location again
     * while it is true.
     */
    private boolean isLocationPermissionDenied;

    private String mLocationProvider;

    /**
     * Local path of the thumbnail for the queue head. The image download reads it afterwards to
     * copy GPS tags into the full image's EXIF and to store it in the media row.
     */
    private String mThumbPath;

    /**
     * Three parallel queues with one entry per photo-taken notification: image URL, thumbnail URL
     * and start time. Index 0 is the item in progress. All three heads are removed together when
     * it finishes, or when storage permission is denied.
     */
    private List<String> mFileUrlList = new ArrayList<>();
    private List<String> mThumbUrlList = new ArrayList<>();
    private List<String> mStartTimeList = new ArrayList<>();

    /**
     * Which follow-up runs when the HTTP route or the cellular route becomes available; see the
     * action constants above.
     */
    private int mHttpAction;
    private int mCellularAction;

    /**
     * Serial of the connected device, set by initCameraInfo. The upgrade callback and platform
     * registration use it to find the device row, and it is passed to ModifyDeviceNameActivity.
     */
    private String mSerialNum;

    /**
     * Set by previewZoomOut and previewZoomIn before they request an orientation, so
     * onConfigurationChanged lays out from this flag rather than from the new configuration.
     */
    private boolean isLandscape = false;

    /**
     * Collects the chunks of the file being read over the private protocol. It is reset to null
     * after each file, because the thumbnail and image reads use it one after the other.
     */
    private byte[] mImageBytes = null;

    /**
     * Key from FirmwareUtil.getFirmKey. Under it, the firmware's preference file records whether
     * the whole capability set has been cached.
     */
    private String mCapabilityKey;

    private int mStoragePermission;

    /**
     * Handle returned by addNotificationListener; onDestroyView needs it to remove the same
     * listener.
     */
    private int mNotificationListenerIndex;

    /**
     * Top-level capability flags that decide which detail requests the capability chain sends;
     * mIntelligentCapabilitiesBO plays the same role for the intelligent sub-chain.
     */
    private GetCapabilitiesBO mCapabilitiesBO;
    private GetIntelligentCapabilitiesBO mIntelligentCapabilitiesBO;

    /**
     * GPS监听
     */
    private LocationListener mLocationListener = new LocationListener() {
        // Each fix delivered through requestLocationUpdates is reverse geocoded again, so the
        // address row follows the phone.
        @Override
        public void onLocationChanged(Location location) {
            HikLog.infoLog(TAG, "LocationListener callback");
            setCurrentLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            HikLog.infoLog(TAG, "LocationListener onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            HikLog.infoLog(TAG, "LocationListener onProviderEnabled");
        }

        // Losing the provider shows the failure text and clears isLocationGotten, so the location
        // row stops opening the map.
        @Override
        public void onProviderDisabled(String provider) {
            HikLog.infoLog(TAG, "LocationListener onProviderDisabled");
            setCurrentLocationFailed();
        }
    };

    /**
     * Kept in a field so checkRecordingCheckBoxSilently can detach and reattach the same instance;
     * only the sound check box reaches onRecordingCheckedChanged.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton.getId() == R.id.cb_sound) {
                onRecordingCheckedChanged(checked);
            }
        }
    };

    /**
     * Safety net for the capture progress dialog. Each photo-taken notification pushes it two
     * seconds ahead, and the private-protocol finish cancels it. When it fires, it re-enables the
     * capture button and closes the dialog even if a download is still running.
     */
    private Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            HikLog.warnLog(TAG, "timeout, dismiss dialog...");
            btnCapture.setEnabled(true);
            dismissCustomDialog();
        }
    };

    /**
     * Inflates fragment_camera_connected through the BaseFragment helper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_connected);
    }

    /**
     * Caches views and wires the click handlers. The disconnect button starts disabled; it is
     * enabled when settings loading ends, whether it succeeds or fails, or when the device turns
     * out not to be activated.
     */
    @Override
    public void findView(View v) {
        btnCapture = (Button) v.findViewById(R.id.btn_capture);
        btnRecord = (Button) v.findViewById(R.id.btn_record);
        btnPlayback = (Button) v.findViewById(R.id.btn_playback);
        mRecordingCB = (CheckBox) Views.findViewFrom(v, R.id.cb_sound);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnPlayback.setOnClickListener(this);

        rlCameraTitle = (RelativeLayout) v.findViewById(R.id.rl_camera_title);
        tvCameraTitle = (TextView) v.findViewById(R.id.tv_camera_title);

        btnDisconnect = (Button) v.findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(this);
        btnDisconnect.setEnabled(false);

        v.findViewById(R.id.ib_modify_name).setOnClickListener(this);
        v.findViewById(R.id.rl_location).setOnClickListener(this);
        tvLocation = (TextView) v.findViewById(R.id.tv_location);

        rlPreview = (RelativeLayout) v.findViewById(R.id.rl_preview);
        // The preview box is 16:9 across the full width. On a screen 1080 px wide the height is
        // 1080*9/16 = 607 px, since integer division drops the half pixel.
        int height = (ScreenUtil.getScreenWidth(mActivity) * 9) / 16;
        rlPreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        vpPreview = (NoScrollViewPager) v.findViewById(R.id.vp_preview);
        // Swiping between preview pages is allowed in portrait; full screen turns it off in
        // onConfigurationChanged.
        vpPreview.setNoScroll(false);
        rgPreview = (RadioGroup) v.findViewById(R.id.rg_preview);
        vpBottom = (NoScrollViewPager) v.findViewById(R.id.vp_bottom);
        rgBottom = (RadioGroup) v.findViewById(R.id.rg_bottom);
    }

    @Override
    public void initView(View v) {
        // Protocol and storage globals start at 0, so values from an earlier connection are not
        // used before the capability steps set them.
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;
        GlobalConfiguration.sStorageType = 0;

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // Subscribes to device events in the form the active protocol uses; onDestroyView undoes
        // this with the same test.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }

        // With INIT_CONNECTION set, onWifiAvailable starts the activation check once HTTP is
        // routed over Wi-Fi.
        mHttpAction = HTTP_ACTION_INIT_CONNECTION;
        HikLog.debugLog(TAG, "bringUpHttpNetwork initView");
        NetworkUtil.bringUpHttpNetwork(mActivity, this);
    }

    /**
     * Detaches the sound and firmware-upgrade listeners so their callbacks do not reach a paused
     * fragment, and stops location updates; onResume restores the sound listener and asks for
     * location again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mRecordingCB.setOnCheckedChangeListener(null);
        FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(null);
        if (isLocationListenerRegistered) {
            unRegisterLocationListener();
        }
    }

    /**
     * Controls are refreshed only when device Wi-Fi is both available and connected. Location is
     * requested again only if updates had been unregistered.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRecordingCB.setOnCheckedChangeListener(mOnCheckedChangeListener);
        if (NetworkUtil.isDeviceWifiAvailable(mActivity)) {
            if (NetworkUtil.isDeviceWifiConnected(mActivity)) {
                setButtonStatus();
            }
        }
        if(!isLocationListenerRegistered) {
            checkLocationPermission();
            isLocationListenerRegistered = true;
        }
    }

    /**
     * Handles the result from ModifyDeviceNameActivity. A delete flag drops the current Wi-Fi
     * network and tells the hosting BaseActivity it is disconnected. Otherwise the title shows the
     * new name, falling back to the saved last SSID when the name is empty, and the name is stored
     * globally. Results without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == REQUEST_CODE_MODIFY_NAME) {
                boolean deleted = data.getBooleanExtra("param_device_delete", false);
                if (deleted) {
                    WifiManagerHelper.getInstance().disableCurrentNetwork();
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).onWifiDisconnected();
                    }
                    return;
                }
                String deviceModifiedName = data.getStringExtra("param_device_name");
                if (TextUtils.isEmpty(deviceModifiedName)) {
                    tvCameraTitle.setText(PreferencesUtils.getString(mActivity, "last_wifi", ""));
                } else {
                    tvCameraTitle.setText(deviceModifiedName);
                }
                GlobalConfiguration.sCurrentDeviceName = deviceModifiedName;
            }
        }
    }

    /**
     * AmbaUtil reply entry point. The request type becomes Message.what and the JSON text becomes
     * obj, so handleMessage processes the reply through mHandler rather than in the caller's
     * context.
     */
    @Override
    public void receiverMessage(int msgType, String msg) {
        Message message = Message.obtain();
        message.what = msgType;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Removes the notification subscription with the same protocol test used in initView, stops
     * location updates and releases the geocoder.
     */
    @Override
    public void onDestroyView() {
        HikLog.debugLog(TAG, "onDestroyView");
        super.onDestroyView();
        if(CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        }else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        unRegisterLocationListener();
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    /**
     * Dispatches old-protocol replies by request type. An empty payload shows a generic failure. A
     * non-zero rval shows the mapped error and stops, except for type 1556. For 769, the capture
     * request, an error also undoes the pending count, re-enables capture and closes the dialog.
     */
    @Override
    public void handleMessage(Message msg) {
        int type = msg.what;
        String msgObj = msg.obj == null ? "" : msg.obj.toString();
        if (TextUtils.isEmpty(msgObj)) {
            showToastFailure(mActivity, "null");
            return;
        }
        int rval = AnalysicResult.getRval(msgObj);
        // Type 1556 gets through even with an error so its case can fall back to the activated
        // path, as getActiveStatus does on failure in the new protocol.
        if (rval != 0 && type != 1556) {
            showToastFailure(mActivity, ErrorCodesUtil.getAmbaErrorMsg(rval, mActivity));
            AnalysicResult.getType(msgObj);
            if (769 == type) {
                mPhotoTaken--;
                btnCapture.setEnabled(true);
                dismissCustomDialog();
            }
            return;
        }

        switch (type) {
            // Reply to getAllCurrentSettingsOld. Each array entry is an object holding one setting
            // key. The globals are reset first, so a key missing from this reply does not keep an
            // older value.
            case 3:
                if (!isAlive()) {
                    return;
                }
                if (mActivity == null) {
                    return;
                }
                GetAllParamsJson getAllParamsJson = JSON.parseObject(msgObj, GetAllParamsJson.class);
                JSONArray jsonArray = getAllParamsJson.getParam();

                // Horizon-line support is cleared before parsing and set again only when a
                // horizonline entry parses as an integer.
                PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", false);

                resetGlobalConfiguration();

                for (int i = 0; i < jsonArray.size(); i++) {
                    // beep_volume sits outside the else-if chain. On firmware whose name ends in
                    // -F1, a volume above 70 is scaled to 70 percent and written back: 100 becomes
                    // (int)(100*0.7) = 70, which is not above 70, so the next read does not scale
                    // it again.
                    if (jsonArray.getJSONObject(i).containsKey("beep_volume")) {
                        try {
                            int volume = Integer.parseInt(jsonArray.getJSONObject(i).getString("beep_volume"));
                            if (FirmwareUtil.getInstance(mActivity).getFirmName().toUpperCase().endsWith("-F1") && volume > 70) {
                                volume = (int) (volume * 0.7);
                                AmbaUtil.getInstance().sendRequest(2, String.valueOf(volume), "beep_volume");
                            }
                        } catch (Exception e) {
                            HikLog.errorLog(TAG, e.getMessage());
                        }
                    }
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
                            int streamNum = Integer.parseInt(jsonArray.getJSONObject(i).getString("stream_num"));
                            GlobalConfiguration.sStreamNum = streamNum;
                        } catch (Exception e) {
                            HikLog.errorLog(TAG, e.getMessage());
                        }
                    } else if (jsonArray.getJSONObject(i).containsKey("sec_camera_alive")) {
                        GlobalConfiguration.sSecCameraAlive = jsonArray.getJSONObject(i).getString("sec_camera_alive");
                    } else if (jsonArray.getJSONObject(i).containsKey("package_format")) {
                        // PS, in any case, maps to 0 and every other value to 1, the same mapping
                        // the new protocol applies in getAllCurrentSettings.
                        String packageFormat = jsonArray.getJSONObject(i).getString("package_format");
                        if ("PS".equalsIgnoreCase(packageFormat)) {
                            GlobalConfiguration.sPackageFormat = 0;
                        } else {
                            GlobalConfiguration.sPackageFormat = 1;
                        }
                    } else if (jsonArray.getJSONObject(i).containsKey("horizonline")) {
                        try {
                            int ratio = Integer.parseInt(jsonArray.getJSONObject(i).getString("horizonline"));
                            PreferencesUtils.putInt(mActivity, "horizontal_line_ratio", ratio);
                            PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", true);
                        } catch (Exception e) {
                            HikLog.debugLog(TAG, e.getMessage());
                        }
                    } else if (jsonArray.getJSONObject(i).containsKey("switchMode")) {
                        // Only an "on" value sets switch mode. The reset above has already set it
                        // false, so a missing or "off" entry leaves it false.
                        String switchMode = jsonArray.getJSONObject(i).getString("switchMode");
                        if ("on".equalsIgnoreCase(switchMode)) {
                            GlobalConfiguration.sSwitchMode = true;
                        }
                    } else if (jsonArray.getJSONObject(i).containsKey("time_zone")) {
                        String timeZone = jsonArray.getJSONObject(i).getString("time_zone");
                        GlobalConfiguration.sTimeZone = timeZone;
                    }
                }

                // With settings known, the pages and controls are built, disconnect is enabled,
                // and cellular is brought up to run the INIT_CONNECTION follow-up.
                initPreviewViewPager();
                setButtonStatus();
                btnDisconnect.setEnabled(true);
                mCellularAction = CELLULAR_ACTION_INIT_CONNECTION;
                NetworkUtil.bringUpCellularNetwork(mActivity, this);
                break;
            // Reply to a setting change. For sound_switch, the dialog is closed, and the preview
            // pages and check box follow sVoiceStatusOld. A value other than on or off leaves them
            // unchanged.
            case 2:
                if ("sound_switch".equalsIgnoreCase(AnalysicResult.getType(msgObj))) {
                    dismissCustomDialog();
                    if (GlobalConfiguration.sVoiceStatusOld.equalsIgnoreCase("on")) {
                        changeVoiceStatus(true);
                    } else if (GlobalConfiguration.sVoiceStatusOld.equalsIgnoreCase("off")) {
                        changeVoiceStatus(false);
                    }
                }
                break;
            // Media path listing from getMediaFilePath. The full settings request goes out first.
            // Entries are then read by position: 0 is normal, 1 is event and 2 is image; entries
            // after the third are ignored.
            case 1280:
                getAllCurrentSettingsOld();
                JSONArray listing = JSON.parseObject(msgObj).getJSONArray("listing");
                for (int i = 0; i < listing.size(); i++) {
                    JSONObject jsonobj = listing.getJSONObject(i);
                    switch (i) {
                        case 0:
                            AmbaUtil.getInstance().setNormalPath(jsonobj.getString("path"));
                            AmbaUtil.getInstance().setNormalType(jsonobj.getString("type"));
                            break;
                        case 1:
                            AmbaUtil.getInstance().setEventPath(jsonobj.getString("path"));
                            AmbaUtil.getInstance().setEventType(jsonobj.getString("type"));
                            break;
                        case 2:
                            AmbaUtil.getInstance().setImgPath(jsonobj.getString("path"));
                            AmbaUtil.getInstance().setImgType(jsonobj.getString("type"));
                            break;
                    }
                }
                break;
            // Device info reply, handled only once getDeviceInfoOld has set sGetDeviceInfoOnStart.
            // Its handling sends the media path request, whose handling sends the settings
            // request, so the old protocol chains 11, 1280 and 3 in that order.
            case 11:
                if (!GlobalConfiguration.sGetDeviceInfoOnStart) {
                    return;
                }
                getMediaFilePath();
                GetDeviceInfoJson getDeviceInfoJson = JSON.parseObject(msgObj, GetDeviceInfoJson.class);
                String serialNum = getDeviceInfoJson.getSerial_num();
                String cameraType = getDeviceInfoJson.getCamera_type();
                String firmVer = getDeviceInfoJson.getFirm_ver();
                String firmLanguage = getDeviceInfoJson.getLanguage();
                String firmDate = getDeviceInfoJson.getFirm_date();
                // A missing serial or language falls back to CN. When the device sent no language
                // and the serial parses as a number within 641378304..641378473, EN is used
                // instead. A serial that does not parse is only logged, and the fallback stays.
                if (TextUtils.isEmpty(serialNum) || TextUtils.isEmpty(firmLanguage)) {
                    firmLanguage = "CN";
                }
                try {
                    long lSerialNum = Long.parseLong(serialNum);
                    if (TextUtils.isEmpty(getDeviceInfoJson.getLanguage())) {
                        if (lSerialNum >= 641378304 && lSerialNum <= 641378473) {
                            firmLanguage = "EN";
                        }
                    }
                } catch (Exception e) {
                    HikLog.errorLog(TAG, "serial num is not long");
                }

                getDeviceInfoAfter(serialNum, cameraType, firmVer, firmLanguage, firmDate);
                break;
            // Activation reply from initConnection. An error is treated as activated, so the
            // connection still goes on. The param "Activated", in any case, is activated; any
            // other value opens the activation flow.
            case 1556:
                dismissCustomDialog();
                if(rval != 0) {
                    getActiveStatusActivated();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(msgObj);
                String activeStatus = jsonObject.getString("param");
                if ("Activated".equalsIgnoreCase(activeStatus)) {
                    getActiveStatusActivated();
                } else {
                    getActiveStatusNotActivated();
                }
                break;
            // Device notifications, ignored until DEVICE_ACTIVATED is set. photo_taken gives HTTP
            // URLs for the image and its thumbnail, which are queued. RES_CHG and AUDIO_SWITCH
            // update globals. camera carries a source name that selects a warning toast and sets
            // sSecCameraAlive.
            case 7:
                if(!MainActivity.DEVICE_ACTIVATED) {
                    return;
                }
                NotificationJson notificationJson = AmbaUtil.getNotificationJSON(msgObj);
                if (notificationJson.getType().equalsIgnoreCase("photo_taken")) {
                    String httpUrl = AmbaUtil.getHTTPUrl(notificationJson.getParam());
                    receivedPhotoTaken(httpUrl, FileUtil.getThumbPathWithThm(httpUrl), FileUtil.getFileDateTime(httpUrl));
                } else if ("RES_CHG".equalsIgnoreCase(notificationJson.getType())) {
                    receivedResolutionChange(notificationJson.getParam());
                } else if ("AUDIO_SWITCH".equalsIgnoreCase(notificationJson.getType())) {
                    receivedAudioSwitch(notificationJson.getParam());
                } else if ("camera".equalsIgnoreCase(notificationJson.getType())) {
                    dismissCustomDialog();
                    // Playback stops before initPreviewViewPager rebuilds the pages below. An
                    // unknown source name maps to -1, which shows no toast and leaves
                    // sSecCameraAlive as it was, but the pages are still rebuilt.
                    stopPlay();
                    int camera = 0;
                    switch (notificationJson.getParam()) {
                        case "ahd_in":
                            camera = 0;
                            break;
                        case "ahd_out":
                            camera = 1;
                            break;
                        case "tvi_out":
                            camera = 2;
                            break;
                        case "tvi_in":
                            camera = 3;
                            break;
                        case "usb_in":
                            camera = 4;
                            break;
                        case "usb_out":
                            camera = 5;
                            break;
                        default:
                            camera = -1;
                            break;
                    }
                    switch (camera) {
                        case 0:
                            showToastWarning(mActivity, getString(R.string.camera_ahd_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            break;
                        case 1:
                            showToastWarning(mActivity, getString(R.string.camera_ahd_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            break;
                        case 2:
                            showToastWarning(mActivity, getString(R.string.camera_tvi_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            break;
                        case 3:
                            showToastWarning(mActivity, getString(R.string.camera_tvi_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            break;
                        case 4:
                            showToastWarning(mActivity, getString(R.string.camera_usb_in));
                            GlobalConfiguration.sSecCameraAlive = "on";
                            break;
                        case 5:
                            showToastWarning(mActivity, getString(R.string.camera_usb_out));
                            GlobalConfiguration.sSecCameraAlive = "off";
                            break;
                    }
                    initPreviewViewPager();
                }
                break;
        }
    }

    /**
     * The location row does nothing until an address has been resolved. Playback opens the
     * time-axis screen only when the cached device capabilities for this firmware report a time
     * axis; with no cache or no support, the standard playback screen opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_disconnect:
                disconnect();
                break;
            case R.id.ib_modify_name:
                Intent intent = new Intent(mActivity, ModifyDeviceNameActivity.class);
                intent.putExtra("param_device_ssid", PreferencesUtils.getString(mActivity, "last_wifi"));
                intent.putExtra("param_device_name", TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName) ? "" : GlobalConfiguration.sCurrentDeviceName);
                intent.putExtra("param_device_serial", mSerialNum);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
                break;
            case R.id.rl_location:
                if (mLocation == null || !isLocationGotten) {
                    return;
                }
                Intent mapLocationIntent = new Intent(mActivity, MapLocationActivity.class);
                mapLocationIntent.putExtra("param_lat", mLatitude);
                mapLocationIntent.putExtra("param_lng", mLongitude);
                mapLocationIntent.putExtra("param_addr", tvLocation.getText().toString());

                startActivity(mapLocationIntent);
                break;
            case R.id.btn_capture:
                captureImage();
                break;
            case R.id.btn_record:
                record();
                break;
            case R.id.btn_playback:
                GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
                if(deviceCapabilitiesBO != null && deviceCapabilitiesBO.hasTimeAxis()) {
                    startActivity(new Intent(mActivity, TimeAxisPlaybackActivity.class));
                }else {
                    startPlayBack();
                }
                break;
        }
    }

    /**
     * Layout follows isLandscape. Landscape fills the screen height and locks paging; portrait
     * brings back the 16:9 box. mActivity is cast to MainActivity to hide or show its tab bar, so
     * this fragment must be hosted by MainActivity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HikLog.infoLog(TAG, "onConfigurationChanged CameraConnectedFragment");
        if (isLandscape) {
            int screenHeight = ScreenUtil.getScreenHeight(mActivity);
            rlPreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
            vpPreview.setNoScroll(true);
            ((MainActivity) mActivity).hideTabLayout();
        } else {
            // Same height rule as in findView: width*9/16 with integer division.
            int height = (ScreenUtil.getScreenWidth(mActivity) * 9) / 16;
            rlPreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            vpPreview.setNoScroll(false);
            ((MainActivity) mActivity).showTabLayout();
        }
    }

    /**
     * Callback from bringUpHttpNetwork, ignored once the fragment is detached. During the first
     * connection it starts the activation check for the active protocol. For a download it sets
     * the storage purpose to NORMAL, so a granted permission starts the queue head.
     */
    @Override
    public void onWifiAvailable() {
        HikLog.infoLog(TAG, "onWifiAvailable");
        if (!isAdded()) {
            return;
        }
        if (mHttpAction == HTTP_ACTION_INIT_CONNECTION) {
            HikLog.infoLog(TAG, "initConnection HTTP_ACTION_INIT_CONNECTION");
            if(CalverelApi.getInstance().isNewProtocol()) {
                getActiveStatus();
            }else {
                initConnection();
            }
        } else {
            mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
            checkStoragePermission();
        }
    }

    /**
     * Callback from bringUpCellularNetwork. The INIT_CONNECTION step starts location, the firmware
     * check with this fragment as listener, the app update check and platform registration. After
     * a download batch it only re-enables the capture button.
     */
    @Override
    public void onCellularAvailable() {
        HikLog.infoLog(TAG, "onCellularAvailable");
        if (!isAdded()) {
            return;
        }
        if (CELLULAR_ACTION_INIT_CONNECTION == mCellularAction) {
            checkLocationPermission();
            FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(this);
            FirmwareUtil.getInstance(mActivity).checkNewFirmware(getContext());
            checkAppUpdate();
            addDeviceToPlatform(mSerialNum);
        } else if (CELLULAR_ACTION_DOWNLOAD == mCellularAction) {
            HikLog.infoLog(TAG, "onCellularAvailable dismissCustomDialog");
            btnCapture.setEnabled(true);
        }
    }

    /**
     * A null result, an error code or an empty address all show the failure text; only a real
     * address makes the location row open the map.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult");
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || TextUtils.isEmpty(result.getAddress())) {
            HikLog.infoLog(TAG, "onGetReverseGeoCodeResult failed");
            setCurrentLocationFailed();
            return;
        }
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult success");
        tvLocation.setText(result.getAddress());
        isLocationGotten = true;
    }

    /**
     * setCurrentLocation starts this lookup from a worker thread, so the result is applied with
     * runOnUiThread. An empty address counts as a failure.
     */
    @Override
    public void onGetGoogleReverseGeoCodeResult(final String address) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(address)) {
                        setCurrentLocationFailed();
                    } else {
                        tvLocation.setText(address);
                        isLocationGotten = true;
                    }
                }
            });
        }
    }

    /**
     * New firmware available: the first bottom page, if attached, shows its red dot, and the
     * version is written to the new_version column of the row matching mSerialNum, so it is still
     * known on later visits.
     */
    @Override
    public void onCheckUpgradeSuccess(GetNewFirmwareBO getNewFirmwareBO) {
        if(mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
            if(mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                ((CameraBottomOneFragment)mBottomFragmentList.get(0)).setRedDotVisibility(true);
            }
        }
        DeviceInfoDBModel deviceInfoDBModel = DBUtil.getDeviceBySerialNum(mSerialNum);
        if(deviceInfoDBModel != null) {
            deviceInfoDBModel.setNewVersion(getNewFirmwareBO.getVersion());
            DbManager dbManager = DBUtil.getDbManager();
            try {
                dbManager.update(deviceInfoDBModel, "new_version");
            } catch (DbException e) {
                HikLog.errorLog("dbUtils", e.getMessage());
            }
        }
    }

    /**
     * Mandatory upgrade. Confirming opens the upgrade dialog only when the SD status is neither
     * "no card" nor "card error"; in those two cases a toast appears and the dialog stays open.
     * Declining disconnects from the device.
     */
    @Override
    public void onCheckForceUpgrade(String newVersion, String updateInfo) {
        if(mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
            if(mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                ((CameraBottomOneFragment)mBottomFragmentList.get(0)).setRedDotVisibility(true);
            }
        }
        showDoubleDialog(getString(R.string.dialog_title_force_update),
                getString(R.string.dialog_content_force_update),
                getString(R.string.dialog_button_force_update_yes),
                getString(R.string.dialog_button_force_update_no), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int buttonType) {
                        if (buttonType == ID_BTN_POSITIVE) {
                            if("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
                                showToastWarning(mActivity, getString(R.string.no_card_to_upgrade));
                            }else if("card error".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
                                showToastWarning(mActivity, getString(R.string.sd_card_error_2));
                            }else {
                                showDeviceUpgradeDialog();
                                dialog.dismiss();
                            }
                        } else if (buttonType == ID_BTN_NEGATIVE) {
                            disconnectFromDevice();
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Check errors and failures both hide the red dot on the first bottom page.
     */
    @Override
    public void onCheckUpgradeSuccessException(String debugMessage) {
        if(mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
            if(mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                ((CameraBottomOneFragment)mBottomFragmentList.get(0)).setRedDotVisibility(false);
            }
        }
    }

    /**
     * Same handling as an upgrade-check exception: the red dot is hidden.
     */
    @Override
    public void onCheckUpgradeFailure(String error) {
        if(mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
            if(mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                ((CameraBottomOneFragment)mBottomFragmentList.get(0)).setRedDotVisibility(false);
            }
        }
    }

    /**
     * Hands the firmware URL, local path and checksum from FirmwareUtil to the upgrade dialog; the
     * getSha256 value travels under the param_firmware_md5 key.
     */
    private void showDeviceUpgradeDialog() {
        if (!isAlive()) {
            return;
        }
        FirmwareUtil firmwareUtil = FirmwareUtil.getInstance(mActivity);
        DeviceUpgradeDialogFragment fragment = new DeviceUpgradeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_firmware_url", firmwareUtil.getNewFirmUrl());
        bundle.putSerializable("param_firmware_path", firmwareUtil.getNewFirmLocalUrl());
        bundle.putSerializable("param_firmware_md5", firmwareUtil.getSha256());
        fragment.setArguments(bundle);
        fragment.showAllowingStateLoss(getChildFragmentManager());
    }

    /**
     * Same as disconnect, except that on the old protocol it also runs onWifiDisconnected right
     * away when hosted by a BaseActivity. The new protocol reaches the host's onWifiDisconnected
     * through stopSession and disconnectInternal.
     */
    private void disconnectFromDevice() {
        GlobalConfiguration.sAppToDisconnectWithWiFi = false;
        GlobalConfiguration.sWiFiConnectedFromApp = false;
        if (CalverelApi.getInstance().isNewProtocol()) {
            stopSession();
        } else {
            GlobalConfiguration.sAppHasConnectedDevice = false;
            AmbaUtil.getInstance().stopClient();
            if (getActivity() instanceof BaseActivity) {
                onWifiDisconnected();
            }
        }
    }

    /**
     * ViewPager切换之后
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Location updates follow visibility. Hiding stops them; showing runs the permission
        // check, which leads to getPhoneLocation. The flag is set true here before permission is
        // known.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && isLocationListenerRegistered) {
            unRegisterLocationListener();
        } else if (isVisibleToUser && !isLocationListenerRegistered) {
            checkLocationPermission();
            isLocationListenerRegistered = true;
        }
    }

    /**
     * New-protocol notifications, ignored until activation. The param is parsed as a JSON array
     * first, and a param that does not parse drops the notification. photoTaken takes the first
     * file of its list. For microphone, status 1 means on and any other value off.
     */
    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        if(!MainActivity.DEVICE_ACTIVATED) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = JSONArray.parseArray(notificationModel.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }
        if ("photoTaken".equalsIgnoreCase(notificationModel.getType())) {
            FileModel fileModel = notificationModel.getFileList().get(0);
            receivedPhotoTaken(fileModel.getFilePath(), fileModel.getThumbPath(), fileModel.getStartTime());
        } else if ("resolutionChange".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if(jsonArray.getJSONObject(i).containsKey("resolution")) {
                    receivedResolutionChange(jsonArray.getJSONObject(i).getString("resolution"));
                }
            }
        } else if ("microphone".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if(jsonArray.getJSONObject(i).containsKey("status")) {
                    receivedAudioSwitch(jsonArray.getJSONObject(i).getInteger("status") == 1 ? "on" : "off");
                }
            }
        }
    }

    /**
     * Storage granted: mStoragePermission picks the follow-up. NORMAL starts the queue head by
     * HTTP when sPlaybackProtocol is 0, otherwise over the private protocol; an empty queue starts
     * nothing.
     */
    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            AppUpdateUtil.getInstance().appUpdate(mActivity);
        } else if(CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            HikLog.infoLog("private", "size = " + mThumbUrlList.size());
            if (mThumbUrlList.size() > 0) {
                if (GlobalConfiguration.sPlaybackProtocol == 0) {
                    downloadCaptureThumb();
                } else {
                    HikLog.infoLog("private", "downloadCaptureThumbByPrivate");
                    downloadCaptureThumbByPrivate();
                }
            }
        }else {
            startEventRecord();
        }
    }

    /**
     * For a NORMAL request, and only when all three lists have entries, denial drops the queue
     * head so its URLs are not reused.
     */
    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        if ((CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) &&
                mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
            mThumbUrlList.remove(0);
            mFileUrlList.remove(0);
            mStartTimeList.remove(0);
        }
    }

    /**
     * Permission granted: the denied flag is cleared and the first location read starts.
     */
    @Override
    protected void checkLocationPermissionAfter() {
        super.checkLocationPermissionAfter();
        isLocationPermissionDenied = false;
        getPhoneLocation();
    }

    @Override
    protected void checkLocationPermissionDenied() {
        super.checkLocationPermissionDenied();
        isLocationPermissionDenied = true;
    }

    /**
     * Returns the page registered through setPreviewFragment if there is one, else the page at
     * mPreviewPosition if it exists and is a CameraPreviewFragment. It returns null before the
     * pager is built, and every caller checks for that.
     */
    private CameraPreviewFragment getCurrentPreviewFragment() {
        if (null != mPreviewFragment) {
            return mPreviewFragment;
        }
        if (null != mPreviewFragmentList && mPreviewFragmentList.size() > mPreviewPosition) {
            Fragment fragment = mPreviewFragmentList.get(mPreviewPosition);
            if (null != fragment && fragment instanceof CameraPreviewFragment) {
                return (CameraPreviewFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Recording needs storage access first; checkStoragePermissionAfter starts it on the current
     * page when the purpose is RECORD.
     */
    public void record() {
        mStoragePermission = CHECK_STORAGE_PERMISSION_RECORD;
        checkStoragePermission();
    }

    /**
     * Clears the Wi-Fi ownership flags. The new protocol then stops the session, which goes on to
     * disconnect and notify the host; the old protocol stops the AmbaUtil client.
     */
    public void disconnect() {
        GlobalConfiguration.sAppToDisconnectWithWiFi = false;
        GlobalConfiguration.sWiFiConnectedFromApp = false;
        if (CalverelApi.getInstance().isNewProtocol()) {
            stopSession();
        } else {
            GlobalConfiguration.sAppHasConnectedDevice = false;
            AmbaUtil.getInstance().stopClient();
        }
    }

    public void setPreviewFragment(CameraPreviewFragment previewFragment) {
        mPreviewFragment = previewFragment;
    }

    /**
     * Page indicators show only outside full screen and only with more than one stream.
     */
    public void showOrHideRadioGroupPreview(boolean isZoomIn) {
        if (isZoomIn && GlobalConfiguration.sStreamNum > 1) {
            rgPreview.setVisibility(View.VISIBLE);
        } else {
            rgPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the SD status refresh to every preview page.
     */
    public void setSDStatus() {
        if (null != mPreviewFragmentList) {
            for (int i = 0; i < mPreviewFragmentList.size(); i++) {
                if (null != mPreviewFragmentList.get(i) && mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                    CameraPreviewFragment previewFragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                    previewFragment.setSDStatus();
                }
            }
        }
    }

    /**
     * Old-protocol start of the connection; the reply arrives as type 1556 in handleMessage.
     */
    public void initConnection() {
        HikLog.debugLog(TAG, "initConnection AMBA_GET_ACTIVE_STATUS");
        AmbaUtil.getInstance().sendRequest(1556, null, "dev_active_status");
    }

    /**
     * The flag set here is what lets handleMessage process the type 11 reply.
     */
    public void getDeviceInfoOld() {
        GlobalConfiguration.sGetDeviceInfoOnStart = true;
        AmbaUtil.getInstance().sendRequest(11, null, null);
    }

    /**
     * New-protocol device info. Language is EN only for LANGUAGE_EN and CN otherwise. Settings are
     * requested on success and on failure alike, so the chain always goes on to
     * getAllCurrentSettings.
     */
    public void getDeviceInfo() {
        SystemSettingApi.getDeviceInfo(new CalverelResponseListener<GetDeviceInfoBO>() {
            @Override
            public void onCalverelResponseSuccess(final GetDeviceInfoBO getDeviceInfoBO) {
                String serialNum = getDeviceInfoBO.getSerialNum();
                String cameraType = getDeviceInfoBO.getDeviceType();
                String firmVer = getDeviceInfoBO.getFirmVer();
                String firmLanguage = LanguageType.LANGUAGE_EN == getDeviceInfoBO.getLanguage() ? "EN" : "CN";
                String firmDate = getDeviceInfoBO.getFirmDate();

                getDeviceInfoAfter(serialNum, cameraType, firmVer, firmLanguage, firmDate);
                getAllCurrentSettings();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                getAllCurrentSettings();
            }
        });
    }

    /**
     * Stops playback on every preview page, not only the selected one.
     */
    public void stopPlay() {
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            if (mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment fragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                fragment.stopPlay();
            }
        }
    }

    /**
     * Skipped when the fragment is not alive. Stores the firmware name, version and language in
     * the deviceInfo preference file with apply, so the write finishes in the background.
     */
    public void saveDeviceInfoToSP(String firmName, String firmVersion, String firmLanguage) {
        if (!isAlive() || mActivity == null) {
            return;
        }
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("firmName", firmName);
        editor.putString("firmVersion", firmVersion);
        editor.putString("firmLanguage", firmLanguage);
        editor.apply();

        HikLog.debugLog(TAG, "Save device info: " + firmName + " / " + firmVersion + " / " + firmLanguage);
    }

    /**
     * Downloads the image at the queue head into Config.IMG_DOWNLOAD_PATH under the name taken
     * from its URL. On success it copies the thumbnail's GPS tags, asks the media scanner to index
     * the file, saves a media row and shows a share toast. onFinished then moves the queue on.
     */
    public void downloadCaptureImage() {
        HikLog.infoLog("httpUtils", "downloadCaptureImage");
        String url = mFileUrlList.get(0);
        String fileName = FileUtil.getFileNameWithType(url);

        final String filePath = Config.IMG_DOWNLOAD_PATH + fileName;

        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(filePath);
        requestParams.setAutoResume(false);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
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
                // FileUtil.getImageLocation reads the downloaded thumbnail. Entries 0 to 3 become
                // longitude, its reference, latitude and its reference, and a fifth entry, when
                // present, becomes the model tag. Fewer than four entries skips the EXIF step.
                String[] locations = FileUtil.getImageLocation(mThumbPath);
                if (locations != null && locations.length >= 4) {
                    try {
                        ExifInterface exif = new ExifInterface(filePath);
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);
                        if (locations.length == 5) {
                            exif.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                        }
                        exif.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }
                // The scan broadcast makes the new file show up in media queries without waiting
                // for a full rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(filePath);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mActivity.sendBroadcast(intent);

                DbManager dbManager = DBUtil.getDbManager();
                MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
                mediaFileDBModel.setFilePath(filePath);
                mediaFileDBModel.setThumbPath(mThumbPath);
                mediaFileDBModel.setGpsPath("");
                // The queue head is still this item here; xUtils calls onFinished, which removes
                // it, only after onSuccess or onError.
                mediaFileDBModel.setStartTime(mStartTimeList.get(0));
                mediaFileDBModel.setType(4);
                mediaFileDBModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                try {
                    dbManager.save(mediaFileDBModel);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

                showToastImageShare(mActivity, filePath, getString(R.string.preview_capture_success));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "image download onError " + ex.getMessage());
                // A message containing ENOSPC means storage is full and gets its own toast; every
                // other error shows the general download failure.
                if (ex.getMessage().contains("ENOSPC")) {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                } else {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_photo_count_zero));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.infoLog("httpUtils", "image download onCancelled");
            }

            // Runs after success and after failure. It lowers the pending count, drops the queue
            // head and starts the next thumbnail. With two quick captures the count is 2: the
            // first finish leaves 1 with one item still queued, and the second leaves 0, which
            // brings cellular up if the fragment is resumed and visible.
            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "image download onFinished");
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

    /**
     * Private-protocol version of downloadCaptureImage. A PrivateProtocolThread streams the file
     * in chunks through the listener, and the thread runs on the application's executor.
     */
    public void downloadCaptureImageByPrivate() {
        HikLog.infoLog("private", "downloadCaptureImageByPrivate");
        String url = mFileUrlList.get(0);
        String fileName = FileUtil.getFileNameWithType(url);
        final String filePath = Config.IMG_DOWNLOAD_PATH + fileName;
        PrivateProtocolThread thread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int contentLength) {

            }

            @Override
            public void onDataReceived(byte[] bytes) {
                // The first chunk is kept as it is; later chunks are joined onto it.
                if (mImageBytes == null) {
                    mImageBytes = bytes;
                } else {
                    mImageBytes = FileUtil.addBytes(mImageBytes, bytes);
                }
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
                        // When the write fails for lack of space, the failure toast is shown, the
                        // buffer is cleared, the queue moves on, and both the thumbnail and the
                        // partial image are deleted. Any other write error falls through to the
                        // EXIF, scan and database steps.
                        if(StringUtil.isNoSpaceException(e.getMessage())) {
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
                String[] locations = FileUtil.getImageLocation(mThumbPath);
                if (locations != null && locations.length >= 4) {
                    try {
                        ExifInterface exif = new ExifInterface(filePath);
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);
                        if (locations.length == 5) {
                            exif.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                        }
                        exif.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(filePath);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mActivity.sendBroadcast(intent);

                DbManager dbManager = DBUtil.getDbManager();
                MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
                mediaFileDBModel.setFilePath(filePath);
                mediaFileDBModel.setThumbPath(mThumbPath);
                mediaFileDBModel.setGpsPath("");
                // The queue head is still this item here; downloadCaptureImageByPrivateFinished
                // removes it only after the row is saved.
                mediaFileDBModel.setStartTime(mStartTimeList.get(0));
                mediaFileDBModel.setType(4);
                mediaFileDBModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                try {
                    dbManager.save(mediaFileDBModel);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                showToastImageShare(mActivity, filePath, getString(R.string.preview_capture_success));
                downloadCaptureImageByPrivateFinished();
            }

            @Override
            public void onDataFailed(int errorCode) {
                // A failed read saves nothing but still moves the queue on, so later captures are
                // not blocked.
                mImageBytes = null;
                downloadCaptureImageByPrivateFinished();
            }
        }, url);
        MyApplication.getInstance().getSingleThreadExecutor().execute(thread);
    }

    /**
     * Full-screen landscape. isLandscape is set before the orientation request so
     * onConfigurationChanged chooses the landscape layout. The title and indicators are hidden and
     * location updates stop.
     */
    public void previewZoomOut() {
        isLandscape = true;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlCameraTitle.setVisibility(View.GONE);
        rgPreview.setVisibility(View.GONE);
        unRegisterLocationListener();
    }

    /**
     * Back to portrait. Indicators come back for more than one stream, and location is requested
     * again unless permission was denied.
     */
    public void previewZoomIn() {
        isLandscape = false;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlCameraTitle.setVisibility(View.VISIBLE);
        if (GlobalConfiguration.sStreamNum > 1) {
            rgPreview.setVisibility(View.VISIBLE);
        }
        if(!isLocationPermissionDenied) {
            checkLocationPermission();
            isLocationListenerRegistered = true;
        }
    }

    /**
     * Lets the host's back handling leave full screen through the current page; nothing happens
     * when there is no page.
     */
    public void onBackPressedPreviewZoomIn() {
        CameraPreviewFragment previewFragment = getCurrentPreviewFragment();
        if (null != previewFragment) {
            previewFragment.previewZoomIn();
        }
    }

    /**
     * The button's enabled state guards against repeated taps while a capture is pending. The
     * count rises before the request, so the photo-taken notification is accepted. The dialog
     * times out after 15*1000 = 15000 ms.
     */
    public void captureImage() {
        HikLog.debugLog(TAG, "captureImage: " + btnCapture.isEnabled());
        if (!btnCapture.isEnabled()) {
            return;
        }
        GlobalConfiguration.sToastClickEnabled = true;
        mPhotoTaken++;
        btnCapture.setEnabled(false);
        showCustomProgressDialog(getString(R.string.take_photo_loading), 15 * 1000, false, getString(R.string.take_photo_failed));
        if (CalverelApi.getInstance().isNewProtocol()) {
            takePhoto();
        } else {
            AmbaUtil.getInstance().sendRequest(769, null, null);
        }
    }

    /**
     * Does nothing before the preview pager has a page.
     */
    public void startEventRecord() {
        CameraPreviewFragment previewFragment = getCurrentPreviewFragment();
        if (null != previewFragment) {
            previewFragment.startRecord();
        }
    }

    /**
     * Called from outside so a preview page can release the capture button.
     */
    public void enableCaptureButton() {
        btnCapture.setEnabled(true);
    }

    /**
     * Does nothing before getPhoneLocation has created the manager. Without either location
     * permission it returns early and leaves the flag true; otherwise it removes updates and marks
     * the listener unregistered.
     */
    public void unRegisterLocationListener() {
        if (mLocationManager != null && mLocationListener != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.removeUpdates(mLocationListener);
            isLocationListenerRegistered = false;
        }
    }

    /**
     * Rebuilds the preview pages from sStreamNum and resets the position to 0. One stream gets a
     * single page for stream 1 and no indicators. More streams get their pages asynchronously from
     * getCameraStatus. The page listener keeps indicator, position and surface info in step.
     */
    private void initPreviewViewPager() {
        mPreviewFragmentList = new ArrayList<>();
        rgPreview.removeAllViews();
        vpPreview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Indicator ids equal page indexes, so check(i) selects the dot that matches the
                // page.
                rgPreview.check(i);
                mPreviewPosition = i;
                CameraPreviewFragment cameraPreviewFragment = getCurrentPreviewFragment();
                if(null != cameraPreviewFragment) {
                    cameraPreviewFragment.setSurfaceInfo();
                };
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mPreviewPosition = 0;
        if (GlobalConfiguration.sStreamNum > 1) {
            getCameraStatus();
        }else {
            CameraPreviewFragment fragment = new CameraPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_stream", 1);
            bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
            fragment.setArguments(bundle);
            mPreviewFragmentList.add(fragment);

            CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
            vpPreview.setAdapter(adapter);

            rgPreview.setVisibility(View.GONE);
        }

        if (null != mPreviewFragment) {
            mPreviewFragment.setSurfaceInfo();
        }
    }

    /**
     * Builds one page for each stream whose connStat is 0, numbering streams from 1. With
     * sStreamNum 2 and statuses [0, 1], only stream 1 gets a page and the indicators stay hidden.
     * A list of one or no entries, or a failed request, falls back to a page for every stream.
     */
    private void getCameraStatus() {
        SystemSettingApi.getCameraStatus(new CalverelResponseListener<GetCameraStatusBO>() {
            @Override
            public void onCalverelResponseSuccess(GetCameraStatusBO getCameraStatusBO) {
                if(getCameraStatusBO.getCameraStatusList() != null && getCameraStatusBO.getCameraStatusList().size() > 1) {
                    for(int i = 0; i < GlobalConfiguration.sStreamNum; i++) {
                        int connStat = getCameraStatusBO.getCameraStatusList().get(i).getConnStat();
                        if(connStat == 0) {
                            CameraPreviewFragment fragment = new CameraPreviewFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("param_stream", i+1);
                            bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
                            fragment.setArguments(bundle);
                            mPreviewFragmentList.add(fragment);
                        }
                    }
                    CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
                    vpPreview.setAdapter(adapter);
                    if(mPreviewFragmentList.size() > 1) {
                        int marginRg = TranslateUtil.dip2px(mActivity, 5);
                        rgPreview.setVisibility(View.VISIBLE);
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(marginRg, marginRg, marginRg, marginRg);
                        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
                            RadioButton radioButton = new RadioButton(mActivity);
                            radioButton.setId(i);
                            radioButton.setEnabled(false);
                            radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
                            rgPreview.addView(radioButton, layoutParams);
                        }
                        // Clearing with -1 before checking 0 makes sure the first dot is selected
                        // even when the group still remembers id 0 from an earlier build.
                        rgPreview.check(-1);
                        rgPreview.check(0);
                    }else {
                        rgPreview.setVisibility(View.GONE);
                    }
                }else {
                    initPreviewViewPagerWithoutStatus();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                initPreviewViewPagerWithoutStatus();
            }
        });
    }

    /**
     * Fallback used when camera status is unknown. It adds one page per stream, numbered from 1,
     * and one indicator per page, selecting the first.
     */
    private void initPreviewViewPagerWithoutStatus() {
        for(int i =0; i < GlobalConfiguration.sStreamNum; i++) {
            CameraPreviewFragment fragment = new CameraPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_stream", i+1);
            bundle.putInt("param_type", CameraPreviewFragment.PARAM_TYPE_PREVIEW);
            fragment.setArguments(bundle);
            mPreviewFragmentList.add(fragment);
        }

        int marginRg = TranslateUtil.dip2px(mActivity, 5);
        rgPreview.setVisibility(View.VISIBLE);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginRg, marginRg, marginRg, marginRg);
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setId(i);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgPreview.addView(radioButton, layoutParams);
        }
        rgPreview.check(-1);
        rgPreview.check(0);
    }

    /**
     * Two fixed pages with swiping turned off and indicators hidden, so the pages change only from
     * code. The list is cleared first, so index 0 holds the new CameraBottomOneFragment.
     */
    private void initBottomViewPager() {
        int marginRg = TranslateUtil.dip2px(mActivity, 5);
        mBottomFragmentList.clear();
        rgBottom.removeAllViews();
        mBottomFragmentList.add(new CameraBottomOneFragment());
        mBottomFragmentList.add(new CameraBottomTwoFragment());
        CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mBottomFragmentList);
        vpBottom.setAdapter(adapter);
        vpBottom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                rgBottom.check(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginRg, marginRg, marginRg, marginRg);
        for (int i = 0; i < mBottomFragmentList.size(); i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setId(i);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgBottom.addView(radioButton, layoutParams);
        }
        rgBottom.check(-1);
        rgBottom.check(0);

        vpBottom.setNoScroll(true);
        rgBottom.setVisibility(View.GONE);
    }

    /**
     * Old-protocol message types this fragment subscribes to. handleMessage acts on 3, 2, 1280,
     * 11, 1556 and 7, handles errors for 769, and lets the other types pass without action.
     */
    private void addSubscribeList() {
        List<Integer> subList = new ArrayList<>();
        subList.add(769);
        subList.add(513);
        subList.add(517);
        subList.add(7);
        subList.add(-10);
        subList.add(4);
        subList.add(1556);
        subList.add(11);
        subList.add(1280);
        subList.add(3);
        subList.add(27);
        subList.add(2);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subList, this);
    }

    /**
     * New-protocol activation check. A failed request is treated as activated, like the error path
     * for type 1556.
     */
    private void getActiveStatus() {
        SystemSettingApi.getActiveStatus(new CalverelResponseListener<GetActiveStatusBO>() {
            @Override
            public void onCalverelResponseSuccess(GetActiveStatusBO getActiveStatusBO) {
                if(getActiveStatusBO.isActive()) {
                    getActiveStatusActivated();
                }else {
                    getActiveStatusNotActivated();
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                getActiveStatusActivated();
            }
        });
    }

    /**
     * Turns auto time sync off until the time capability step may turn it on again. It marks the
     * device activated, resets to one stream, builds both pagers and goes on to SD info, which
     * leads to device info and settings.
     */
    private void getActiveStatusActivated() {
        HikLog.infoLog(TAG, "Activated");
        CalverelApi.getInstance().setAutoSyncTime(false);

        MainActivity.DEVICE_ACTIVATED = true;
        GlobalConfiguration.sStreamNum = 1;
        initPreviewViewPager();
        initBottomViewPager();

        getSDInfo();
    }

    /**
     * New protocol: the SD result sets sSDStatus and device info is requested either way.
     * AE_SDCARD_NOT_EXIST means "no card" and any other failure "card error". The old protocol
     * sends request 100 with its start flag set.
     */
    private void getSDInfo() {
        if (CalverelApi.getInstance().isNewProtocol()) {
            StorageApi.getSDInfo(new GetSDInfoDTO(), new CalverelResponseListener<GetSDInfoBO>() {
                @Override
                public void onCalverelResponseSuccess(GetSDInfoBO getSDInfoBO) {
                    onSdCardAccessed(getSDInfoBO);
                    getDeviceInfo();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    if (CalverelErrorCodesEnum.AE_SDCARD_NOT_EXIST.getType() == baseBO.getResult()) {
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

    /**
     * A value of -1 in either capacity means no card. Two values that are both zero or more mean a
     * normal card and notify the parent fragment. Any other negative value means a card error:
     * total 0 and free 0 counts as normal, while free -2 counts as an error.
     */
    private void onSdCardAccessed(GetSDInfoBO getSDInfoBO) {
        int totalCapacity = getSDInfoBO.getTotalSpace();
        int freeCapacity = getSDInfoBO.getFreeSpace();
        getSDInfoBO.getResidualLife();
        getSDInfoBO.getHealthStatus();

        if (freeCapacity == -1 || totalCapacity == -1) {
            GlobalConfiguration.sSDStatus = "no card";
        } else {
            if (freeCapacity >= 0 && totalCapacity >= 0) {
                GlobalConfiguration.sSDStatus = "normal";
                // The parent is expected to be the CameraConnectedFragment from the automobile
                // fragment package, a different class with the same simple name.
                if(getParentFragment() != null && getParentFragment() instanceof com.hikvision.automobile.fragment.CameraConnectedFragment) {
                    ((com.hikvision.automobile.fragment.CameraConnectedFragment)getParentFragment()).setSDStatus();
                }
                Map<String, String> map = new HashMap<>();
                map.put("capacity", String.valueOf(totalCapacity));
            } else {
                GlobalConfiguration.sSDStatus = "card error";
            }
        }
    }

    /**
     * Not activated: DEVICE_ACTIVATED false makes setButtonStatus disable the controls, disconnect
     * stays usable and the activation screen opens. A device row is written with empty info.
     * Settings and capabilities are not loaded on this path.
     */
    private void getActiveStatusNotActivated() {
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

    /**
     * The firmware info is handed to FirmwareUtil before getFirmKey is read, so mCapabilityKey
     * comes from this device's values. The info is then saved to preferences, and the device row
     * and title are updated.
     */
    private void getDeviceInfoAfter(String serialNum, String cameraType, String firmVer, String firmLanguage, String firmDate) {
        if (!isAlive() || mActivity == null) {
            return;
        }

        FirmwareUtil firmwareUtil = FirmwareUtil.getInstance(mActivity);
        firmwareUtil.setFirmInfo(cameraType, firmVer, firmLanguage, firmDate);
        mCapabilityKey = firmwareUtil.getFirmKey();
        saveDeviceInfoToSP(cameraType, firmVer, firmLanguage);
        initCameraInfo(serialNum, cameraType, firmVer, firmLanguage);
    }

    /**
     * The reply arrives as type 1280 in handleMessage.
     */
    private void getMediaFilePath() {
        AmbaUtil.getInstance().sendRequest(1280, null, null);
    }

    /**
     * The reply arrives as type 3 in handleMessage.
     */
    private void getAllCurrentSettingsOld() {
        AmbaUtil.getInstance().sendRequest(3, null, null);
    }

    /**
     * Reads channel 1 settings. On success it starts capability loading, resets the fields this
     * reply fills, applies the same F1 volume rule as the old protocol, stores resolution, encode
     * mode, microphone, package format, horizon line and time zone, then enables the controls and
     * brings up cellular.
     */
    private void getAllCurrentSettings() {
        BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
        baseChannelDTO.setChanNo(1);
        SystemSettingApi.getAllCurrentSettings(baseChannelDTO, new CalverelResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAllCurrentSettingsBO getAllCurrentSettingsBO) {
                if (!isAlive() || mActivity == null) {
                    return;
                }
                getCapabilities();

                PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", false);

                resetGlobalConfigurationNewProtocol();

                int volume = 0;
                try {
                    volume = Integer.parseInt(getAllCurrentSettingsBO.getVolume());
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                // A volume that does not parse stays 0 and is never scaled. Above 70 on F1
                // firmware it is scaled to 70 percent, so 100 becomes 70, and the device's reply
                // is ignored.
                if (volume != 0) {
                    if (FirmwareUtil.getInstance(mActivity).getFirmName().toUpperCase().endsWith("-F1") && volume > 70) {
                        volume = (int) (volume * 0.7);
                        SetSettingDTO setSettingDTO = new SetSettingDTO();
                        setSettingDTO.setType("volume");
                        setSettingDTO.setParam(String.valueOf(volume));

                        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
                            @Override
                            public void onCalverelResponseSuccess(SetSettingBO setSettingBO) {

                            }

                            @Override
                            public void onCalverelResponseFailure(BaseBO baseBO) {

                            }
                        });
                    }
                }
                // A null resolution or encode mode becomes an empty string, so later equality
                // checks do not meet null.
                String resolution = getAllCurrentSettingsBO.getResolution() == null ? "" : getAllCurrentSettingsBO.getResolution().getDescription();
                GlobalConfiguration.sResolution = TranslateUtil.translateToCN(resolution, mActivity);
                GlobalConfiguration.sEncodeMode = getAllCurrentSettingsBO.getEncodeMode() != null ? getAllCurrentSettingsBO.getEncodeMode().getDescription() : "";
                GlobalConfiguration.sVoiceStatus = getAllCurrentSettingsBO.getMicrophone() ? "on" : "off";
                if (getAllCurrentSettingsBO.getPackageFormat() != null && PackageFormatType.PACKAGE_FORMAT_PS == getAllCurrentSettingsBO.getPackageFormat()) {
                    GlobalConfiguration.sPackageFormat = 0;
                } else {
                    GlobalConfiguration.sPackageFormat = 1;
                }

                if(!TextUtils.isEmpty(getAllCurrentSettingsBO.getHorizonVanishLine())) {
                    try {
                        int ratio = Integer.parseInt(getAllCurrentSettingsBO.getHorizonVanishLine());
                        PreferencesUtils.putInt(mActivity, "horizontal_line_ratio", ratio);
                        PreferencesUtils.putBoolean(mActivity, "horizontal_line_support", true);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }

                GlobalConfiguration.sTimeZone = getAllCurrentSettingsBO.getTimeZone();
                if (null != mPreviewFragment) {
                    mPreviewFragment.setSurfaceInfo();
                }
                setButtonStatus();
                btnDisconnect.setEnabled(true);
                mCellularAction = CELLULAR_ACTION_INIT_CONNECTION;
                NetworkUtil.bringUpCellularNetwork(mActivity, CameraConnectedFragment.this);
            }

            // On failure the error is shown and disconnect is enabled; the other controls stay
            // disabled.
            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                if (!isAlive() || mActivity == null) {
                    return;
                }
                dismissCustomDialog();
                showToastFailure(mActivity, baseBO.getErrorMsg());
                btnDisconnect.setEnabled(true);
            }
        });
    }

    /**
     * If this firmware's preference file marks the capabilities as cached under mCapabilityKey,
     * the globals are rebuilt from the stored objects. Otherwise the file is cleared, when the
     * firmware info is non-empty, and the whole chain is fetched. Only the bluetooth step marks
     * the set complete, so a chain cut short is fetched again on the next connection.
     */
    private void getCapabilities() {
        if (!isAlive() || mActivity == null) {
            return;
        }
        boolean hasSetCapabilities = PreferencesUtils.getBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, false);
        if(hasSetCapabilities) {
            initGlobalConfiguration();
        }else {
            String universalKey = FirmwareUtil.getInstance(mActivity).getFirmInfo();
            if(!TextUtils.isEmpty(universalKey)) {
                PreferencesUtils.clearFile(mActivity, universalKey);
            }
            getGlobalCapabilities();
        }
    }

    /**
     * Stores the top-level flags and starts the chain. A failure records the set as incomplete,
     * and no detail request is sent.
     */
    private void getGlobalCapabilities() {
        CapabilityApi.getCapabilities(new CalverelResponseListener<GetCapabilitiesBO>() {
            @Override
            public void onCalverelResponseSuccess(GetCapabilitiesBO getCapabilitiesBO) {
                mCapabilitiesBO = getCapabilitiesBO;
                getImageCapabilities();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, false);
            }
        });
    }

    /**
     * Every chain step works the same way. It skips to the next step when its flag is unset;
     * otherwise it sends the request, caches the result under a fixed name in the firmware's file,
     * and moves on after success or failure. The order is image, picture, compression, device,
     * network, storage, intelligent, time, bluetooth. A success that arrives after the fragment
     * died ends the chain.
     */
    private void getImageCapabilities() {
        if (!mCapabilitiesBO.hasImageCapability()) {
            getPictureCapabilities();
        } else {
            GlobalConfiguration.sPlaybackProtocol = 0;
            GlobalConfiguration.sPreviewProtocol = 0;
            CapabilityApi.getImageCapabilities(new CalverelResponseListener<GetImageCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetImageCapabilitiesBO getImageCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getPictureCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getImageCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "image_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getPictureCapabilities();
                }
            });
        }
    }

    /**
     * The first listed playback and preview protocol descriptions set the global protocol values.
     * The values are set to 0 just before the request, so if reading the first entry throws, they
     * stay 0.
     */
    private void getPictureCapabilities() {
        if (!mCapabilitiesBO.hasPictureCapability()) {
            getCompressionCapabilities();
        } else {
            GlobalConfiguration.sPlaybackProtocol = 0;
            GlobalConfiguration.sPreviewProtocol = 0;
            BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
            baseChannelDTO.setChanNo(1);
            CapabilityApi.getPictureCapabilities(baseChannelDTO, new CalverelResponseListener<GetPictureCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetPictureCapabilitiesBO getPictureCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    try {
                        GlobalConfiguration.sPlaybackProtocol = PlaybackProtocolType.getTypeByDescription(getPictureCapabilitiesBO.getPlaybackProtocolTypeList().get(0));
                        GlobalConfiguration.sPreviewProtocol = PreviewProtocolType.getTypeByDescription(getPictureCapabilitiesBO.getPreviewProtocolTypeList().get(0));
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                    getCompressionCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getPictureCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "picture_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getCompressionCapabilities();
                }
            });
        }
    }

    /**
     * Asks for the main stream of channel 1 only.
     */
    private void getCompressionCapabilities() {
        if (!mCapabilitiesBO.hasCompressCapability()) {
            getDeviceCapabilities();
        } else {
            StreamDTO streamDTO = new StreamDTO();
            streamDTO.setChanNo(1);
            streamDTO.setStreamType(StreamType.MAIN_STREAM);
            CapabilityApi.getCompressionCapabilities(streamDTO, new CalverelResponseListener<GetCompressionCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetCompressionCapabilitiesBO getCompressionCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getDeviceCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getCompressionCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "compression_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getDeviceCapabilities();
                }
            });
        }
    }

    /**
     * Switch mode is on when more than one device mode is listed. A changed stream count rebuilds
     * the preview pages. Time-axis support is saved to last_support_time_axis and toggles the
     * album video entry on the first bottom page. The cached device_capabilities object is what
     * onClick reads to choose a playback screen.
     */
    private void getDeviceCapabilities() {
        if (!mCapabilitiesBO.hasGenericCapability()) {
            getNetworkCapabilities();
        } else {
            CapabilityApi.getDeviceCapabilities(new CalverelResponseListener<GetDeviceCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetDeviceCapabilitiesBO getDeviceCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getNetworkCapabilities();

                    if (getDeviceCapabilitiesBO.getDeviceMode() != null && getDeviceCapabilitiesBO.getDeviceMode().size() > 1) {
                        GlobalConfiguration.sSwitchMode = true;
                    } else {
                        GlobalConfiguration.sSwitchMode = false;
                    }
                    if (GlobalConfiguration.sStreamNum != getDeviceCapabilitiesBO.getStreamNum()) {
                        GlobalConfiguration.sStreamNum = getDeviceCapabilitiesBO.getStreamNum();
                        initPreviewViewPager();
                    }
                    GlobalConfiguration.sChannelNum = getDeviceCapabilitiesBO.getChanNum();
                    if(getDeviceCapabilitiesBO.hasTimeAxis()) {
                        PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", true);
                        if (mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
                            if (mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                                ((CameraBottomOneFragment) mBottomFragmentList.get(0)).hideAlbumVideo();
                            }
                        }
                    }else {
                        PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", false);
                        if (mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
                            if (mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                                ((CameraBottomOneFragment) mBottomFragmentList.get(0)).showAlbumVideo();
                            }
                        }
                    }
                    GlobalConfiguration.sCharacterSet = getDeviceCapabilitiesBO.getCharacterSet();
                    CalverelApi.getInstance().setCharacterSet(GlobalConfiguration.sCharacterSet);

                    PreferencesUtils.saveObjToSP(mActivity, getDeviceCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getNetworkCapabilities();
                }
            });
        }
    }

    /**
     * Network details are only cached; nothing here reads them.
     */
    private void getNetworkCapabilities() {
        if (!mCapabilitiesBO.hasNetworkCapability()) {
            getStorageCapabilities();
        } else {
            CapabilityApi.getNetworkCapabilities(new CalverelResponseListener<GetNetworkCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetNetworkCapabilitiesBO getNetworkCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getStorageCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getNetworkCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "network_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getStorageCapabilities();
                }
            });
        }
    }

    /**
     * Storage type becomes a global. The object is cached first, so initGlobalConfiguration can
     * restore the type on later connections.
     */
    private void getStorageCapabilities() {
        if (!mCapabilitiesBO.hasStorageCapability()) {
            getIntelligentCapabilities();
        } else {
            CapabilityApi.getStorageCapabilities(new CalverelResponseListener<GetStorageCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetStorageCapabilitiesBO getStorageCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getIntelligentCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getStorageCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "storage_capabilities");
                    if(getStorageCapabilitiesBO != null){
                        GlobalConfiguration.sStorageType = getStorageCapabilitiesBO.getStorageType();
                    }
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getIntelligentCapabilities();
                }
            });
        }
    }

    /**
     * Success starts the intelligent sub-chain: prompt, alert, sensor, ADAS, DBA, BSD, then time.
     * A failure skips the whole sub-chain and goes straight to time capabilities.
     */
    private void getIntelligentCapabilities() {
        if (!mCapabilitiesBO.hasIntelliDriveCapability()) {
            getTimeCapabilities();
        } else {
            CapabilityApi.getIntelligentCapabilities(new CalverelResponseListener<GetIntelligentCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentCapabilitiesBO getIntelligentCapabilitiesBO) {
                    mIntelligentCapabilitiesBO = getIntelligentCapabilitiesBO;
                    getIntelligentPromptCapabilities();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getTimeCapabilities();
                }
            });
        }
    }

    /**
     * Each intelligent step tests its own flag on mIntelligentCapabilitiesBO, which must have been
     * set by getIntelligentCapabilities before this sub-chain runs.
     */
    private void getIntelligentPromptCapabilities() {
        if(!mIntelligentCapabilitiesBO.hasPrompt()) {
            getIntelligentAlertCapabilities();
        } else {
            CapabilityApi.getIntelligentPromptCapabilities(new CalverelResponseListener<GetIntelligentPromptCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentPromptCapabilitiesBO getIntelligentPromptCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getIntelligentAlertCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentPromptCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "prompt_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getIntelligentAlertCapabilities();
                }
            });
        }
    }

    /**
     * Same step pattern as prompt; alert details are cached as alert_capabilities.
     */
    private void getIntelligentAlertCapabilities() {
        if(!mIntelligentCapabilitiesBO.hasAlert()) {
            getIntelligentSensorCapabilities();
        } else {
            CapabilityApi.getIntelligentAlertCapabilities(new CalverelResponseListener<GetIntelligentAlertCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentAlertCapabilitiesBO getIntelligentAlertCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getIntelligentSensorCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentAlertCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "alert_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getIntelligentSensorCapabilities();
                }
            });
        }
    }

    /**
     * Same step pattern; sensor details are cached as sensor_capabilities.
     */
    private void getIntelligentSensorCapabilities() {
        if(!mIntelligentCapabilitiesBO.hasSensor()) {
            getAdasCapabilities();
        } else {
            CapabilityApi.getIntelligentSensorCapabilities(new CalverelResponseListener<GetIntelligentSensorCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentSensorCapabilitiesBO getIntelligentSensorCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    getAdasCapabilities();
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentSensorCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "sensor_capabilities");
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getAdasCapabilities();
                }
            });
        }
    }

    /**
     * Same step pattern, except the object is cached before moving on to DBA.
     */
    private void getAdasCapabilities() {
        if(!mIntelligentCapabilitiesBO.hasAdas()) {
            getDbaCapabilities();
        } else {
            CapabilityApi.getIntelligentADASCapabilities(new CalverelResponseListener<GetIntelligentADASCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentADASCapabilitiesBO getIntelligentADASCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentADASCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "adas_capabilities");
                    getDbaCapabilities();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getDbaCapabilities();
                }
            });
        }
    }

    /**
     * Same step pattern as ADAS; DBA details are cached before BSD is checked.
     */
    private void getDbaCapabilities() {
        if(!mIntelligentCapabilitiesBO.hasDba()) {
            getBsdCapabilities();
        } else {
            CapabilityApi.getIntelligentDBACapabilities(new CalverelResponseListener<GetIntelligentDBACapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentDBACapabilitiesBO getIntelligentDBACapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentDBACapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "dba_capabilities");
                    getBsdCapabilities();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getBsdCapabilities();
                }
            });
        }
    }

    /**
     * Last intelligent step; both outcomes rejoin the main chain at time capabilities.
     */
    private void getBsdCapabilities() {
        if (!mIntelligentCapabilitiesBO.hasBsd()) {
            getTimeCapabilities();
        } else {
            CapabilityApi.getIntelligentBSDCapabilities(new CalverelResponseListener<GetIntelligentBSDCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetIntelligentBSDCapabilitiesBO getIntelligentBSDCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    PreferencesUtils.saveObjToSP(mActivity, getIntelligentBSDCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "bsd_capabilities");
                    getTimeCapabilities();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getTimeCapabilities();
                }
            });
        }
    }

    /**
     * Time zone support enables time zone handling in CalverelApi and sends the phone's zone. Auto
     * sync is turned back on unless the boolean "time_capabilities" in the default preferences is
     * false; it defaults to true. That key is separate from the object cached under the same name
     * in the firmware's file.
     */
    private void getTimeCapabilities() {
        if (!mCapabilitiesBO.hasTimeCapability()) {
            getBluetoothCapabilities();
        } else {
            CapabilityApi.getTimeCapabilities(new CalverelResponseListener<GetTimeCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetTimeCapabilitiesBO getTimeCapabilitiesBO) {
                    if (!isAlive() || mActivity == null) {
                        return;
                    }
                    if (getTimeCapabilitiesBO != null && getTimeCapabilitiesBO.hasTimeZone()) {
                        CalverelApi.getInstance().setTimezone(true);
                        setTimezone();
                    } else {
                        CalverelApi.getInstance().setTimezone(false);
                    }
                    if (PreferencesUtils.getBoolean(mActivity, "time_capabilities", true)) {
                        CalverelApi.getInstance().setAutoSyncTime(true);
                    }

                    PreferencesUtils.saveObjToSP(mActivity, getTimeCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "time_capabilities");
                    getBluetoothCapabilities();
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    getBluetoothCapabilities();
                }
            });
        }
    }

    /**
     * Last step of the chain: it marks the capability set complete under mCapabilityKey so the
     * next connection takes the cached path. A device without bluetooth capability also closes the
     * progress dialog here.
     */
    private void getBluetoothCapabilities() {
        if (!isAlive() || mActivity == null) {
            return;
        }
        if (!mCapabilitiesBO.hasBluetoothCapability()) {
            PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, true);
            dismissCustomDialog();
        } else {
            CapabilityApi.getBluetoothCapabilities(new CalverelResponseListener<GetBluetoothCapabilitiesBO>() {
                @Override
                public void onCalverelResponseSuccess(GetBluetoothCapabilitiesBO getBluetoothCapabilitiesBO) {
                    PreferencesUtils.saveObjToSP(mActivity, getBluetoothCapabilitiesBO, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "bluetooth_capabilities");
                    PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, true);
                }

                @Override
                public void onCalverelResponseFailure(BaseBO baseBO) {
                    PreferencesUtils.putBoolean(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), mCapabilityKey, true);
                    dismissCustomDialog();
                }
            });
        }
    }

    /**
     * Sends "zone,country". The zone is the short display name of the default time zone, replaced
     * by DateTimeUtil.getTimeZone(false) when that name lacks "GMT". A phone whose short name is
     * GMT+03:00 with locale country TR sends GMT+03:00,TR. The device's reply is ignored.
     */
    private void setTimezone() {
        StringBuilder sb = new StringBuilder();
        SetTimeZoneDTO dto = new SetTimeZoneDTO();

        String zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        sb.append(zoneName);
        if (!zoneName.contains("GMT")) {
            zoneName = DateTimeUtil.getTimeZone(false);
            sb.append(",").append(zoneName);
        }

        String country = getResources().getConfiguration().locale.getCountry();
        sb.append(",").append(country);

        dto.setTimeZone(zoneName + "," + country);
        TimeApi.setTimeZone(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {

            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {

            }
        });
    }

    /**
     * Enables the controls only for an activated device, then sets the check box from sVoiceStatus
     * ("on" in any case) without firing its listener.
     */
    private void setButtonStatus() {
        if (!MainActivity.DEVICE_ACTIVATED) {
            changeButtonStatus(false);
        } else {
            changeButtonStatus(true);
        }
        checkRecordingCheckBoxSilently(GlobalConfiguration.sVoiceStatus.equalsIgnoreCase("on"));
    }

    /**
     * Disabled controls also drop to half opacity.
     */
    private void changeButtonStatus(boolean isEnable) {
        btnCapture.setEnabled(isEnable);
        btnRecord.setEnabled(isEnable);
        btnPlayback.setEnabled(isEnable);
        mRecordingCB.setEnabled(isEnable);
        if (isEnable) {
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

    /**
     * Old-protocol reset: everything the type 3 reply can fill, plus stream and channel counts, SD
     * status, switch mode, protocols and storage type, goes back to its default before parsing.
     */
    private void resetGlobalConfiguration() {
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

    /**
     * Resets only the fields getAllCurrentSettings fills, leaving SD status from getSDInfo and the
     * stream count set during activation.
     */
    private void resetGlobalConfigurationNewProtocol() {
        GlobalConfiguration.sResolution = "";
        GlobalConfiguration.sResolution2 = "";
        GlobalConfiguration.sEncodeMode = "";
        GlobalConfiguration.sVoiceStatus = "";
        GlobalConfiguration.sPackageFormat = 1;
        GlobalConfiguration.sTimeZone = "";
    }

    /**
     * Cached path: it repeats the chain's effects from the stored device, picture, time and
     * storage objects, then closes the dialog. Missing objects leave the defaults: protocols 0 and
     * storage type 0.
     */
    private void initGlobalConfiguration() {
        if (!isAlive() || mActivity == null) {
            return;
        }

        GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "device_capabilities");
        if (null != deviceCapabilitiesBO) {
            if (deviceCapabilitiesBO.getDeviceMode() != null && deviceCapabilitiesBO.getDeviceMode().size() > 1) {
                GlobalConfiguration.sSwitchMode = true;
            } else {
                GlobalConfiguration.sSwitchMode = false;
            }
            if (GlobalConfiguration.sStreamNum != deviceCapabilitiesBO.getStreamNum()) {
                GlobalConfiguration.sStreamNum = deviceCapabilitiesBO.getStreamNum();
                initPreviewViewPager();
            }
            GlobalConfiguration.sChannelNum = deviceCapabilitiesBO.getChanNum();
            if(deviceCapabilitiesBO.hasTimeAxis()) {
                PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", true);
                if (mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
                    if (mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                        ((CameraBottomOneFragment) mBottomFragmentList.get(0)).hideAlbumVideo();
                    }
                }
            }else {
                PreferencesUtils.putBoolean(mActivity, "last_support_time_axis", false);
                if (mBottomFragmentList != null && mBottomFragmentList.size() > 0) {
                    if (mBottomFragmentList.get(0) != null && mBottomFragmentList.get(0).isAdded()) {
                        ((CameraBottomOneFragment) mBottomFragmentList.get(0)).showAlbumVideo();
                    }
                }
            }
            GlobalConfiguration.sCharacterSet = deviceCapabilitiesBO.getCharacterSet();
            CalverelApi.getInstance().setCharacterSet(GlobalConfiguration.sCharacterSet);
        }

        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;

        GetPictureCapabilitiesBO getPictureCapabilitiesBO = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "picture_capabilities");
        if (getPictureCapabilitiesBO != null) {
            try {
                GlobalConfiguration.sPlaybackProtocol = PlaybackProtocolType.getTypeByDescription(getPictureCapabilitiesBO.getPlaybackProtocolTypeList().get(0));
                GlobalConfiguration.sPreviewProtocol = PreviewProtocolType.getTypeByDescription(getPictureCapabilitiesBO.getPreviewProtocolTypeList().get(0));
            } catch (Exception e) {
                HikLog.errorLog(TAG, e.getMessage());
            }
        }

        GetTimeCapabilitiesBO timeCapabilitiesBO = (GetTimeCapabilitiesBO) PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "time_capabilities");
        if(timeCapabilitiesBO != null && timeCapabilitiesBO.hasTimeZone()) {
            CalverelApi.getInstance().setTimezone(true);
            setTimezone();
        } else {
            CalverelApi.getInstance().setTimezone(false);
        }

        if(PreferencesUtils.getBoolean(mActivity, "time_capabilities", true)) {
            CalverelApi.getInstance().setAutoSyncTime(true);
        }

        GlobalConfiguration.sStorageType = 0;
        GetStorageCapabilitiesBO getStorageCapabilitiesBO = (GetStorageCapabilitiesBO) PreferencesUtils.getObjFromSp(mActivity, FirmwareUtil.getInstance(mActivity).getFirmInfo(), "storage_capabilities");
        if(getStorageCapabilitiesBO != null) {
            GlobalConfiguration.sStorageType = getStorageCapabilitiesBO.getStorageType();
        }
        dismissCustomDialog();
    }

    /**
     * Looks up the device row by serial, then by SSID, newest first. A row that is found is
     * updated; otherwise a new row is saved. The title shows the stored name, or the last SSID
     * when no name is stored.
     */
    private void initCameraInfo(String serialNum, String cameraType, String firmVer, String firmLanguage) {
        if (!isAlive() || mActivity == null) {
            return;
        }
        String ssid = PreferencesUtils.getString(mActivity, "last_wifi");
        // Prefers the encrypted password stored under "<ssid>_AES". A plain password stored under
        // the SSID is encrypted, saved under the _AES key and removed. With neither, the global
        // current Wi-Fi password is used.
        String password = PreferencesUtils.getString(mActivity, ssid + "_AES");
        String plainPassword = PreferencesUtils.getString(mActivity, ssid);
        if(TextUtils.isEmpty(password)) {
            if(TextUtils.isEmpty(plainPassword)) {
                password = GlobalConfiguration.sCurrentWiFiPassword;
            }else {
                String aesPassword = AESUtils.AESEncrypt(plainPassword, SecretKeyUtil.getAESPublicKey());
                password = aesPassword;
                PreferencesUtils.removeKey(mActivity, ssid);
                PreferencesUtils.putString(mActivity, ssid + "_AES", aesPassword);
            }
        }
        GlobalConfiguration.sCurrentDeviceName = "";
        long nowTime = System.currentTimeMillis();
        mSerialNum = serialNum;
        DbManager dbManager = DBUtil.getDbManager();
        try {
            List<DeviceInfoDBModel> deviceInfoDBModelList = dbManager.selector(DeviceInfoDBModel.class).where("serial_num", "=", serialNum).orderBy("last", true).findAll();
            if(deviceInfoDBModelList == null || deviceInfoDBModelList.size() == 0) {
                deviceInfoDBModelList = dbManager.selector(DeviceInfoDBModel.class).where("ssid", "=", ssid).orderBy("last", true).findAll();
            }

            if (deviceInfoDBModelList != null && deviceInfoDBModelList.size() > 0) {
                DeviceInfoDBModel deviceInfoDBModel = deviceInfoDBModelList.get(0);
                GlobalConfiguration.sCurrentDeviceName = deviceInfoDBModel.getName();
                deviceInfoDBModel.setPassword(password);
                deviceInfoDBModel.setModel(cameraType);
                deviceInfoDBModel.setVersion(firmVer);
                deviceInfoDBModel.setLanguage(firmLanguage);
                deviceInfoDBModel.setLast(nowTime);
                deviceInfoDBModel.setSerialNum(serialNum);
                dbManager.update(deviceInfoDBModel, "password", "model", "version", "language", "last", "serial_num");
            } else {
                List<DeviceInfoDBModel> deviceInfoDBModels = dbManager.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
                // Rows are sorted newest first, so index 4 is the least recently used; removing it
                // when the table holds exactly five keeps five after the insert.
                if (deviceInfoDBModels != null && deviceInfoDBModels.size() == 5) {
                    dbManager.delete(deviceInfoDBModels.get(4));
                }
                DeviceInfoDBModel deviceInfoDBModel = new DeviceInfoDBModel();
                deviceInfoDBModel.setSsid(ssid);
                deviceInfoDBModel.setPassword(password);
                deviceInfoDBModel.setName("");
                deviceInfoDBModel.setLast(nowTime);
                deviceInfoDBModel.setModel(cameraType);
                deviceInfoDBModel.setVersion(firmVer);
                deviceInfoDBModel.setLanguage(firmLanguage);
                deviceInfoDBModel.setSerialNum(serialNum);
                dbManager.save(deviceInfoDBModel);
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }
        HikLog.infoLog(TAG, GlobalConfiguration.sCurrentDeviceName);
        HikLog.infoLog(TAG, PreferencesUtils.getString(mActivity, "last_wifi", ""));
        tvCameraTitle.setText(TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName) ? PreferencesUtils.getString(mActivity, "last_wifi", "") : GlobalConfiguration.sCurrentDeviceName);
    }

    /**
     * Downloads the thumbnail of the queue head into the same folder and records its path in
     * mThumbPath. The image download starts after success or failure, so a failed thumbnail does
     * not hold up the image.
     */
    private void downloadCaptureThumb() {
        HikLog.infoLog("httpUtils", "downloadCaptureThumb");
        String url = mThumbUrlList.get(0);
        String fileName = FileUtil.getFileNameWithType(url);

        mThumbPath = Config.IMG_DOWNLOAD_PATH + fileName;

        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(mThumbPath);
        requestParams.setAutoResume(false);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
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
                downloadCaptureImage();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "thumb download onError " + ex.getMessage());
                downloadCaptureImage();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.infoLog("httpUtils", "thumb download onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "thumb download onFinished");
            }
        });
    }

    /**
     * Private-protocol thumbnail read. Write errors are only logged, and the image read starts
     * after success or failure.
     */
    private void downloadCaptureThumbByPrivate() {
        HikLog.infoLog("private", "downloadCaptureThumbByPrivate");
        String url = mThumbUrlList.get(0);
        String fileName = FileUtil.getFileNameWithType(url);
        mThumbPath = Config.IMG_DOWNLOAD_PATH + fileName;
        PrivateProtocolThread thread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int contentLength) {

            }

            @Override
            public void onDataReceived(byte[] bytes) {
                if (mImageBytes == null) {
                    mImageBytes = bytes;
                } else {
                    mImageBytes = FileUtil.addBytes(mImageBytes, bytes);
                }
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

            @Override
            public void onDataFailed(int errorCode) {
                mImageBytes = null;
                downloadCaptureImageByPrivate();
            }
        }, url);
        MyApplication.getInstance().getSingleThreadExecutor().execute(thread);
    }

    /**
     * Cancels the dialog timeout before the isAdded check, so it cannot fire on a detached
     * fragment. It then re-enables capture, closes the dialog and moves the queue on exactly as
     * the HTTP onFinished does.
     */
    private void downloadCaptureImageByPrivateFinished() {
        HikLog.debugLog(TAG, "downloadCaptureImageByPrivateFinished");

        mHandler.removeCallbacks(dismissDialogRunnable);

        if (!isAdded()) {
            return;
        }
        enableCaptureButton();
        dismissCustomDialog();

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
                NetworkUtil.bringUpCellularNetwork(mActivity, CameraConnectedFragment.this);
            }
        }
    }

    /**
     * Applies the sound state to every preview page and mirrors it in the check box without firing
     * its listener.
     */
    private void changeVoiceStatus(boolean checked) {
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            if (null != mPreviewFragmentList.get(i) && mPreviewFragmentList.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment previewFragment = (CameraPreviewFragment) mPreviewFragmentList.get(i);
                previewFragment.changeVoiceStatus(checked);
            }
        }
        checkRecordingCheckBoxSilently(checked);
    }

    /**
     * Detaches the listener, sets the box, then reattaches it, so a change made by code does not
     * reach onRecordingCheckedChanged and send a request.
     */
    private void checkRecordingCheckBoxSilently(boolean checked) {
        mRecordingCB.setOnCheckedChangeListener(null);
        mRecordingCB.setChecked(checked);
        mRecordingCB.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * The box follows the state reported in onMutated rather than the tap. On an exception it is
     * reset from the Condition check of the requested value. Nothing happens without a current
     * page.
     */
    private void onRecordingCheckedChanged(final boolean checked) {
        CameraPreviewFragment pf = getCurrentPreviewFragment();
        if (null == pf) {
            return;
        }
        pf.setSoundSwitch(checked ? Switch.ON : Switch.OFF, new CameraPreviewFragment.RecordingMutationListener() {
            @Override
            public void onMutated(Switch s) {
                boolean ret = s == Switch.ON ? true : false;
                checkRecordingCheckBoxSilently(ret);
            }

            @Override
            public void onException(Exception e) {
                checkRecordingCheckBoxSilently(Condition.of(checked).isInvalid());
            }
        });
    }

    /**
     * Both outcomes clear the connected flag and go on to disconnectInternal, so a failed stop
     * still ends the connection.
     */
    private void stopSession() {
        SessionApi.stopSession(new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                GlobalConfiguration.sAppHasConnectedDevice = false;
                disconnectInternal();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                GlobalConfiguration.sAppHasConnectedDevice = false;
                disconnectInternal();
            }
        });
    }

    /**
     * The host is told the Wi-Fi is gone whether or not the disconnect succeeded.
     */
    private void disconnectInternal() {
        CalverelApi.getInstance().disconnect(new DisconnectListener() {
            @Override
            public void onDisconnectSuccess(BaseModel baseModel) {
                if(getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onWifiDisconnected();
                }
            }

            @Override
            public void onDisconnectFailed(BaseModel baseModel) {
                if(getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).onWifiDisconnected();
                }
            }
        });
    }

    /**
     * The channel is the page index plus one. Success does nothing here; the photo arrives later
     * as a photoTaken notification. A failure undoes the pending count, shows the error and
     * re-enables capture.
     */
    private void takePhoto() {
        TakePhotoDTO dto = new TakePhotoDTO();
        dto.setChanNo(mPreviewPosition + 1);
        dto.setType(TakePhotoType.NORMAL_PHOTO);
        MediaApi.takePhoto(dto, new CalverelResponseListener<BaseChannelBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseChannelBO baseChannelBO) {

            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                HikLog.errorLog(TAG, "onCalverelResponseFailure.....");
                mPhotoTaken--;
                showToastFailure(mActivity, baseBO.getErrorMsg());
                dismissCustomDialog();
                btnCapture.setEnabled(true);
            }
        });
    }

    /**
     * Standard playback screen, used when no cached time-axis support exists.
     */
    private void startPlayBack() {
        startActivity(new Intent(mActivity, HikPlaybackActivity.class));
    }

    /**
     * Prefers GPS over network among the enabled providers; with neither, it shows the failure
     * text. The last known fix is read on a new thread, then shown on the UI thread, where updates
     * are requested at most every 2000 ms with no minimum distance. Permission is checked again
     * before each LocationManager call.
     */
    private void getPhoneLocation() {
        if (!isAdded()) {
            return;
        }
        if (null == mLocationManager) {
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mLocationManager.requestLocationUpdates(mLocationProvider, 2000, 0, mLocationListener);
                        }
                    });
                } catch (Exception e) {
                    HikLog.errorLog(TAG, "mLocation == null " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * A null location does nothing and keeps the current text. In China mode, GPS coordinates are
     * converted to the map SDK's coordinate type before reverse geocoding; otherwise the raw
     * coordinates go to GoogleMapHelper from a worker thread.
     */
    private void setCurrentLocation(Location location) {
        if (location != null) {
            if (GlobalConfiguration.sIsCN) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(latLng);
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

    /**
     * Clearing the flag makes taps on the location row do nothing until a new address arrives.
     */
    private void setCurrentLocationFailed() {
        tvLocation.setText(R.string.location_failed);
        isLocationGotten = false;
    }

    /**
     * Only reverse geocoding is used, so forward geocode results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Only a forced update is acted on. Both dialog buttons finish the activity. Confirming first
     * asks for storage access with purpose UPDATE, but only when the check is done and a newer
     * version exists.
     */
    private void checkAppUpdate() {
        AppUpdateUtil.getInstance().checkAppUpdate(mActivity, new AppUpdateUtil.OnAppUpdateCheckedListener() {
            @Override
            public void onAppUpdateCheckSuccess(boolean hasNewVersion) {

            }

            @Override
            public void onAppUpdateCheckFail(String code, String message) {

            }

            @Override
            public void onAppUpdateCheckException(Throwable err) {

            }

            @Override
            public void onAppForceUpdate(final String version, String content) {
                Spanned spanned = Html.fromHtml(content);
                showDoubleDialog(getString(R.string.dialog_title_update),
                        getString(R.string.dialog_content_update, version) + "\n\n" + spanned,
                        getString(R.string.dialog_button_update), getString(R.string.cancel),
                        new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialog, int buttonType) {
                                if (buttonType == ID_BTN_POSITIVE) {
                                    AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
                                    if (appUpdateUtil.isChecked() && appUpdateUtil.hasNewVersion(mActivity)) {
                                        mStoragePermission = CHECK_STORAGE_PERMISSION_UPDATE;
                                        checkStoragePermission();
                                    }
                                    dialog.dismiss();
                                    mActivity.finish();
                                } else if (buttonType == ID_BTN_NEGATIVE) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Each notification arms the two-second dialog timeout again. Files are queued only while
     * captures are pending. The first item in an empty queue brings HTTP up with DOWNLOAD; later
     * items wait for the running download to reach them. Two notifications in a row make the queue
     * size 1, which starts, then 2, which waits.
     */
    private void receivedPhotoTaken(String fileUrl, String thumbUrl, String startTime) {
        mHandler.removeCallbacks(dismissDialogRunnable);
        mHandler.postDelayed(dismissDialogRunnable, 2000);
        if (mPhotoTaken > 0) {
            mFileUrlList.add(fileUrl);
            mThumbUrlList.add(thumbUrl);
            mStartTimeList.add(startTime);
            if (mThumbUrlList.size() == 1) {
                mHttpAction = HTTP_ACTION_DOWNLOAD;
                NetworkUtil.bringUpHttpNetwork(mActivity, CameraConnectedFragment.this);
            }
        }
    }

    /**
     * A device notification closes any pending progress dialog and stores the new resolution.
     */
    private void receivedResolutionChange(String resolution) {
        dismissCustomDialog();
        GlobalConfiguration.sResolution = resolution;
    }

    /**
     * A device notification closes any pending progress dialog and stores the new sound state.
     */
    private void receivedAudioSwitch(String audioSwitch) {
        dismissCustomDialog();
        GlobalConfiguration.sVoiceStatus = audioSwitch;
    }

    /**
     * Registers the device with the platform, using the model, version and language from the row
     * matching the serial. Nothing is sent when no row exists or the query fails. An SSL socket
     * factory is applied when SSLUtil returns one, and the reply is only logged.
     */
    private void addDeviceToPlatform(String serialNum) {
        if(!isAlive() || mActivity == null) {
            return;
        }
        RequestParams requestParams = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/device/addDevice.go");
        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(mActivity);

        if (null != sslSocketFactory) {
            requestParams.setSslSocketFactory(sslSocketFactory);
        }

        DeviceInfoDBModel deviceInfoDBModel = null;

        DbManager dbManager = DBUtil.getDbManager();
        try {
            List<DeviceInfoDBModel> deviceInfoDBModelList = dbManager.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", serialNum)
                    .findAll();
            if (deviceInfoDBModelList != null && deviceInfoDBModelList.size() > 0) {
                deviceInfoDBModel = deviceInfoDBModelList.get(0);
            } else {
                return;
            }
        } catch (DbException e) {
            HikLog.infoLog(TAG, e.getMessage());
            return;
        }

        requestParams.addBodyParameter("gtId", PreferencesUtils.getString(mActivity, "getui_id"), "");
        requestParams.addBodyParameter("phoneType", "ANDROID");
        requestParams.addBodyParameter("deviceCode", serialNum);
        requestParams.addBodyParameter("deviceType", deviceInfoDBModel.getModel());
        requestParams.addBodyParameter("firmwareVersion", deviceInfoDBModel.getVersion());
        requestParams.addBodyParameter("language", deviceInfoDBModel.getLanguage());

        // The request dump is wrapped in its own try, so a failure while logging does not stop the
        // post.
        try {
            HikLog.infoLog("httpUtils", "add device to platform request: " + requestParams.toJSONString());
        }catch (Exception e) {
            HikLog.infoLog("httpUtils", "add device to platform request: " + e.getMessage());
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "add device to platform result: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "add device to platform ex: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
