/*
 * Builds a per-channel stream request whose message id is not fixed. It reads the inherited msgID,
 * so one class serves whichever message the caller assigned, and it sends the stream type's code
 * under "stream".
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.StreamType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamDTO extends BaseChannelDTO {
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
            // The key here is "stream", while StreamTypeDTO sends the same code under
            // "streamType". The stream type must be set, or a NullPointerException escapes the
            // catch.
            param.put("stream", mStreamType.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
