/*
 * Builds the request that gives the device a wireless network name and password to join as a
 * station; the setters fill the two fields and toJSONString sends them under AE_SET_STA_PARAM.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置连接到对应无线路由器的参数
 */

public class SetSTAParamDTO extends BaseDTO {
    private String mSsid;
    private String mPassword;

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_STA_PARAM);
            JSONObject param = new JSONObject();
            param.put("ssid", mSsid);
            // The password goes out under the key "passwd". If either field was never set,
            // org.json's put leaves that key out instead of writing null.
            param.put("passwd", mPassword);

            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
