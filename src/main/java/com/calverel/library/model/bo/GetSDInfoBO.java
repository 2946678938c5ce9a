/*
 * Holds SD card capacity, remaining life and health status read from a device message, and can
 * write them back in the same JSON shape. resolve fills all five fields from the object that
 * resolveParamObject extracts. toJSONString puts the same keys into a new param object, passes it
 * with an empty base object to addParamObject, and returns the resulting text.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询SD卡状态和信息
 */

public class GetSDInfoBO extends BaseBO {

    // 总容量
    private int mTotalSpace;
    // 剩余容量
    private int mFreeSpace;
    // SD卡剩余寿命
    private String mResidualLife;
    // SD卡健康状态
    private String mHealthStatus;
    // SD卡状态
    private String mSDStatus;

    @Override
    public void resolve(JSONObject json) {
        // If resolveParamObject returns null, every field keeps its previous value, which is 0 or
        // null before the first call.
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // optInt yields 0 when the key is absent or not numeric, so a missing capacity reads
            // as 0.
            mTotalSpace = paramObject.optInt("totalSpace");
            mFreeSpace = paramObject.optInt("freeSpace");
            mResidualLife = paramObject.optString("residualLife");
            mHealthStatus = paramObject.optString("healthStatus");
            mSDStatus = paramObject.optString("sdStatus");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            param.put("totalSpace", mTotalSpace);
            param.put("freeSpace", mFreeSpace);
            param.put("residualLife", mResidualLife);
            param.put("healthStatus", mHealthStatus);
            param.put("sdStatus", mSDStatus);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            // On a JSONException the error is logged and control falls through to return an empty
            // string instead of partial JSON.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public int getTotalSpace() {
        return mTotalSpace;
    }

    public int getFreeSpace() {
        return mFreeSpace;
    }

    public String getResidualLife() {
        return mResidualLife;
    }

    public String getHealthStatus() {
        return mHealthStatus;
    }

    public String getSDStatus() {
        return mSDStatus;
    }
}
