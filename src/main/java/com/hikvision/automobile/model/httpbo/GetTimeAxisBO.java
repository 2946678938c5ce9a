/*
 * Reads one timeAxis flag from the top level of the JSON without calling the base resolve.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetTimeAxisBO extends BaseHttpBO {

    private boolean isTimeAxis; // 是否有时间轴，是：true，否：false

    public boolean isTimeAxis() {
        return isTimeAxis;
    }

    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            // Comparing from the constant side is null-safe: a missing key, or any value other
            // than 1, yields false.
            isTimeAxis = Integer.valueOf(1).equals(jsonObj.getInteger("timeAxis"));
        }
    }
}
