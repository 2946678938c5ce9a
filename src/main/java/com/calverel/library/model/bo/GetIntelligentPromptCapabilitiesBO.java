/*
 * Records which driving prompt features a device reports, as five flags set by key presence in the
 * parameter object.
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class GetIntelligentPromptCapabilitiesBO extends BaseBO implements Serializable {

    private boolean hasLightOnPrompt;
    private boolean hasGreenLightPrompt;
    private boolean hasFrontVehicleStartingPrompt;
    private boolean hasMotionDetect;
    private boolean hasSpeedLimitDetection;

    public boolean hasLightOnPrompt() {
        return hasLightOnPrompt;
    }

    public boolean hasGreenLightPrompt() {
        return hasGreenLightPrompt;
    }


    public boolean hasFrontVehicleStartingPrompt() {
        return hasFrontVehicleStartingPrompt;
    }

    public boolean hasMotionDetect() {
        return hasMotionDetect;
    }

    public boolean hasSpeedLimitDetection() {
        return hasSpeedLimitDetection;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // has() ignores the value, so "lightOnPrompt": 0 still counts as supported. When
            // resolveParamObject returns null the block is skipped, and every flag stays false on
            // a new instance or keeps its old value on reuse.
            hasLightOnPrompt = paramObject.has("lightOnPrompt");
            hasGreenLightPrompt = paramObject.has("greenLightPrompt");
            hasFrontVehicleStartingPrompt = paramObject.has("frontVehicleStartingPrompt");
            hasMotionDetect = paramObject.has("motionDetect");
            hasSpeedLimitDetection = paramObject.has("speedLimitDetection");
        }
    }

}
