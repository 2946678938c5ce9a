/*
 * Holds one remote playback clip, parsed from the top level of a list element handed over by
 * GetVideoListRemoteBO, bypassing the base resolve.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 远程回放一段儿视频
 */
public class GetVideoRemoteBO extends BaseHttpBO {
    
    private String mName;
    private String mStartTime;
    private String mEndTime;
    private int    mSize;
    private String mThmUrl;
    
    public String getName() {
        return mName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getSize() {
        return mSize;
    }

    public String getThmUrl() {
        return mThmUrl;
    }

    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            mName = jsonObj.getString("name");
            mStartTime = jsonObj.getString("startTime");
            mEndTime = jsonObj.getString("endTime");
            // size is the only numeric key and must be present, since its boxed value is unboxed;
            // the four string keys may be absent and then stay null.
            mSize = jsonObj.getInteger("size");
            mThmUrl = jsonObj.getString("thmUrl");
        }
    }
}
