/*
 * Builds the request that starts playback of a file on a channel under AE_START_PLAYBACK. It sends
 * the channel number, the path, a seek offset, the seek type and the protocol.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.SeekType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPlaybackDTO extends BaseChannelDTO {
    private String mPath;
    private int mSeek;
    private SeekType mSeekType;
    private ProtocolType mProtocol;

    /**
     * 设置文件播放文件名称
     */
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
            object.put("msgId", CalverelConstants.AE_START_PLAYBACK);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // A null path is left out of the object entirely, since org.json's put drops null
            // values.
            param.put("path", mPath);
            param.put("seek", mSeek);
            // A missing seek type or protocol is sent as code 0 instead of throwing, so only the
            // path really needs setting. For example, with neither enum set, the param holds
            // seekType 0 and protocol 0.
            param.put("seekType", mSeekType == null ? 0 : mSeekType.getType());
            param.put("protocol", mProtocol == null ? 0 : mProtocol.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
