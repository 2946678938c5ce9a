/*
 * Holds one recording span, start and end time strings plus a VideoType, and converts it to and
 * from JSON. Unlike the parameter models it is not Serializable.
 */
package com.calverel.library.model;

import com.calverel.library.enums.VideoType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 包含所传时间的持续时间
 */
public class DateDurationModel {
    /**
     * 开始时间
     */
    private String mStartTime;
    /**
     * 结束时间
     */
    private String mEndTime;
    /**
     * 录像的类型
     */
    private VideoType mVideoType;

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public VideoType getVideoType() {
        return mVideoType;
    }

    public void setVideoType(VideoType videoType) {
        mVideoType = videoType;
    }

    /**
     * Missing time keys become empty strings through optString, and the numeric type key, 0 when
     * missing, is mapped through VideoType.getValue.
     */
    public DateDurationModel resolve(JSONObject jsonObject) {
        this.mStartTime = jsonObject.optString("startTime");
        this.mEndTime = jsonObject.optString("endTime");
        this.mVideoType = VideoType.getValue(jsonObject.optInt("type"));
        return this;
    }

    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startTime", mStartTime);
            jsonObject.put("endTime", mEndTime);
            // The enum goes back under the same type key as its integer from getType.
            jsonObject.put("type", mVideoType.getType());

        } catch (JSONException e) {
            // Returns null rather than a partial object if a put fails.
            return null;
        }
        return jsonObject;
    }
}
