/*
 * Wraps the single integer speed calibration setting: resolve reads "calibration" from the param
 * object and toJSONString writes it back under the same key.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取速度标定设置
 */

public class GetSpeedCalibrationBO extends BaseBO {

    // 速度标定设置
    private int mCalibration;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // A missing or non-numeric "calibration" becomes 0, which cannot be told apart from a
            // real setting of 0.
            mCalibration = paramObject.optInt("calibration");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("calibration", mCalibration);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public int getCalibration() {
        return mCalibration;
    }
}
