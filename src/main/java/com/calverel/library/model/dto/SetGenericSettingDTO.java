/*
 * Collects general device settings into one JSON message whose parameters are all strings:
 * language, screen rotation and power-off, shutdown delay, plate and train text, sounds, watermark
 * and screen saver. Setters only store values, and toJSONString reads every field at once, so all
 * four enum-typed fields must be set first. Booleans become "1" or "0", and enum values become the
 * string form of their getType result.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.DeviceCapability.LCDAutoPowerOffType;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.DeviceCapability.ScreenSaverTimeType;
import com.calverel.library.enums.DeviceCapability.ShutdownDelayType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGenericSettingDTO extends BaseDTO {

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

    public void setLanguage(LanguageType mLanguage) {
        this.mLanguage = mLanguage;
    }

    public void setLCDRotate(boolean isLCDRotate) {
        this.isLCDRotate = isLCDRotate;
    }

    public void setLCDAutoPowerOff(LCDAutoPowerOffType mLCDAutoPowerOff) {
        this.mLCDAutoPowerOff = mLCDAutoPowerOff;
    }

    public void setShutdownDelay(ShutdownDelayType mShutdownDelay) {
        this.mShutdownDelay = mShutdownDelay;
    }

    public void setPlateNumber(String mPlateNumber) {
        this.mPlateNumber = mPlateNumber;
    }

    public void setTrainInfo(String mTrainInfo) {
        this.mTrainInfo = mTrainInfo;
    }

    public void setBtnPressTip(boolean isBtnPressTip) {
        this.isBtnPressTip = isBtnPressTip;
    }

    public void setSpeakerSwitch(boolean isSpeakerSwitch) {
        this.isSpeakerSwitch = isSpeakerSwitch;
    }

    public void setVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    public void setWaterMark(boolean isWaterMark) {
        this.isWaterMark = isWaterMark;
    }

    public void setTouchTip(boolean touchTip) {
        isTouchTip = touchTip;
    }

    public void setEnterScreenSaverTime(ScreenSaverTimeType mEnterScreenSaverTime) {
        this.mEnterScreenSaverTime = mEnterScreenSaverTime;
    }

    /**
     * Each value is written as a string. For example, a rotated screen with LCDRotate true gives
     * "LCDRotate":"1", and a language whose getType returns 2 gives "language":"2".
     */
    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject paramObject = new JSONObject();
            // getType is called without a null check on the language, auto power-off, shutdown
            // delay and screen-saver fields. If any of them was never set, a NullPointerException
            // escapes here, because the catch below only handles JSONException.
            paramObject.put("language", String.valueOf(mLanguage.getType()));
            paramObject.put("LCDRotate", isLCDRotate ? "1" : "0");
            paramObject.put("LCDPoweroff", String.valueOf(mLCDAutoPowerOff.getType()));
            paramObject.put("shutdownDelay", String.valueOf(mShutdownDelay.getType()));
            // Plate number, train info and volume are passed through as given. A null value makes
            // org.json drop the key instead of sending null.
            paramObject.put("plateNumber", mPlateNumber);
            paramObject.put("trainInfo", mTrainInfo);
            paramObject.put("btnPressTip", isBtnPressTip ? "1" : "0");
            paramObject.put("speakerSwitch", isSpeakerSwitch ? "1" : "0");
            paramObject.put("volume", mVolume);
            paramObject.put("waterMark", isWaterMark ? "1" : "0");
            paramObject.put("touchTip", isTouchTip ? "1" : "0");
            paramObject.put("screenSaverTime", String.valueOf(mEnterScreenSaverTime.getType()));
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // Logs the error and returns an empty string, which callers receive in place of a
            // message.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
