/*
 * Serializes five alert toggles into one JSON message: light-on, green-light,
 * front-vehicle-starting, motion detection and speed-limit detection. Each flag defaults to false
 * when its setter is never called and is sent as the string "1" or "0".
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPromptSettingDTO extends BaseDTO {

    private boolean isLightOnPrompt;
    private boolean isGreenLightPrompt;
    private boolean isFrontVehicleStartingPrompt;
    private boolean isMotionDetect;
    private boolean isSpeedLimitDetection;

    public void setLightOnPrompt(boolean isLightOnPrompt) {
        this.isLightOnPrompt = isLightOnPrompt;
    }

    public void setGreenLightPrompt(boolean isGreenLightPrompt) {
        this.isGreenLightPrompt = isGreenLightPrompt;
    }

    public void setFrontVehicleStartingPrompt(boolean isFrontVehicleStartingPrompt) {
        this.isFrontVehicleStartingPrompt = isFrontVehicleStartingPrompt;
    }

    public void setMotionDetect(boolean isMotionDetect) {
        this.isMotionDetect = isMotionDetect;
    }

    public void setSpeedLimitDetection(boolean isSpeedLimitDetection) {
        this.isSpeedLimitDetection = isSpeedLimitDetection;
    }

    /**
     * Every field is a primitive boolean, so no field can be null and all five keys are always
     * present. For example, turning on only motion detection yields "motionDetect":"1", with the
     * other four keys at "0".
     */
    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject paramObject = new JSONObject();
            paramObject.put("lightOnPrompt", isLightOnPrompt ? "1" : "0");
            paramObject.put("greenLightPrompt", isGreenLightPrompt ? "1" : "0");
            paramObject.put("frontVehicleStartingPrompt", isFrontVehicleStartingPrompt ? "1" : "0");
            paramObject.put("motionDetect", isMotionDetect ? "1" : "0");
            paramObject.put("speedLimitDetection", isSpeedLimitDetection ? "1" : "0");
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // A JSON error is logged, and the method returns an empty string in place of a
            // message.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
