/*
 * Builds the request that starts ADAS calibration on one channel. The only value sent is the
 * channel number inherited from BaseChannelDTO, under AE_START_ADAS_CALIBRATION.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置可视化参数调节
 */
public class StartAdasCalibrationDTO extends BaseChannelDTO {
    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_START_ADAS_CALIBRATION);
            JSONObject param = new JSONObject();
            // mChanNo lives in the base class, so the caller sets the channel there before
            // serialising.
            param.put("chanNo", mChanNo);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
