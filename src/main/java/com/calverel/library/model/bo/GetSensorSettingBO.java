/*
 * Maps the sensor settings message to typed fields and back. resolve turns the integer sensitivity
 * into a SensorType and the 0/1 flags into booleans. toJSONString reverses this, writing the flags
 * as "1"/"0" strings and the sensitivity as its getType() value. The wire keys "gSensorSensitity"
 * and "partMontorThreshold" are spelled the same way in both directions, so they must stay
 * matched.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取传感器设置
 */

public class GetSensorSettingBO extends BaseBO {

    // 碰撞传感器灵敏度
    private SensorType mGSensorSensitivity;
    // 停车监控开关
    private boolean isParkingSurveillance;
    // 停车监控幅度阈值
    private String mParkingMonitorThreshold;
    // GPS使能开关
    private boolean isGPS;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // When the key is absent, -1 is passed to SensorType.getValue, so a missing value is
            // not confused with a real code of 0.
            mGSensorSensitivity = SensorType.getValue(paramObject.optInt("gSensorSensitity", -1));
            // Only exactly 1 counts as on; 0, a missing key or any other number gives false.
            // Because optInt also parses numeric strings, the "1" written by toJSONString reads
            // back as true.
            isParkingSurveillance = paramObject.optInt("parkingSurveillance") == 1;
            mParkingMonitorThreshold = paramObject.optString("partMontorThreshold");
            isGPS = paramObject.optInt("gps") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            // The key is skipped when the sensitivity is null, for example before resolve has run,
            // so getType() is never called on null.
            if (mGSensorSensitivity !=null){
                param.put("gSensorSensitity", mGSensorSensitivity.getType());
            }
            param.put("parkingSurveillance", isParkingSurveillance ? "1" : "0");
            param.put("partMontorThreshold", mParkingMonitorThreshold);
            param.put("gps", isGPS ? "1" : "0");
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public SensorType getGSensorSensitivity() {
        return mGSensorSensitivity;
    }

    public boolean isParkingSurveillance() {
        return isParkingSurveillance;
    }

    public String getParkingMonitorThreshold() {
        return mParkingMonitorThreshold;
    }

    public boolean isGPS() {
        return isGPS;
    }
}
