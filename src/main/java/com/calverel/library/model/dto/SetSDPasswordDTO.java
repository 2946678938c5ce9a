/*
 * Builds the JSON request that sets an SD card password: callers fill the password and letter
 * through the setters, then toJSONString wraps them in a param object under the AE_SET_SD_PASSWORD
 * message id.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置SD卡密码
 */

public class SetSDPasswordDTO extends BaseDTO {
    private String mSDPassword;
    private String mLetter;

    public void setSDPassword(String SDPassword) {
        mSDPassword = SDPassword;
    }

    public void setLetter(String letter) {
        mLetter = letter;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_SD_PASSWORD);
            JSONObject param = new JSONObject();
            param.put("sdPassword", mSDPassword);
            // The letter is sent under the key "param", not "letter". A field left null is dropped
            // from the object, because org.json's put removes a key when its value is null.
            param.put("param", mLetter);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            // On a JSONException the message is logged and control falls through to return an
            // empty string, so callers get "" rather than an exception.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
