/*
 * Device record parsed by resolve from a bare JSON object: online flag, name, model and device
 * code. The envelope fields are not filled because super.resolve is not called.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetDeviceBO extends BaseHttpBO {

    /** 是否在线 */
    private boolean isOnline;
    /** 设备名称 */
    private String mDeviceName;
    /** 设备型号 */
    private String mDeviceModel;
    /** 设备序列号 */
    private String mDeviceCode;

    public boolean isOnline() {
        return isOnline;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceCode() {
        return mDeviceCode;
    }

    @Override
    public void resolve(String result){
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            // Only an onlineState of exactly 1 counts as online; any other number reads as
            // offline.
            isOnline = jsonObject.getInteger("onlineState") == 1;
            mDeviceName = jsonObject.getString("deviceName");
            mDeviceModel = jsonObject.getString("deviceModel");
            mDeviceCode = jsonObject.getString("deviceCode");
        }
    }
}
