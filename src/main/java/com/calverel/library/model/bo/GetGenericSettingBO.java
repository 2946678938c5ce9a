/*
 * Holds the device's general settings reply and converts it both ways between JSON and typed
 * fields. resolve takes the parameter object from the inherited resolveParamObject, turns integer
 * codes into DeviceCapability enum constants, reads each flag as on only when its value is 1, and
 * copies plate number, train info and volume as text. toJSONString writes the same keys back, with
 * enum fields through getType and flags as "1"/"0", and hands the result to addParamObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取常规设置的返回数据BO
 */
public class GetGenericSettingBO extends BaseBO {

    private LanguageType mLanguage;

    private boolean isLCDRotate;

    private LCDAutoPowerOffType mLCDAutoPowerOff;

    private ShutdownDelayType mShutdownDelay;

    private String mPlateNumber;

    private String mTrainInfo;

    private boolean isBtnPressTip;

    private boolean isSpeakerSwitch;

    private String mVolume;

    private boolean isWaterMark;

    private boolean isTouchTip;

    private ScreenSaverTimeType mEnterScreenSaverTime;

    public LanguageType getLanguage() {
        return mLanguage;
    }

    public boolean isLCDRotate() {
        return isLCDRotate;
    }

    public LCDAutoPowerOffType getLCDAutoPowerOff() {
        return mLCDAutoPowerOff;
    }

    public ShutdownDelayType getShutdownDelay() {
        return mShutdownDelay;
    }

    public String getPlateNumber() {
        return mPlateNumber;
    }

    public String getTrainInfo() {
        return mTrainInfo;
    }

    public boolean isBtnPressTip() {
        return isBtnPressTip;
    }

    public boolean isSpeakerSwitch() {
        return isSpeakerSwitch;
    }

    public String getVolume() {
        return mVolume;
    }

    public boolean isWaterMark() {
        return isWaterMark;
    }

    public boolean isTouchTip() {
        return isTouchTip;
    }

    public ScreenSaverTimeType getEnterScreenSaverTime() {
        return mEnterScreenSaverTime;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // When resolveParamObject yields null nothing is assigned, so a fresh object keeps null
        // enums and strings and false flags.
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // -1 goes to getValue when the key is missing or not numeric, and whatever it returns
            // is stored; a null result keeps the key out of toJSONString. LCDPoweroff,
            // shutdownDelay and screenSaverTime follow the same pattern.
            mLanguage = LanguageType.getValue(paramObject.optInt("language",-1));
            // optInt defaults to 0, so a missing key or a value such as 2 reads as false; every
            // flag key here uses this rule.
            isLCDRotate = paramObject.optInt("LCDRotate") == 1;
            mLCDAutoPowerOff = LCDAutoPowerOffType.getValue(paramObject.optInt("LCDPoweroff",-1));
            mShutdownDelay = ShutdownDelayType.getValue(paramObject.optInt("shutdownDelay",-1));
            // optString never returns null, and a numeric value comes back as its text.
            mPlateNumber = paramObject.optString("plateNumber");
            mTrainInfo = paramObject.optString("trainInfo");
            isBtnPressTip = paramObject.optInt("btnPressTip") == 1;
            isSpeakerSwitch = paramObject.optInt("speakerSwitch") == 1;
            mVolume = paramObject.optString("volume");
            isWaterMark = paramObject.optInt("waterMark") == 1;
            isTouchTip = paramObject.optInt("touchTip") ==1;
            mEnterScreenSaverTime = ScreenSaverTimeType.getValue(paramObject.optInt("screenSaverTime",-1));
        }
    }

    @Override
    public String toJSONString() {
        // Any JSONException is logged under CalverelApi.TAG, and the method then returns an empty
        // string instead of throwing.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            if (mLanguage != null) {
                paramObject.put("language", mLanguage.getType());
            }
            // resolve reads these strings with optInt, which parses numeric strings, so a flag
            // survives a round trip.
            paramObject.put("LCDRotate",isLCDRotate ? "1" : "0");
            if (mLCDAutoPowerOff != null) {
                paramObject.put("LCDPoweroff", mLCDAutoPowerOff.getType());
            }
            if (mShutdownDelay != null) {
                paramObject.put("shutdownDelay", mShutdownDelay.getType());
            }
            // org.json drops a key whose put value is null, so these three text keys are left out
            // when the fields were never resolved.
            paramObject.put("plateNumber", mPlateNumber);
            paramObject.put("trainInfo", mTrainInfo);
            paramObject.put("btnPressTip",isBtnPressTip ? "1" : "0");
            paramObject.put("speakerSwitch", isSpeakerSwitch ? "1" : "0");
            paramObject.put("volume", mVolume);
            paramObject.put("waterMark",isWaterMark ? "1" : "0");
            paramObject.put("touchTip",isTouchTip ? "1" : "0");
            if (mEnterScreenSaverTime != null) {
                paramObject.put("screenSaverTime",mEnterScreenSaverTime.getType());
            }
            addParamObject(jsonObject,paramObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG,e.getMessage());
        }
        return "";
    }
}
