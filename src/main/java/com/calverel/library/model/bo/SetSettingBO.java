/*
 * Carries a channel number and a setting type string in both directions. resolve fills them from a
 * reply's param object, and toJSONString writes them back under a param object through
 * addParamObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set setting business object class.
 *
 */
public class SetSettingBO extends BaseBO {

    private int mChanNo;
    private String mType;

    public int getChanNo() {
        return mChanNo;
    }

    public String getType() {
        return mType;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // When this returns null (no usable param object), both fields keep their earlier values,
        // which are 0 and null on a fresh object.
        JSONObject jsonParam = resolveParamObject(jsonObject);
        if (jsonParam != null) {
            // optInt and optString fall back to 0 and an empty string when a key is missing, so an
            // absent field is not told apart from a zero or empty one.
            mChanNo = jsonParam.optInt("chanNo");
            mType = jsonParam.optString("type");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            param.put("type", mType);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned instead of partial JSON.
            return "";
        }
    }
}
