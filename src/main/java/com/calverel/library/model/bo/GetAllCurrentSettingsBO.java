/*
 * Holds a full snapshot of device settings, filled from a JSON reply and written back out as JSON.
 * resolve gets a parameter object from resolveParamObject and maps each key to one field. Numeric
 * codes go through each enum type's getValue, 0/1 flags become booleans, and the remaining values
 * are kept as strings. toJSONString reverses the mapping into a fresh object: flags are written as
 * "1"/"0", enum fields as getType(), and enum fields that are null are skipped. Both methods use
 * the same key literals, so renaming a key on only one side breaks the round trip.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.enums.DeviceCapability.StandbyScreenType;
import com.calverel.library.enums.DeviceCapability.UnitType;
import com.calverel.library.enums.ImageCapability.AspectRatioType;
import com.calverel.library.enums.ImageCapability.BitRateType;
import com.calverel.library.enums.ImageCapability.EncodeModeType;
import com.calverel.library.enums.ImageCapability.FrameRateType;
import com.calverel.library.enums.ImageCapability.PackageFormatType;
import com.calverel.library.enums.ImageCapability.ResType;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.enums.ImageCapability.VideoQualityType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceModeType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceVoltageType;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance holds null enums, null strings and false flags, so calling toJSONString before
 * resolve emits only the 32 flag keys, each as "0".
 */
public class GetAllCurrentSettingsBO extends BaseBO {

    // 录像分辨率
    private ResolutionType mResolution;
    public ResolutionType getResolution() { return mResolution; }
    // 分辨率
    private ResType mRes;
    public ResType getRes() { return mRes; }
    // 录像帧率
    private FrameRateType mFrameRate;
    public FrameRateType getFrameRate() { return mFrameRate; }
    // 录像前后长宽比
    private AspectRatioType mAspectRatio;
    public AspectRatioType getAspectRatio() { return mAspectRatio; }
    // 录像编码格式
    private EncodeModeType mEncodeMode;
    public EncodeModeType getEncodeMode() { return mEncodeMode; }
    // 录像画质
    private VideoQualityType mVideoQuality;
    public VideoQualityType getVideoQuality() { return mVideoQuality; }
    // 自动畸变校正
    private boolean isDistortionCalibration;
    public boolean getDistortionCalibration() { return isDistortionCalibration; }
    // 录像视频格式
    private VideoFormatType mVideoFormat;
    public VideoFormatType getVideoFormat() { return mVideoFormat; }
    // 录像封装格式
    private PackageFormatType mPackageFormat;
    public PackageFormatType getPackageFormat() { return mPackageFormat; }
    // WDR
    private boolean isSupportWDR;
    public boolean getSupportWDR() { return isSupportWDR; }
    // 联动录像
    private boolean isLinkageRec;
    public boolean getLinkageRec() { return isLinkageRec; }
    // B子机录像
    private boolean isBSubRec;
    public boolean getBSubRec() { return isBSubRec; }
    /**多语言*/
    private LanguageType mLanguage;
    public LanguageType getLanguage() { return mLanguage; }

