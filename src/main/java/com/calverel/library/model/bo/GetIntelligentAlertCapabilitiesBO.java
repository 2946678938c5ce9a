/*
 * Reads which intelligent alert features the device offers, as five presence flags. resolve sets
 * each flag true when its key exists in the parameter object from resolveParamObject and ignores
 * the key's value. It leaves every flag untouched when that object is null.
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 智能预警系统设备能力集的返回数据BO
 */
public class GetIntelligentAlertCapabilitiesBO extends BaseBO implements Serializable {


    /**
     * 疲劳驾驶提醒
     */
    private boolean hasFatiguedDrivingAlert;

    /**
     * 防碰撞提醒
     */
    private boolean hasCollisionPreventionAlert;

    /**
     * 车道偏移提醒
     */
    private boolean hasLaneDeviationWarning;

    /**
     * 超速提醒
     */
    private boolean hasSpeedingPrompt;

    /**
     * SD卡异常检测提醒
     */
    private boolean hasSDAbnormalTip;

    public boolean hasFatiguedDrivingAlert() {
        return hasFatiguedDrivingAlert;
    }

    public boolean hasCollisionPreventionAlert() {
        return hasCollisionPreventionAlert;
    }

    public boolean hasLaneDeviationWarning() {
        return hasLaneDeviationWarning;
    }

    public boolean hasSpeedingPrompt() {
        return hasSpeedingPrompt;
    }

    public boolean hasSDAbnormalTip() {
        return hasSDAbnormalTip;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // Only has() is checked, so for example {"speedingPrompt":0} still sets
            // hasSpeedingPrompt to true, and a missing key leaves its flag false.
            hasFatiguedDrivingAlert = paramObject.has("fatiguedDrivingAlert");
            hasCollisionPreventionAlert = paramObject.has("collisionPreventionAlert");
            hasLaneDeviationWarning = paramObject.has("laneDeviationWarning");
            hasSpeedingPrompt = paramObject.has("speedingPrompt");
            hasSDAbnormalTip = paramObject.has("SDAbnormalTip");
        }
    }
}
