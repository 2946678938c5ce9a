/*
 * Holds three integer readings from the device's G-sensor reply: resolve reads them from the
 * parameter object, and toJSONString writes them back as numbers under the same keys "accX",
 * "accY" and "accZ".
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取G-Sensor数值的返回数据BO
 */
public class GetGsensorDataBO extends BaseBO {

    private int mAccX;

    private int mAccY;

    private int mAccZ;

    public int getAccX() {
        return mAccX;
    }

    public int getAccY() {
        return mAccY;
    }

    public int getAccZ() {
        return mAccZ;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // optInt gives 0 for a missing or non-numeric axis, so an absent reading and a real
            // zero look the same.
            mAccX = paramObject.optInt("accX");
            mAccY = paramObject.optInt("accY");
            mAccZ = paramObject.optInt("accZ");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("accX",mAccX);
            paramObject.put("accY",mAccY);
            paramObject.put("accZ",mAccZ);
            addParamObject(jsonObject,paramObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG,e.getMessage());
        }
        return "";
    }
}
