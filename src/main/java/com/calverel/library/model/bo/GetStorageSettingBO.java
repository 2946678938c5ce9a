/*
 * Maps the storage settings message to a ClipDurationType and two boolean switches, and back.
 * resolve converts the integer duration through ClipDurationType.getValue and turns the 0/1 flags
 * into booleans. toJSONString writes the duration's getType() code and the flags as "1"/"0"
 * strings.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取存储设置
 */

public class GetStorageSettingBO extends BaseBO {

    // 视频片段时长
    private ClipDurationType mClipDuration;
    // 录音使能开关
    private boolean isMicrophone;
    // 循环录像使能开关
    private boolean isCycleRecord;

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // When "clipDuration" is absent, -1 is passed to getValue, so that case is not read as
            // code 0.
            mClipDuration = ClipDurationType.getValue(paramObject.optInt("clipDuration", -1));
            // Only the value 1 switches a flag on. The "1" string written by toJSONString parses
            // back to 1 through optInt.
            isMicrophone = paramObject.optInt("microphone") == 1;
            isCycleRecord = paramObject.optInt("cycleRecord") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject baseObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();

            // The duration key is left out when no duration is set, so getType() is never called
            // on null.
            if (mClipDuration != null){
                param.put("clipDuration", mClipDuration.getType());
            }
            param.put("microphone", isMicrophone ? "1" : "0");
            param.put("cycleRecord", isCycleRecord ? "1" : "0");
            addParamObject(baseObject, param);
            return baseObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    public ClipDurationType getClipDuration() {
        return mClipDuration;
    }

    public boolean isMicrophone() {
        return isMicrophone;
    }

    public boolean isCycleRecord() {
        return isCycleRecord;
    }

}
