/*
 * Builds the session-opening message, which is shaped unlike the other requests here. It sets
 * token 0, a literal message id under "msg_id" and the RSA public key from SecretKeyUtil, and adds
 * no param object.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;
import com.hikvision.secretkey.SecretKeyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartSessionDTO extends BaseDTO {
    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", 0);
            object.put("msg_id", 257);
            object.put("rsaKey", SecretKeyUtil.getRSAPublicKey());
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
