/*
 * Builds the request that sends a single integer speed calibration value under
 * AE_SET_SPEED_CALIBRATION.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSpeedCalibrationDTO extends BaseDTO {
    /**
     * Stays 0 when setCalibration is never called, so the request then carries a calibration of 0.
     */
    private int mCalibration;

    public void setCalibration(int calibration) {
        mCalibration = calibration;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_SPEED_CALIBRATION);
            JSONObject param = new JSONObject();
            // Sent as a JSON number, unlike the string-encoded fields of the settings requests.
            param.put("calibration", mCalibration);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
