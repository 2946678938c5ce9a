/*
 * Holds an access point's SSID and password, read from and written to the "ssid" and "passwd" keys
 * of "param".
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAPParamBO extends BaseBO {

    private String mSsid;
    private String mPassword;

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            mSsid = param.optString("ssid");
            // The key is "passwd", not "password", and both methods must use the same spelling for
            // a round trip to work. A missing key gives "".
            mPassword = param.optString("passwd");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // A null field drops its key from the output, because org.json removes entries that
            // are put with null.
            param.put("ssid", mSsid);
            param.put("passwd", mPassword);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
