/*
 * Holds the capabilities a device reports, filled only by resolve from the parameter object that
 * resolveParamObject returns for a reply. Counts, ranges and the character set are read as
 * numbers. Most feature flags are set by whether a key is present. Arrays of numeric codes become
 * lists of description strings through the DeviceCapability enums. The class has no setters, so
 * until resolve runs with a reply that yields a parameter object, every getter returns its
 * default: 0, false or null.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.DeviceCapability.DeviceModeType;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.enums.DeviceCapability.StandbyScreenType;
import com.calverel.library.enums.DeviceCapability.UnitType;
import com.calverel.library.model.MaxAndMinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the class implements Serializable, any field added here needs a serializable type, or
 * serializing an instance throws NotSerializableException.
 */
public class GetDeviceCapabilitiesBO extends BaseBO implements Serializable {
    /**
     * This and the next two counts come from optInt, so each is 0 when its key is absent or cannot
     * be read as a number.
     */
    private int mChanNum;//通道个数
    private int mVoiceChanNum;//拥有语音播放通道的个数
    private int mStreamNum;//录像流个数

    /**
     * These list fields stay null when their key is absent or not a JSON array, so callers must
     * tell null apart from an empty list, which means the device sent an empty array.
     */
    private List<Integer> mCfgChanList;//配置诸如音量等参数的通道集合
    private List<Integer> mMainStreamPreviewList;//主码流预览通道
    private List<Integer> mMainStreamRecordList;//主码流录像通道
    private List<Integer> mSubStreamPreviewList;//子码流预览通道
    private List<Integer> mSubStreamRecordList;//子码流录像通道

    /**
     * Holds description strings rather than the numeric codes the device sends; the mapping from
     * code to text is done by LanguageType.
     */
    private List<String> mLanguageList;//系统语言支持列表
    /**
     * Presence flags like this one are true whenever the key exists in the parameter object,
     * whatever its value, so even a JSON false or null sets them.
     */
    private boolean hasLCDRotate;//是否支持lcd旋转
    /**
     * Holds one description per code in the shutdownDelay array, in array order.
     */
    private List<String> mShutdownDelayList;//设备延时关机
    /**
     * Null unless shutdownDelayCustom is a JSON object.
     */
    private MaxAndMinModel mShutdownDelayCustom;//设备延时关机自定义
    /**
     * True only when plateNumber is a JSON object; a key with any other kind of value leaves it
     * false, unlike the presence-only flags.
     */
    private boolean hasPlateNumber;//是否支持车牌号配置
    /**
     * This bound and the max below are meaningful only when hasPlateNumber is true and otherwise
     * stay 0; a bound missing inside the object also reads as 0.
     */
    private int mPlateNumberMin;//设置车牌号字节数最小值
    private int mPlateNumberMax;//设置车牌号字节数最大值
    private boolean hasRemoteUpgrade;//是否支持远程升级
    private boolean hasLocalUpgrade;//是否支持本地升级
    private boolean hasParamRestore;//是否支持参数恢复默认
    private boolean hasPlatformConnect;//是否支持平台连接
    /**
     * Set the same way as hasPlateNumber, from trainInfo being a JSON object, with its own min and
     * max.
     */
    private boolean hasTrainInfo;//是否支持车次配置
    private int     mTrainInfoMin;//车次号最小长度
    private int     mTrainInfoMax;//车次号最大长度
    private boolean hasTimeAxis;//是否支持轨迹
    private boolean hasBtnPressTip;//是否支持按键提示音
    private boolean hasSpeakerSwitch;//是否支持扬声器开关
    /**
     * Set only when volume is a JSON object, which also supplies mVolumeMin and mVolumeMax.
     */
    private boolean hasVolume;//是否支持系统音量参数配置
    private int     mVolumeMin;//系统音量最小值
    private int     mVolumeMax;//系统音量最大值
    private boolean hasDeleteFile;//是否支持视频文件删除
    private boolean hasWaterMark;//是否支持水印添加功能
    private boolean hasTouchTip;//是否支持触摸音效开关功能
    /**
     * Filled from the key LCDPoweroff through LCDAutoPowerOffType.
     */
    private List<String> mLCDPowerOffList;//LCD状态值
    private List<String> mDeviceMode;//设备工作模式
    private List<String> mScreenSaverTime;//屏幕保护时间
    private boolean hasFirmwareUpgrade;//是否支持固件升级功能
    private boolean hasRestart;//是否支持系统重启功能
    private boolean hasDeviceInfo;//是否支持获取设备详情功能
    private boolean hasAlgorithmInfo;//是否支持算法版本获取
    /**
     * Raw number from characterSet with no enum mapping, 0 when absent.
     */
    private int mCharacterSet;//设备支持字符集
    private boolean hasCustomCmd;//是否支持自定义命令
    private boolean hasFaceDetect;//是否支持人脸检测
    /**
     * Descriptions of the standbyScreen codes, through StandbyScreenType.
     */
    private List<String> mStandbyScreen;//待机有无内容
    private boolean hasBatteryLevel;//是否支持电池电量获取
    /**
     * Null unless screenBrightness is a JSON object.
     */
    private MaxAndMinModel mScreenBrightness;//显示亮度
    private boolean hasScreenAutoBrightness;//自动亮屏
    private boolean hasPreviewSubWindow;//是否支持预览窗口添加
    /**
     * Filled from the plural key units through UnitType.
     */
    private List<String> mUnitList;//单位配置参数
    private boolean hasDemoMode;//是否支持演示模式功能
    private boolean hasPowerOnMusic;//是否支持开机音乐功能

