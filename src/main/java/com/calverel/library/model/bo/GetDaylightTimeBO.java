/*
 * Holds a daylight saving setting: an on or off flag, start and end date and time strings, and an
 * integer bias. resolve reads these from the parameter object, and toJSONString writes them back
 * under the same keys.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDaylightTimeBO extends BaseBO {
    private boolean isDaylightEnabled;

    private String mStartDate;
    private String mStartTime;
    private String mEndDate;
    private String mEndTime;
    private int mBias;

    public boolean isDaylightEnabled() {
        return isDaylightEnabled;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getBias() {
        return mBias;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // DST is on only for 1. optInt also accepts the string "1" that toJSONString writes,
            // so the flag survives a round trip.
            isDaylightEnabled = jsonObject.optInt("DST") == 1;

            // Missing date and time keys read as the empty string, not null.
            mStartDate = jsonObject.optString("startDate");
            mStartTime = jsonObject.optString("startTime");
            mEndDate = jsonObject.optString("endDate");
            mEndTime = jsonObject.optString("endTime");

            mBias = jsonObject.optInt("DSTBias");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject paramJSONObject = new JSONObject();
            // DST is written as the string "1" or "0", while DSTBias goes out as a number.
            paramJSONObject.put("DST", isDaylightEnabled ? "1" : "0");
            // Strings that are still null on an unresolved object make put drop their keys.
            paramJSONObject.put("startDate", mStartDate);
            paramJSONObject.put("startTime", mStartTime);
            paramJSONObject.put("endDate", mEndDate);
            paramJSONObject.put("endTime", mEndTime);
            paramJSONObject.put("DSTBias", mBias);

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
