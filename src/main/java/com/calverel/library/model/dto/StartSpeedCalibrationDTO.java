/*
 * Builds the request that starts speed calibration, sending one integer speed under
 * AE_START_SPEED_CALIBRATION.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartSpeedCalibrationDTO extends BaseDTO {
    /**
     * Stays 0 unless setSpeed is called, in which case the request carries speed 0.
     */
    private int mSpeed;

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_START_SPEED_CALIBRATION);
            JSONObject param = new JSONObject();
            // Sent as a JSON number, not a string.
            param.put("speed", mSpeed);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
