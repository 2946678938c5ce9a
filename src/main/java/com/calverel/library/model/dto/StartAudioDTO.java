/*
 * Builds the request that starts audio playback on a channel under AE_START_AUDIO. It sends a play
 * type, a file path, a seek offset with its seek type, and a transport protocol. The three enums
 * are sent as their type codes.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.AudioPlayType;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.SeekType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放音频
 */

public class StartAudioDTO extends BaseChannelDTO {
    private AudioPlayType mType;
    private String mPath;
    private int mSeek;
    private SeekType mSeekType;
    private ProtocolType mProtocol;

    public void setType(AudioPlayType type) {
        mType = type;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setSeek(int seek) {
        mSeek = seek;
    }

    public void setSeekType(SeekType seekType) {
        mSeekType = seekType;
    }

    public void setProtocol(ProtocolType protocol) {
        mProtocol = protocol;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_START_AUDIO);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The type, seek type and protocol must all be set before serialising. Each is
            // dereferenced without a null check, so a missing one throws NullPointerException,
            // which escapes the JSONException catch. StartPlaybackDTO instead falls back to 0 for
            // two of them.
            param.put("type", mType.getType());
            param.put("path", mPath);
            // The seek offset is 0 when setSeek is never called.
            param.put("seek", mSeek);
            param.put("seekType", mSeekType.getType());
            param.put("protocol", mProtocol.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
