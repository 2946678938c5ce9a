/*
 * Carries Wi-Fi station credentials: resolve reads "ssid" and "passwd" from the param object, and
 * toJSONString writes them back under the same keys inside a fresh base object.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取STA参数
 */

public class GetSTAParamBO extends BaseBO{

    // SSID
    private String mSsid;
    // 密码
    private String mPassword;

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // optString gives an empty string rather than null when a key is missing, so after a
            // resolve that finds a param object both getters return non-null strings.
            mSsid = paramObject.optString("ssid");
            mPassword = paramObject.optString("passwd");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("ssid", mSsid);
            param.put("passwd", mPassword);
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
