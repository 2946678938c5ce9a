/*
 * Builds a request for record days on one channel at a given integer resolution, under the fixed
 * AE_GET_RECORD_DAYS id. The channel defaults to 1 from BaseChannelDTO, and the resolution
 * defaults to 0.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get record days data model class.
 * 
 */
public class GetRecordDaysDTO extends BaseChannelDTO {

    private int mResolution;

    public void setResolution(int mResolution) {
        this.mResolution = mResolution;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_RECORD_DAYS);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The resolution is sent as a plain int, unchecked.
            param.put("resolution", mResolution);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
