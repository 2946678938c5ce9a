/*
 * Builds a platform connection info request keyed by one integer type value, under the fixed
 * AE_GET_PLATFORM_CONN_INFO id. The type is 0 unless setType is called.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get platform connection info data model class.
 * 
 */
public class GetPlatformConnInfoDTO extends BaseDTO {

    private int mType;

    public void setType(int mType) {
        this.mType = mType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_PLATFORM_CONN_INFO);
            JSONObject param = new JSONObject();
            // The raw int is sent with no mapping or range check.
            param.put("type", mType);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
