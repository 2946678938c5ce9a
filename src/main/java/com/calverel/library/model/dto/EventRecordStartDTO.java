/*
 * Builds an event-recording start request with a channel number and a video type, under the fixed
 * AE_EVENT_RECORD_START id. The channel number defaults to 1 from BaseChannelDTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.VideoType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start event recording data model class.
 * 
 */
public class EventRecordStartDTO extends BaseChannelDTO {

    /**
     * Must be set before toJSONString, because mType.getType() is called without a null check.
     */
    private VideoType mType;

    public void setType(VideoType mType) {
        this.mType = mType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The msgId comes from a constant, not from the inherited msgID field.
            jsonObject.put("msgId", CalverelConstants.AE_EVENT_RECORD_START);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The enum is sent as the value its getType() returns, not as its name.
            param.put("type", mType.getType());
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
