/*
 * Holds one active/inactive flag carried as "active" inside "param". It is parsed from replies and
 * can be written back into an "rval"/"param" envelope.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActiveStatusBO extends BaseBO {

    private boolean isActive;

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            // Only 1 gives true, and a missing key reads as 0, so false.
            isActive = param.optInt("active") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Written as a string. The optInt call in resolve parses "1" back to 1, so the flag
            // survives a round trip.
            param.put("active", isActive ? "1" : "0");
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
    }
}
