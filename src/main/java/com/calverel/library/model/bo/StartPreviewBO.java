/*
 * Carries a channel number and header size in both directions. resolve reads both from the param
 * object, and toJSONString writes them back in the same nested shape. The channel field mChanNo is
 * inherited from BaseChannelBO and is assigned directly here.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start Preview business object class.
 *
 */
public class StartPreviewBO extends BaseChannelBO {

    private int mHeaderSize;

    public int getHeaderSize() {
        return mHeaderSize;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // A null param object leaves both the inherited channel number and the header size
        // unchanged.
        JSONObject jsonParam = resolveParamObject(jsonObject);
        if (jsonParam != null) {
            // optInt gives 0 for a missing chanNo, overwriting any channel number already held.
            mChanNo = jsonParam.optInt("chanNo");
            mHeaderSize = jsonParam.optInt("headerSize");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            param.put("headerSize", mHeaderSize);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // The JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
