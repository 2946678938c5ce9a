/*
 * Parses the sensor and parking-surveillance capability reply into flags and lists. Integer codes
 * become readable descriptions through SensorType and ParkingSurveillanceModeType, while voltage
 * codes are kept as ParkingSurveillanceVoltageType values. Each list is built only when its key
 * holds a JSON array: an absent key leaves the list null, and an empty array gives an empty list.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceModeType;
import com.calverel.library.enums.IntelligentCapability.ParkingSurveillanceVoltageType;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.model.MaxAndMinModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIntelligentSensorCapabilitiesBO extends BaseBO implements Serializable {

    private boolean hasGSensor;
    private List<String> mGSensorSensitivityList;
    private boolean hasParkingSurveillance;
    private MaxAndMinModel mParkingMonitorThreshold;
    private boolean hasGPS;
    private List<ParkingSurveillanceVoltageType> mParkingSurveillanceVoltage;
    private List<String> mParkingSurveillanceMode;
    private boolean hasParkingSurveillanceCollisionAlert;

    public boolean hasGSensor() {
        return hasGSensor;
    }

    public List<String> getGSensorSensitivityList() {
        return mGSensorSensitivityList;
    }

    public boolean hasParkingSurveillance() {
        return hasParkingSurveillance;
    }

    public MaxAndMinModel getParkingMonitorThreshold() {
        return mParkingMonitorThreshold;
    }

    public boolean hasGPS() {
        return hasGPS;
    }

    public List<ParkingSurveillanceVoltageType> getParkingSurveillanceVoltage() {
        return mParkingSurveillanceVoltage;
    }

    public List<String> getParkingSurveillanceMode() {
        return mParkingSurveillanceMode;
    }

    public boolean hasParkingSurveillanceCollisionAlert() {
        return hasParkingSurveillanceCollisionAlert;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // The flag comes from key "gSensorEnable", while the list below comes from
            // "gSensorSensitity".
            hasGSensor = paramObject.has("gSensorEnable");
            JSONArray jsonSensorSensitity = paramObject.optJSONArray("gSensorSensitity");
            if (jsonSensorSensitity != null) {
                mGSensorSensitivityList = new ArrayList<>();
                // Every element is added without filtering, so the list has as many entries as the
                // array. A non-numeric element is looked up as 0.
                for (int i = 0; i < jsonSensorSensitity.length(); i++) {
                    mGSensorSensitivityList.add(SensorType.getDescriptionByType(jsonSensorSensitity.optInt(i)));
                }
            }

            hasParkingSurveillance = paramObject.has("parkingSurveillance");
            // The threshold range is read from key "partMontorThreshold". If that key is missing
            // or not an object, mParkingMonitorThreshold stays null on a fresh instance.
            if (paramObject.optJSONObject("partMontorThreshold") != null) {
                mParkingMonitorThreshold = new MaxAndMinModel().resolve(paramObject.optJSONObject("partMontorThreshold"));
            }

            hasGPS = paramObject.has("gps");

            JSONArray jsonParkingSurveillanceVoltage = paramObject.optJSONArray("parkingSurveillanceVoltage");
            if (jsonParkingSurveillanceVoltage != null) {
                mParkingSurveillanceVoltage = new ArrayList<>();
                for (int i = 0; i < jsonParkingSurveillanceVoltage.length(); i++) {
                    ParkingSurveillanceVoltageType voltageType = ParkingSurveillanceVoltageType.getValue(jsonParkingSurveillanceVoltage.optInt(i));
                    // Unlike the two description lists, codes that getValue maps to null are
                    // dropped, so this list can be shorter than the array. If one of three codes
                    // maps to null, the list holds two entries.
                    if (voltageType != null) {
                        mParkingSurveillanceVoltage.add(voltageType);
                    }
                }
            }

            JSONArray jsonParkingSurveillanceMode = paramObject.optJSONArray("parkingSurveillanceMode");
            if (jsonParkingSurveillanceMode != null) {
                mParkingSurveillanceMode = new ArrayList<>();
                for (int i = 0; i < jsonParkingSurveillanceMode.length(); i++) {
                    // Uses the same description lookup as the sensitivity list, with no null
                    // filter.
                    mParkingSurveillanceMode.add(ParkingSurveillanceModeType.getDescriptionByType(jsonParkingSurveillanceMode.optInt(i)));
                }

            }

            // Presence check only, like the other has-flags.
            hasParkingSurveillanceCollisionAlert = paramObject.has("parkingSurveillanceCollisionAlert");

        }

    }

}
