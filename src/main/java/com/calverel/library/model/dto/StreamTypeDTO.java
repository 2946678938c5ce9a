/*
 * Builds a per-channel request that carries a stream type code under "streamType". The message id
 * comes from the inherited msgID, so the caller decides which message this is.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.StreamType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamTypeDTO extends BaseChannelDTO {
    private StreamType mStreamType;

    public void setStreamType(StreamType streamType) {
        mStreamType = streamType;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", msgID);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // Differs from StreamDTO only in this key name. A null stream type throws
            // NullPointerException, which the JSONException catch does not handle.
            param.put("streamType", mStreamType.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
