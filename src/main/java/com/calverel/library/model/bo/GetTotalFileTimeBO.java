/*
 * Holds how many files exist and the time span they cover. resolve reads the count and the start
 * and stop times from the param object, and toJSONString writes the three values back under the
 * same keys.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取拥有文件的起止时间
 */

public class GetTotalFileTimeBO extends BaseBO {

    // 文件总数量
    private int mTotalFileNum;
    // 起始时间
    private String mStartTime;
    // 结束时间
    private String mStopTime;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // A missing count reads as 0 and missing times as empty strings, so an empty store and
            // an absent reply look the same after resolve.
            mTotalFileNum = paramObject.optInt("totalFileNum");
            mStartTime = paramObject.optString("startTime");
            mStopTime = paramObject.optString("stopTime");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // The times are written as the raw strings received; nothing here checks that the
            // start comes before the stop.
            param.put("totalFileNum", mTotalFileNum);
            param.put("startTime", mStartTime);
            param.put("stopTime", mStopTime);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public int getTotalFileNum() {
        return mTotalFileNum;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getStopTime() {
        return mStopTime;
    }
}
