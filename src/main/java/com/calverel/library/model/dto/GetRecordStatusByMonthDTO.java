/*
 * Builds a request for the recording status of one channel over a calendar month. It sends the
 * channel, year and month as integers under the fixed AE_GET_RECORD_STATUS_BY_MONTH id.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get recording status by month data model class.
 * 
 */
public class GetRecordStatusByMonthDTO extends BaseDTO {

    /**
     * Declared here rather than inherited from BaseChannelDTO, so it defaults to 0, not 1.
     */
    private int mChanNo;
    private int mYear;
    private int mMonth;

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_RECORD_STATUS_BY_MONTH);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The year and month go out exactly as set, with no range check. For example, month 13
            // or year 0 would be sent unchanged.
            param.put("year", mYear);
            param.put("month", mMonth);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