    // 屏幕翻转
    private boolean isLCDRotate;
    public boolean getLCDRotate() { return isLCDRotate; }
    // LCD自动关机
    private LCDAutoPowerOffType mLCDAutoPowerOff;
    public LCDAutoPowerOffType getLCDAutoPowerOff() { return mLCDAutoPowerOff; }
    // 断电延迟
    private ShutdownDelayType mShutdownDelay;
    public ShutdownDelayType getShutdownDelay() { return mShutdownDelay; }
    // 自定义时间
    private String mShutdownDelayCustom;
    public String getShutdownDelayCustom() { return mShutdownDelayCustom; }
    // 车牌号
    private String mPlateNumber;
    public String getPlateNumber() { return mPlateNumber; }
    // 设置系统时间
    private String mDateTime;
    public String getDateTime() { return mDateTime; }
    // 时区
    private String mTimeZone;
    public String getTimeZone() { return mTimeZone; }
    // 夏令时
    private String mDaylightSavingTime;
    public String getDaylightSavingTime() { return mDaylightSavingTime; }
    /**车次信息*/
    private String mTrainInfo;
    public String getTrainInfo() { return mTrainInfo; }
    /**按键提示*/
    private boolean isBtnPressTip;
    public boolean getBtnPressTip() { return isBtnPressTip; }
    /**扬声器开关*/
    private boolean isSpeakerSwitch;
    public boolean getSpeakerSwitch() { return isSpeakerSwitch; }
    /**扬声器音量*/
    private String mVolume;
    public String getVolume() { return mVolume; }
    /**MODE键录制模式*/
    private String mModeChange;
    public String getModeChange() { return mModeChange; }
    /**摄像时间水印*/
    private boolean isWaterMark;
    public boolean getWaterMark() { return isWaterMark; }
    /**触屏提示*/
    private boolean isTouchTip;
    public boolean getTouchTip() { return isTouchTip; }
    /**系统进入屏保时间*/
    private ScreenSaverTimeType mEnterScreenSaverTime;
    public ScreenSaverTimeType getEnterScreenSaverTime() { return mEnterScreenSaverTime; }
    /**手机流量录像*/
    private boolean isMobileData;
    public boolean getMobileData() { return isMobileData; }
    /**wifi自动关闭*/
    private WifiAutoShutdownType mWifiAutoShutdown;
    public WifiAutoShutdownType getWifiAutoShutdown() { return mWifiAutoShutdown; }
    /**wifi模式*/
    private String mWifiMode;
    public String getWifiMode() { return mWifiMode; }

    /**视频片段录像时长*/
    private ClipDurationType mClipDuration;
    public ClipDurationType getClipDuration() { return mClipDuration; }
    /**麦克风*/
    private boolean isMicrophone;
    public boolean getMicrophone() { return isMicrophone; }
    /**循环录像开关*/
    private boolean isCycleRecord;
    public boolean getCycleRecord() { return isCycleRecord; }
    /**车行灯光提醒*/
    private boolean isLightOnPrompt;
    public boolean getLightOnPrompt() { return isLightOnPrompt; }
    /**绿灯提醒*/
    private boolean isGreenLightPrompt;
    public boolean getGreenLightPrompt() { return isGreenLightPrompt; }
    /**前车行驶提醒*/
    private boolean isFrontVehicleStartingPrompt;
    public boolean getFrontVehicleStartingPrompt() { return isFrontVehicleStartingPrompt; }
    /**移动侦测开关*/
    private boolean isMotionDetect;
    public boolean getMotionDetect() { return isMotionDetect; }
    /**超速提醒开关*/
    private boolean isSpeedLimitDetection;
    public boolean getSpeedLimitDetection() { return isSpeedLimitDetection; }
    /**疲劳驾驶报警*/
    private boolean isFatiguedDrivingAlert;
    public boolean getFatiguedDrivingAlert() { return isFatiguedDrivingAlert; }
    /**超速提醒值*/
    private String mSpeedingPrompt;
    public String getSpeedingPrompt() { return mSpeedingPrompt; }
    /**SD卡异常提醒*/
    private boolean isSDAbnormalTip;
    public boolean getSDAbnormalTip() { return isSDAbnormalTip; }
    /**重力感应开关*/
    private boolean isGSensorEnable;
    public boolean getGSensorEnable() { return isGSensorEnable; }
    /**重力感应器灵敏度*/
    private SensorType mGSensorSensitivity;
    public SensorType getGSensorSensitivity() { return mGSensorSensitivity; }
    /**停车监控开关*/
    private boolean isParkingSurveillance;
    public boolean getParkingSurveillance() { return isParkingSurveillance; }
    /**停车监控灵敏度*/
    private String mParkingMonitorThreshold;
    public String getParkingMonitorThreshold() { return mParkingMonitorThreshold; }
    /**GPS搜星*/
    private boolean isGPS;
    public boolean getGPS() { return isGPS; }
    /**录像状态*/
    private String mRecordStatus;
    public String getRecordStatus() { return mRecordStatus; }
    /**水平消失线*/
    private String mHorizonVanishLine;
    public String getHorizonVanishLine() { return mHorizonVanishLine; }
    /**垂直消失线*/
    private String mVerticalVanishLine;
    public String getVerticalVanishLine() { return mVerticalVanishLine; }
    /**人脸检测*/
    private boolean isFaceDetect;
    public boolean getFaceDetect() { return isFaceDetect; }
    /**码流*/
    private BitRateType mBitRate;
    public BitRateType getBitRate() { return mBitRate; }
    /**是否显示当前时速*/
    private boolean isOSDSpeed;
    public boolean getOSDSpeed() { return isOSDSpeed; }
    /**是否显示速度和GPS坐标水印*/
    private boolean isOSDGps;
    public boolean getOSDGps() { return isOSDGps; }
    /**自动全时录制的开关*/
    private boolean isCaptureAll;
    public boolean getCaptureAll() { return isCaptureAll; }
    /**给视频添加声音*/
    private boolean isAudioRec;
    public boolean getAudioRec() { return isAudioRec; }
    /**待机屏幕*/
    private StandbyScreenType mStandbyScreen;
    public StandbyScreenType getStandbyScreen() { return mStandbyScreen; }

