/*
 * Builds the request that starts audio recording on a channel, sending the channel number and the
 * AudioType's code under AE_AUDIO_RECORD_START.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.AudioType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAudioRecordDTO extends BaseChannelDTO {
    private AudioType mType;

    public void setType(AudioType type) {
        mType = type;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_AUDIO_RECORD_START);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The type must be set first. A null here throws NullPointerException, which is not a
            // JSONException and so is not caught below.
            param.put("type", mType.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
