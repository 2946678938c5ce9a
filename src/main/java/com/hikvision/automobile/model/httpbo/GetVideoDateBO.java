/*
 * Holds one date string read from the top level of a list element; the base resolve is not called,
 * so a missing key leaves mDate null.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取有视频的日期集合
 */
public class GetVideoDateBO extends BaseHttpBO {

    private String mDate; // 日期
    
    public String getDate() {
        return mDate;
    }

    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            mDate = jsonObj.getString("date");
        }
    }
}