    /**单位选择*/
    private UnitType mUnitType;
    public UnitType getUnitType() { return mUnitType; }
    /**停车监控电压阈值*/
    private ParkingSurveillanceVoltageType mParkingSurveillanceVoltage;
    public ParkingSurveillanceVoltageType getParkingSurveillanceVoltage() { return mParkingSurveillanceVoltage; }
    /**手动屏幕亮度*/
    private String mScreenBrightness;
    public String getScreenBrightness() { return mScreenBrightness; }
    /**自动屏幕亮度开关*/
    private boolean isScreenAutoBrightness;
    public boolean getScreenAutoBrightness() { return isScreenAutoBrightness; }
    /**主副画面预览开关*/
    private boolean isPreviewSubWindow;
    public boolean getPreviewSubWindow() { return isPreviewSubWindow; }
    /**演示模式*/
    private boolean isDemoMode;
    public boolean getDemoMode() { return isDemoMode; }
    /**停车监控模式*/
    private ParkingSurveillanceModeType mParkingSurveillanceMode;
    public ParkingSurveillanceModeType getParkingSurveillanceMode() { return mParkingSurveillanceMode; }
    /**停车监控碰撞报警*/
    private boolean isParkingSurveillanceCollisionAlert;
    public boolean getParkingSurveillanceCollisionAlert() { return isParkingSurveillanceCollisionAlert; }
    /**开机音乐*/
    private boolean isPowerOnMusic;
    public boolean getPowerOnMusic() { return isPowerOnMusic; }

