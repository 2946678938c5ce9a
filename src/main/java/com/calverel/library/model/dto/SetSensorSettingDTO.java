/*
 * Builds a sensor settings request from a G-sensor sensitivity enum, two on/off flags and a
 * threshold string, and serialises them in toJSONString under the AE_SET_IMAGE_SETTING message id.
 * Every value is sent as a string.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改sensor capability的参数.
 */
public class SetSensorSettingDTO extends BaseDTO {
    private SensorType mGSensorSensitivity;
    private boolean isParkingSurveillance;
    private String mParkingMonitorThreshold;
    private boolean isGPS;

    public void setGSensorSensitivity(SensorType GSensorSensitivity) {
        mGSensorSensitivity = GSensorSensitivity;
    }

    public void setParkingSurveillance(boolean parkingSurveillance) {
        isParkingSurveillance = parkingSurveillance;
    }

    public void setParkingMonitorThreshold(String parkingMonitorThreshold) {
        mParkingMonitorThreshold = parkingMonitorThreshold;
    }

    public void setGPS(boolean GPS) {
        isGPS = GPS;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject param = new JSONObject();
            // Appending "" turns the enum's type code into a string, so a type of 2 is sent as
            // "2". The sensitivity must be set before serialising: a null here throws
            // NullPointerException, which the JSONException catch does not handle.
            param.put("gSensorSensitity", mGSensorSensitivity.getType() + "");
            // Booleans are encoded as "1" or "0". A flag that was never set is false, so it sends
            // "0".
            param.put("parkingSurveillance", isParkingSurveillance ? "1" : "0");
            param.put("partMontorThreshold", mParkingMonitorThreshold);
            param.put("gps", isGPS ? "1" : "0");
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
