/*
 * Carries the access-point name and password from its two setters. toJSONString writes them as
 * "ssid" and "passwd" in a parameter object under the AP msgId.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AP参数设置
 */
public class SetAPParamDTO extends BaseDTO {
    /**
     * AP名称
     */
    private String mSsid;
    /**
     * 密码
     */
    private String mPassword;

    /**
     * 设置AP名称
     *
     * @param ssid AP名称
     */
    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_AP_PARAM);

            JSONObject paramObject = new JSONObject();
            paramObject.put("ssid", mSsid);
            // The key here is "passwd", while the 4G request uses "password", so key spellings are
            // not uniform across requests.
            paramObject.put("passwd", mPassword);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            // On JSONException only the message is logged, and the caller gets an empty string.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
