/*
 * Carries one channel number, read from and written to the "chanNo" key inside "param", with
 * "rval" taken from the inherited result.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChannelBO extends BaseBO {

    protected int mChanNo;

    public int getChanNo() {
        return mChanNo;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            // A missing or non-numeric "chanNo" yields 0. When "param" is absent, the previous
            // value is kept.
            mChanNo = param.optInt("chanNo");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
