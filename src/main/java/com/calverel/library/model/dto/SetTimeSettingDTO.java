/*
 * Builds a time settings request under the AE_SET_IMAGE_SETTING message id, with every value as a
 * string. It carries the current date-time, a daylight-saving flag with its start and end dates
 * and times, a bias and a time zone. The strings pass through exactly as the caller formats them;
 * nothing here parses or checks them.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改时间配置
 */

public class SetTimeSettingDTO extends BaseDTO {
    private String mDateTime;
    /**
     * Sent as "1" or "0". It is false, and so sends "0", when setDST is never called.
     */
    private boolean isDST;
    private String mStartDate;
    private String mStartTime;
    private String mEndDate;
    private String mEndTime;
    private String mDSTBias;
    private String mTimeZone;

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public void setDST(boolean DST) {
        isDST = DST;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setDSTBias(String DSTBias) {
        mDSTBias = DSTBias;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject param = new JSONObject();
            param.put("dateTime", mDateTime);
            param.put("DST", isDST ? "1" : "0");
            // The daylight-saving window and bias are written whether or not DST is on. Any of
            // these strings left null is dropped from the object by org.json instead of being
            // sent.
            param.put("startDate", mStartDate);
            param.put("startTime", mStartTime);
            param.put("endDate", mEndDate);
            param.put("endTime", mEndTime);
            param.put("DSTBias", mDSTBias);
            param.put("timeZone", mTimeZone);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
