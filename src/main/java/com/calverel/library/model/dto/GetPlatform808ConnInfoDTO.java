/*
 * Builds a request for the connection info of one 808 platform entry, chosen by an integer order
 * value, under the fixed AE_GET_PLATFORM_808_CONN_INFO id. The value is 0 if setPlatformOrder is
 * never called.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get platform 808 connection info data model class.
 * 
 */
public class GetPlatform808ConnInfoDTO extends BaseDTO {

    private int mPlatformOrder;

    public void setPlatformOrder(int mPlatformOrder) {
        this.mPlatformOrder = mPlatformOrder;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_PLATFORM_808_CONN_INFO);
            JSONObject param = new JSONObject();
            // Sent exactly as stored, with no range check on the order value.
            param.put("platformOrder", mPlatformOrder);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
