/*
 * Wraps the integer status of a speed calibration: resolve reads "status" from the param object
 * and toJSONString writes it back in the same shape.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取速度标定状态
 */

public class GetSpeedCalibrationStatusBO extends BaseBO {

    // 状态
    private int mStatus;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // The status stays a raw integer. A missing key yields 0, and a null param object
            // leaves the previous value in place.
            mStatus = paramObject.optInt("status");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("status", mStatus);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public int getStatus() {
        return mStatus;
    }
}
