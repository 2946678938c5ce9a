/*
 * Builds the request that sets only the device time zone, sending the caller's string unchanged
 * under AE_SET_TIMEZONE.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置时区
 */

public class SetTimeZoneDTO extends BaseDTO {
    private String mTimeZone;

    /**
     * 设置时区
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_TIMEZONE);
            JSONObject param = new JSONObject();
            // If setTimeZone was never called, the field is null and org.json's put leaves the
            // "timeZone" key out, so the param object goes out empty.
            param.put("timeZone", mTimeZone);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