    public int getChanNum() {
        return mChanNum;
    }

    public int getVoiceChanNum() {
        return mVoiceChanNum;
    }

    public int getStreamNum() {
        return mStreamNum;
    }

    public List<Integer> getCfgChanList() {
        return mCfgChanList;
    }

    public List<Integer> getMainStreamPreviewList() {
        return mMainStreamPreviewList;
    }

    public List<Integer> getMainStreamRecordList() {
        return mMainStreamRecordList;
    }

    public List<Integer> getSubStreamPreviewList() {
        return mSubStreamPreviewList;
    }

    public List<Integer> getSubStreamRecordList() {
        return mSubStreamRecordList;
    }

    public List<String> getLanguageList() {
        return mLanguageList;
    }

    public boolean hasLCDRotate() {
        return hasLCDRotate;
    }

    public List<String> getShutdownDelayList() {
        return mShutdownDelayList;
    }

    public MaxAndMinModel getShutdownDelayCustom() {
        return mShutdownDelayCustom;
    }

    public boolean hasPlateNumber() {
        return hasPlateNumber;
    }

    public int getPlateNumberMin() {
        return mPlateNumberMin;
    }

    public int getPlateNumberMax() {
        return mPlateNumberMax;
    }

    public boolean hasRemoteUpgrade() {
        return hasRemoteUpgrade;
    }

    public boolean hasLocalUpgrade() {
        return hasLocalUpgrade;
    }

    public boolean hasParamRestore() {
        return hasParamRestore;
    }

    public boolean hasPlatformConnect() {
        return hasPlatformConnect;
    }

    public boolean hasTrainInfo() {
        return hasTrainInfo;
    }

    public int getTrainInfoMin() {
        return mTrainInfoMin;
    }

    public int getTrainInfoMax() {
        return mTrainInfoMax;
    }

    public boolean hasTimeAxis() {
        return hasTimeAxis;
    }

    public boolean hasBtnPressTip() {
        return hasBtnPressTip;
    }

    public boolean hasSpeakerSwitch() {
        return hasSpeakerSwitch;
    }

    public boolean hasVolume() {
        return hasVolume;
    }

    public int getVolumeMin() {
        return mVolumeMin;
    }

    public int getVolumeMax() {
        return mVolumeMax;
    }

    public boolean hasDeleteFile() {
        return hasDeleteFile;
    }

    public boolean hasWaterMark() {
        return hasWaterMark;
    }

    public boolean hasTouchTip() {
        return hasTouchTip;
    }

    public List<String> getLCDPowerOffList() {
        return mLCDPowerOffList;
    }

    public List<String> getDeviceMode() {
        return mDeviceMode;
    }

    public List<String> getScreenSaverTime() {
        return mScreenSaverTime;
    }

    public boolean hasFirmwareUpgrade() {
        return hasFirmwareUpgrade;
    }

    public boolean hasDeviceInfo() {
        return hasDeviceInfo;
    }

    public boolean hasAlgorithmInfo() {
        return hasAlgorithmInfo;
    }

    public boolean hasRestart() {
        return hasRestart;
    }

    public int getCharacterSet() {
        return mCharacterSet;
    }

    public boolean hasCustomCmd() {
        return hasCustomCmd;
    }

    public boolean hasFaceDetect() {
        return hasFaceDetect;
    }

    public List<String> getStandbyScreen() {
        return mStandbyScreen;
    }

    public boolean hasBatteryLevel() {
        return hasBatteryLevel;
    }

    public MaxAndMinModel getScreenBrightness() {
        return mScreenBrightness;
    }

    public boolean hasScreenAutoBrightness() {
        return hasScreenAutoBrightness;
    }

    public boolean hasPreviewSubWindow() {
        return hasPreviewSubWindow;
    }

    public List<String> getUnitList() {
        return mUnitList;
    }

    public boolean hasDemoMode() {
        return hasDemoMode;
    }

    public boolean hasPowerOnMusic() {
        return hasPowerOnMusic;
    }