    /**
     * Copies every listed key from the parameter object into the fields. If resolveParamObject
     * returns null, no field is touched and the earlier values remain. On a usable object, every
     * field is overwritten even when its key is absent: enums receive getValue(-1), flags become
     * false and strings become "".
     */
    @Override
    public void resolve(JSONObject jsonObj) {
        JSONObject jsonParam = resolveParamObject(jsonObj);
        if (jsonParam != null) {
            // -1 is what getValue receives when the key is missing or not numeric. optInt
            // truncates a fractional number, so 2.7 arrives as code 2.
            mResolution = ResolutionType.getValue(jsonParam.optInt("resolution",-1));
            mRes = ResType.getValue(jsonParam.optInt("res",-1));
            mFrameRate = FrameRateType.getValue(jsonParam.optInt("frameRate",-1));
            mAspectRatio = AspectRatioType.getValue(jsonParam.optInt("aspectRatio",-1));
            mEncodeMode = EncodeModeType.getValue(jsonParam.optInt("encodeMode",-1));
            mVideoQuality = VideoQualityType.getValue(jsonParam.optInt("videoQuality",-1));
            // optInt with no default gives 0 for a missing key, so only a value of 1 sets the
            // flag. org.json also parses the string "1" to 1, while 0, 2 or an absent key all give
            // false.
            isDistortionCalibration = jsonParam.optInt("distortionCalibration") == 1;
            mVideoFormat = VideoFormatType.getValue(jsonParam.optInt("videoFormat",-1));
            mPackageFormat = PackageFormatType.getValue(jsonParam.optInt("packageFormat",-1));

            // JSONObject lookups are case-sensitive, so mixed-case keys such as "WDR" and
            // "LCDRotate" must match the device's spelling exactly.
            isSupportWDR = jsonParam.optInt("WDR") == 1;
            isLinkageRec = jsonParam.optInt("linkageRec") == 1;
            isBSubRec = jsonParam.optInt("subRec") == 1;

            mLanguage = LanguageType.getValue(jsonParam.optInt("language",-1));

            isLCDRotate = jsonParam.optInt("LCDRotate") == 1;
            mLCDAutoPowerOff = LCDAutoPowerOffType.getValue(jsonParam.optInt("LCDPoweroff",-1));
            mShutdownDelay = ShutdownDelayType.getValue(jsonParam.optInt("shutdownDelay",-1));
            // optString converts non-string values to text, so a JSON number 30 is stored as "30",
            // and a missing key yields "".
            mShutdownDelayCustom = jsonParam.optString("shutdownDelayCustom");
            mPlateNumber = jsonParam.optString("plateNumber");

            mDateTime = jsonParam.optString("dateTime");
            mTimeZone = jsonParam.optString("timeZone");
            mDaylightSavingTime = jsonParam.optString("DST");

            mTrainInfo = jsonParam.optString("trainInfo");

            isBtnPressTip = jsonParam.optInt("btnPressTip") == 1;
            isSpeakerSwitch = jsonParam.optInt("speakerSwitch") == 1;
            mVolume = jsonParam.optString("volume");
            mModeChange = jsonParam.optString("modeChange");
            isWaterMark = jsonParam.optInt("waterMark") == 1;
            isTouchTip = jsonParam.optInt("touchTip") == 1;
            mEnterScreenSaverTime = ScreenSaverTimeType.getValue(jsonParam.optInt("screenSaverTime",-1));

            isMobileData = jsonParam.optInt("mobileData") == 1;
            mWifiAutoShutdown = WifiAutoShutdownType.getValue(jsonParam.optInt("wifiShutdown",-1));
            mWifiMode = jsonParam.optString("wifiMode");

            mClipDuration = ClipDurationType.getValue(jsonParam.optInt("clipDuration",-1));
            isMicrophone = jsonParam.optInt("microphone") == 1;
            isCycleRecord = jsonParam.optInt("cycleRecord") == 1;
            isLightOnPrompt = jsonParam.optInt("lightOnPrompt") == 1;
            isGreenLightPrompt = jsonParam.optInt("greenLightPrompt") == 1;
            isFrontVehicleStartingPrompt = jsonParam.optInt("frontVehicleStartingPrompt") == 1;
            isMotionDetect = jsonParam.optInt("motionDetect") == 1;
            isSpeedLimitDetection = jsonParam.optInt("speedLimitDetection") == 1;
            isFatiguedDrivingAlert = jsonParam.optInt("fatiguedDrivingAlert") == 1;
            mSpeedingPrompt = jsonParam.optString("speedingPrompt");
            isSDAbnormalTip = jsonParam.optInt("SDAbnormalTip") == 1;
            isGSensorEnable = jsonParam.optInt("gSensorEnable") == 1;
            // The key spelling must stay identical to the one toJSONString writes, or the
            // sensitivity is lost on the round trip.
            mGSensorSensitivity = SensorType.getValue(jsonParam.optInt("gSensorSensitity",-1));
            isParkingSurveillance = jsonParam.optInt("parkingSurveillance") == 1;
            // Stored as text under "partMontorThreshold"; no range check is applied.
            mParkingMonitorThreshold = jsonParam.optString("partMontorThreshold");
            isGPS = jsonParam.optInt("gps") == 1;
            mRecordStatus = jsonParam.optString("recordStatus");
            mHorizonVanishLine = jsonParam.optString("horizonVanishLine");
            mVerticalVanishLine = jsonParam.optString("verticalVanishLine");
            isFaceDetect = jsonParam.optInt("faceDetect") == 1;
            // optDouble keeps fractions, so a bitRate of 1.5 reaches BitRateType.getValue as 1.5
            // rather than 1. -1 is passed when the key is absent or not numeric.
            mBitRate = BitRateType.getValue(jsonParam.optDouble("bitRate",-1));
            // Each key is read on its own, so the order of these assignments has no effect on the
            // result.
            isOSDGps = jsonParam.optInt("OSDGps") == 1;
            isOSDSpeed = jsonParam.optInt("OSDSpeed") == 1;
            isCaptureAll = jsonParam.optInt("captureAll") == 1;
            isAudioRec = jsonParam.optInt("audioRec") == 1;

            mStandbyScreen = StandbyScreenType.getValue(jsonParam.optInt("standbyScreen",-1));

            mParkingSurveillanceVoltage = ParkingSurveillanceVoltageType.getValue(jsonParam.optInt("parkingSurveillanceVoltage",-1));

            mScreenBrightness = jsonParam.optString("screenBrightness");
            isScreenAutoBrightness = jsonParam.optInt("screenAutoBrightness") == 1;
            isPreviewSubWindow = jsonParam.optInt("previewSubWindow") == 1;
            mUnitType = UnitType.getValue(jsonParam.optInt("units",-1));
            isDemoMode = jsonParam.optInt("demoMode") == 1;

            mParkingSurveillanceMode = ParkingSurveillanceModeType.getValue(jsonParam.optInt("parkingSurveillanceMode",-1));
            isParkingSurveillanceCollisionAlert = jsonParam.optInt("parkingSurveillanceCollisionAlert") == 1;
            isPowerOnMusic = jsonParam.optInt("powerOnMusic") == 1;
        }
    }

