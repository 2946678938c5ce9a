/*
 * Serves as the base for requests aimed at one channel. It keeps a channel number that starts at 1
 * and serializes it as the only param field, beside the msgId held in the inherited msgID field.
 * Subclasses override toJSONString to add their own fields and message constants.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a base channel data model class.
 * 
 */
public class BaseChannelDTO extends BaseDTO {

    /**
     * Starts at 1, so a subclass that never calls setChanNo still sends channel 1.
     */
    protected int mChanNo = 1;

    /**
     * Set current channel number
     * 
     * @param chanNo channel number
     */
    public void setChanNo(int chanNo) {
        this.mChanNo = chanNo;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // This uses the msgID field, which stays 0 unless setMsgID is called. No constructor
            // here sets it.
            jsonObject.put("msgId", msgID);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
