/*
 * Builds a request for the image settings of one channel and stream type, under the fixed
 * AE_GET_IMAGE_SETTING id. The channel number defaults to 1 from BaseChannelDTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.StreamType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get image setting data model class.
 * 
 */
public class GetImageSettingDTO extends BaseChannelDTO {

    /**
     * Must be set before serializing, since getType() is called on it without a null check.
     */
    private StreamType mStreamType;

    public void setStreamType(StreamType streamType) {
        this.mStreamType = streamType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_IMAGE_SETTING);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The stream type is sent as the code its getType() returns.
            param.put("streamType", mStreamType.getType());
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
