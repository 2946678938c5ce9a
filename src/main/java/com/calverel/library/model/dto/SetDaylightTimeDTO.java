/*
 * Holds a daylight-saving rule: an enable flag, start and end dates and times as strings, and an
 * integer bias. toJSONString writes them under the daylight-time msgId. The strings are passed
 * through without parsing, so the format is whatever the caller supplies; the field comments show
 * dates as yyyy/MM/dd and times as HH:mm:ss.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夏令时设置
 */
public class SetDaylightTimeDTO extends BaseDTO {
    /**
     * 是否启用
     */
    private boolean isDaylightEnabled;
    /**
     * 开始日期 2016/11/01
     */
    private String mStartDate;
    /**
     * 开始时间 23:00:00
     */
    private String mStartTime;
    /**
     * 结束日期 2017/02/28
     */
    private String mEndDate;
    /**
     * 结束时间 00:59:59
     */
    private String mEndTime;
    /**
     * 偏移量
     */
    private int mBias;

    /**
     * 设置是否启用
     *
     * @param daylightEnabled 是否启用
     */
    public void setDaylightEnabled(boolean daylightEnabled) {
        isDaylightEnabled = daylightEnabled;
    }

    /**
     * 设置开始日期
     *
     * @param startDate 开始日期
     */
    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    /**
     * 设置开始时间
     *
     * @param startTime 开始时间
     */
    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * 设置结束日期
     *
     * @param endDate 结束日期
     */
    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    /**
     * 设置结束时间
     *
     * @param endTime 结束时间
     */
    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    /**
     * 设置偏移量
     *
     * @param bias 偏移量
     */
    public void setBias(int bias) {
        mBias = bias;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_DAYLIGHT_TIME);

            JSONObject paramObject = new JSONObject();
            // The enable flag goes out under "DST" as 1 or 0, and the bias goes out below under
            // "DSTBias", so these wire keys differ from the field names.
            paramObject.put("DST", isDaylightEnabled ? 1 : 0);
            // Nothing checks that the end comes after the start, or that any string is set; the
            // four strings are sent exactly as stored.
            paramObject.put("startDate", mStartDate);
            paramObject.put("startTime", mStartTime);
            paramObject.put("endDate", mEndDate);
            paramObject.put("endTime", mEndTime);
            // mBias is an int sent unchanged and defaults to 0 if setBias was never called; its
            // unit is not fixed by this class.
            paramObject.put("DSTBias", mBias);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            // The exception message is logged, and an empty string is returned in place of the
            // JSON.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