    /**
     * Builds a new parameter object from the current fields and passes it, with a new outer
     * object, to addParamObject. It then returns the outer object serialized. On JSONException it
     * logs through CalverelLog and returns "" instead of throwing.
     */
    @Override
    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jsonParam = new JSONObject();
            // Enum fields are written only when non-null, as their getType() value. An enum that
            // was never resolved, or that getValue left null, is left out of the output.
            if (mResolution != null) {
                jsonParam.put("resolution", mResolution.getType());
            }
            if (mRes != null) {
                jsonParam.put("res", mRes.getType());
            }
            if (mFrameRate != null) {
                jsonParam.put("frameRate", mFrameRate.getType());
            }
            if (mAspectRatio != null) {
                jsonParam.put("aspectRatio", mAspectRatio.getType());
            }
            if (mEncodeMode != null) {
                jsonParam.put("encodeMode", mEncodeMode.getType());
            }
            if (mVideoQuality != null) {
                jsonParam.put("videoQuality", mVideoQuality.getType());
            }
            // Flags are written on every call, as the strings "1" or "0" rather than booleans.
            // resolve's optInt parses "1" back to 1, so a flag survives a
            // toJSONString-then-resolve round trip.
            jsonParam.put("distortionCalibration", isDistortionCalibration ? "1" : "0");
            if (mVideoFormat != null) {
                jsonParam.put("videoFormat", mVideoFormat.getType());
            }
            if (mPackageFormat != null) {
                jsonParam.put("packageFormat", mPackageFormat.getType());
            }

            jsonParam.put("WDR", isSupportWDR ? "1" : "0");
            jsonParam.put("linkageRec", isLinkageRec ? "1" : "0");
            jsonParam.put("subRec", isBSubRec ? "1" : "0");

            if (mLanguage != null) {
                jsonParam.put("language", mLanguage.getType());
            }

            // Written under the same "LCDRotate" key that resolve reads, so its capitalisation
            // must not change.
            jsonParam.put("LCDRotate", isLCDRotate ? "1" : "0");
            if (mLCDAutoPowerOff != null) {
                jsonParam.put("LCDPoweroff", mLCDAutoPowerOff.getType());
            }
            if (mShutdownDelay != null) {
                jsonParam.put("shutdownDelay", mShutdownDelay.getType());
            }
            // String fields are put without a check. org.json's put removes the key when the value
            // is null, so a field that was never resolved is omitted, while "" from resolve is
            // written as an empty string.
            jsonParam.put("shutdownDelayCustom", mShutdownDelayCustom);
            jsonParam.put("plateNumber", mPlateNumber);

            jsonParam.put("dateTime",  mDateTime);
            jsonParam.put("timeZone",  mTimeZone);
            jsonParam.put("DST",  mDaylightSavingTime);

            jsonParam.put("trainInfo",  mTrainInfo);

            jsonParam.put("btnPressTip",  isBtnPressTip ? "1" : "0");
            jsonParam.put("speakerSwitch",  isSpeakerSwitch ? "1" : "0");
            jsonParam.put("volume",  mVolume);
            jsonParam.put("modeChange",  mModeChange);
            jsonParam.put("waterMark",  isWaterMark ? "1" : "0");
            jsonParam.put("touchTip",  isTouchTip ? "1" : "0");
            // Uses the "screenSaverTime" key, matching resolve, even though the field is named
            // differently.
            if (mEnterScreenSaverTime != null) {
                jsonParam.put("screenSaverTime", mEnterScreenSaverTime.getType());
            }