    /**
     * Reads every field in one pass. Fields whose keys are absent are not reset, so on a reused
     * instance they keep what an earlier call stored; when the parameter object is null, nothing
     * at all is assigned.
     */
    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramJsonObject = resolveParamObject(jsonObject);
        if (null != paramJsonObject) {
            mChanNum = paramJsonObject.optInt("chanNum");
            mVoiceChanNum = paramJsonObject.optInt("voiceChanNum");
            mStreamNum = paramJsonObject.optInt("streamNum");

            // Example: cfgChan [1, 2, "x"] gives the list [1, 2, 0], because optInt yields 0 for
            // an element it cannot read as a number.
            JSONArray cfgChanArray = paramJsonObject.optJSONArray("cfgChan");
            if (null != cfgChanArray) {
                mCfgChanList = new ArrayList<>();
                for (int i = 0; i < cfgChanArray.length(); i++) {
                    mCfgChanList.add(cfgChanArray.optInt(i));
                }
            }

            // Each stream list is built with the same loop, so each list has one entry per array
            // element, in the same order.
            JSONArray mainStreamPreviewArray = paramJsonObject.optJSONArray("mainStreamPreview");
            if (null != mainStreamPreviewArray) {
                mMainStreamPreviewList = new ArrayList<>();
                for (int i = 0; i < mainStreamPreviewArray.length(); i++) {
                    mMainStreamPreviewList.add(mainStreamPreviewArray.optInt(i));
                }
            }

            JSONArray subStreamPreviewArray = paramJsonObject.optJSONArray("subStreamPreview");
            if (null != subStreamPreviewArray) {
                mSubStreamPreviewList = new ArrayList<>();
                for (int i = 0; i < subStreamPreviewArray.length(); i++) {
                    mSubStreamPreviewList.add(subStreamPreviewArray.optInt(i));
                }
            }
            JSONArray mainStreamRecordArray = paramJsonObject.optJSONArray("mainStreamRecord");
            if (null != mainStreamRecordArray) {
                mMainStreamRecordList = new ArrayList<>();
                for (int i = 0; i < mainStreamRecordArray.length(); i++) {
                    mMainStreamRecordList.add(mainStreamRecordArray.optInt(i));
                }
            }

            JSONArray subStreamRecordArray = paramJsonObject.optJSONArray("subStreamRecord");
            if (null != subStreamRecordArray) {
                mSubStreamRecordList = new ArrayList<>();
                for (int i = 0; i < subStreamRecordArray.length(); i++) {
                    mSubStreamRecordList.add(subStreamRecordArray.optInt(i));
                }
            }

            JSONArray languageArray = paramJsonObject.optJSONArray("language");
            if (null != languageArray) {
                mLanguageList = new ArrayList<>();
                for (int i = 0; i < languageArray.length(); i++) {
                    // Each code is passed to LanguageType.getDescriptionByType, so the list holds
                    // text in the order of the codes.
                    mLanguageList.add(LanguageType.getDescriptionByType(languageArray.optInt(i)));
                }
            }
            // Presence only: the value under LCDRotate is never read.
            hasLCDRotate = paramJsonObject.has("LCDRotate");

            JSONArray shutdownDelayArray = paramJsonObject.optJSONArray("shutdownDelay");
            if (null != shutdownDelayArray) {
                mShutdownDelayList = new ArrayList<>();
                for (int i = 0; i < shutdownDelayArray.length(); i++) {
                    // Same code-to-description pattern as the language list, through
                    // ShutdownDelayType.
                    mShutdownDelayList.add(ShutdownDelayType.getDescriptionByType(shutdownDelayArray.optInt(i)));
                }
            }

            // optJSONObject is called twice with the same key; the null check keeps
            // MaxAndMinModel.resolve from being given a missing object.
            if (paramJsonObject.optJSONObject("shutdownDelayCustom") != null) {
                mShutdownDelayCustom = new MaxAndMinModel().resolve(paramJsonObject.optJSONObject("shutdownDelayCustom"));
            }

            // Example: plateNumber {"min":1} sets hasPlateNumber true, min 1 and max 0, because
            // the missing max reads as 0.
            JSONObject plateNumberObject = paramJsonObject.optJSONObject("plateNumber");
            if (null != plateNumberObject) {
                hasPlateNumber = true;
                mPlateNumberMin = plateNumberObject.optInt("min");
                mPlateNumberMax = plateNumberObject.optInt("max");
            }
            // These four flags depend only on the keys existing, not on their values.
            hasRemoteUpgrade = paramJsonObject.has("remoteUpgrade");
            hasLocalUpgrade = paramJsonObject.has("localUpgrade");
            hasParamRestore = paramJsonObject.has("paramRestore");
            hasPlatformConnect = paramJsonObject.has("platformConnect");
            // Example: trainInfo {"min":2,"max":8} sets hasTrainInfo true with limits 2 and 8; a
            // trainInfo that is a number or string leaves the flag false.
            JSONObject trainInfoObject = paramJsonObject.optJSONObject("trainInfo");
            if (null != trainInfoObject) {
                hasTrainInfo = true;
                mTrainInfoMin = trainInfoObject.optInt("min");
                mTrainInfoMax = trainInfoObject.optInt("max");
            }
            hasTimeAxis = paramJsonObject.has("timeAxis");
            hasBtnPressTip = paramJsonObject.has("btnPressTip");
            hasSpeakerSwitch = paramJsonObject.has("speakerSwitch");
            // Same pattern as plateNumber: the flag and both limits are set only for a JSON
            // object.
            JSONObject volumeObject = paramJsonObject.optJSONObject("volume");
            if (null != volumeObject) {
                hasVolume = true;
                mVolumeMin = volumeObject.optInt("min");
                mVolumeMax = volumeObject.optInt("max");
            }
            hasDeleteFile = paramJsonObject.has("deleteFile");
            hasWaterMark = paramJsonObject.has("waterMark");
            hasTouchTip = paramJsonObject.has("touchTip");

            // The key is spelled LCDPoweroff with a lowercase o, and codes go through
            // LCDAutoPowerOffType.getDescription rather than a getDescriptionByType method.
            JSONArray LcdPowerOffArray = paramJsonObject.optJSONArray("LCDPoweroff");
            if (null != LcdPowerOffArray) {
                mLCDPowerOffList = new ArrayList<>();
                for (int i = 0; i < LcdPowerOffArray.length(); i++) {
                    mLCDPowerOffList.add(LCDAutoPowerOffType.getDescription(LcdPowerOffArray.optInt(i)));
                }
            }

            JSONArray deviceModeArray = paramJsonObject.optJSONArray("deviceMode");
            if (null != deviceModeArray) {
                mDeviceMode = new ArrayList<>();
                for (int i = 0; i < deviceModeArray.length(); i++) {
                    // Device modes are mapped through DeviceModeType, one description per code.
                    mDeviceMode.add(DeviceModeType.getDescriptionByType(deviceModeArray.optInt(i)));
                }
            }

            JSONArray screenSaverTimeArray = paramJsonObject.optJSONArray("screenSaverTime");
            if (null != screenSaverTimeArray) {
                mScreenSaverTime = new ArrayList<>();
                for (int i = 0; i < screenSaverTimeArray.length(); i++) {
                    // Screen saver codes are mapped through ScreenSaverTimeType, one description
                    // per code.
                    mScreenSaverTime.add(ScreenSaverTimeType.getDescriptionByType(screenSaverTimeArray.optInt(i)));
                }
            }
            hasFirmwareUpgrade = paramJsonObject.has("firmwareUpgrade");
            hasRestart = paramJsonObject.has("restart");
            hasDeviceInfo = paramJsonObject.has("deviceInfo");
            hasAlgorithmInfo = paramJsonObject.has("algorithmInfo");
            // The character set is the only field here read as a plain int among the flags; absent
            // means 0.
            mCharacterSet = paramJsonObject.optInt("characterSet");
            hasCustomCmd = paramJsonObject.has("customCmd");
            hasFaceDetect = paramJsonObject.has("faceDetect");
            JSONArray standbyScreenArray = paramJsonObject.optJSONArray("standbyScreen");
            if (null != standbyScreenArray) {
                mStandbyScreen = new ArrayList<>();
                for (int i = 0; i < standbyScreenArray.length(); i++) {
                    mStandbyScreen.add(StandbyScreenType.getDescriptionByType(standbyScreenArray.optInt(i)));
                }
            }
            hasBatteryLevel = paramJsonObject.has("batteryLevel");
            // Same guarded, two-lookup pattern as shutdownDelayCustom, so mScreenBrightness stays
            // null without a JSON object.
            if (paramJsonObject.optJSONObject("screenBrightness") != null) {
                mScreenBrightness = new MaxAndMinModel().resolve(paramJsonObject.optJSONObject("screenBrightness"));
            }

            hasScreenAutoBrightness = paramJsonObject.has("screenAutoBrightness");
            hasPreviewSubWindow = paramJsonObject.has("previewSubWindow");
            // The reply key is units, plural, while the field and getter use the singular.
            JSONArray unitArray = paramJsonObject.optJSONArray("units");
            if (null != unitArray) {
                mUnitList = new ArrayList<>();
                for (int i = 0; i < unitArray.length(); i++) {
                    mUnitList.add(UnitType.getDescriptionByType(unitArray.optInt(i)));
                }
            }

            // These two flags are the last fields assigned, and like the others they depend only
            // on key presence.
            hasDemoMode = paramJsonObject.has("demoMode");
            hasPowerOnMusic = paramJsonObject.has("powerOnMusic");
        }
    }
}
