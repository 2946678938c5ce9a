/*
 * Builds an SD card format request carrying a drive letter and a card password, under the fixed
 * AE_FORMAT id. The setter names differ from the wire keys: the letter is sent as "driver" and the
 * password as "sdPasswd".
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format SD card data model class.
 * 
 */
public class FormatSDDTO extends BaseDTO {

    private String mLetter;
    private String mPassword;

    public void setLetter(String mLetter) {
        this.mLetter = mLetter;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_FORMAT);
            JSONObject param = new JSONObject();
            // If mLetter is null, org.json's put drops the key, so driver is left out rather than
            // sent as null.
            param.put("driver", mLetter);
            // The same rule applies here: an unset password means sdPasswd is omitted.
            param.put("sdPasswd", mPassword);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
