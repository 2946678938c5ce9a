/*
 * Carries one integer header size in both directions. resolve reads it from the param object of a
 * reply, and toJSONString writes it back under a param object through addParamObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start playback business object class.
 *
 */
public class StartPlaybackBO extends BaseBO {

    private int mHeaderSize;

    public int getHeaderSize() {
        return mHeaderSize;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // If no param object comes back, mHeaderSize keeps its earlier value, which is 0 on a new
        // object.
        JSONObject jsonParam = resolveParamObject(jsonObject);
        if (jsonParam != null) {
            // optInt yields 0 when headerSize is missing or not numeric.
            mHeaderSize = jsonParam.optInt("headerSize");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("headerSize", mHeaderSize);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // The error is logged and an empty string is returned, with no partial JSON.
            return "";
        }
    }
}
