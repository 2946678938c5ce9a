/*
 * Shows and edits the connected device's settings, switching between two protocols at every branch
 * through CalverelApi.isNewProtocol(). On the new protocol, capability objects cached in
 * preferences under the firmware info decide which rows exist, and getAllCurrentSettings then
 * setAllCurrentSettings fill them. On the old protocol, replies queued by receiverMessage are
 * handled in handleMessage, and the full parameter list goes to setAllParams. Three click
 * listeners cover option lists, on/off switches and rows that open dialogs or other screens;
 * option and input screens report back through onActivityResult. getViewByType ties the keys of
 * both protocols to one view, and mTitleArray records which sections got a visible row so their
 * titles can be shown. SD card state, formatting, lock reset, factory reset, reboot and a ticking
 * date-time display are also run here; the timer and the ticker are stopped in onDestroy.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceVoltageType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetAllCurrentSettingsBO;
import com.calverel.library.model.bo.GetCompressionCapabilitiesBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetImageCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentADASCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentBSDCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentDBACapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.bo.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.bo.GetNetworkCapabilitiesBO;
import com.calverel.library.model.bo.GetPictureCapabilitiesBO;
import com.calverel.library.model.bo.GetSDInfoBO;
import com.calverel.library.model.bo.GetSDLetterBO;
import com.calverel.library.model.bo.GetSettingBO;
import com.calverel.library.model.bo.GetStorageCapabilitiesBO;
import com.calverel.library.model.bo.GetTimeCapabilitiesBO;
import com.calverel.library.model.bo.GetTimeZoneBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.BaseChannelDTO;
import com.calverel.library.model.dto.FormatSDDTO;
import com.calverel.library.model.dto.GetSDInfoDTO;
import com.calverel.library.model.dto.GetSettingDTO;
import com.calverel.library.model.dto.SetSDLockStatusDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PhoneUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.time.Duration;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device settings screen for two protocols. The new protocol uses CalverelApi calls and
 * notifications. The old protocol uses numbered AmbaUtil requests whose replies come back through
 * handleMessage. Each row and section title is shown only when the device reports the matching
 * capability or parameter.
 */