            jsonParam.put("mobileData",  isMobileData ? "1" : "0");
            if (mWifiAutoShutdown != null) {
                jsonParam.put("wifiShutdown",  mWifiAutoShutdown.getType());
            }
            jsonParam.put("wifiMode",  mWifiMode);

            if (mClipDuration != null) {
                jsonParam.put("clipDuration",  mClipDuration.getType());
            }
            jsonParam.put("microphone",  isMicrophone ? "1" : "0");
            jsonParam.put("cycleRecord",  isCycleRecord ? "1" : "0");
            jsonParam.put("lightOnPrompt",  isLightOnPrompt ? "1" : "0");
            jsonParam.put("greenLightPrompt",  isGreenLightPrompt ? "1" : "0");
            jsonParam.put("frontVehicleStartingPrompt",  isFrontVehicleStartingPrompt ? "1" : "0");
            jsonParam.put("motionDetect",  isMotionDetect ? "1" : "0");
            jsonParam.put("speedLimitDetection",  isSpeedLimitDetection ? "1" : "0");
            jsonParam.put("fatiguedDrivingAlert",  isFatiguedDrivingAlert ? "1" : "0");

            jsonParam.put("speedingPrompt",  mSpeedingPrompt);
            jsonParam.put("SDAbnormalTip",  isSDAbnormalTip ? "1" : "0");
            jsonParam.put("gSensorEnable",  isGSensorEnable ? "1" : "0");
            if (mGSensorSensitivity != null) {
                // The same "gSensorSensitity" spelling as in resolve.
                jsonParam.put("gSensorSensitity", mGSensorSensitivity.getType());
            }
            jsonParam.put("parkingSurveillance",  isParkingSurveillance ? "1" : "0");
            // The same "partMontorThreshold" key that resolve reads.
            jsonParam.put("partMontorThreshold",  mParkingMonitorThreshold);
            jsonParam.put("gps",  isGPS ? "1" : "0");
            jsonParam.put("recordStatus",  mRecordStatus);
            jsonParam.put("horizonVanishLine",  mHorizonVanishLine);
            jsonParam.put("verticalVanishLine",  mVerticalVanishLine);
            jsonParam.put("faceDetect",  isFaceDetect ? "1" : "0");
            // Writes whatever getType() returns; resolve reads it back with optDouble, so a
            // numeric type keeps any fraction.
            if (mBitRate != null) {
                jsonParam.put("bitRate",  mBitRate.getType());
            }

            jsonParam.put("OSDGps",  isOSDGps ? "1" : "0");
            jsonParam.put("OSDSpeed",  isOSDSpeed ? "1" : "0");
            jsonParam.put("captureAll",  isCaptureAll ? "1" : "0");
            jsonParam.put("audioRec",  isAudioRec ? "1" : "0");

            if (mStandbyScreen != null) {
                jsonParam.put("standbyScreen",  mStandbyScreen.getType());
            }

            if (mParkingSurveillanceVoltage != null) {
                jsonParam.put("parkingSurveillanceVoltage",  mParkingSurveillanceVoltage.getType());
            }
            // Brightness is sent back as the text it was stored as, for example "5".
            jsonParam.put("screenBrightness",  mScreenBrightness);
            jsonParam.put("screenAutoBrightness",  isScreenAutoBrightness ? "1" : "0");
            jsonParam.put("previewSubWindow", isPreviewSubWindow ? "1" : "0");
            if (mUnitType != null) {
                jsonParam.put("units",  mUnitType.getType());
            }
            jsonParam.put("demoMode",  isDemoMode ? "1" : "0");

            if (mParkingSurveillanceMode != null) {
                jsonParam.put("parkingSurveillanceMode",  mParkingSurveillanceMode.getType());
            }
            jsonParam.put("parkingSurveillanceCollisionAlert",  isParkingSurveillanceCollisionAlert ? "1" : "0");
            jsonParam.put("powerOnMusic",  isPowerOnMusic ? "1" : "0");

            // Receives the outer object and the finished parameter object; whatever it places in
            // jsonObj is what the next line serializes.
            addParamObject(jsonObj, jsonParam);

            return jsonObj.toString();
        } catch (JSONException e) {
            // The caller gets "" rather than partial JSON, so an empty result marks a failed
            // build.
            CalverelLog.errorLog(CalverelApi.TAG,e.getMessage());
            return "";
        }
    }
}
