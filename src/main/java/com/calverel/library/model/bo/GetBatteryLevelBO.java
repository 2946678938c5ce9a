/*
 * Carries a battery level as text between a JSON reply and outgoing JSON, using the single key
 * "batteryLevel" in both directions.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取电池电量接口
 */
public class GetBatteryLevelBO extends BaseBO {

    private String batteryLevel;
    public String getBatteryLevel() { return batteryLevel; }

    @Override
    public void resolve(JSONObject jsonObj) {
        JSONObject jsonParam = resolveParamObject(jsonObj);
        if (jsonParam != null) {
            // Kept as raw text: optString turns 80 into "80" and yields "" when the key is absent.
            batteryLevel = jsonParam.optString("batteryLevel");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jsonParam = new JSONObject();
            // A null level is dropped by put rather than written.
            jsonParam.put("batteryLevel", batteryLevel);

            addParamObject(jsonObj, jsonParam);

            return jsonObj.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG,e.getMessage());
            return "";
        }
    }
}
