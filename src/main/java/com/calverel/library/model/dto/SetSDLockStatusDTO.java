/*
 * Builds the SD card lock message from a password, a status string, a reset flag and a card
 * letter, all nested in one parameters object.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSDLockStatusDTO extends BaseDTO {

    /** SD card passwd */
    private String mSDPassword;

    /** passwd  Status */
    private String mSDStatus;

    /** reset flag, sent as "true" or "false" */
    private boolean isReset;

    /** The letter of the sd-card, sent as "param" */
    private String mLetter;

    public void setSDPassword(String mSDPassword) {
        this.mSDPassword = mSDPassword;
    }

    public void setSDStatus(String mSDStatus) {
        this.mSDStatus = mSDStatus;
    }

    public void setReset(boolean reset) {
        isReset = reset;
    }

    public void setLetter(String mLetter) {
        this.mLetter = mLetter;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_SD_LOCK_STATUS);
            JSONObject paramObject = new JSONObject();
            // The password and status are passed through as strings. Null ones are dropped from
            // the object by org.json rather than sent as null.
            paramObject.put("sdPasswd", mSDPassword);
            paramObject.put("sdStatus", mSDStatus);
            // reset goes out as a quoted string, not a JSON boolean, so the receiver sees
            // "reset":"true" rather than "reset":true.
            paramObject.put("reset", isReset ? "true" : "false");
            paramObject.put("param", mLetter);
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            // Errors are logged, and an empty string is returned instead of the message.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
