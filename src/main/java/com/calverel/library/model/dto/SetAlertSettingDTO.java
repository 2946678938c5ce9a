/*
 * Gathers three alert switches, for fatigued driving, speeding and SD card trouble, and writes
 * them in toJSONString as a parameter object under the msgId stamped here. Unlike the other
 * settings requests here, these flags are sent as the strings "1" and "0" rather than as numbers.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警提示设置
 */
public class SetAlertSettingDTO extends BaseDTO {
    /**
     * 疲劳驾驶提醒
     */
    private boolean isFatiguedDrivingAlert;
    /**
     * 超速提醒
     */
    private boolean isSpeedingPrompt;
    /**
     * SD卡异常提醒
     */
    private boolean isSDAbnormalTip;

    /**
     * 设置疲劳驾驶提醒
     *
     * @param fatiguedDrivingAlert 是否启用疲劳驾驶提醒
     */
    public void setFatiguedDrivingAlert(boolean fatiguedDrivingAlert) {
        isFatiguedDrivingAlert = fatiguedDrivingAlert;
    }

    /**
     * 设置超速提醒
     *
     * @param speedingPrompt 是否启用超速提醒
     */
    public void setSpeedingPrompt(boolean speedingPrompt) {
        isSpeedingPrompt = speedingPrompt;
    }

    /**
     * 设置SD卡异常提醒
     *
     * @param SDAbnormalTip 是否启用SD卡异常提醒
     */
    public void setSDAbnormalTip(boolean SDAbnormalTip) {
        isSDAbnormalTip = SDAbnormalTip;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);

            JSONObject paramObject = new JSONObject();
            // setFatiguedDrivingAlert(true) gives "fatiguedDrivingAlert":"1". A flag that was
            // never set is false and gives "0", so all three keys appear on every call.
            paramObject.put("fatiguedDrivingAlert", isFatiguedDrivingAlert ? "1" : "0");
            paramObject.put("speedingPrompt", isSpeedingPrompt ? "1" : "0");
            paramObject.put("SDAbnormalTip", isSDAbnormalTip ? "1" : "0");

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            // Failure is logged and reaches the caller only as an empty string.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
