/*
 * Builds a request to exit speed calibration, carrying one integer flag under the fixed
 * AE_EXIT_SPEED_CALIBRATION id. The value is passed through unchecked, and it is 0 if setCalculate
 * is never called.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit speed calibration data model class.
 * 
 */
public class ExitSpeedCalibrationDTO extends BaseDTO {

	private int mCalculate;

    public void setCalculate(int mCalculate) {
        this.mCalculate = mCalculate;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_EXIT_SPEED_CALIBRATION);
            JSONObject param = new JSONObject();
            // Sent exactly as stored, with no range check, so any int the caller set reaches the
            // device.
            param.put("calculate", mCalculate);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
