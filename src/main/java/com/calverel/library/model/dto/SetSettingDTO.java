/*
 * Builds a per-channel setting request from a type string, a value string and the inherited
 * channel number, sent under AE_SET_SETTING.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置配置
 */

public class SetSettingDTO extends BaseChannelDTO {
    private String mType;
    private String mParam;

    public void setType(String type) {
        mType = type;
    }

    public void setParam(String param) {
        mParam = param;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_SETTING);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            param.put("type", mType);
            // The value given to setParam goes out under the key "value". A null type or value
            // string is dropped from the object by org.json rather than sent as null.
            param.put("value", mParam);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }

        return "";
    }
}
