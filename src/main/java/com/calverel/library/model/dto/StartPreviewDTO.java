/*
 * Builds the request that starts a live preview on a channel, sending the channel number with the
 * stream type's and protocol's codes under AE_START_PREVIEW.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始预览
 */
public class StartPreviewDTO extends BaseChannelDTO {
    private StreamType mStreamType;
    private ProtocolType mProtocol;

    public void setStreamType(StreamType streamType) {
        mStreamType = streamType;
    }

    public void setProtocol(ProtocolType protocol) {
        mProtocol = protocol;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_START_PREVIEW);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // Both enums must be set before serialising. Unlike StartPlaybackDTO there is no
            // fallback to 0, so a null throws NullPointerException, which the JSONException catch
            // does not handle.
            param.put("streamType", mStreamType.getType());
            param.put("protocol", mProtocol.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