public class SettingActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler,
        NotificationListener {

    /**
     * Used as the log tag and also as the key under which this screen registers and later removes
     * its AmbaUtil listener, so both calls must use the same string.
     */
    private static final String TAG = "SettingActivity";

    // 基础设置
    private TextView tvBasic;
    /**
     * Each value TextView or ToggleButton in this screen sits directly inside its row
     * RelativeLayout. The summary helpers hide or show a row by casting the view's parent to
     * RelativeLayout, so a layout change that wraps these views differently would break that cast.
     */
    private RelativeLayout rlLanguage;
    private TextView tvLanguage;
    private RelativeLayout rlTimezone;
    private TextView tvTimezone;
    private RelativeLayout rlSummerTime;
    private TextView tvSummerTime;
    private RelativeLayout rlPowerOffDelay;
    private TextView tvPowerOffDelay;
    private RelativeLayout rlCarPlateNum;
    private TextView tvCarPlateNum;
    private RelativeLayout rlDateTime;
    private TextView tvDateTime;
    private RelativeLayout rlDeviceInfo;
    private RelativeLayout rlTrainInfo;
    private TextView tvTrainInfo;

    // 屏幕设置
    private TextView tvScreen;
    /**
     * Row for the screen sleep option list; it is opened through getOptionsListener and its
     * summary is tvAutoPowerOff, keyed "lcd_autopoweroff" or "LCDPoweroff".
     */
    private RelativeLayout rlAutoPowerOff;
    private TextView tvAutoPowerOff;
    /**
     * Toggle rows like this one are driven by changeSwitchListener. The button has already flipped
     * by the time the click arrives, so isChecked() gives the new value to send.
     */
    private ToggleButton tbAutoRotate;
    private ToggleButton tbWaterMark;
    private ToggleButton tbTouchTip;
    private RelativeLayout rlStandbyScreen;
    private TextView tvStandbyScreen;
    /**
     * Made visible only by setAllCurrentSettings when the device capabilities include a screen
     * brightness range.
     */
    private RelativeLayout rlScreenBrightness;
    /**
     * Progress is stored relative to mBrightnessMin: the bar runs from 0 to max minus min, and min
     * is added back before sending.
     */
    private SeekBar sbScreenBrightness;
    private ToggleButton tbScreenAutoBrightness;
    private ToggleButton tbPreviewSubWindow;
    private RelativeLayout rlScreenSave;
    private TextView tvScreenSave;
    private RelativeLayout rlUnit;
    private TextView tvUnit;
    private ToggleButton tbPowerMusic;

    // 声音设置
    private TextView tvVoice;
    private ToggleButton tbPressVoice;
    private ToggleButton tbSpeakerVoice;
    /**
     * Volume row; shown when the new-protocol capabilities report volume support or the
     * old-protocol parameter list holds beep_volume.
     */
    private RelativeLayout rlVolume;
    /**
     * On the new protocol progress is offset by mVolumeMin, the same way as the brightness bar.
     */
    private SeekBar sbVolume;

    // 网络设置
    private TextView tvNetwork;
    /**
     * Opens the access point name and password form; visible when the capabilities report a Wi-Fi
     * password, or the old cmd_capability list has command 1554, or that list is empty.
     */
    private RelativeLayout rlWifiConfig;
    /**
     * Opens the Wi-Fi list screen; shown for the hasWifiSta capability or for command 1552 in the
     * old cmd_capability list.
     */
    private RelativeLayout rlWifiStaConfig;
    private RelativeLayout rlWifiAutoShutdown;
    private TextView tvWifiAutoShutdown;
    private ToggleButton tbMobileData;
    private ToggleButton tbGPS;
    /**
     * Platform config form; shown for the hasAPN capability or for command 2049 in cmd_capability.
     */
    private RelativeLayout rlPlatformConfig;

    // 图像设置
    private TextView tvImage;
    /**
     * Video standard row. On the new protocol its options come from picture capabilities first,
     * then image capabilities.
     */
    private RelativeLayout rlVideoStandard;
    private TextView tvVideoStandard;
    /**
     * Resolution row. After a new resolution is chosen, onActivityResult re-reads the video
     * format, and the reverse also happens, because each can change the other.
     */
    private RelativeLayout rlVideoResolution;
    private TextView tvVideoResolution;
    private RelativeLayout rlVideoQuality;
    private TextView tvVideoQuality;
    private RelativeLayout rlVideoRatio;
    private TextView tvVideoRatio;
    private RelativeLayout rlVideoEncodeMode;
    private TextView tvVideoEncodeMode;
    private ToggleButton tbDistCorr;
    private ToggleButton tbWdr;

    // 录像设置
    private TextView tvStorage;
    /**
     * Clip duration row. On F devices a trailing "5minute" option is dropped before the list
     * screen opens.
     */
    private RelativeLayout rlVideoDuration;
    private TextView tvVideoDuration;
    private ToggleButton tbSound;
    private ToggleButton tbCycleOver;
    private ToggleButton tbLinkCapture;
    private ToggleButton tbSubRecord;
    /**
     * SD info row; shown for the hasSDInfo capability, for command 100 in cmd_capability, or when
     * cmd_capability is empty.
     */
    private RelativeLayout rlSDInfo;
    /**
     * SD lock row. Whether a click sets or enters a password depends on the translated status text
     * in tvSDLock.
     */
    private RelativeLayout rlSDLock;
    /**
     * Holds the translated lock status, or the "card removed" string. The lock and format click
     * handlers compare this text against translateToCN("locked"/"unlocked"), so it doubles as the
     * lock state.
     */
    private TextView tvSDLock;
    /**
     * Reset-lock row; enabled only while the card reports "locked".
     */
    private RelativeLayout rlSDReset;
    private ToggleButton tbAbnormalTip;
    /**
     * Format row; it is greyed out and disabled when the card status is "no card" or the card is
     * removed.
     */
    private RelativeLayout rlSDFormat;
    // 智能设置
    private TextView tvDrive;
    /**
     * Fatigue driving prompt switch; on the new protocol it is shown from the alert capabilities.
     */
    private ToggleButton tbFatigueDrivingTip;
    private ToggleButton tbTurnOnLightTip;
    private RelativeLayout rlIntelligentDriving;
    private TextView tvIntelligentDriving;
    private ToggleButton tbTrafficLightRemind;
    /**
     * Entry to the parking surveillance sub-screen, shown when any of the five parking-related
     * sensor capabilities is present.
     */
    private RelativeLayout rlParkingSurveillance;
    private RelativeLayout rlADAS;
    private RelativeLayout rlDBA;
    private RelativeLayout rlBSD;
    /**
     * Front vehicle start prompt switch, shown from the prompt capabilities.
     */
    private ToggleButton tbFrontStartRemind;
    /**
     * Gravity sensor on/off; only sent on the new protocol as "gSensorEnable", and the old path
     * sends no key for it.
     */
    private ToggleButton tbSensor;
    /**
     * Gravity sensor sensitivity option row, listed from the sensor capabilities.
     */
    private RelativeLayout rlSensor;
    private TextView tvSensor;
    private ToggleButton tbParkMonitor;
    /**
     * Reference voltage row; its options are built from the descriptions of the
     * ParkingSurveillanceVoltageType values in the sensor capabilities.
     */
    private RelativeLayout rlParkingSurveillanceVoltage;
    private TextView tvParkingSurveillanceVoltage;
    /**
     * Parking threshold row; its dialog picks a whole number from 160 to 255 and sends it over the
     * old protocol.
     */
    private RelativeLayout rlParkMonitorThreshold;
    private TextView tvParkMonitorThreshold;
    private ToggleButton tbSpeedLimitRecognition;
    /**
     * Overspeed threshold row; its dialog picks from 0 to 255.
     */
    private RelativeLayout rlOverspeedAlarm;
    private TextView tvOverspeedAlarm;
    private ToggleButton tbMotionDetect;
    private RelativeLayout rlAdasMode;
    private TextView tvAdasMode;
    /**
     * Opens HorizontalLineActivity with both stored line values. When the row is not visible after
     * loading, the "horizontal_line_support" preference is set to false.
     */
    private RelativeLayout rlHorizontalLine; //消失线
    private TextView tvHorizontalLine;
    // 其他设置
    private TextView tvOther;
    /**
     * Factory reset row; a confirmed reset is followed by a reboot request.
     */
    private RelativeLayout rlReset;
    private RelativeLayout rlReboot;
    /**
     * Opens the upgrade screen for a result under REQUEST_CODE_FIRMWARE_VERSION.
     */
    private RelativeLayout rlFirmwareVersion;

    // 停车守望
    private TextView tvParkingSurveillance;

    /**
     * The switch state to restore if a set request fails. It is the opposite of the value just
     * sent, because the button has already flipped when the request goes out.
     */
    private boolean mToggleViewChecked;

    /**
     * Index into DateTimeUtil.getTimeZoneList from the last old-protocol time zone reply; appended
     * to the date-time string sent over the old protocol.
     */
    private int mTimeZonePosition;

    /**
     * Brightness range from the device capabilities; the seek bar maps 0 to min and max minus min
     * to max.
     */
    private int mBrightnessMax;
    private int mBrightnessMin;
    /**
     * Volume range from the device capabilities, used the same way as the brightness range.
     */
    private int mVolumeMax;
    private int mVolumeMin;
    /**
     * Kept as received and passed to HorizontalLineActivity; the row text shows it only when the
     * device has no vertical line.
     */
    private String mHorizonLineValue; //横向消失线
    private String mVerticalLineValue; // 纵向消失线

    /**
     * Receives old-protocol replies posted by receiverMessage and hands them to handleMessage.
     */
    private final WeakReferenceHandler<SettingActivity> mHandler = new WeakReferenceHandler<>(this);
    /**
     * Request codes for onActivityResult; each tells which child screen is returning and which
     * extras to read.
     */
    private static final int REQUEST_CODE_SET_SINGLE_PARAM = 1;
    private static final int REQUEST_CODE_SET_INPUT_PARAM = 2;
    private static final int REQUEST_CODE_SET_MULTI_INPUT_PARAM = 3;
    private static final int REQUEST_CODE_SET_HORIZONTAL_LINE = 4; //设置横向消失线
    private static final int REQUEST_CODE_SET_TIME_ZONE = 5;
    private static final int REQUEST_CODE_SET_SUMMER_TIME = 6;
    /**
     * Used for the upgrade screen, kept apart from the small codes above.
     */
    private static final int REQUEST_CODE_FIRMWARE_VERSION = 721;


    /**
     * Raw option values for the list screen; on the new protocol this is swapped for the
     * capability list, so it may be that list itself or null.
     */
    private List<String> mOptionList = new ArrayList<>(); // 参数列表
    /**
     * Translated texts in the same order as mOptionList; index i of one list matches index i of
     * the other.
     */
    private List<String> mOptionListCN = new ArrayList<>(); // 参数列表

    /**
     * Whether the time dialog follows the phone clock. It starts true and keeps the user's last
     * choice while the activity lives.
     */
    private Boolean mSyncTime = true;

    /**
     * SD password held for unlock and format; filled by the old-protocol password reply (type 103)
     * or from the format_sd form result.
     */
    private String mSDPassword = "";
    /**
     * Set just before an old-protocol forced unlock so that the type 102 reply opens the reboot
     * prompt only for that request.
     */
    private boolean mForceUnlock = false;

    /**
     * The "on"/"off" string of the last switch sent; copied to GlobalConfiguration.sVoiceStatus
     * when the sound or microphone set succeeds.
     */
    private String mLastSettingValue = "";

    /**
     * True between sending a date-time set and its type 2 reply, so only a set made from the
     * dialog shows a success toast.
     */
    private boolean mIsSettingDateTime = false;
    /**
     * True after a time change notification until the following date_time reply updates the row.
     */
    private boolean mTimeToUpdate = false;
    /**
     * The switch that the pending set request belongs to. The option and detail listeners reset it
     * to null, so only a switch click can be rolled back.
     */
    private View mToggleView;

    /**
     * Created anew each time the time dialog opens; timeHandler writes to them on each tick.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private DatePicker datePicker;
    /**
     * Null until the time dialog has opened once; timeHandler checks it before counting.
     */
    private CheckBox cbSyncSystemTime;
    /**
     * Fires once a second while the time dialog is open; cancelTimerTask stops it and clears both
     * fields.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * The time shown in the dialog, advanced one second per tick by timeHandler with minute and
     * hour carry.
     */
    private int mHourNow;
    private int mMinuteNow;
    private int mSecondNow;

    /**
     * Indices 1 to 9 stand for the section titles basic, screen, voice, network, image, storage,
     * driving, other and parking. Rows set an index to true, and the end of each load reveals the
     * matching titles. Nothing sets an index back to false, so titles only ever become visible.
     */
    private SparseBooleanArray mTitleArray = new SparseBooleanArray(10);

    /**
     * Capability objects from preferences. Any of them may be null, and each null hides or skips
     * the rows it gates.
     */
    private GetImageCapabilitiesBO mImageCapabilities;
    private GetPictureCapabilitiesBO mPictureCapabilities;
    private GetCompressionCapabilitiesBO mCompressionCapabilities;
    private GetDeviceCapabilitiesBO mDeviceCapabilities;
    private GetNetworkCapabilitiesBO mNetworkCapabilities;
    private GetStorageCapabilitiesBO mStorageCapabilities;
    private GetIntelligentPromptCapabilitiesBO mIntelligentPromptCapabilities;
    private GetIntelligentAlertCapabilitiesBO mIntelligentAlertCapabilities;
    private GetIntelligentSensorCapabilitiesBO mIntelligentSensorCapabilities;
    private GetIntelligentADASCapabilitiesBO mADASCapabilitiesBO;
    private GetIntelligentDBACapabilitiesBO mDBACapabilitiesBO;
    private GetIntelligentBSDCapabilitiesBO mBSDCapabilitiesBO;
    /**
     * Gates the time zone, DST, date-time rows and also the power-on music switch.
     */
    private GetTimeCapabilitiesBO mTimeCapabilities;

    /**
     * Index returned by addNotificationListener; removeNotificationListener needs it in onDestroy.
     */
    private int mNotificationListenerIndex;

    /**
     * Handles rows with a fixed set of choices. It picks the option list and the key for the
     * protocol in use, then opens ParamsListActivity; on the old protocol it first asks the device
     * for the options.
     */
    private View.OnClickListener getOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops a repeated tap so two list screens are not opened.
            if (PhoneUtil.isFastClick()) {
                HikLog.infoLog(TAG, "fast click");
                return;
            }
            // Cleared so that a late set failure cannot roll back a switch after an option row was
            // chosen.
            mToggleView = null;
            int id = v.getId();
            // New-protocol key; it stays null for rows that only exist on the old protocol, such
            // as intelligent driving and ADAS mode.
            String getParamType = null;
            // Old-protocol key; it stays null for rows without an old key, such as standby screen,
            // units and reference voltage.
            String getAmbaType = null;
            if (id == R.id.rl_language) { // language
                // When the capability object is null, mOptionList keeps whatever list the previous
                // click or reply left in it.
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getLanguageList();
                }
                getParamType = "language";
                getAmbaType = "language";
            } else if (id == R.id.rl_power_off_dalay) { // 关机延迟
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getShutdownDelayList();
                }
                getParamType = "shutdownDelay";
                getAmbaType = "poweroff_delay";
            } else if (id == R.id.rl_auto_power_off) { // 屏幕休眠
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getLCDPowerOffList();
                }
                getParamType = "LCDPoweroff";
                getAmbaType = "lcd_autopoweroff";
            } else if (id == R.id.rl_screen_save) { // 屏幕保护
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getScreenSaverTime();
                }
                getParamType = "screenSaverTime";
                getAmbaType = "enterScreenSaverTime";
            } else if (id == R.id.rl_standby_screen) { // 待机画面
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getStandbyScreen();
                }
                getParamType = "standbyScreen";
            } else if (id == R.id.rl_unit) { // 单位制式
                if (mDeviceCapabilities != null) {
                    mOptionList = mDeviceCapabilities.getUnitList();
                }
                getParamType = "units";
            } else if (id == R.id.rl_wifi_auto_shutdown) { // wifi自动关闭
                if (mNetworkCapabilities != null) {
                    mOptionList = mNetworkCapabilities.getWifiAutoShutdownList();
                }
                getParamType = "wifiShutdown";
                getAmbaType = "wifi_auto_shutdown";
            } else if (id == R.id.rl_video_resolution) { // 分辨率
                if (mCompressionCapabilities != null) {
                    mOptionList = mCompressionCapabilities.getResolutionList();
                } else if (mImageCapabilities != null) {
                    mOptionList = mImageCapabilities.getResolutionList();
                }
                getParamType = "resolution";
                getAmbaType = "video_resolution";
            } else if (id == R.id.rl_video_ratio) { // 画面比例
                if (mCompressionCapabilities != null) {
                    mOptionList = mCompressionCapabilities.getAspectRatioList();
                } else if (mImageCapabilities != null) {
                    mOptionList = mImageCapabilities.getAspectRatioList();
                }
                getParamType = "aspectRatio";
                getAmbaType = "video_aspectratio";
            } else if (id == R.id.rl_video_encode_mode) { // 编码方式
                if (mCompressionCapabilities != null) {
                    mOptionList = mCompressionCapabilities.getEncodeModeList();
                } else if (mImageCapabilities != null) {
                    mOptionList = mImageCapabilities.getEncodeModeList();
                }
                getParamType = "encodeMode";
                getAmbaType = "encode_mode";
            } else if (id == R.id.rl_video_quality) { // 录像质量
                if (mCompressionCapabilities != null) {
                    mOptionList = mCompressionCapabilities.getVideoQualityList();
                } else if (mImageCapabilities != null) {
                    mOptionList = mImageCapabilities.getVideoQualityList();
                }
                getParamType = "videoQuality";
                getAmbaType = "video_quality";
            } else if (id == R.id.rl_video_standard) { // 制式
                if (mPictureCapabilities != null) {
                    mOptionList = mPictureCapabilities.getVideoFormatList();
                } else if (mImageCapabilities != null) {
                    mOptionList = mImageCapabilities.getVideoFormatList();
                }
                getParamType = "videoFormat";
                getAmbaType = "video_standard";
            } else if (id == R.id.rl_video_duration) { // 录像时长
                if (mStorageCapabilities != null) {
                    mOptionList = mStorageCapabilities.getClipDurationList();
                }
                getParamType = "clipDuration";
                getAmbaType = "video_log_duration";
            } else if (id == R.id.rl_sensor) { // 重力感应灵敏度
                if (mIntelligentSensorCapabilities != null) {
                    mOptionList = mIntelligentSensorCapabilities.getGSensorSensitivityList();
                }
                getParamType = "gSensorSensitity";
                getAmbaType = "g_sensor_sensitity";
            } else if (id == R.id.rl_intelligent_driving) { // 智能驾驶
                // Only an old key is set, so on the new protocol this row ends in
                // setParamsList(null), which shows the failure toast.
                getAmbaType = "intelligent_detec";
            } else if (id == R.id.rl_adas_mode) { // 模式选择
                getAmbaType = "adas_mode";
            } else if (id == R.id.rl_parking_surveillance_voltage) { // 停车守望参考电压
                // A fresh list is built because the voltage capability holds enum values, not
                // strings; each value's description becomes one option.
                if (mIntelligentSensorCapabilities != null) {
                    mOptionList = new ArrayList<>();
                    for (ParkingSurveillanceVoltageType type : mIntelligentSensorCapabilities.getParkingSurveillanceVoltage()) {
                        mOptionList.add(type.getDescription(SettingActivity.this));
                    }
                }
                getParamType = "parkingSurveillanceVoltage";
            }

            // The new protocol needs no round trip: the options are already known from the
            // capabilities.
            if (CalverelApi.getInstance().isNewProtocol()) {
                mOptionListCN.clear();
                // No capability list means there is nothing to offer, so the click is silently
                // ignored.
                if (mOptionList == null) {
                    return; // 没有参数选项
                }
                // Builds the display list in step with mOptionList so a chosen index maps back to
                // the raw value.
                for (int i = 0; i < mOptionList.size(); i++) {
                    mOptionListCN.add(TranslateUtil.translateToCN(mOptionList.get(i), SettingActivity.this));
                }
                setParamsList(getParamType);
            } else {
                // The reply arrives in handleMessage as type 9 and is turned into the list screen
                // by setParams.
                AmbaUtil.getInstance().sendRequest(9, getAmbaType, null); // 获取选项
            }
        }
    };


    /**
     * Sends a switch change right after the click. It records the state to restore on failure and
     * shows a progress dialog until the reply comes back.
     */
    private View.OnClickListener changeSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String getParamType = null;
            String getParamValue = null;
            String getAmbaType = null, getAmbaValue = null;
            // The old protocol takes "on"/"off" while the new protocol takes "1"/"0", so each
            // switch fills both pairs.
            if (id == R.id.tb_auto_rotate) { // 自动翻转
                getAmbaValue = tbAutoRotate.isChecked() ? "on" : "off";
                getParamType = "LCDRotate";
                getParamValue = tbAutoRotate.isChecked() ? "1" : "0";
                getAmbaType = "lcd_auto_rotate";
            } else if (id == R.id.tb_press_voice) { // 按键声音
                getAmbaValue = tbPressVoice.isChecked() ? "on" : "off";
                getParamType = "btnPressTip";
                getParamValue = tbPressVoice.isChecked() ? "1" : "0";
                getAmbaType = "btn_press_tip";
            } else if (id == R.id.tb_speaker_voice) { // 扬声器开关
                getAmbaValue = tbSpeakerVoice.isChecked() ? "on" : "off";
                getParamType = "speakerSwitch";
                getParamValue = tbSpeakerVoice.isChecked() ? "1" : "0";
                getAmbaType = "speaker_switch";
            } else if (id == R.id.tb_water_mark) { // 水印
                getAmbaValue = tbWaterMark.isChecked() ? "on" : "off";
                getParamType = "waterMark";
                getParamValue = tbWaterMark.isChecked() ? "1" : "0";
                getAmbaType = "waterMark";
            } else if (id == R.id.tb_touch_tip) { // 按压提示音
                getAmbaValue = tbTouchTip.isChecked() ? "on" : "off";
                getParamType = "touchTip";
                getParamValue = tbTouchTip.isChecked() ? "1" : "0";
                getAmbaType = "touchTip";
            } else if (id == R.id.tb_screen_auto_brightness) { // 屏幕自动亮度
                getParamType = "screenAutoBrightness";
                getParamValue = tbScreenAutoBrightness.isChecked() ? "1" : "0";
            } else if (id == R.id.tb_power_music) { // 开机音乐
                getParamType = "powerOnMusic";
                getParamValue = tbPowerMusic.isChecked() ? "1" : "0";
            } else if (id == R.id.tb_preview_sub_window) { // 双镜预览小窗
                getParamType = "previewSubWindow";
                getParamValue = tbPreviewSubWindow.isChecked() ? "1" : "0";
            } else if (id == R.id.tb_mobile_data) { // 4G网络
                getAmbaValue = tbMobileData.isChecked() ? "on" : "off";
                getParamType = "mobileData";
                getParamValue = tbMobileData.isChecked() ? "1" : "0";
                getAmbaType = "mobile_data";
            } else if (id == R.id.tb_gps) { // GPS
                getAmbaValue = tbGPS.isChecked() ? "on" : "off";
                getParamType = "gps";
                getParamValue = tbGPS.isChecked() ? "1" : "0";
                getAmbaType = "gps";
            } else if (id == R.id.tb_dist_corr) { // 畸变补偿
                getAmbaValue = tbDistCorr.isChecked() ? "on" : "off";
                getParamType = "distortionCalibration";
                getParamValue = tbDistCorr.isChecked() ? "1" : "0";
                getAmbaType = "dist_corr";
            } else if (id == R.id.tb_wdr) { // 宽动态
                getAmbaValue = tbWdr.isChecked() ? "on" : "off";
                getParamType = "WDR";
                getParamValue = tbWdr.isChecked() ? "1" : "0";
                getAmbaType = "wdr_switch";
            } else if (id == R.id.tb_sound) { // 系统声音
                getAmbaValue = tbSound.isChecked() ? "on" : "off";
                getParamType = "microphone";
                getParamValue = tbSound.isChecked() ? "1" : "0";
                getAmbaType = "sound_switch";
            } else if (id == R.id.tb_cycle_over) { // 循环覆盖
                getAmbaValue = tbCycleOver.isChecked() ? "on" : "off";
                getParamType = "cycleRecord";
                getParamValue = tbCycleOver.isChecked() ? "1" : "0";
                getAmbaType = "rec_cyclecover";
            } else if (id == R.id.tb_abnormal_tip) { // 异常提示
                getAmbaValue = tbAbnormalTip.isChecked() ? "on" : "off";
                getParamType = "SDAbnormalTip";
                getParamValue = tbAbnormalTip.isChecked() ? "1" : "0";
                getAmbaType = "sd_abnormal_tip";
            } else if (id == R.id.tb_link_capture) { // 联动录像
                getAmbaValue = tbLinkCapture.isChecked() ? "on" : "off";
                getParamType = "linkageRec";
                getParamValue = tbLinkCapture.isChecked() ? "1" : "0";
                getAmbaType = "linkage_rec";
            } else if (id == R.id.tb_sub_record) { // 侧窗录制
                getAmbaValue = tbSubRecord.isChecked() ? "on" : "off";
                getParamType = "subRec";
                getParamValue = tbSubRecord.isChecked() ? "1" : "0";
                getAmbaType = "b_sub_rec";
            } else if (id == R.id.tb_fatigue_driving_tip) { // 疲劳驾驶提示
                getAmbaValue = tbFatigueDrivingTip.isChecked() ? "on" : "off";
                getParamType = "fatiguedDrivingAlert";
                getParamValue = tbFatigueDrivingTip.isChecked() ? "1" : "0";
                getAmbaType = "fatigue_driving_tip";
            } else if (id == R.id.tb_turn_on_light_tip) { // 开远光灯提示
                getAmbaValue = tbTurnOnLightTip.isChecked() ? "on" : "off";
                getParamType = "lightOnPrompt";
                getParamValue = tbTurnOnLightTip.isChecked() ? "1" : "0";
                getAmbaType = "turn_on_light_tip";
            } else if (id == R.id.tb_motion_detect) { // 有车/人走动提示
                getAmbaValue = tbMotionDetect.isChecked() ? "on" : "off";
                getParamType = "motionDetect";
                getParamValue = tbMotionDetect.isChecked() ? "1" : "0";
                getAmbaType = "motion_detect";
            } else if (id == R.id.tb_traffic_light_remind) { // 交通灯提醒
                getAmbaValue = tbTrafficLightRemind.isChecked() ? "on" : "off";
                getParamType = "greenLightPrompt";
                getParamValue = tbTrafficLightRemind.isChecked() ? "1" : "0";
                getAmbaType = "traffic_light_remind";
            } else if (id == R.id.tb_front_start_remind) { // 前车起步提醒
                getAmbaValue = tbFrontStartRemind.isChecked() ? "on" : "off";
                getParamType = "frontVehicleStartingPrompt";
                getParamValue = tbFrontStartRemind.isChecked() ? "1" : "0";
                getAmbaType = "front_start_remind";
            } else if (id == R.id.tb_sensor) { // 重力感应
                getParamType = "gSensorEnable";
                getParamValue = tbSensor.isChecked() ? "1" : "0";
            } else if (id == R.id.tb_speed_limit_recognition) { // 限速标志识别
                getAmbaValue = tbSpeedLimitRecognition.isChecked() ? "on" : "off";
                getParamType = "speedLimitDetection";
                getParamValue = tbSpeedLimitRecognition.isChecked() ? "1" : "0";
                getAmbaType = "speed_limit_recognition";
            } else if (id == R.id.tb_park_monitor) { // 停车守望
                getAmbaValue = tbParkMonitor.isChecked() ? "on" : "off";
                getParamType = "parkingSurveillance";
                getParamValue = tbParkMonitor.isChecked() ? "1" : "0";
                getAmbaType = "park_monitor";
            }

            // The dialog is dismissed by the set response (new protocol) or the type 2 reply (old
            // protocol).
            showCustomProgressDialog(getString(R.string.set_param_loading)); // 显示加载视图

            // Found from the new key; for switches with no new key this is null and a failure
            // cannot restore them.
            mToggleView = getViewByType(getParamType);

            if (CalverelApi.getInstance().isNewProtocol()) {
                // Example: the user turns a switch on, so the value is "1" and the state to
                // restore is false (off).
                mToggleViewChecked = !"1".equalsIgnoreCase(getParamValue);
                setSetting(1, getParamType, getParamValue);
            } else {
                // Same inversion with the old value: "on" gives false to restore.
                mToggleViewChecked = !"on".equalsIgnoreCase(getAmbaValue);
                // The old sound state is stored before sending; sVoiceStatus is updated only when
                // the reply arrives.
                if ("sound_switch".equalsIgnoreCase(getAmbaType)) {
                    GlobalConfiguration.sVoiceStatusOld = getAmbaValue;
                }
                // The reply comes back as type 2; a rejected reply (preHandleMessage false)
                // restores the switch from mToggleViewChecked.
                AmbaUtil.getInstance().sendRequest(2, getAmbaValue, getAmbaType); // 发送指令
            }
            // Stores the old "on"/"off" value even on the new protocol, where setSetting copies it
            // to sVoiceStatus for "microphone".
            mLastSettingValue = getAmbaValue;
            new HashMap<String, String>().put(getAmbaType, getAmbaValue);
        }
    };


    /**
     * Handles rows that open another screen, an input form or a confirmation dialog instead of
     * setting a value directly.
     */
    private View.OnClickListener showDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared so a pending switch failure cannot roll back a switch after this row was
            // opened.
            mToggleView = null;
            int id = v.getId();
            if (id == R.id.rl_device_info) { // 设备信息
                Intent mIntent = new Intent(SettingActivity.this, DeviceInfoActivity.class);
                SettingActivity.this.startActivity(mIntent);
            } else if (id == R.id.rl_car_plate_num) { // 车牌号
                // ParamsInputActivity gets the type, a title and the current text, and returns the
                // new text under REQUEST_CODE_SET_INPUT_PARAM.
                Intent mIntent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                mIntent.putExtra("param_type", "car_plate_num");
                mIntent.putExtra("param_title", getString(R.string.car_plate_num));
                mIntent.putExtra("param_param", tvCarPlateNum.getText().toString());
                SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_INPUT_PARAM);
            } else if (id == R.id.rl_date_time) {
                // The preference defaults to true, so unless it was stored as false the user only
                // sees a hint that time syncs automatically, and the dialog never opens.
                if (PreferencesUtils.getBoolean(SettingActivity.this, "time_capabilities", true)) {
                    showToastWarning(SettingActivity.this, getString(R.string.auto_sync_time_setting_hint));
                } else {
                    showTimeChangeDialog();
                }


            } else if (id == R.id.rl_train_info) { // 车票信息
                Intent mIntent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                mIntent.putExtra("param_type", "train_info");
                mIntent.putExtra("param_title", getString(R.string.train_info));
                mIntent.putExtra("param_param", tvTrainInfo.getText().toString());
                SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_INPUT_PARAM);
            } else if (id == R.id.rl_wifi_config) { // 设置wifi名称和密码
                // The multi-input form returns its type under REQUEST_CODE_SET_MULTI_INPUT_PARAM;
                // "set_wifi_ap" and "set_platform_info" have no case in onActivityResult, so no
                // follow-up runs for them.
                Intent mIntent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                mIntent.putExtra("param_type", "set_wifi_ap");
                mIntent.putExtra("param_title", getString(R.string.change_wifi_mode));
                SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
            } else if (id == R.id.rl_wifi_sta_config) { // wifi列表
                Intent mIntent = new Intent(SettingActivity.this, WifiListActivity.class);
                // Passes mode 1 to the Wi-Fi list screen.
                mIntent.putExtra("wifiMode", 1);
                SettingActivity.this.startActivity(mIntent);
            } else if (id == R.id.rl_platform_config) { // 设置平台配置
                Intent mIntent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                mIntent.putExtra("param_type", "set_platform_info");
                mIntent.putExtra("param_title", getString(R.string.platform_info));
                SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
            } else if (id == R.id.rl_sd_info) { // SD卡信息
                Intent mIntent = new Intent(SettingActivity.this, SDInfoActivity.class);
                SettingActivity.this.startActivity(mIntent);
            } else if (id == R.id.rl_sd_lock) { // SD卡密码管理
                // 未加锁的状态点击设置密码
                if (TranslateUtil.translateToCN("unlocked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                    // An unlocked card offers a form to set a password; onActivityResult then
                    // shows the reboot prompt.
                    Intent mIntent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    mIntent.putExtra("param_type", "set_sd_psd");
                    mIntent.putExtra("param_title", getString(R.string.sd_lock_title));
                    SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                } else if (TranslateUtil.translateToCN("locked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                    // A locked card offers the unlock form, prefilled with the stored password,
                    // which may be empty on the new protocol since only the old path fetches it.
                    Intent mIntent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    mIntent.putExtra("param_type", "input_sd_psd");
                    mIntent.putExtra("param_title", getString(R.string.sd_unlock_title));
                    mIntent.putExtra("param_param", mSDPassword);
                    SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                }
            } else if (id == R.id.rl_sd_reset) { // 重置SD卡解锁状态
                // Forces the card back to unlocked after a confirmation; see
                // showResetSDLockStatusDialog.
                showResetSDLockStatusDialog();
            } else if (id == R.id.rl_sd_format) { // 格式化SD卡
                // 锁定的状态需先输入密码
                if (TranslateUtil.translateToCN("locked", SettingActivity.this).equals(tvSDLock.getText().toString())) {
                    // A locked card needs its password before formatting. The form result stores
                    // it in mSDPassword and then shows the format confirmation.
                    Intent mIntent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    mIntent.putExtra("param_type", "format_sd");
                    mIntent.putExtra("param_title", getString(R.string.sd_unlock_title));
                    mIntent.putExtra("param_param", mSDPassword);
                    SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_MULTI_INPUT_PARAM);
                } else {
                    // Any other status text, including "unlocked", goes straight to the format
                    // confirmation.
                    showCleanSDAlertDialog();
                }
            } else if (id == R.id.rl_park_monitor_threshold) { // 停车守望阈值
                // The picker dialog is built inline; the number picker is limited to the device's
                // allowed range.
                View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker, null);
                showCustomDialog(view, R.style.CustomDialog, null, null, null, true);
                TextView titleTView = (TextView) view.findViewById(R.id.tv_title);
                titleTView.setText(getText(R.string.park_monitor_threshold));
                final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
                // Max is set before min, so the range is valid before setValue is called.
                numberPicker.setMaxValue(255);
                numberPicker.setMinValue(160);
                // A row text that is not a number, such as an empty text, makes the picker start
                // at the minimum 160.
                try {
                    numberPicker.setValue(Integer.parseInt(tvParkMonitorThreshold.getText().toString()));
                } catch (Exception e) {
                    numberPicker.setValue(160);
                }
                view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String new_value = String.valueOf(numberPicker.getValue());
                        // Sent over the old protocol only, and the row is updated right away
                        // without waiting for the reply.
                        AmbaUtil.getInstance().sendRequest(2, new_value, "park_monitor_threshold");
                        tvParkMonitorThreshold.setText(new_value);
                    }
                });
            } else if (id == R.id.rl_overspeed_alarm) { // 超速阈值
                // Same dialog layout as the threshold, but with a range from 0 to 255 and a
                // fallback of 0.
                View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker, null);
                showCustomDialog(view, R.style.CustomDialog, null, null, null, true);
                TextView titleTView = (TextView) view.findViewById(R.id.tv_title);
                titleTView.setText(getText(R.string.overspeed_alarm));
                final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
                numberPicker.setMaxValue(255);
                numberPicker.setMinValue(0);
                try {
                    numberPicker.setValue(Integer.parseInt(tvOverspeedAlarm.getText().toString()));
                } catch (Exception e) {
                    numberPicker.setValue(0);
                }
                view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String new_value = String.valueOf(numberPicker.getValue());
                        // Sent over the old protocol only, and the row shows the new number at
                        // once.
                        AmbaUtil.getInstance().sendRequest(2, new_value, "overspeed_alarm");
                        tvOverspeedAlarm.setText(new_value);
                    }
                });
            } else if (id == R.id.rl_horizontal_line) {
                // Both line values go to the editor; the result comes back under
                // REQUEST_CODE_SET_HORIZONTAL_LINE.
                Intent intent = new Intent(SettingActivity.this, HorizontalLineActivity.class);
                intent.putExtra("param_horizon_value", mHorizonLineValue);
                intent.putExtra("param_vertical_value", mVerticalLineValue);
                SettingActivity.this.startActivityForResult(intent, REQUEST_CODE_SET_HORIZONTAL_LINE);
            } else if (id == R.id.rl_reset) { // 恢复默认设置
                showResetAlertDialog();
            } else if (id == R.id.rl_reboot) { // 重启
                showRebootDialog();
            } else if (id == R.id.rl_timezone) {// 时区设置
                // Reachable only on the old protocol, because initListener attaches this listener
                // to the timezone row only there.
                Intent timeZone = new Intent(SettingActivity.this, TimezoneActivity.class);
                SettingActivity.this.startActivityForResult(timeZone, REQUEST_CODE_SET_TIME_ZONE);
            } else if (id == R.id.rl_summer_time) {// 夏令时设置
                Intent timeZone = new Intent(SettingActivity.this, SummerTimeActivity.class);
                SettingActivity.this.startActivityForResult(timeZone, REQUEST_CODE_SET_SUMMER_TIME);
            } else if (id == R.id.rl_parking_surveillance) { // 停车守望设置页面
                // These sub-screens take no extras and return no result.
                startActivity(new Intent(SettingActivity.this, ParkingSurveillanceSettingActivity.class));
            } else if (id == R.id.rl_adas) {// ADAS
                startActivity(new Intent(SettingActivity.this, ADASSettingActivity.class));
            } else if (id == R.id.rl_dba) {// DBA
                startActivity(new Intent(SettingActivity.this, DBASettingActivity.class));
            } else if (id == R.id.rl_bsd) {// BSD
                startActivity(new Intent(SettingActivity.this, BSDSettingActivity.class));
            }
        }
    };

    /**
     * 每秒刷新时间选择器
     */
    Handler timeHandler = new Handler(Looper.getMainLooper()) {
        // Counts the dialog's clock one second per timer message, on the main looper. Seconds wrap
        // at 60 and carry into minutes, minutes carry into hours, and when hours wrap at 24 the
        // date picker is reset to today. Example: 23:59:59 ticks to 00:00:00 and the date moves to
        // the phone's current date.
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive while the activity is finishing, and the pickers must not
            // be touched then.
            if (isFinishing()) {
                return;
            }
            // Seconds are counted only while sync is checked.
            if (cbSyncSystemTime == null || !cbSyncSystemTime.isChecked()) {
                return;
            }
            // Seconds are counted from the value set when the dialog opened or sync was turned on,
            // not read from the clock again.
            mSecondNow++;
            if (mSecondNow == 60) {
                mSecondNow = 0;
            }
            secondPicker.setValue(mSecondNow);
            // Only a wrap to 0 carries into minutes, so the minute picker changes at most once a
            // minute.
            if (mSecondNow == 0) {
                mMinuteNow++;
                if (mMinuteNow == 60) {
                    mMinuteNow = 0;
                    mHourNow++;
                    if (mHourNow == 24) {
                        mHourNow = 0;
                        // Rather than adding a day, the date is read again from the phone clock at
                        // midnight.
                        Calendar calendar = Calendar.getInstance();
                        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH), null);
                    }
                    // The hour picker is updated only when minutes wrap.
                    hourPicker.setValue(mHourNow);
                }
                minutePicker.setValue(mMinuteNow);
            }
        }
    };


    /**
     * Advances the date-time row by one second and re-posts itself every 1000 ms.
     * setAllCurrentSettings, setAllParams and the time dialog's confirm button restart it by
     * removing and then posting, so there is only one copy in the queue.
     */
    Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Already on the main looper through timeHandler; the extra hop keeps the text update
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A row text that does not parse with the date format is replaced by the
                    // all-zero fallback from timeAddBeatTime.
                    tvDateTime.setText(timeAddBeatTime(tvDateTime.getText().toString()));
                }
            });
            timeHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Builds the views and listeners, registers for replies or notifications for the protocol in
     * use, and only then starts loading, so no early reply is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar(getResources().getString(R.string.camera_manager));
        initView();
        initListener();
        if (CalverelApi.getInstance().isNewProtocol()) {
            // The returned index must be kept for removal in onDestroy.
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }
        // Shows the loading dialog and starts the first fetch.
        getAllParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops both clocks and unregisters from the protocol in use; each remove matches the register
     * call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimerTask();
        // Without this, updateTime would keep re-posting itself after the activity is gone.
        timeHandler.removeCallbacks(updateTime);
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    /**
     * 注册监听
     */
    private void addSubscribeList() {
        // Lists the old-protocol reply types this screen receives. Every case in handleMessage is
        // in this list, so a new case needs its type added here as well.
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(3);
        subscribeList.add(9);
        subscribeList.add(2);
        subscribeList.add(4);
        subscribeList.add(12);
        subscribeList.add(32);
        subscribeList.add(1555);
        subscribeList.add(101);
        subscribeList.add(102);
        subscribeList.add(103);
        subscribeList.add(7);
        subscribeList.add(1);
        subscribeList.add(113);
        subscribeList.add(114);
        subscribeList.add(112);
        // Registered under TAG, which onDestroy uses to remove it.
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    /**
     * Binds each row, value view and section title from activity_setting. Rows and titles start
     * with the layout's visibility and are changed only by the loaders.
     */
    private void initView() {
        // 类别标题
        tvBasic = (TextView) findViewById(R.id.tv_basic);
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        tvLanguage = (TextView) findViewById(R.id.tv_language);
        rlPowerOffDelay = (RelativeLayout) findViewById(R.id.rl_power_off_dalay);
        tvPowerOffDelay = (TextView) findViewById(R.id.tv_power_off_delay);
        rlCarPlateNum = (RelativeLayout) findViewById(R.id.rl_car_plate_num);
        tvCarPlateNum = (TextView) findViewById(R.id.tv_car_plate_num);
        rlDateTime = (RelativeLayout) findViewById(R.id.rl_date_time);
        tvDateTime = (TextView) findViewById(R.id.tv_time);
        rlDeviceInfo = (RelativeLayout) findViewById(R.id.rl_device_info);
        rlTrainInfo = (RelativeLayout) findViewById(R.id.rl_train_info);
        tvTrainInfo = (TextView) findViewById(R.id.tv_train_info);
        tbWaterMark = (ToggleButton) findViewById(R.id.tb_water_mark);
        tbTouchTip = (ToggleButton) findViewById(R.id.tb_touch_tip);
        rlScreenSave = (RelativeLayout) findViewById(R.id.rl_screen_save);
        tvScreenSave = (TextView) findViewById(R.id.tv_screen_save);
        rlUnit = (RelativeLayout) findViewById(R.id.rl_unit);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tbPowerMusic = (ToggleButton) findViewById(R.id.tb_power_music);

        tvScreen = (TextView) findViewById(R.id.tv_screen);
        rlAutoPowerOff = (RelativeLayout) findViewById(R.id.rl_auto_power_off);
        tvAutoPowerOff = (TextView) findViewById(R.id.tv_auto_power_off);
        tbAutoRotate = (ToggleButton) findViewById(R.id.tb_auto_rotate);
        rlStandbyScreen = (RelativeLayout) findViewById(R.id.rl_standby_screen);
        tvStandbyScreen = (TextView) findViewById(R.id.tv_standby_screen);
        rlScreenBrightness = (RelativeLayout) findViewById(R.id.rl_screen_brightness);
        sbScreenBrightness = (SeekBar) findViewById(R.id.sb_screen_brightness);
        tbScreenAutoBrightness = (ToggleButton) findViewById(R.id.tb_screen_auto_brightness);
        tbPreviewSubWindow = (ToggleButton) findViewById(R.id.tb_preview_sub_window);

        tvVoice = (TextView) findViewById(R.id.tv_volume);
        tbPressVoice = (ToggleButton) findViewById(R.id.tb_press_voice);
        tbSpeakerVoice = (ToggleButton) findViewById(R.id.tb_speaker_voice);
        rlVolume = (RelativeLayout) findViewById(R.id.rl_volume);
        sbVolume = (SeekBar) findViewById(R.id.sb_volume);

        tvNetwork = (TextView) findViewById(R.id.tv_network);
        rlWifiConfig = (RelativeLayout) findViewById(R.id.rl_wifi_config);
        rlWifiStaConfig = (RelativeLayout) findViewById(R.id.rl_wifi_sta_config);
        rlWifiAutoShutdown = (RelativeLayout) findViewById(R.id.rl_wifi_auto_shutdown);
        tvWifiAutoShutdown = (TextView) findViewById(R.id.tv_wifi_auto_shutdown);
        tbMobileData = (ToggleButton) findViewById(R.id.tb_mobile_data);
        tbGPS = (ToggleButton) findViewById(R.id.tb_gps);
        rlPlatformConfig = (RelativeLayout) findViewById(R.id.rl_platform_config);

        tvImage = (TextView) findViewById(R.id.tv_image);
        rlVideoResolution = (RelativeLayout) findViewById(R.id.rl_video_resolution);
        tvVideoResolution = (TextView) findViewById(R.id.tv_video_resolution);
        rlVideoRatio = (RelativeLayout) findViewById(R.id.rl_video_ratio);
        tvVideoRatio = (TextView) findViewById(R.id.tv_video_ratio);
        rlVideoEncodeMode = (RelativeLayout) findViewById(R.id.rl_video_encode_mode);
        tvVideoEncodeMode = (TextView) findViewById(R.id.tv_video_encode_mode);
        rlVideoQuality = (RelativeLayout) findViewById(R.id.rl_video_quality);
        tvVideoQuality = (TextView) findViewById(R.id.tv_video_quality);
        tbDistCorr = (ToggleButton) findViewById(R.id.tb_dist_corr);
        rlVideoStandard = (RelativeLayout) findViewById(R.id.rl_video_standard);
        tvVideoStandard = (TextView) findViewById(R.id.tv_video_standard);
        // 宽动态
        tbWdr = (ToggleButton) findViewById(R.id.tb_wdr);

        tvStorage = (TextView) findViewById(R.id.tv_storage);
        rlVideoDuration = (RelativeLayout) findViewById(R.id.rl_video_duration);
        tvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
        tbSound = (ToggleButton) findViewById(R.id.tb_sound);
        tbCycleOver = (ToggleButton) findViewById(R.id.tb_cycle_over);
        tbLinkCapture = (ToggleButton) findViewById(R.id.tb_link_capture);
        tbSubRecord = (ToggleButton) findViewById(R.id.tb_sub_record);
        rlSDInfo = (RelativeLayout) findViewById(R.id.rl_sd_info);
        rlSDLock = (RelativeLayout) findViewById(R.id.rl_sd_lock);
        tvSDLock = (TextView) findViewById(R.id.tv_sd_lock);
        rlSDReset = (RelativeLayout) findViewById(R.id.rl_sd_reset);
        tbAbnormalTip = (ToggleButton) findViewById(R.id.tb_abnormal_tip);
        rlSDFormat = (RelativeLayout) findViewById(R.id.rl_sd_format);

        tvDrive = (TextView) findViewById(R.id.tv_drive);
        tbFatigueDrivingTip = (ToggleButton) findViewById(R.id.tb_fatigue_driving_tip);
        tbTurnOnLightTip = (ToggleButton) findViewById(R.id.tb_turn_on_light_tip);
        tbTrafficLightRemind = (ToggleButton) findViewById(R.id.tb_traffic_light_remind);
        tbFrontStartRemind = (ToggleButton) findViewById(R.id.tb_front_start_remind);
        tbSensor = (ToggleButton) findViewById(R.id.tb_sensor);
        rlSensor = (RelativeLayout) findViewById(R.id.rl_sensor);
        tvSensor = (TextView) findViewById(R.id.tv_sensor);

        tbParkMonitor = (ToggleButton) findViewById(R.id.tb_park_monitor);
        rlParkMonitorThreshold = (RelativeLayout) findViewById(R.id.rl_park_monitor_threshold);
        tvParkMonitorThreshold = (TextView) findViewById(R.id.tv_park_monitor_threshold);
        rlParkingSurveillanceVoltage = (RelativeLayout) findViewById(R.id.rl_parking_surveillance_voltage);
        tvParkingSurveillanceVoltage = (TextView) findViewById(R.id.tv_parking_surveillance_voltage);
        tbSpeedLimitRecognition = (ToggleButton) findViewById(R.id.tb_speed_limit_recognition);
        rlIntelligentDriving = (RelativeLayout) findViewById(R.id.rl_intelligent_driving);
        tvIntelligentDriving = (TextView) findViewById(R.id.tv_intelligent_driving);
        rlOverspeedAlarm = (RelativeLayout) findViewById(R.id.rl_overspeed_alarm);
        tvOverspeedAlarm = (TextView) findViewById(R.id.tv_overspeed_alarm);
        tbMotionDetect = (ToggleButton) findViewById(R.id.tb_motion_detect);
        rlAdasMode = (RelativeLayout) findViewById(R.id.rl_adas_mode);
        tvAdasMode = (TextView) findViewById(R.id.tv_adas_mode);
        rlHorizontalLine = (RelativeLayout) findViewById(R.id.rl_horizontal_line);
        tvHorizontalLine = (TextView) findViewById(R.id.tv_horizontal_line);
        tvParkingSurveillance = (TextView) findViewById(R.id.tv_parking_surveillance);
        rlParkingSurveillance = (RelativeLayout) findViewById(R.id.rl_parking_surveillance);
        rlADAS = (RelativeLayout) findViewById(R.id.rl_adas);
        rlDBA = (RelativeLayout) findViewById(R.id.rl_dba);
        rlBSD = (RelativeLayout) findViewById(R.id.rl_bsd);
        tvOther = (TextView) findViewById(R.id.tv_other);
        rlReset = (RelativeLayout) findViewById(R.id.rl_reset);
        rlReboot = (RelativeLayout) findViewById(R.id.rl_reboot);
        rlFirmwareVersion = (RelativeLayout) findViewById(R.id.rl_firmware_version);
        // The upgrade screen returns under REQUEST_CODE_FIRMWARE_VERSION.
        rlFirmwareVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this, DeviceUpgradeActivity.class),
                        REQUEST_CODE_FIRMWARE_VERSION);
            }
        });

        rlTimezone = (RelativeLayout) findViewById(R.id.rl_timezone);
        tvTimezone = (TextView) findViewById(R.id.tv_timezone);

        rlSummerTime = (RelativeLayout) findViewById(R.id.rl_summer_time);
        tvSummerTime = (TextView) findViewById(R.id.tv_summer_time);
    }

    /**
     * Attaches one of the three shared listeners to each row, plus inline listeners for the two
     * seek bars. Which listener a view gets decides how its click is handled.
     */
    private void initListener() {
        rlLanguage.setOnClickListener(getOptionsListener);
        tbAutoRotate.setOnClickListener(changeSwitchListener);
        rlPowerOffDelay.setOnClickListener(getOptionsListener);
        rlCarPlateNum.setOnClickListener(showDetailListener);
        rlDateTime.setOnClickListener(showDetailListener);
        rlAutoPowerOff.setOnClickListener(getOptionsListener);
        rlStandbyScreen.setOnClickListener(getOptionsListener);
        tbPressVoice.setOnClickListener(changeSwitchListener);
        tbSpeakerVoice.setOnClickListener(changeSwitchListener);
        rlDeviceInfo.setOnClickListener(showDetailListener);
        rlTrainInfo.setOnClickListener(showDetailListener);
        tbWaterMark.setOnClickListener(changeSwitchListener);
        tbTouchTip.setOnClickListener(changeSwitchListener);
        rlScreenSave.setOnClickListener(getOptionsListener);
        rlUnit.setOnClickListener(getOptionsListener);
        // Only the release of the bar sends a value, so dragging does not flood the device with
        // requests.
        sbScreenBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: with min 10 and max 100 the bar runs 0 to 90; releasing at 30 sends 40.
                int screenBrightness = seekBar.getProgress() + mBrightnessMin;
                SetSettingDTO setSettingDTO = new SetSettingDTO();
                setSettingDTO.setType("screenBrightness");
                setSettingDTO.setParam(String.valueOf(screenBrightness));
                // Always sent through the new API, with no protocol branch; the brightness row is
                // made visible only by the new-protocol loader.
                SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
                    @Override
                    public void onCalverelResponseSuccess(SetSettingBO data) {
                        showToastSuccess(SettingActivity.this, getString(R.string.setting_success));
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO error) {
                        showToastFailure(SettingActivity.this, error.getErrorMsg());
                    }
                });
            }
        });
        tbScreenAutoBrightness.setOnClickListener(changeSwitchListener);
        tbPreviewSubWindow.setOnClickListener(changeSwitchListener);
        tbPowerMusic.setOnClickListener(changeSwitchListener);
        rlWifiConfig.setOnClickListener(showDetailListener);
        rlWifiStaConfig.setOnClickListener(showDetailListener);
        rlWifiAutoShutdown.setOnClickListener(getOptionsListener);
        tbMobileData.setOnClickListener(changeSwitchListener);
        tbGPS.setOnClickListener(changeSwitchListener);
        rlPlatformConfig.setOnClickListener(showDetailListener);
        // Sends the volume on release, through the protocol in use.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: with min 0, releasing at 50 on a firmware name ending in "-F1" sends
                // (int)(50 * 0.7) = 35. The cast truncates toward zero; the loader divides by 0.7
                // to show 50 again.
                int volume = seekBar.getProgress() + mVolumeMin;
                if (FirmwareUtil.getInstance(SettingActivity.this).getFirmName().toUpperCase().endsWith("-F1")) {
                    volume = (int) (volume * 0.7);
                }

                if (CalverelApi.getInstance().isNewProtocol()) {
                    SetSettingDTO setSettingDTO = new SetSettingDTO();
                    setSettingDTO.setType("volume");
                    setSettingDTO.setParam(String.valueOf(volume));
                    SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
                        @Override
                        public void onCalverelResponseSuccess(SetSettingBO data) {
                            showToastSuccess(SettingActivity.this, getString(R.string.setting_success));
                        }

                        @Override
                        public void onCalverelResponseFailure(BaseBO error) {
                            showToastFailure(SettingActivity.this, error.getErrorMsg());
                        }
                    });
                } else {
                    // The old protocol sends the same scaled number under "beep_volume".
                    AmbaUtil.getInstance().sendRequest(2, String.valueOf(volume), "beep_volume");
                }
            }
        });

        rlVideoResolution.setOnClickListener(getOptionsListener);
        rlVideoRatio.setOnClickListener(getOptionsListener);
        rlVideoEncodeMode.setOnClickListener(getOptionsListener);
        rlVideoQuality.setOnClickListener(getOptionsListener);
        tbDistCorr.setOnClickListener(changeSwitchListener);
        rlVideoStandard.setOnClickListener(getOptionsListener);
        tbWdr.setOnClickListener(changeSwitchListener);
        rlVideoDuration.setOnClickListener(getOptionsListener);
        tbSound.setOnClickListener(changeSwitchListener);
        tbCycleOver.setOnClickListener(changeSwitchListener);
        tbLinkCapture.setOnClickListener(changeSwitchListener);
        tbSubRecord.setOnClickListener(changeSwitchListener);
        rlSDInfo.setOnClickListener(showDetailListener);
        rlSDLock.setOnClickListener(showDetailListener);
        rlSDReset.setOnClickListener(showDetailListener);
        tbAbnormalTip.setOnClickListener(changeSwitchListener);
        rlSDFormat.setOnClickListener(showDetailListener);
        tbFatigueDrivingTip.setOnClickListener(changeSwitchListener);
        tbTurnOnLightTip.setOnClickListener(changeSwitchListener);
        tbTrafficLightRemind.setOnClickListener(changeSwitchListener);
        tbFrontStartRemind.setOnClickListener(changeSwitchListener);
        tbSensor.setOnClickListener(changeSwitchListener);
        rlSensor.setOnClickListener(getOptionsListener);
        tbParkMonitor.setOnClickListener(changeSwitchListener);
        rlParkMonitorThreshold.setOnClickListener(showDetailListener);
        tbSpeedLimitRecognition.setOnClickListener(changeSwitchListener);
        rlIntelligentDriving.setOnClickListener(getOptionsListener);
        rlParkingSurveillanceVoltage.setOnClickListener(getOptionsListener);
        rlOverspeedAlarm.setOnClickListener(showDetailListener);
        tbMotionDetect.setOnClickListener(changeSwitchListener);
        rlAdasMode.setOnClickListener(getOptionsListener);
        rlHorizontalLine.setOnClickListener(showDetailListener);
        rlParkingSurveillance.setOnClickListener(showDetailListener);
        rlADAS.setOnClickListener(showDetailListener);
        rlDBA.setOnClickListener(showDetailListener);
        rlBSD.setOnClickListener(showDetailListener);
        rlReset.setOnClickListener(showDetailListener);
        rlReboot.setOnClickListener(showDetailListener);
        // On the new protocol the timezone row gets no click listener, so it only shows the value.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            rlTimezone.setOnClickListener(showDetailListener);
        }
        rlSummerTime.setOnClickListener(showDetailListener);

    }

    /**
     * Entry point for loading every value. The progress dialog stays up until the new-protocol
     * response or the old type 3 reply arrives.
     */
    private void getAllParams() {

        showCustomProgressDialog(getString(R.string.get_param_loading)); // 显示加载视图
        if (CalverelApi.getInstance().isNewProtocol()) {
            getAllCurrentSettings();
        } else {
            // The reply arrives as type 3 in handleMessage and goes to setAllParams.
            AmbaUtil.getInstance().sendRequest(3, null, null); // 获取所有参数
        }
    }


    /**
     * Reads each capability object cached in preferences under the current firmware info, then
     * asks the device for channel 1's current settings. The capability fields must be set before
     * setAllCurrentSettings runs, because it uses them to decide visibility.
     */
    private void getAllCurrentSettings() {
        // A missing cache entry is only logged; the matching rows are then skipped or hidden
        // later.
        mImageCapabilities = (GetImageCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "image_capabilities");
        if (mImageCapabilities == null) {
            HikLog.infoLog(TAG, "mImageCapabilities == null");
        }

        mPictureCapabilities = (GetPictureCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "picture_capabilities");
        if (mPictureCapabilities == null) {
            HikLog.infoLog(TAG, "mPictureCapabilities == null");
        }

        mCompressionCapabilities = (GetCompressionCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "compression_capabilities");
        if (mCompressionCapabilities == null) {
            HikLog.infoLog(TAG, "mCompressionCapabilities == null");
        }

        mDeviceCapabilities = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "device_capabilities");
        if (mDeviceCapabilities == null) {
            HikLog.infoLog(TAG, "mDeviceCapabilities == null");
        }

        mNetworkCapabilities = (GetNetworkCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "network_capabilities");
        if (mNetworkCapabilities == null) {
            HikLog.infoLog(TAG, "mNetworkCapabilities == null");
        }

        mStorageCapabilities = (GetStorageCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "storage_capabilities");
        if (mStorageCapabilities == null) {
            HikLog.infoLog(TAG, "mStorageCapabilities == null");
        }

        mIntelligentPromptCapabilities = (GetIntelligentPromptCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "prompt_capabilities");
        if (mIntelligentPromptCapabilities == null) {
            HikLog.infoLog(TAG, "mIntelligentPromptCapabilities == null");
        }

        mIntelligentAlertCapabilities = (GetIntelligentAlertCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "alert_capabilities");
        if (mIntelligentAlertCapabilities == null) {
            HikLog.infoLog(TAG, "mIntelligentAlertCapabilities == null");
        }

        mIntelligentSensorCapabilities = (GetIntelligentSensorCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "sensor_capabilities");
        if (mIntelligentSensorCapabilities == null) {
            HikLog.infoLog(TAG, "mIntelligentSensorCapabilities == null");
        }

        mADASCapabilitiesBO = (GetIntelligentADASCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "adas_capabilities");
        if (mADASCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "mADASCapabilitiesBO == null");
        }

        mDBACapabilitiesBO = (GetIntelligentDBACapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "dba_capabilities");
        if (mDBACapabilitiesBO == null) {
            HikLog.infoLog(TAG, "mDBACapabilitiesBO == null");
        }

        mBSDCapabilitiesBO = (GetIntelligentBSDCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "bsd_capabilities");
        if (mBSDCapabilitiesBO == null) {
            HikLog.infoLog(TAG, "mBSDCapabilitiesBO == null");
        }

        mTimeCapabilities = (GetTimeCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
                FirmwareUtil.getInstance(this).getFirmInfo(), "time_capabilities");
        if (mTimeCapabilities == null) {
            HikLog.infoLog(TAG, "mTimeCapabilities == null");
        }

        // Current settings are read for channel 1 only.
        BaseChannelDTO baseChannelDTO = new BaseChannelDTO();
        baseChannelDTO.setChanNo(1);
        SystemSettingApi.getAllCurrentSettings(baseChannelDTO, new CalverelResponseListener<GetAllCurrentSettingsBO>() {
            @Override
            public void onCalverelResponseSuccess(GetAllCurrentSettingsBO data) {
                setAllCurrentSettings(data);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                // On failure only the dialog and toast are shown; no row is filled and no title is
                // revealed.
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * 获取到参数后设置控件
     *
     * @param data
     */
    private void setAllCurrentSettings(GetAllCurrentSettingsBO data) {
        // Fills every new-protocol row from the response, showing a row only when its capability
        // allows it. It marks the section indices along the way, then reveals titles, sets SD row
        // states and restarts the date-time ticker.
        dismissCustomDialog(); // 点击之后取消加载视图
        // Without time capabilities, the time rows and the power-on music switch are not touched
        // at all.
        if (mTimeCapabilities != null) {
            if (mTimeCapabilities.hasTimeZone()) {
                getTimezone();
            }
            // The device reports DST as "1"/"0"; it is turned into "on"/"off" so the row shows the
            // same translated text as the old protocol.
            setTextSummary(mTimeCapabilities.hasDST(), "DST",
                    "1".equalsIgnoreCase(data.getDaylightSavingTime()) ? "on" : "off", 1);
            setTextSummary(mTimeCapabilities.hasDateTime(), "dateTime",
                    data.getDateTime(), 1);
            setSwitchChecked(mDeviceCapabilities != null && mDeviceCapabilities.hasPowerOnMusic(), "powerOnMusic",
                    data.getPowerOnMusic(), 1);
        }

        // Option rows count as available when their option list exists; enum values are shown by
        // description, and a null value becomes an empty text that still shows the row.
        if (mDeviceCapabilities != null) {
            setTextSummary(mDeviceCapabilities.hasPlateNumber(), "plateNumber",
                    data.getPlateNumber(), 1);
            setTextSummary(mDeviceCapabilities.getLanguageList() != null, "language",
                    data.getLanguage() == null ? "" : data.getLanguage().getDescription(), 1);
            setTextSummary(mDeviceCapabilities.getShutdownDelayList() != null, "shutdownDelay",
                    data.getShutdownDelay() == null ? "" : data.getShutdownDelay().getDescription(), 1);
            setTextSummary(mDeviceCapabilities.hasTrainInfo(), "trainInfo",
                    data.getTrainInfo(), 1);
            setTextSummary(mDeviceCapabilities.getUnitList() != null, "units",
                    data.getUnitType() == null ? "" : data.getUnitType().getDescription(), 1);
        }

        if (mDeviceCapabilities != null) {
            // Screen section rows are marked with index 2.
            setTextSummary(mDeviceCapabilities.getLCDPowerOffList() != null, "LCDPoweroff",
                    data.getLCDAutoPowerOff() == null ? "" : data.getLCDAutoPowerOff().getDescription(), 2);
            setSwitchChecked(mDeviceCapabilities.hasLCDRotate(), "LCDRotate",
                    data.getLCDRotate(), 2);
            setTextSummary(mDeviceCapabilities.getScreenSaverTime() != null, "screenSaverTime",
                    data.getEnterScreenSaverTime() == null ? "" : data.getEnterScreenSaverTime().getDescription(), 2);
            setTextSummary(mDeviceCapabilities.getStandbyScreen() != null, "standbyScreen",
                    data.getStandbyScreen() == null ? "" : data.getStandbyScreen().getDescription(), 2);
        }

        if (mDeviceCapabilities != null) {
            setSwitchChecked(mDeviceCapabilities.hasBtnPressTip(), "btnPressTip",
                    data.getBtnPressTip(), 3);
            setSwitchChecked(mDeviceCapabilities.hasSpeakerSwitch(), "speakerSwitch",
                    data.getSpeakerSwitch(), 3);
            // The volume row is shown here directly because it is a seek bar, not a summary view
            // handled by the helpers.
            if (mDeviceCapabilities.hasVolume()) {
                rlVolume.setVisibility(View.VISIBLE);
                mTitleArray.put(3, true);
                int volume = 0;
                try {
                    // A value that does not parse leaves volume at 0, so the bar shows 0 minus
                    // min.
                    volume = Integer.parseInt(data.getVolume());
                    // Inverse of the scaling on send. Example: the device reports 35 and the bar
                    // shows (int)(35 / 0.7) = 50.
                    if (FirmwareUtil.getInstance(SettingActivity.this).getFirmName().toUpperCase().endsWith("-F1")) {
                        volume = (int) (volume / 0.7);
                    }
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                mVolumeMax = mDeviceCapabilities.getVolumeMax();
                mVolumeMin = mDeviceCapabilities.getVolumeMin();
                // The bar range is max minus min and the progress is value minus min. Example: min
                // 0, max 100, value 50 gives progress 50 of 100.
                sbVolume.setMax(mVolumeMax - mVolumeMin);
                sbVolume.setProgress(volume - mVolumeMin);
            }
            // A non-null brightness object holds the range; its presence alone shows the row.
            if (mDeviceCapabilities.getScreenBrightness() != null) {
                rlScreenBrightness.setVisibility(View.VISIBLE);
                mTitleArray.put(3, true);
                int screenBrightness = 0;
                try {
                    // An unparsable brightness leaves 0, giving a progress of minus min.
                    screenBrightness = Integer.parseInt(data.getScreenBrightness());
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                mBrightnessMax = mDeviceCapabilities.getScreenBrightness().getMax();
                mBrightnessMin = mDeviceCapabilities.getScreenBrightness().getMin();
                sbScreenBrightness.setMax(mBrightnessMax - mBrightnessMin);
                sbScreenBrightness.setProgress(screenBrightness - mBrightnessMin);
            }
            setSwitchChecked(mDeviceCapabilities.hasScreenAutoBrightness(), "screenAutoBrightness",
                    data.getScreenAutoBrightness(), 3);
            setSwitchChecked(mDeviceCapabilities.hasPreviewSubWindow(), "previewSubWindow",
                    data.getPreviewSubWindow(), 3);
            // The touch tip switch marks index 5, which reveals the image title, not the voice
            // title.
            setSwitchChecked(mDeviceCapabilities.hasTouchTip(), "touchTip",
                    data.getTouchTip(), 5);
            setSwitchChecked(mDeviceCapabilities.hasWaterMark(), "waterMark",
                    data.getWaterMark(), 3);
        }

        if (mNetworkCapabilities != null) {
            setTextSummary(mNetworkCapabilities.getWifiAutoShutdownList() != null, "wifiShutdown",
                    data.getWifiAutoShutdown() == null ? "" : data.getWifiAutoShutdown().getDescription(), 4);
            setSwitchChecked(mNetworkCapabilities.hasMobileData(), "mobileData",
                    data.getMobileData(), 4);
        }

        if (mIntelligentSensorCapabilities != null) {
            setSwitchChecked(mIntelligentSensorCapabilities.hasGPS(), "gps",
                    data.getGPS(), 4);
        }

        // Picture capabilities drive distortion, WDR, the vanishing lines and linked recording
        // when present.
        if (mPictureCapabilities != null) {
            setSwitchChecked(mPictureCapabilities.hasDistortionCalibration(), "distortionCalibration",
                    data.getDistortionCalibration(), 5);
            setSwitchChecked(mPictureCapabilities.hasWDR(), "WDR",
                    data.getSupportWDR(), 5);
            // Both line values are stored even when the line row stays hidden.
            mHorizonLineValue = data.getHorizonVanishLine();
            mVerticalLineValue = data.getVerticalVanishLine();
            //横向消失线 纵向消失线
            if (mPictureCapabilities.hasHorizonVanishLine()) {
                // Marks the driving section, index 7.
                rlHorizontalLine.setVisibility(View.VISIBLE);
                mTitleArray.put(7, true);
                // With only a horizontal line the row shows its value; with both, the row text is
                // left as is.
                if (!mPictureCapabilities.hasVerticalVanishLine()) {
                    tvHorizontalLine.setText(mHorizonLineValue);
                }
            }
            setSwitchChecked(mPictureCapabilities.hasLinkageRec(), "linkageRec",
                    data.getLinkageRec(), 6);
        }

        // Resolution and ratio come from compression capabilities when those exist.
        if (mCompressionCapabilities != null) {
            setTextSummary(mCompressionCapabilities.getResolutionList() != null, "resolution",
                    data.getResolution() == null ? "" : data.getResolution().getDescription(), 5);
            setTextSummary(mCompressionCapabilities.getAspectRatioList() != null, "aspectRatio",
                    data.getAspectRatio() == null ? "" : data.getAspectRatio().getDescription(), 5);
        }

        // Image capabilities are a fallback used only when both compression and picture
        // capabilities are missing. In that case they fill the same rows the two newer objects
        // would have filled.
        if (mCompressionCapabilities == null && mPictureCapabilities == null) {
            if (mImageCapabilities != null) {
                setTextSummary(mImageCapabilities.getResolutionList() != null, "resolution",
                        data.getResolution() == null ? "" : data.getResolution().getDescription(), 5);
                setTextSummary(mImageCapabilities.getAspectRatioList() != null, "aspectRatio",
                        data.getAspectRatio() == null ? "" : data.getAspectRatio().getDescription(), 5);
                setSwitchChecked(mImageCapabilities.hasDistortionCalibration(), "distortionCalibration",
                        data.getDistortionCalibration(), 5);
                setSwitchChecked(mImageCapabilities.hasWDR(), "WDR",
                        data.getSupportWDR(), 5);
                setSwitchChecked(mImageCapabilities.hasLinkageRec(), "linkageRec",
                        data.getLinkageRec(), 6);
                mHorizonLineValue = data.getHorizonVanishLine();
                mVerticalLineValue = data.getVerticalVanishLine();
                if (mImageCapabilities.hasHorizonVanishLine()) {
                    rlHorizontalLine.setVisibility(View.VISIBLE);
                    mTitleArray.put(7, true);
                    if (!mImageCapabilities.hasVerticalVanishLine()) {
                        tvHorizontalLine.setText(mHorizonLineValue);
                    }
                }
            }
        }

        // Storage section rows use index 6.
        if (mStorageCapabilities != null) {
            setTextSummary(mStorageCapabilities.getClipDurationList() != null, "clipDuration",
                    data.getClipDuration() == null ? "" : data.getClipDuration().getDescription(), 6);
            setSwitchChecked(mStorageCapabilities.hasMicrophone(), "microphone",
                    data.getMicrophone(), 6);
            setSwitchChecked(mStorageCapabilities.hasCycleRecord(), "cycleRecord",
                    data.getCycleRecord(), 6);
            setSwitchChecked(mStorageCapabilities.hasSubRec(), "subRec",
                    data.getBSubRec(), 6);
        }

        // The SD abnormal tip switch belongs to the storage section (6), although it is gated by
        // alert capabilities.
        if (mIntelligentAlertCapabilities != null) {
            setSwitchChecked(mIntelligentAlertCapabilities.hasSDAbnormalTip(), "SDAbnormalTip",
                    data.getSDAbnormalTip(), 6);
        }

        if (mIntelligentAlertCapabilities != null) {
            setSwitchChecked(mIntelligentAlertCapabilities.hasFatiguedDrivingAlert(), "fatiguedDrivingAlert",
                    data.getFatiguedDrivingAlert(), 7);
            // The speeding prompt value is shown as text in the overspeed row.
            setTextSummary(mIntelligentAlertCapabilities.hasSpeedingPrompt(), "speedingPrompt",
                    data.getSpeedingPrompt(), 7);
        }

        // Each prompt switch is shown only for its own capability flag.
        if (mIntelligentPromptCapabilities != null) {
            setSwitchChecked(mIntelligentPromptCapabilities.hasLightOnPrompt(), "lightOnPrompt",
                    data.getLightOnPrompt(), 7);
            setSwitchChecked(mIntelligentPromptCapabilities.hasMotionDetect(), "motionDetect",
                    data.getMotionDetect(), 7);
            setSwitchChecked(mIntelligentPromptCapabilities.hasGreenLightPrompt(), "greenLightPrompt",
                    data.getGreenLightPrompt(), 7);
            setSwitchChecked(mIntelligentPromptCapabilities.hasFrontVehicleStartingPrompt(), "frontVehicleStartingPrompt",
                    data.getFrontVehicleStartingPrompt(), 7);
            setSwitchChecked(mIntelligentPromptCapabilities.hasSpeedLimitDetection(), "speedLimitDetection",
                    data.getSpeedLimitDetection(), 7);
        }

        if (mIntelligentSensorCapabilities != null) {
            // The gravity sensor switch and sensitivity are grouped under storage (6), not
            // driving.
            setSwitchChecked(mIntelligentSensorCapabilities.hasGSensor(), "gSensorEnable",
                    data.getGSensorEnable(), 6);
            setTextSummary(mIntelligentSensorCapabilities.getGSensorSensitivityList() != null, "gSensorSensitity",
                    data.getGSensorSensitivity() != null ? data.getGSensorSensitivity().getDescription() : "", 6);
            // Any one of these parking capabilities is enough to show the parking entry row and
            // its title (9).
            if (mIntelligentSensorCapabilities.hasParkingSurveillance() ||
                    mIntelligentSensorCapabilities.getParkingMonitorThreshold() != null ||
                    mIntelligentSensorCapabilities.getParkingSurveillanceVoltage() != null ||
                    mIntelligentSensorCapabilities.getParkingSurveillanceMode() != null ||
                    mIntelligentSensorCapabilities.hasParkingSurveillanceCollisionAlert()) {
                rlParkingSurveillance.setVisibility(View.VISIBLE);
                mTitleArray.put(9, true);
            }
        }

        // Records for other screens that the horizontal line is not supported.
        if (rlHorizontalLine.getVisibility() != View.VISIBLE) {
            PreferencesUtils.putBoolean(this, "horizontal_line_support", false);
        }
        // sSDStatus is shared through GlobalConfiguration. With no card, every SD action row is
        // greyed out and disabled, and the lock status shows the removed text instead of being
        // queried.
        if ("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            rlSDFormat.setEnabled(false);
            rlSDFormat.setAlpha(0.5f);
            rlSDLock.setEnabled(false);
            rlSDLock.setAlpha(0.5f);
            rlSDReset.setEnabled(false);
            rlSDReset.setAlpha(0.5f);
            tvSDLock.setText(getString(R.string.sd_card_remove));
            tvSDLock.setAlpha(0.5f);
        } else {
            // Otherwise the lock status is queried and getSDLockStatusSuccess sets which rows are
            // enabled.
            getSDStatus();
        }

        if (mStorageCapabilities != null) {
            // Remote formatting or local formatting support each show the format row.
            if (mStorageCapabilities.hasRemoteFormatting() || mStorageCapabilities.hasFormatting()) {
                rlSDFormat.setVisibility(View.VISIBLE);
                mTitleArray.put(6, true);
            }
            if (mStorageCapabilities.hasSDInfo()) {
                rlSDInfo.setVisibility(View.VISIBLE);
                mTitleArray.put(6, true);
            }
            // Encryption support shows both the lock row and the reset row.
            if (mStorageCapabilities.hasSDEncrypt()) {
                rlSDLock.setVisibility(View.VISIBLE);
                rlSDReset.setVisibility(View.VISIBLE);
                mTitleArray.put(6, true);
            }
        }

        // Network rows mark index 4.
        if (mNetworkCapabilities != null) {
            if (mNetworkCapabilities.hasWifiSta()) {
                rlWifiStaConfig.setVisibility(View.VISIBLE);
                mTitleArray.put(4, true);
            }
            if (mNetworkCapabilities.hasWifiPwd()) {
                rlWifiConfig.setVisibility(View.VISIBLE);
                mTitleArray.put(4, true);
            }
            if (mNetworkCapabilities.hasAPN()) {
                rlPlatformConfig.setVisibility(View.VISIBLE);
                mTitleArray.put(4, true);
            }
        }

        if (mDeviceCapabilities != null) {
            // Reset, reboot and device info rows mark the other (8) and basic (1) titles.
            if (mDeviceCapabilities.hasParamRestore()) {
                rlReset.setVisibility(View.VISIBLE);
                mTitleArray.put(8, true);
            }
            if (mDeviceCapabilities.hasRestart()) {
                rlReboot.setVisibility(View.VISIBLE);
                mTitleArray.put(8, true);
            }
            if (mDeviceCapabilities.hasDeviceInfo()) {
                rlDeviceInfo.setVisibility(View.VISIBLE);
                mTitleArray.put(1, true);
            }
        }
        // ADAS, DBA and BSD rows are shown simply when their capability object was cached.
        if (mADASCapabilitiesBO != null) {
            rlADAS.setVisibility(View.VISIBLE);
            mTitleArray.put(7, true);
        }
        if (mDBACapabilitiesBO != null) {
            rlDBA.setVisibility(View.VISIBLE);
            mTitleArray.put(7, true);
        }
        if (mBSDCapabilitiesBO != null) {
            rlBSD.setVisibility(View.VISIBLE);
            mTitleArray.put(7, true);
        }

        // Titles are revealed only after all rows have marked their sections. A section whose rows
        // all stayed hidden keeps its title hidden.
        if (mTitleArray.get(1)) {
            tvBasic.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(2)) {
            tvScreen.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(3)) {
            tvVoice.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(4)) {
            tvNetwork.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(5)) {
            tvImage.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(6)) {
            tvStorage.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(7)) {
            tvDrive.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(8)) {
            tvOther.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(9)) {
            tvParkingSurveillance.setVisibility(View.VISIBLE);
        }
        // Removing first keeps a single ticker when settings are reloaded, for example after the
        // video standard changes.
        timeHandler.removeCallbacks(updateTime);
        timeHandler.post(updateTime);

    }

    /**
     * Shows or hides the row for a new-protocol text setting. The view is found by key, then its
     * RelativeLayout parent is shown with translated text, or hidden. An unknown key or a detached
     * view does nothing.
     */
    private void setTextSummary(boolean isAvalibable, String modelStr, String value, int index) {
        View view = getViewByType(modelStr);
        // getViewByType gives null for keys it does not know, such as "dateTime"'s neighbours with
        // no view, so the call is skipped.
        if (view == null || view.getParent() == null) {
            return;
        }
        // An unsupported setting hides the whole row, not just the value.
        if (!isAvalibable) {
            ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
            return;
        }
        // A null value also hides the row even when supported, but an empty string shows it with
        // empty text.
        if (value != null) {
            ((RelativeLayout) view.getParent()).setVisibility(View.VISIBLE);
            ((TextView) view).setText(TranslateUtil.translateToCN(value, this));
            // Only a shown row marks its section title.
            mTitleArray.put(index, true);
        } else {
            ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Same as the text version for switches: a supported setting shows the row with the device's
     * boolean, and an unsupported one hides it.
     */
    private void setSwitchChecked(boolean isAvalibable, String modelStr, boolean value, int index) {
        View view = getViewByType(modelStr);
        if (view == null || view.getParent() == null) {
            return;
        }
        if (isAvalibable) {
            ((RelativeLayout) view.getParent()).setVisibility(View.VISIBLE);
            ((ToggleButton) view).setChecked(value);
            mTitleArray.put(index, true);
        } else {
            ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the timezone row from the device; called only when the time capabilities include a
     * time zone.
     */
    private void getTimezone() {
        TimeApi.getTimeZone(new CalverelResponseListener<GetTimeZoneBO>() {
            @Override
            public void onCalverelResponseSuccess(GetTimeZoneBO data) {
                tvTimezone.setText(data.getTimeZone());
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Starts the lock status query through the protocol in use. Both paths end in
     * getSDLockStatusSuccess.
     */
    private void getSDStatus() {
        if (CalverelApi.getInstance().isNewProtocol()) {
            getSDLockStatus();
        } else {
            // The reply arrives as type 101 in handleMessage.
            AmbaUtil.getInstance().sendRequest(101, null, null); // 获取SD卡状态
        }

    }

    /**
     * Reads the SD info and passes its status string on.
     */
    private void getSDLockStatus() {
        StorageApi.getSDInfo(new GetSDInfoDTO(), new CalverelResponseListener<GetSDInfoBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSDInfoBO data) {
                getSDLockStatusSuccess(data.getSDStatus());
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                // On failure, lock and reset are greyed out and disabled, while the status text
                // keeps its previous value.
                rlSDLock.setEnabled(false);
                rlSDLock.setAlpha(0.5f);
                rlSDReset.setEnabled(false);
                rlSDReset.setAlpha(0.5f);
            }
        });
    }

    /**
     * Sets the status text and decides which SD rows are usable. Only "unlocked", "locked" and
     * "nonsupport" change the rows; any other status only updates the text.
     */
    private void getSDLockStatusSuccess(String status) {
        tvSDLock.setText(TranslateUtil.translateToCN(status, SettingActivity.this));
        tvSDLock.setAlpha(1.0f);
        // An unlocked card can get a password but has nothing to reset.
        if ("unlocked".equals(status)) {
            rlSDLock.setEnabled(true);
            rlSDLock.setAlpha(1.0f);
            rlSDReset.setEnabled(false);//已解锁状态不可复位
            rlSDReset.setAlpha(0.5f);
        } else if ("locked".equals(status)) {
            rlSDLock.setEnabled(true);
            rlSDLock.setAlpha(1.0f);
            rlSDReset.setEnabled(true);//已加锁状态可以复位
            rlSDReset.setAlpha(1.0f);
            // Only the old protocol fetches the stored password, which the unlock and format forms
            // then prefill.
            if (!CalverelApi.getInstance().isNewProtocol()) {
                getSDPassword();
            }
        } else if ("nonsupport".equals(status)) {
            rlSDLock.setEnabled(false);
            rlSDLock.setAlpha(0.5f);
            rlSDReset.setEnabled(false);
            rlSDReset.setAlpha(0.5f);
        }
    }

    /**
     * The reply arrives as type 103 and is stored in mSDPassword.
     */
    private void getSDPassword() {
        AmbaUtil.getInstance().sendRequest(103, null, null); // 获取SD卡密码
    }

    /**
     * Sends one new-protocol setting on the given channel. On success it toasts and, for the
     * microphone, stores the last on/off value globally. On failure it restores the switch
     * recorded in mToggleView.
     */
    private void setSetting(int chanNo, String type, String param) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setChanNo(chanNo);
        setSettingDTO.setType(type);
        setSettingDTO.setParam(param);
        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO data) {
                // The progress dialog was shown by changeSwitchListener before the call.
                dismissCustomDialog();
                // The type echoed by the response decides the follow-up, not the type sent.
                String type = data.getType();
                showToastSuccess(SettingActivity.this, getString(R.string.setting_success)); // 设置成功
                if ("microphone".equalsIgnoreCase(type)) {
                    GlobalConfiguration.sVoiceStatus = mLastSettingValue;
                }
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, error.getErrorMsg()); // 设置失败
                // Only a ToggleButton is rolled back; mToggleView is null when the last click was
                // not a switch.
                if (mToggleView != null && mToggleView instanceof ToggleButton) {
                    ((ToggleButton) mToggleView).setChecked(mToggleViewChecked);
                }
            }
        });
    }

    /**
     * Wraps the reply type and text in a Message and queues it on mHandler, which hands it to
     * handleMessage, so replies are handled in order.
     */
    @Override
    public void receiverMessage(int type, String messageObj) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = messageObj;
        mHandler.sendMessage(msg);
    }

    /**
     * Handles old-protocol replies by type. Each reply first passes preHandleMessage, which can
     * reject it; a rejected type 2 rolls back the pending switch. The cases then parse the text as
     * JSON or by AnalysicResult and update the matching rows or dialogs.
     */
    @Override
    public void handleMessage(Message msg) {
        int type = msg.what;
        String message = "";
        // A reply with no object is handled as an empty string.
        if (msg.obj != null) {
            message = msg.obj.toString();
        }
        // Replies that preHandleMessage rejects stop here, so the progress dialog is only
        // dismissed if that method does it.
        if (!preHandleMessage(message)) {
            if (2 == type) {
                if (mToggleView != null && mToggleView instanceof ToggleButton) {
                    ((ToggleButton) mToggleView).setChecked(mToggleViewChecked);
                }
            }
            return;
        }
        switch (type) {
            case 1: // 获取参数结果
                // Type 1 replies are ignored unless a time change is pending and the reply is for
                // date_time.
                if (mTimeToUpdate && "date_time".equalsIgnoreCase(AnalysicResult.getType(message))) {
                    dismissCustomDialog();
                    mTimeToUpdate = false;
                    tvDateTime.setText(AnalysicResult.getParam(message));
                }
                break;
            case 3: // 所有参数
                dismissCustomDialog(); // 点击之后取消加载视图
                // The full parameter reply is parsed into GetAllParamsJson and fills all
                // old-protocol rows.
                GetAllParamsJson mGetAllParamsJson = JSON.parseObject(message, GetAllParamsJson.class); // 自定义类
                setAllParams(mGetAllParamsJson);
                break;
            case 2: // 设置参数结果
                dismissCustomDialog(); // 点击之后取消加载视图
                String setType = AnalysicResult.getType(message);
                // The date-time set toasts only once and only when it came from the dialog; other
                // date_time replies pass silently.
                if ("date_time".equalsIgnoreCase(setType)) {
                    if (mIsSettingDateTime == true) {
                        mIsSettingDateTime = false;
                        showToastSuccess(SettingActivity.this, getString(R.string.setting_success));
                    }
                } else {
                    showToastSuccess(SettingActivity.this, getString(R.string.setting_success));
                    // The global sound state follows the last switch value only after the device
                    // confirms it.
                    if ("sound_switch".equalsIgnoreCase(setType)) {
                        GlobalConfiguration.sVoiceStatus = mLastSettingValue;
                    }
                }
                break;
            case 9: // 选项列表
                dismissCustomDialog(); // 点击之后取消加载视图
                // The options reply is parsed and opens the list screen with the device's choices.
                GetOptionsJson mGetOptionsJson = JSON.parseObject(message, GetOptionsJson.class); // 自定义类
                setParams(mGetOptionsJson);
                break;
            case 4: // 格式化SD卡
                // Non-F devices finish formatting with this reply; F devices wait for the
                // "format_success" or "format_error" notification of type 7.
                if (!FirmwareUtil.isFDevice()) {
                    dismissCustomDialog();
                    showToastSuccess(SettingActivity.this, getString(R.string.sd_clean_success));
                    GlobalConfiguration.sSDStatus = "normal";
                }
                break;
            case 101: // SD卡状态
                dismissCustomDialog(); // 点击之后取消加载视图
                // The status string goes through the same handler as the new protocol.
                String statusCN = JSON.parseObject(message).getString("sd_status");
                getSDLockStatusSuccess(statusCN);
                break;
            case 102: // SD卡加解锁结果
                dismissCustomDialog();
                // Only a forced unlock from the reset dialog leads to the reboot prompt; other
                // lock replies just close the dialog.
                if (mForceUnlock) {
                    mForceUnlock = false;
                    showRebootDialog2();
                }
                break;
            case 103: // SD卡密码
                dismissCustomDialog(); // 点击之后取消加载视图
                // Stored for the unlock and format forms.
                mSDPassword = JSON.parseObject(message).getString("sd_passwd");
                break;
            case 12: // 恢复默认设置
                resetDefaultSuccess();
                break;
            case 32: // 重启
                rebootSystemSuccess();
                break;
            // This type only closes the progress dialog.
            case 1555:
                dismissCustomDialog();
                break;
            case 7: // 通知事件
                // Notifications are dispatched by their type string to the format and card
                // handlers.
                NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(message);
                if ("format_success".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedFormatSuccess();
                } else if ("format_error".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedFormatFailed();
                } else if ("SD_rm".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedSDStatusChange("SD_rm");
                } else if (AmbaUtil.isCardError(notificationJSON.getType())) {
                    receivedSDStatusChange("SD_err");
                } else if ("SD_insert".equalsIgnoreCase(notificationJSON.getType())) {
                    receivedSDStatusChange("SD_insert");
                }
                break;
            // Types 112 and 114 request the current date_time, whose type 1 reply updates the row,
            // and then fall through into the time zone handling below.
            case 112:
            case 114: // 时间变更
                dismissCustomDialog(); // 点击之后取消加载视图
                mTimeToUpdate = true;
                AmbaUtil.getInstance().sendRequest(AmbaUtil.getInstance().getTokenNumber(), 1, null, "date_time");
                // 随后同样执行时区刷新
            case 113: // 时区
                // The time zone row is updated only while the screen is resumed.
                if (isResumed) {
                    ArrayList<String> timeZoneList = DateTimeUtil.getTimeZoneList(SettingActivity.this);
                    String mTimeZoneValue = JSON.parseObject(message).getString("time_zone");
                    try {
                        // The time zone value is split on commas and its second field is used as
                        // the list index. Example: a value whose second field is "8" selects
                        // timeZoneList.get(8). A missing key, a missing field or an index out of
                        // range falls into the catch.
                        int position = Integer.parseInt(mTimeZoneValue.split(",")[1]);
                        // The index is shared globally and kept for the date-time string sent from
                        // the dialog.
                        GlobalConfiguration.sTimeZone = String.valueOf(position);
                        mTimeZonePosition = position;
                        tvTimezone.setText(timeZoneList.get(position));
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                        // Any parse failure leaves the timezone row empty.
                        tvTimezone.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the old-protocol rows from the full parameter list. Each key present shows its row and
     * marks its section; a missing key hides the row. It then sets SD state, applies
     * cmd_capability visibility, reveals titles and restarts the ticker.
     */
    private void setAllParams(GetAllParamsJson mGetAllParamsJson) {
        JSONArray paramsArray = mGetAllParamsJson.getParam();
        if (paramsArray != null) {
            // Showing the time_zone row also sends request 113, whose reply sets the list text;
            // see setTextSummary.
            setTextSummary(tvTimezone, paramsArray, "time_zone", 1);
            setTextSummary(tvSummerTime, paramsArray, "daylight_DST", 1);
            setTextSummary(tvDateTime, paramsArray, "date_time", 1);
            setTextSummary(tvCarPlateNum, paramsArray, "car_plate_num", 1);
            setTextSummary(tvLanguage, paramsArray, "language", 1);
            setTextSummary(tvPowerOffDelay, paramsArray, "poweroff_delay", 1);
            setTextSummary(tvTrainInfo, paramsArray, "train_info", 1);

            setTextSummary(tvAutoPowerOff, paramsArray, "lcd_autopoweroff", 2);
            setSwitchChecked(tbAutoRotate, paramsArray, "lcd_auto_rotate", 2);

            setSwitchChecked(tbPressVoice, paramsArray, "btn_press_tip", 3);
            setSwitchChecked(tbSpeakerVoice, paramsArray, "speaker_switch", 3);
            // The first entry holding beep_volume shows the volume row.
            for (int i = 0; i < paramsArray.size(); i++) {
                if (paramsArray.getJSONObject(i).containsKey("beep_volume")) {
                    rlVolume.setVisibility(View.VISIBLE);
                    mTitleArray.put(3, true);
                    int volume = 0;
                    try {
                        volume = Integer.parseInt(paramsArray.getJSONObject(i).getString("beep_volume"));
                        if (FirmwareUtil.getInstance(SettingActivity.this).getFirmName().toUpperCase().endsWith("-F1")) {
                            volume = (int) (volume / 0.7);
                        }
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                    // The old value is used as the progress directly, with no min offset and no
                    // new max.
                    sbVolume.setProgress(volume);
                    break;
                }
            }

            setTextSummary(tvWifiAutoShutdown, paramsArray, "wifi_auto_shutdown", 4);
            setSwitchChecked(tbMobileData, paramsArray, "mobile_data", 4);
            setSwitchChecked(tbGPS, paramsArray, "gps", 4);

            setTextSummary(tvVideoResolution, paramsArray, "video_resolution", 5);
            setTextSummary(tvVideoRatio, paramsArray, "video_aspectratio", 5);
            setSwitchChecked(tbDistCorr, paramsArray, "dist_corr", 5);
            setSwitchChecked(tbWdr, paramsArray, "wdr_switch", 5);

            setTextSummary(tvVideoDuration, paramsArray, "video_log_duration", 6);
            setSwitchChecked(tbSound, paramsArray, "sound_switch", 6);
            setSwitchChecked(tbCycleOver, paramsArray, "rec_cyclecover", 6);
            setSwitchChecked(tbAbnormalTip, paramsArray, "sd_abnormal_tip", 6);
            setSwitchChecked(tbLinkCapture, paramsArray, "linkage_rec", 6);
            setSwitchChecked(tbSubRecord, paramsArray, "b_sub_rec", 6);

            setSwitchChecked(tbFatigueDrivingTip, paramsArray, "fatigue_driving_tip", 7);
            setSwitchChecked(tbTurnOnLightTip, paramsArray, "turn_on_light_tip", 7);
            setTextSummary(tvIntelligentDriving, paramsArray, "intelligent_detec", 7);
            // Gravity sensitivity marks the storage section (6), matching the new-protocol loader.
            setTextSummary(tvSensor, paramsArray, "g_sensor_sensitity", 6);
            setSwitchChecked(tbMotionDetect, paramsArray, "motion_detect", 7);
            setTextSummary(tvOverspeedAlarm, paramsArray, "overspeed_alarm", 7);
            setSwitchChecked(tbTrafficLightRemind, paramsArray, "traffic_light_remind", 7);
            setSwitchChecked(tbFrontStartRemind, paramsArray, "front_start_remind", 7);
            setSwitchChecked(tbSpeedLimitRecognition, paramsArray, "speed_limit_recognition", 7);
            setSwitchChecked(tbParkMonitor, paramsArray, "park_monitor", 9);
            setTextSummary(tvParkMonitorThreshold, paramsArray, "park_monitor_threshold", 9);
            // The "horizonline" key shows the row with its text.
            setTextSummary(tvHorizontalLine, paramsArray, "horizonline", 7);
            if (rlHorizontalLine.getVisibility() != View.VISIBLE) {
                PreferencesUtils.putBoolean(this, "horizontal_line_support", false);
            } else {
                // When the row is visible, its displayed text becomes the value passed to the line
                // editor.
                mHorizonLineValue = tvHorizontalLine.getText().toString();
            }

            // A missing key gives an empty string, which is not "no card", so the lock status is
            // queried.
            String sdHotPlug = getParamValue(paramsArray, "sd_card_status");
            if (sdHotPlug.equalsIgnoreCase("no card")) {
                rlSDFormat.setEnabled(false);
                rlSDFormat.setAlpha(0.5f);
                rlSDLock.setEnabled(false);
                rlSDLock.setAlpha(0.5f);
                rlSDReset.setEnabled(false);
                rlSDReset.setAlpha(0.5f);
                tvSDLock.setText(getString(R.string.sd_card_remove));
                tvSDLock.setAlpha(0.5f);
            } else {
                getSDStatus();
            }
            // These four rows are filled only on non-F devices; on F devices they keep the
            // layout's visibility.
            if (!FirmwareUtil.isFDevice()) {
                setTextSummary(tvVideoEncodeMode, paramsArray, "encode_mode", 5);
                setTextSummary(tvVideoStandard, paramsArray, "video_standard", 5);
                setTextSummary(tvVideoQuality, paramsArray, "video_quality", 5);
                setTextSummary(tvAdasMode, paramsArray, "adas_mode", 7);
            }
            // Lists the command numbers the device supports. An empty or missing list shows every
            // SD, Wi-Fi config, reset, reboot and device info row.
            String cmdCapabilityStr = getParamValue(paramsArray, "cmd_capability");
            if (TextUtils.isEmpty(cmdCapabilityStr)) {
                rlSDInfo.setVisibility(View.VISIBLE);
                rlSDFormat.setVisibility(View.VISIBLE);
                rlSDLock.setVisibility(View.VISIBLE);
                rlSDReset.setVisibility(View.VISIBLE);
                rlWifiConfig.setVisibility(View.VISIBLE);
                rlReset.setVisibility(View.VISIBLE);
                rlReboot.setVisibility(View.VISIBLE);
                rlDeviceInfo.setVisibility(View.VISIBLE);
                mTitleArray.put(4, true);
                mTitleArray.put(6, true);
                mTitleArray.put(8, true);
            } else {
                // 根据设备支持的命令显示对应设置项
                JSONArray jsonArray = JSON.parseArray(cmdCapabilityStr);
                // A value that parses to no array leaves all these rows as they are.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Entry i is read under the key "cmd" + i, so the second entry must use
                        // "cmd1". Each listed number shows one row: 4 format, 100 SD info, 101
                        // lock and reset, 1552 Wi-Fi list, 1554 Wi-Fi config, 12 reset, 32 reboot,
                        // 11 device info, 2049 platform config.
                        if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 4) {
                            rlSDFormat.setVisibility(View.VISIBLE);
                            mTitleArray.put(6, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 100) {
                            rlSDInfo.setVisibility(View.VISIBLE);
                            mTitleArray.put(6, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 101) {
                            rlSDLock.setVisibility(View.VISIBLE);
                            rlSDReset.setVisibility(View.VISIBLE);
                            mTitleArray.put(6, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 1552) {
                            rlWifiStaConfig.setVisibility(View.VISIBLE);
                            mTitleArray.put(4, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 1554) {
                            rlWifiConfig.setVisibility(View.VISIBLE);
                            mTitleArray.put(4, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 12) {
                            rlReset.setVisibility(View.VISIBLE);
                            mTitleArray.put(8, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 32) {
                            rlReboot.setVisibility(View.VISIBLE);
                            mTitleArray.put(8, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 11) {
                            rlDeviceInfo.setVisibility(View.VISIBLE);
                            mTitleArray.put(1, true);
                        } else if (jsonArray.getJSONObject(i).getInteger("cmd" + i) == 2049) {
                            rlPlatformConfig.setVisibility(View.VISIBLE);
                            mTitleArray.put(4, true);
                        }
                    }
                }
            }

        }

        // Titles are revealed only after every row and command has marked its section.
        if (mTitleArray.get(1)) {
            tvBasic.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(2)) {
            tvScreen.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(3)) {
            tvVoice.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(4)) {
            tvNetwork.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(5)) {
            tvImage.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(6)) {
            tvStorage.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(7)) {
            tvDrive.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(8)) {
            tvOther.setVisibility(View.VISIBLE);
        }
        if (mTitleArray.get(9)) {
            tvParkingSurveillance.setVisibility(View.VISIBLE);
        }

        // Restarts the single date-time ticker now that the row has a value.
        timeHandler.removeCallbacks(updateTime);
        timeHandler.post(updateTime);
    }

    /**
     * Finds the first entry holding the key, shows its translated value and the row, and marks the
     * section; with no such entry the row is hidden.
     */
    private void setTextSummary(TextView tv, JSONArray paramArr, String mType, int index) {
        boolean canShow = false;
        for (int i = 0; i < paramArr.size(); i++) {
            if (paramArr.getJSONObject(i).containsKey(mType)) {
                canShow = true;

                // The value is translated for display, so the row shows translated text, not the
                // raw old value.
                tv.setText(TranslateUtil.translateToCN(paramArr.getJSONObject(i).getString(mType), SettingActivity.this));
                ((RelativeLayout) tv.getParent()).setVisibility(View.VISIBLE);
                mTitleArray.put(index, true);
                break;
            }
        }
        if (!canShow) {
            ((RelativeLayout) tv.getParent()).setVisibility(View.GONE);
        } else {
            // A shown time_zone row triggers the time zone request, whose type 113 reply replaces
            // the text with the list entry.
            if ("time_zone".equalsIgnoreCase(mType)) {
                AmbaUtil.getInstance().sendRequest(113, null, null); // 获取时区
            }
        }
    }

    /**
     * Finds the first entry holding the key and sets the switch from it. Only the exact string
     * "off" unchecks it, so "on", "1" or any other text checks it.
     */
    public void setSwitchChecked(ToggleButton tb, JSONArray paramArr, String type, int index) {
        boolean canShow = false;
        for (int i = 0; i < paramArr.size(); i++) {
            if (paramArr.getJSONObject(i).containsKey(type)) {
                canShow = true;
                if (paramArr.getJSONObject(i).getString(type).equals("off")) {
                    tb.setChecked(false);
                } else {
                    tb.setChecked(true);
                }
                ((RelativeLayout) tb.getParent()).setVisibility(View.VISIBLE);
                mTitleArray.put(index, true);
                break;
            }
        }
        if (!canShow) {
            ((RelativeLayout) tb.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first value stored under the key, or an empty string when no entry has it, so
     * callers can compare without a null check.
     */
    private String getParamValue(JSONArray paramArr, String type) {
        String result = "";
        for (int i = 0; i < paramArr.size(); i++) {
            if (paramArr.getJSONObject(i).containsKey(type)) {
                result = paramArr.getJSONObject(i).getString(type);
                break;
            }
        }
        return result;
    }

    /**
     * 获取选项参数
     */
    public void setParams(GetOptionsJson mGetOptionsJson) {
        // The reply's param is the old key, which getViewByType maps to the row's value view.
        View view = getViewByType(mGetOptionsJson.getParam());
        if (view == null || !(view instanceof TextView)) {
            showToastFailure(SettingActivity.this, getString(R.string.get_data_failed)); // 获取失败
            return;
        }
        // Kept so the list screen can show which option is current.
        String currentValue = ((TextView) view).getText().toString();
        mOptionList.clear();
        mOptionListCN.clear();
        // An empty options reply shows a failure toast and opens nothing.
        if (mGetOptionsJson.getOptions() == null || mGetOptionsJson.getOptions().size() == 0) {
            showToastFailure(SettingActivity.this, getString(R.string.get_data_failed)); // 获取失败
        } else {
            // Both lists are rebuilt in the same order so the index chosen on screen maps back to
            // the raw value.
            for (int i = 0; i < mGetOptionsJson.getOptions().size(); i++) {
                mOptionList.add(mGetOptionsJson.getOptions().getString(i));
                mOptionListCN.add(TranslateUtil.translateToCN(mGetOptionsJson.getOptions().getString(i), SettingActivity.this));
            }
            // On F devices, when the last duration option is "5minute", it is removed from both
            // lists so they stay in step.
            if ("video_log_duration".equalsIgnoreCase(mGetOptionsJson.getParam()) && mOptionList.get(mOptionList.size() - 1).equalsIgnoreCase("5minute")) {
                if (FirmwareUtil.isFDevice()) {
                    mOptionList.remove(mOptionList.size() - 1);
                    mOptionListCN.remove(mOptionListCN.size() - 1);
                }
            }
            // cs_options_show holds the raw values and cs_options_request the translated ones.
            // They are stored under the opposite keys, so the translated texts go under
            // param_options_show and the raw values under param_options_request.
            CharSequence[] cs_options_show = mOptionList.toArray(new CharSequence[mOptionList.size()]);
            CharSequence[] cs_options_request = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);
            Bundle mBundle = new Bundle();
            mBundle.putCharSequenceArray("param_options_show", cs_options_request); //中文
            mBundle.putCharSequenceArray("param_options_request", cs_options_show); //原文
            mBundle.putString("param_title", TranslateUtil.translateToCN(mGetOptionsJson.getParam(), this));
            mBundle.putString("param_param", TranslateUtil.translateToCN(currentValue, this));
            // The key comes back in onActivityResult as param_type and picks the row to update.
            mBundle.putString("param_type", mGetOptionsJson.getParam());
            Intent mIntent = new Intent(this, ParamsListActivity.class);
            mIntent.putExtras(mBundle);
            SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_SINGLE_PARAM);
        }

    }

    /**
     * New-protocol counterpart of setParams. It uses the option lists already filled by the click
     * and opens the same list screen under the same bundle keys.
     */
    private void setParamsList(String getParamType) {
        View view = getViewByType(getParamType);
        if (view == null || !(view instanceof TextView)) {
            showToastFailure(SettingActivity.this, getString(R.string.get_data_failed)); // 获取失败
            return;
        }
        // Captured before any trimming, so the current value is shown even when it is no longer
        // offered.
        String currentValue = ((TextView) view).getText().toString();
        // New-protocol keys reach this method, so the "video_log_duration" check here only matches
        // if that old key is passed.
        if ("video_log_duration".equalsIgnoreCase(getParamType) && mOptionList.get(mOptionList.size() - 1).equalsIgnoreCase("5minute")) {
            if (FirmwareUtil.isFDevice()) {
                mOptionList.remove(mOptionList.size() - 1);
                mOptionListCN.remove(mOptionListCN.size() - 1);
            }
        }
        CharSequence[] cs_options_show = mOptionList.toArray(new CharSequence[mOptionList.size()]);
        CharSequence[] cs_options_request = mOptionListCN.toArray(new CharSequence[mOptionListCN.size()]);
        Bundle mBundle = new Bundle();
        mBundle.putCharSequenceArray("param_options_show", cs_options_request); //中文
        mBundle.putCharSequenceArray("param_options_request", cs_options_show); //原文
        mBundle.putString("param_title", TranslateUtil.translateToCN(getParamType, this));
        mBundle.putString("param_param", TranslateUtil.translateToCN(currentValue, this));
        mBundle.putString("param_type", getParamType);
        Intent mIntent = new Intent(this, ParamsListActivity.class);
        mIntent.putExtras(mBundle);
        SettingActivity.this.startActivityForResult(mIntent, REQUEST_CODE_SET_SINGLE_PARAM);
    }

    /**
     * 格式化SD卡确认弹窗
     */

    private void showCleanSDAlertDialog() {
        // A positive answer starts formatting and closes the dialog; a negative answer only closes
        // it.
        showDoubleDialog(getString(R.string.is_clean_sd), getString(R.string.is_clean_sd_tip),
                getString(R.string.btn_continue), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment hikDialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            cleanSD(); // 继续
                            hikDialogFragment.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            hikDialogFragment.dismiss();
                        }
                    }
                });
    }


    /**
     * Formatting can take a while, so the progress dialog gets a four-minute timeout. It is
     * dismissed by the format result notification or by a failed new-protocol call.
     */
    private void cleanSD() {
        showCustomProgressDialog(getString(R.string.sd_formatting), (int) Duration.ofMinutes(4).toMillis()); // 显示加载视图
        // 发送格式化指令
        if (CalverelApi.getInstance().isNewProtocol()) {
            formatSD();
        } else {
            // 停止心跳
            if (FirmwareUtil.isFDevice()) {
                // F devices pause the heartbeat during formatting; receivedFormatSuccess and
                // receivedFormatFailed start it again.
                AmbaUtil.getInstance().stopHeartBeat();
            }
            // The old format request sends the "D:" drive argument.
            AmbaUtil.getInstance().sendRequest(4, "D:", null);
        }
    }


    /**
     * Sends the new-protocol format request. The actual result arrives later as an "sdFormat"
     * notification, handled in onNotificationArrive.
     */
    private void formatSD() {
        FormatSDDTO formatSDDTO = new FormatSDDTO();
        // 如果当前状态时locked，则需要提供SD卡解锁密码
        if (TranslateUtil.translateToCN("locked", this).equals(tvSDLock.getText().toString())) {
            // The password is attached only for a locked card and only when one is known; it is
            // passed through psdEncrypt first.
            if (!TextUtils.isEmpty(mSDPassword)) {
                formatSDDTO.setPassword(TranslateUtil.psdEncrypt(mSDPassword));
            }
        }
        StorageApi.formatSD(formatSDDTO, new CalverelResponseListener<GetSDLetterBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSDLetterBO data) {
                // 需要等格式化成功推送之后，SD卡格式化完成。
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                // A failed request ends the wait at once instead of waiting for the timeout.
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Asks before forcing the card back to unlocked. On yes, a 15-second progress dialog is shown
     * with a failure text used if no answer comes.
     */
    private void showResetSDLockStatusDialog() {
        showDoubleDialog(getString(R.string.is_reset_sd), getString(R.string.is_reset_sd_tip),
                getString(R.string.dialog_positive_reset), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment hikDialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            showCustomProgressDialog(getString(R.string.sd_resetting), 15 * 1000, false, getString(R.string.sd_reset_failed)); // 显示加载视图
                            if (CalverelApi.getInstance().isNewProtocol()) {
                                resetSDLockStatus();
                            } else {
                                // The flag is read by the type 102 reply, which then offers a
                                // reboot.
                                mForceUnlock = true;
                                AmbaUtil.getInstance().sendRequestForStatus("unlocked", "true");
                            }

                            hikDialogFragment.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            hikDialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * Resets the lock to "unlocked" with an empty password and the reset flag set. On success the
     * reboot prompt appears, since the new state needs a restart.
     */
    private void resetSDLockStatus() {
        SetSDLockStatusDTO setSDLockStatusDTO = new SetSDLockStatusDTO();
        setSDLockStatusDTO.setSDStatus("unlocked");
        setSDLockStatusDTO.setSDPassword("");
        setSDLockStatusDTO.setReset(true);
        StorageApi.setSDLockStatus(setSDLockStatusDTO, new CalverelResponseListener<GetSDLetterBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSDLetterBO data) {
                dismissCustomDialog();
                // The progress dialog is closed before the reboot prompt.
                showRebootDialog2();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                dismissCustomDialog();
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }


    /**
     * Asks before restoring defaults, then sends the reset through the protocol in use.
     */
    private void showResetAlertDialog() {
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.reset_tip),
                getString(R.string.btn_continue), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment hikDialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            if (CalverelApi.getInstance().isNewProtocol()) {
                                resetDefault();
                            } else {
                                // The reply arrives as type 12 and runs resetDefaultSuccess, the
                                // same as the new-protocol success.
                                AmbaUtil.getInstance().sendRequest(12, null, null); // 发送指令
                            }
                            hikDialogFragment.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            hikDialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * On success a reboot follows; on failure only a toast shows.
     */
    private void resetDefault() {
        SystemApi.resetDefault(new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO data) {
                resetDefaultSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Shared by both protocols after a reset. It toasts, then asks the device to reboot; the
     * reboot reply or success closes this screen.
     */
    private void resetDefaultSuccess() {
        dismissCustomDialog();

        showToastSuccess(SettingActivity.this, getString(R.string.reset_success)); // 恢复默认设置成功

        if (CalverelApi.getInstance().isNewProtocol()) {
            rebootSystem();
        } else {
            AmbaUtil.getInstance().sendRequest(32, null, null); // 发送重启指令
        }
    }

    /**
     * Asks before restarting; on yes the reboot is sent and this screen closes at once without
     * waiting for a reply.
     */
    private void showRebootDialog() {
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.is_restart_now),
                getString(R.string.dialog_positive_restart_now), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment hikDialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {

                            if (CalverelApi.getInstance().isNewProtocol()) {
                                rebootSystem();
                            } else {
                                AmbaUtil.getInstance().sendRequest(32, null, null); // 发送重启指令
                            }
                            hikDialogFragment.dismiss();
                            // Finishing right away means a later reboot reply is not handled here.
                            finish();
                        } else if (which == ID_BTN_NEGATIVE) {
                            hikDialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * Same restart flow as showRebootDialog, with a title saying a restart is needed; used after
     * SD lock and password changes.
     */
    private void showRebootDialog2() {
        showDoubleDialog(getString(R.string.need_to_root), getString(R.string.is_restart_now),
                getString(R.string.dialog_positive_restart_now), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment hikDialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            if (CalverelApi.getInstance().isNewProtocol()) {
                                rebootSystem();
                            } else {
                                AmbaUtil.getInstance().sendRequest(32, null, null); // 发送重启指令
                            }
                            hikDialogFragment.dismiss();
                            finish();
                        } else if (which == ID_BTN_NEGATIVE) {
                            hikDialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * New-protocol reboot; success closes the screen, failure only shows a toast.
     */
    private void rebootSystem() {
        SystemApi.rebootSystem(new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO data) {
                rebootSystemSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Closes the progress dialog and leaves the screen, since the device is restarting.
     */
    private void rebootSystemSuccess() {
        dismissCustomDialog();
        finish();
    }

    /**
     * Builds and shows the date-time dialog. With sync on, the pickers are disabled and follow the
     * phone clock through the timer; with sync off, the user edits them. Confirm sends the value,
     * updates the row and restarts the row ticker.
     */
    private void showTimeChangeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_time_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.date);
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so the month arguments here are one less than the calendar
        // month shown to the user.
        calendar.set(2037, 11, 30);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        calendar.set(2008, 0, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        hourPicker = (NumberPicker) view.findViewById(R.id.hour);
        minutePicker = (NumberPicker) view.findViewById(R.id.minute);
        secondPicker = (NumberPicker) view.findViewById(R.id.second);
        // The pickers start disabled or enabled from the sync choice kept from the last dialog.
        if (mSyncTime == true) {
            hourPicker.setEnabled(false);
            minutePicker.setEnabled(false);
            secondPicker.setEnabled(false);
            datePicker.setEnabled(false);
        } else {
            hourPicker.setEnabled(true);
            minutePicker.setEnabled(true);
            secondPicker.setEnabled(true);
            datePicker.setEnabled(true);
        }

        cbSyncSystemTime = (CheckBox) view.findViewById(R.id.syn_system_time);
        cbSyncSystemTime.setChecked(mSyncTime);
        // Toggling sync also updates mSyncTime, so the choice carries into the next dialog.
        cbSyncSystemTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSyncTime = b;
                if (mSyncTime == true) {
                    hourPicker.setEnabled(false);
                    minutePicker.setEnabled(false);
                    secondPicker.setEnabled(false);
                    datePicker.setEnabled(false);
                } else {
                    hourPicker.setEnabled(true);
                    minutePicker.setEnabled(true);
                    secondPicker.setEnabled(true);
                    datePicker.setEnabled(true);
                }
                // Turning sync on snaps all pickers to the phone's current time and date so the
                // timer counts from there.
                if (b == true) {
                    Calendar calendar = Calendar.getInstance();
                    mHourNow = calendar.get(Calendar.HOUR_OF_DAY);
                    mMinuteNow = calendar.get(Calendar.MINUTE);
                    mSecondNow = calendar.get(Calendar.SECOND);
                    hourPicker.setValue(mHourNow);
                    minutePicker.setValue(mMinuteNow);
                    secondPicker.setValue(mSecondNow);
                    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), null);
                }
            }
        });
        datePicker.setCalendarViewShown(false);
        // Hours run from 0 to 23 and minutes and seconds from 0 to 59; the minimums are left at
        // their default.
        hourPicker.setMaxValue(23);
        minutePicker.setMaxValue(59);
        secondPicker.setMaxValue(59);
        // 获取当前系统时间
        Calendar nowCalendar = Calendar.getInstance();
        // The pickers start at the phone's current time whether or not sync is on.
        mHourNow = nowCalendar.get(Calendar.HOUR_OF_DAY);
        mMinuteNow = nowCalendar.get(Calendar.MINUTE);
        mSecondNow = nowCalendar.get(Calendar.SECOND);
        hourPicker.setValue(mHourNow);
        minutePicker.setValue(mMinuteNow);
        secondPicker.setValue(mSecondNow);
        // Cancelling first ensures a single timer is running even if a previous dialog left one.
        cancelTimerTask();
        startTimerTask();

        // The dialog cannot be closed by back or an outside tap, so its buttons always stop the
        // timer.
        final CustomDialog datetimeDialog = new CustomDialog(this, R.style.CustomDialog);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time;
                String date = "";
                // Pads each field to two digits. Example: hour 7, minute 5, second 3 gives
                // "07:05:03".
                DecimalFormat dft = new DecimalFormat("00");
                // With sync on, the date comes from the phone clock while the time still comes
                // from the pickers.
                if (mSyncTime == true) {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                    HikLog.debugLog(TAG, date);
                } else {
                    // getMonth() counts from 0, so 1 is added before formatting.
                    date = datePicker.getYear() + "-" + dft.format(datePicker.getMonth() + 1) + "-" + dft.format(datePicker.getDayOfMonth());
                }

                time = dft.format(hourPicker.getValue()) + ":" + dft.format(minutePicker.getValue()) +
                        ":" + dft.format(secondPicker.getValue());
                // The new protocol gets "date time" only.
                String setTimeValue = date + " " + time;

                // The old protocol adds the time zone index after a space. Example: time index 8
                // gives the date followed by " 07:05:03 8".
                String ambaTimeValue = date + " " + dft.format(hourPicker.getValue()) + ":" + dft.format(minutePicker.getValue()) +
                        ":" + dft.format(secondPicker.getValue()) + " " + mTimeZonePosition;
                HikLog.debugLog(TAG, "time:" + ambaTimeValue + "month:" + datePicker.getMonth());
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setDateTime(setTimeValue);
                } else {
                    AmbaUtil.getInstance().sendRequest(2, ambaTimeValue, "date_time");
                }
                // Marks that the next date_time type 2 reply should show a success toast.
                mIsSettingDateTime = true;
                cancelTimerTask();
                // The row shows the chosen value at once; the device's reply does not change it.
                tvDateTime.setText(setTimeValue);
                timeHandler.removeCallbacks(updateTime);
                // The row ticker resumes one second later from the value just set.
                timeHandler.postDelayed(updateTime, 1000);
                datetimeDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimerTask();
                datetimeDialog.dismiss();
            }
        });
        datetimeDialog.setCancelable(false);
        datetimeDialog.setCanceledOnTouchOutside(false);
        datetimeDialog.setContentView(view);
        datetimeDialog.show();
    }

    /**
     * Adds one second to a date-time text in the app's date_time_format and returns it in that
     * format, carrying into minutes, hours and days through Calendar. Example: 12:00:59 becomes
     * 12:01:00.
     */
    private String timeAddBeatTime(String time) {
        try {
            // The pattern comes from resources, so the row text must match it exactly to parse.
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_time_format), Locale.CHINA);
            Date date = format.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, 1);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse, such as an empty row, is replaced by this all-zero text,
            // which will also fail on the next tick.
            return "0000-00-00 00:00:00";
        }
    }

    /**
     * Starts a Timer that fires at once and then every 1000 ms. It must be paired with
     * cancelTimerTask, which the dialog buttons, back press and onDestroy call.
     */
    private void startTimerTask() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only signals a tick. The sync check, second count
                // and minute and hour carry are done in timeHandler on the main thread.
                timeHandler.sendEmptyMessage(0);
            }
        };
        // No initial delay, so the first tick comes straight after the pickers are set.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Safe to call when nothing runs: each part is cancelled only if present and then cleared, so
     * a later start creates fresh objects.
     */
    private void cancelTimerTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            // Removes cancelled tasks from the timer queue before the reference is dropped.
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Sends the date-time text over the new protocol, without a channel number and without closing
     * any progress dialog.
     */
    private void setDateTime(String dateTime) {
        SetSettingDTO setSettingDTO = new SetSettingDTO();
        setSettingDTO.setType("dateTime");

        setSettingDTO.setParam(dateTime);

        SystemSettingApi.setSetting(setSettingDTO, new CalverelResponseListener<SetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(SetSettingBO data) {
                showToastSuccess(SettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {
                showToastFailure(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Stops the dialog timer before leaving, since the time dialog does not stop it on its own
     * when the activity closes.
     */
    @Override
    public void onBackPressed() {
        cancelTimerTask();
        finish();
    }

    /**
     * Routes results from the child screens by request code. Only RESULT_OK results change
     * anything, and the returned param_type picks the row or follow-up action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored entirely, whatever the request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_FIRMWARE_VERSION:
                if (data != null) {
                    data.getBooleanExtra("result_new_version", false);
                }
                break;
            case REQUEST_CODE_SET_SINGLE_PARAM: // 单选
                if (resultCode == RESULT_OK) {
                    String mParamType = data.getStringExtra("param_type");
                    String mParamParam = data.getStringExtra("param_param");
                    // The returned text is written into the row found by its key before any
                    // follow-up.
                    setReturnSettingSummary(mParamParam, mParamType);
                    // Some settings affect others. A new video standard reloads everything. A new
                    // resolution updates the global value and re-reads the video format, and a new
                    // video format re-reads the resolution.
                    switch (mParamType) {
                        case "video_standard":
                            getAllParams();
                            break;
                        case "resolution":
                            GlobalConfiguration.sResolution = mParamParam;
                            getVideoFormat();
                            break;
                        case "videoFormat":
                            getResolution();
                            break;
                        // The old resolution key only updates the global value.
                        case "video_resolution":
                            GlobalConfiguration.sResolution = mParamParam;
                            break;
                        case "encode_mode":
                            GlobalConfiguration.sEncodeMode = mParamParam;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case REQUEST_CODE_SET_INPUT_PARAM: // 输入框
                if (resultCode == RESULT_OK) {
                    String mParamType = data.getStringExtra("param_type");
                    String mParamParam = data.getStringExtra("param_param");
                    setReturnSettingSummary(mParamParam, mParamType);
                }
                break;
            case REQUEST_CODE_SET_MULTI_INPUT_PARAM: // 多输入框
                if (resultCode == RESULT_OK) {
                    String mParamType = data.getStringExtra("param_type");
                    switch (mParamType) {
                        // Entering or setting the SD password leads to the reboot prompt.
                        case "input_sd_psd":
                            showRebootDialog2();
                            break;
                        case "set_sd_psd":
                            showRebootDialog2();
                            break;
                        case "format_sd":
                            // The password from the format form is kept so formatSD can send it,
                            // then the format confirmation opens.
                            mSDPassword = data.getStringExtra("param_param");
                            showCleanSDAlertDialog();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case REQUEST_CODE_SET_HORIZONTAL_LINE:
                if (resultCode == RESULT_OK) {
                    // Both values are kept for the next editor launch.
                    mHorizonLineValue = data.getStringExtra("param_horizon_value");
                    mVerticalLineValue = data.getStringExtra("param_vertical_value");
                    // The row text changes only when no vertical line value came back.
                    if (TextUtils.isEmpty(mVerticalLineValue)) {
                        tvHorizontalLine.setText(mHorizonLineValue);
                    }
                }
                break;
            case REQUEST_CODE_SET_TIME_ZONE:
                if (resultCode == RESULT_OK) {
                    // The time zone and DST screens return display text that is shown as is.
                    String mParamParam = data.getStringExtra("param_param");
                    tvTimezone.setText(mParamParam);
                }
                break;
            case REQUEST_CODE_SET_SUMMER_TIME:
                if (resultCode == RESULT_OK) {
                    String mParamParam = data.getStringExtra("param_param");
                    tvSummerTime.setText(mParamParam);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the returned text as is into the view found by key; keys without a TextView are
     * ignored.
     */
    private void setReturnSettingSummary(String summaryString, String mParamType) {
        View view = getViewByType(mParamType);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(summaryString);
        }
    }

    /**
     * Reads the resolution number from the device, turns it into its ResolutionType description
     * and shows it translated. A parse error is only logged, and a failed request does nothing.
     */
    private void getResolution() {
        GetSettingDTO getSettingDTO = new GetSettingDTO();
        getSettingDTO.setType("resolution");
        SystemSettingApi.getSetting(getSettingDTO, new CalverelResponseListener<GetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSettingBO data) {
                try {
                    tvVideoResolution.setText(TranslateUtil.translateToCN(ResolutionType.getDescriptionByType(Integer.parseInt(data.getParam())), SettingActivity.this));
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {

            }
        });
    }

    /**
     * Same as getResolution for the video format, using VideoFormatType descriptions.
     */
    private void getVideoFormat() {
        GetSettingDTO getSettingDTO = new GetSettingDTO();
        getSettingDTO.setType("videoFormat");
        SystemSettingApi.getSetting(getSettingDTO, new CalverelResponseListener<GetSettingBO>() {
            @Override
            public void onCalverelResponseSuccess(GetSettingBO data) {
                try {
                    tvVideoStandard.setText(TranslateUtil.translateToCN(VideoFormatType.getDescriptionByType(Integer.parseInt(data.getParam())), SettingActivity.this));
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }

            }

            @Override
            public void onCalverelResponseFailure(BaseBO error) {

            }
        });
    }

    /**
     * The single map from a setting key to its value view. Old and new keys of the same setting
     * share a case, so both loaders, the listeners and the result handler reach the same view. A
     * setting with a new key needs a case here or its row cannot be shown.
     */
    private View getViewByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            // Both the old and the new time zone keys map here; the row is shown by the old loader
            // or the time zone request.
            case "time_zone":
            case "timeZone":
                return tvTimezone;
            case "daylight_DST":
            case "DST":
                return tvSummerTime;
            case "dateTime":
                return tvDateTime;
            case "car_plate_num":
            case "plateNumber":
                return tvCarPlateNum;
            case "language":
                return tvLanguage;
            case "poweroff_delay":
            case "shutdownDelay":
                return tvPowerOffDelay;
            case "train_info":
            case "trainInfo":
                return tvTrainInfo;
            case "lcd_autopoweroff":
            case "LCDPoweroff":
                return tvAutoPowerOff;
            case "lcd_auto_rotate":
            case "LCDRotate":
                return tbAutoRotate;
            case "btn_press_tip":
            case "btnPressTip":
                return tbPressVoice;
            case "speaker_switch":
            case "speakerSwitch":
                return tbSpeakerVoice;
            case "wifi_auto_shutdown":
            case "wifiShutdown":
                return tvWifiAutoShutdown;
            case "mobile_data":
            case "mobileData":
                return tbMobileData;
            case "gps":
                return tbGPS;
            case "video_resolution":
            case "resolution":
                return tvVideoResolution;
            case "video_aspectratio":
            case "aspectRatio":
                return tvVideoRatio;
            case "encode_mode":
            case "encodeMode":
                return tvVideoEncodeMode;
            case "video_quality":
            case "videoQuality":
                return tvVideoQuality;
            case "video_standard":
            case "videoFormat":
                return tvVideoStandard;
            case "dist_corr":
            case "distortionCalibration":
                return tbDistCorr;
            case "wdr_switch":
            case "WDR":
                return tbWdr;
            case "video_log_duration":
            case "clipDuration":
                return tvVideoDuration;
            case "sound_switch":
            case "microphone":
                return tbSound;
            case "linkage_rec":
            case "linkageRec":
                return tbLinkCapture;
            case "b_sub_rec":
            case "subRec":
                return tbSubRecord;
            case "sd_abnormal_tip":
            case "SDAbnormalTip":
                return tbAbnormalTip;
            case "rec_cyclecover":
            case "cycleRecord":
                return tbCycleOver;
            case "fatigue_driving_tip":
            case "fatiguedDrivingAlert":
                return tbFatigueDrivingTip;
            case "turn_on_light_tip":
            case "lightOnPrompt":
                return tbTurnOnLightTip;
            case "intelligent_detec":
                return tvIntelligentDriving;
            case "motion_detect":
            case "motionDetect":
                return tbMotionDetect;
            case "traffic_light_remind":
            case "greenLightPrompt":
                return tbTrafficLightRemind;
            case "front_start_remind":
            case "frontVehicleStartingPrompt":
                return tbFrontStartRemind;
            case "g_sensor_sensitity":
            case "gSensorSensitity":
                return tvSensor;
            case "gSensorEnable":
                return tbSensor;
            case "overspeed_alarm":
            case "speedingPrompt":
                return tvOverspeedAlarm;
            case "waterMark":
                return tbWaterMark;
            case "touchTip":
                return tbTouchTip;
            case "enterScreenSaverTime":
            case "screenSaverTime":
                return tvScreenSave;
            case "adas_mode":
                return tvAdasMode;
            case "screenAutoBrightness":
                return tbScreenAutoBrightness;
            case "previewSubWindow":
                return tbPreviewSubWindow;
            case "standbyScreen":
                return tvStandbyScreen;
            case "powerOnMusic":
                return tbPowerMusic;
            case "units":
                return tvUnit;
            // Only the new key maps here; the old "horizonline" key is passed the view directly in
            // setAllParams.
            case "horizonVanishLine":
                return tvHorizontalLine;
            case "parkingSurveillance":
            case "park_monitor":
                return tbParkMonitor;
            case "speedLimitDetection":
            case "speed_limit_recognition":
                return tbSpeedLimitRecognition;
            // "partMontorThreshold" is matched here exactly as spelled.
            case "park_monitor_threshold":
            case "partMontorThreshold":
                return tvParkMonitorThreshold;
            case "parkingSurveillanceVoltage":
                return tvParkingSurveillanceVoltage;
            // Null for unknown keys; callers treat that as a failure or skip the row.
            default:
                return null;
        }
    }

    /**
     * Maps each old-protocol setting key to a fixed event id string; an empty or unknown key gives
     * an empty string.
     */
    private String getUmengEventIdByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        switch (type) {
            case "car_plate_num": // 车牌号
                return "S_plate_num";
            case "language": // 语言
                return "S_language";
            case "poweroff_delay": // 关机延迟
                return "S_power_delay";
            case "train_info": // 车票信息
                return "S_train";
            case "lcd_autopoweroff": // 屏幕休眠
                return "S_LCD_shutdown";
            case "lcd_auto_rotate": // 自动翻转
                return "S_auto_flip";
            case "btn_press_tip": // 按键声音
                return "S_btn_tip";
            case "speaker_switch": // 扬声器开关
                return "S_speak";
            case "wifi_auto_shutdown": // wifi自动关闭
                return "S_wifi_auto_shutdown";
            case "mobile_data": // 4G网络
                return "S_mobile_data";
            case "gps": // GPS
                return "S_GPS";
            case "video_resolution": // 分辨率
                return "S_resolution";
            case "video_aspectratio": // 画面比例
                return "S_aspect";
            case "encode_mode": // 编码方式
                return "S_encode";
            case "video_quality": // 录像质量
                return "S_quality";
            case "video_standard": // 制式
                return "S_standard";
            case "dist_corr": // 畸变补偿
                return "S_correction";
            case "wdr_switch": // 宽动态
                return "S_WDR";
            case "video_log_duration": // 录像时长
                return "S_duration";
            case "sound_switch": // 系统声音
                return "D_voice";
            case "rec_cyclecover": // 循环覆盖
                return "S_override";
            case "sd_abnormal_tip": // 异常提示
                return "S_sd_exception_notify";
            case "linkage_rec": // 联动录像
                return "S_linkred";
            case "b_sub_rec": // 侧窗录制
                return "S_sub_record";
            case "fatigue_driving_tip": // 疲劳驾驶提示
                return "S_driver_fatigue";
            case "turn_on_light_tip": // 开远光灯提示
                return "S_light";
            case "intelligent_detec": // 智能驾驶
                return "S_auxiliary_driving";
            case "motion_detect": // 有车/人走动提示
                return "S_motion_detection";
            case "traffic_light_remind": // 交通灯提醒
                return "S_red_light";
            case "front_start_remind": // 前车起步提醒
                return "S_startup";
            case "g_sensor_sensitity": // 重力感应
                return "S_G_sensor";
            case "overspeed_alarm": // 超速阈值
                return "S_overspeed";
            case "speed_limit_recognition": // 限速标志识别
                return "S_limit_sign";
            case "park_monitor": // 停车守望开关
                return "S_park_monitor";
            case "park_monitor_threshold": // 停车守望阈值
                return "S_park_monitor_threshold";
            default:
                return "";
        }
    }

    /**
     * When the connection drops, the base class handling runs first, then this screen closes.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        finish();
    }

    /**
     * Handles new-protocol notifications for formatting and card changes. The param text must
     * parse as a JSON array, or the notification is only logged and dropped.
     */
    @Override
    public void onNotificationArrive(NotificationModel model) {
        JSONArray param = null;
        try {
            param = JSONArray.parseArray(model.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }
        // Each entry holding "status" ends the format: 0 means success and any other number
        // failure. An array with several such entries triggers the handler once per entry.
        if ("sdFormat".equalsIgnoreCase(model.getType())) {
            for (int i = 0; i < param.size(); i++) {
                if (param.getJSONObject(i).containsKey("status")) {
                    if (param.getJSONObject(i).getInteger("status") == 0) {
                        receivedFormatSuccess();
                    } else {
                        receivedFormatFailed();
                    }
                }
            }
        } else if ("SDInsert".equalsIgnoreCase(model.getType())) {
            // Card notifications map onto the same states as the old-protocol notifications.
            receivedSDStatusChange("SDInsert");
        } else if ("SDRemove".equalsIgnoreCase(model.getType())) {
            receivedSDStatusChange("SDRemove");
        } else if ("SDErr".equalsIgnoreCase(model.getType())) {
            receivedSDStatusChange("SDErr");
        }
    }

    /**
     * Closes the format wait, restarts the heartbeat stopped for old-protocol F devices, and marks
     * the card as normal globally.
     */
    private void receivedFormatSuccess() {
        dismissCustomDialog();
        if (FirmwareUtil.isFDevice() && !CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().startHeartBeat();
        }
        showToastSuccess(SettingActivity.this, getString(R.string.sd_clean_success));
        // Later loads read this global to decide whether the SD rows are disabled.
        GlobalConfiguration.sSDStatus = "normal";
    }

    /**
     * Same cleanup as success, but the global card state becomes "card error".
     */
    private void receivedFormatFailed() {
        dismissCustomDialog();
        if (FirmwareUtil.isFDevice() && !CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().startHeartBeat();
        }
        showToastFailure(SettingActivity.this, getString(R.string.sd_clean_error));
        GlobalConfiguration.sSDStatus = "card error";
    }

    /**
     * Updates the SD rows for card insert, removal or error notifications from either protocol;
     * each old and new name shares a case.
     */
    private void receivedSDStatusChange(String status) {
        switch (status) {
            // On insert, format and lock are enabled again and the lock status is queried, which
            // then sets the reset row.
            case "SD_insert":
            case "SDInsert":
                dismissCustomDialog();
                rlSDFormat.setEnabled(true);
                rlSDFormat.setAlpha(1.0f);
                rlSDLock.setEnabled(true);
                rlSDLock.setAlpha(1.0f);
                getSDStatus();
                break;
            // On removal, every SD action is disabled and the status text shows the removed
            // string.
            case "SD_rm":
            case "SDRemove":
                dismissCustomDialog();
                rlSDFormat.setEnabled(false);
                rlSDFormat.setAlpha(0.5f);
                rlSDLock.setEnabled(false);
                rlSDLock.setAlpha(0.5f);
                rlSDReset.setEnabled(false);
                rlSDReset.setAlpha(0.5f);
                tvSDLock.setText(getString(R.string.sd_card_remove));
                tvSDLock.setAlpha(0.5f);
                break;
            // On a card error, formatting stays possible so the card can be reformatted, while
            // lock and reset are disabled.
            case "SD_err":
            case "SDErr":
                dismissCustomDialog();
                rlSDFormat.setEnabled(true);
                rlSDFormat.setAlpha(1.0f);
                rlSDLock.setEnabled(false);
                rlSDLock.setAlpha(0.5f);
                rlSDReset.setEnabled(false);
                rlSDReset.setAlpha(0.5f);
                tvSDLock.setText(getString(R.string.sd_card_remove));
                tvSDLock.setAlpha(0.5f);
                break;
            default:
                break;
        }
    }

}
