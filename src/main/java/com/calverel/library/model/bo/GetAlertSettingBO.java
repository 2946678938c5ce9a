/*
 * Holds three alert toggles (fatigue notices, speeding popups and SD card fault popups), each
 * carried in "param" as 1 or 0. resolve reads them, and toJSONString writes them back in an
 * "rval"/"param" envelope.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAlertSettingBO extends BaseBO {

    // 疲劳驾驶通知
    private boolean isFatiguedDrivingAlert;
    //超速抓拍弹窗
    private boolean isSpeedingPrompt;
    //Sd卡异常弹窗
    private boolean isSDAbnormalTip;

    public boolean isFatiguedDrivingAlert() {
        return isFatiguedDrivingAlert;
    }

    public boolean isSpeedingPrompt() {
        return isSpeedingPrompt;
    }

    public boolean isSDAbnormalTip() {
        return isSDAbnormalTip;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            // Any value other than 1 is false, for example 2, -1 or a missing key. Keys are
            // case-sensitive, so "SDAbnormalTip" must match exactly in both methods.
            isFatiguedDrivingAlert = param.optInt("fatiguedDrivingAlert") == 1;
            isSpeedingPrompt = param.optInt("speedingPrompt") == 1;
            isSDAbnormalTip = param.optInt("SDAbnormalTip") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Flags are written as the strings "1" and "0". The optInt calls in resolve parse them
            // back, so each value survives a round trip, and "rval" comes from the inherited
            // result.
            param.put("fatiguedDrivingAlert", isFatiguedDrivingAlert ? "1" : "0");
            param.put("speedingPrompt", isSpeedingPrompt ? "1" : "0");
            param.put("SDAbnormalTip", isSDAbnormalTip ? "1" : "0");
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
