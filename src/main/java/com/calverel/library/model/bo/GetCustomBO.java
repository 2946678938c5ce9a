/*
 * Carries one free-form string under the key "value", read by resolve and written back by
 * toJSONString inside the parameter object.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomBO extends BaseBO {
    private String mParam;

    public String getParam() {
        return mParam;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // A missing key gives the empty string rather than null.
            mParam = jsonObject.optString("value");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject paramJSONObject = new JSONObject();
            // If mParam is still null, org.json's put removes the key, so "value" is left out of
            // the output.
            paramJSONObject.put("value", mParam);

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
