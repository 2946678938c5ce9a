/*
 * Builds a request for a DBA setting of one channel, choosing which setting through a DbaType
 * value, under the fixed AE_GET_DBA_SETTING id. The channel number defaults to 1 from
 * BaseChannelDTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.IntelligentCapability.DbaType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get DBA setting data model class.
 *
 */
public class GetDbaSettingDTO extends BaseChannelDTO {

    /**
     * Must be set before serializing, since getType() is called on it without a null check.
     */
    private DbaType mType;

    public void setType(DbaType mType) {
        this.mType = mType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_DBA_SETTING);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The enum is sent as the code its getType() returns.
            param.put("type", mType.getType());
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
