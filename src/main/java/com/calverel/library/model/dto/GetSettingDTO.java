/*
 * Builds a generic setting request for one channel, naming the setting by a free-form type string,
 * under the fixed AE_GET_SETTING id. The channel number defaults to 1 from BaseChannelDTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get setting data model class.
 * 
 */
public class GetSettingDTO extends BaseChannelDTO {

    private String mType;

    public void setType(String mType) {
        this.mType = mType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_SETTING);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // A null type makes org.json's put drop the key, so the request then carries only
            // chanNo.
            param.put("type", mType);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
