/*
 * Builds an SD card info request for one drive letter, under the fixed AE_GET_SD_INFO id.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get SD card info data model class.
 * 
 */
public class GetSDInfoDTO extends BaseDTO {

    private String mLetter;

    public void setLetter(String mLetter) {
        this.mLetter = mLetter;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_SD_INFO);
            JSONObject param = new JSONObject();
            // The letter is sent under the key "driver". If it was never set it is null, and
            // org.json's put then omits the key.
            param.put("driver", mLetter);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
