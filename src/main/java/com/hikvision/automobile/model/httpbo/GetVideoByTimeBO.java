/*
 * Holds one video segment read from the top level of a JSON object, without calling the base
 * resolve; GetVideoByTimeListBO feeds it one list element at a time.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetVideoByTimeBO extends BaseHttpBO {

    private int    mFileType;  // 文件类型
    private String mStartTime; // 开始时间
    private String mEndTime;   // 结束时间
    private int    mDuration;  // 时长

    public int getFileType() {
        return mFileType;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * The setters let a caller replace the parsed start and end times after resolve has run.
     */
    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            // fileType and duration must both be present, because getInteger returns a boxed value
            // and unboxing a missing one throws NullPointerException.
            mFileType = jsonObj.getInteger("fileType");
            mStartTime = jsonObj.getString("startTime");
            mEndTime = jsonObj.getString("endTime");
            mDuration = jsonObj.getInteger("duration");
        }
    }
}
