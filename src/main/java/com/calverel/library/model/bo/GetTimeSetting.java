/*
 * Carries the device clock, time zone and daylight saving rule. resolve copies the seven text
 * fields and turns the numeric "DST" flag into a boolean. toJSONString writes all of them back
 * under the same keys, with DST as the string "1" or "0". Dates, times and bias stay raw strings,
 * so no format is checked or converted in either direction.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取时间设置
 */

public class GetTimeSetting extends BaseBO {

    // 设备日期、时间
    private String mDateTime;
    // 是否支持夏令时 0不支持 1支持
    private boolean isDST;
    // 夏令时开始日期
    private String mStartDate;
    // 夏令时开始时间
    private String mStartTime;
    // 夏令时结束日期
    private String mEndDate;
    // 夏令时结束时间
    private String mEndTime;
    // 夏令时偏差值
    private String mDSTBias;
    // 设备时区
    private String mTimeZone;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            mDateTime = paramObject.optString("dateTime");
            // Only 1 enables DST; any other number or a missing key means off. optInt also accepts
            // the "1" string that toJSONString produces.
            isDST = paramObject.optInt("DST") == 1;
            // Missing start, end or bias keys become empty strings rather than null.
            mStartDate = paramObject.optString("startDate");
            mStartTime = paramObject.optString("startTime");
            mEndDate = paramObject.optString("endDate");
            mEndTime = paramObject.optString("endTime");
            mDSTBias = paramObject.optString("DSTBias");
            mTimeZone = paramObject.optString("timeZone");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            param.put("dateTime", mDateTime);
            // The flag is written as the string "1" or "0", not as a JSON boolean or number.
            param.put("DST", isDST ? "1" : "0");
            param.put("startDate", mStartDate);
            param.put("startTime", mStartTime);
            param.put("endDate", mEndDate);
            param.put("endTime", mEndTime);
            param.put("DSTBias", mDSTBias);
            param.put("timeZone", mTimeZone);

            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public String getDateTime() {
        return mDateTime;
    }

    public boolean isDST() {
        return isDST;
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

    public String getDSTBias() {
        return mDSTBias;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

}
