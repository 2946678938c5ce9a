/*
 * Builds a storage settings request from a clip duration enum and two flags, one for the
 * microphone and one for cycle recording. toJSONString sends them under the AE_SET_IMAGE_SETTING
 * message id, with every value as a string.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改存储容量的配置参数
 */
public class SetStorageSettingDTO extends BaseDTO {
    private ClipDurationType mClipDuration;
    private boolean isMicrophone;
    private boolean isCycleRecord;

    public void setClipDuration(ClipDurationType clipDuration) {
        mClipDuration = clipDuration;
    }

    public void setMicrophone(boolean microphone) {
        isMicrophone = microphone;
    }

    public void setCycleRecord(boolean cycleRecord) {
        isCycleRecord = cycleRecord;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject param = new JSONObject();
            // The duration's type code becomes a string, so 3 is sent as "3". The duration must be
            // set first, because a null throws NullPointerException and the catch below does not
            // cover it.
            param.put("clipDuration", mClipDuration.getType() + "");
            // Each flag is sent as "1" when true and "0" otherwise, which includes a flag that was
            // never set.
            param.put("microphone", isMicrophone ? "1" : "0");
            param.put("cycleRecord", isCycleRecord ? "1" : "0");
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
