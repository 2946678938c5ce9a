/*
 * Builds the upgrade request, sending the total length as a long under AE_UPGRADE.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDTO extends BaseDTO {
    /**
     * Held as a long, so lengths above 2147483647 are kept intact. It is 0 when setTotalLength is
     * never called.
     */
    private long mTotalLength;

    public void setTotalLength(long totalLength) {
        mTotalLength = totalLength;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_UPGRADE);
            JSONObject param = new JSONObject();
            param.put("totalLength", mTotalLength);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
