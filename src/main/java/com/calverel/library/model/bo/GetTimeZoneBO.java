/*
 * Wraps the device time zone as a single string: resolve reads "timeZone" from the param object
 * and toJSONString writes it back under the same key.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取时区
 */

public class GetTimeZoneBO extends BaseBO {

    // 时区
    private String mTimeZone;
    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // The zone text is copied as-is, so whatever format the device uses passes through
            // unchanged; a missing key gives an empty string.
            mTimeZone = paramObject.optString("timeZone");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("timeZone", mTimeZone);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public String getTimeZone() {
        return mTimeZone;
    }
}
