/*
 * Holds one GPS point read from the top level of a list element, without calling the base resolve.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 根据日期获取对应的GPS数据
 */
public class GetVideoGPSByTimeBO extends BaseHttpBO {
    
    private boolean isValid; // 是否有效，true：有效
    private double  mLatitude;
    private double  mLongitude;

    public boolean isValid() {
        return isValid;
    }
    
    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            // gpsValid, latitude and longitude must all be present, since each boxed result is
            // unboxed and null throws; validity is true only for exactly 1.
            isValid = jsonObj.getInteger("gpsValid") == 1;
            mLatitude = jsonObj.getDouble("latitude");
            mLongitude = jsonObj.getDouble("longitude");
        }
    }
}
