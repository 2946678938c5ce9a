/*
 * Builds the request that starts video recording on a channel, sending the channel number, the
 * VideoType's code and an integer time under AE_RECORD_START.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.VideoType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始录像
 */

public class StartRecordDTO extends BaseChannelDTO {
    private VideoType mType;
    private int mTime;

    public void setType(VideoType type) {
        mType = type;
    }

    public void setTime(int time) {
        mTime = time;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_RECORD_START);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The type must be set first, or this line throws NullPointerException outside the
            // JSONException catch.
            param.put("type", mType.getType());
            // The time is 0 when setTime is never called.
            param.put("time", mTime);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
