/*
 * Builds the request that takes a photo on a channel, sending the channel number and the
 * TakePhotoType's code under AE_TAKE_PHOTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoDTO extends BaseChannelDTO {
    private TakePhotoType mType;

    public void setType(TakePhotoType type) {
        mType=type;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_TAKE_PHOTO);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The type must be set before serialising. A null throws NullPointerException, which
            // escapes the catch below because it only handles JSONException.
            param.put("type", mType.getType());
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
