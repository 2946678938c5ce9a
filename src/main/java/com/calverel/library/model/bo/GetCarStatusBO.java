/*
 * Holds two integer car-status values, read from and written back to the keys "corneringLamp" and
 * "break" of the parameter object.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCarStatusBO extends BaseBO {
    private int mCorneringLamp;
    private int mBreak;

    public int getCorneringLamp() {
        return mCorneringLamp;
    }

    public int getBreak() {
        return mBreak;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // Missing keys read as 0. A null parameter object leaves both fields unchanged.
            mCorneringLamp = jsonObject.optInt("corneringLamp");
            mBreak = jsonObject.optInt("break");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject paramJSONObject = new JSONObject();
            paramJSONObject.put("corneringLamp", mCorneringLamp);
            paramJSONObject.put("break", mBreak);

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
