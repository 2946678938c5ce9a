/*
 * Carries the DBA settings of one channel in both directions. toJSONString builds the set request
 * from the enable flags, the volume and the DbaParamInfoModel array. resolve fills the same fields
 * back from a received message using the same keys. Flags are written as 1 and 0, and when read
 * back only exactly 1 counts as true.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.model.DbaParamInfoModel;
import com.calverel.library.util.CalverelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置DBA参数
 */
public class SetDbaSettingDTO extends BaseChannelDTO {
    /**
     * 是否使能
     */
    private boolean isEnable;
    /**
     * 是否音量使能
     */
    private boolean isVolumeEnable;
    /**
     * 音量
     */
    private int mVolume;
    /**
     * DBA参数
     */
    private DbaParamInfoModel[] mParamInfos;

    /**
     * 设置是否使能
     *
     * @param enable 是否使能
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * 设置是否音量使能
     *
     * @param volumeEnable 是否音量使能
     */
    public void setVolumeEnable(boolean volumeEnable) {
        isVolumeEnable = volumeEnable;
    }

    /**
     * 设置音量
     *
     * @param volume 音量
     */
    public void setVolume(int volume) {
        mVolume = volume;
    }

    /**
     * 设置DBA参数
     *
     * @param paramInfos DBA参数
     */
    public void setParamInfos(DbaParamInfoModel[] paramInfos) {
        mParamInfos = paramInfos;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_DBA_SETTING);

            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            paramObject.put("enable", isEnable ? 1 : 0);
            paramObject.put("volumeEnable", isVolumeEnable ? 1 : 0);
            paramObject.put("volume", mVolume);
            // With no parameter array set, the "info" key is skipped; otherwise every model is
            // serialized in order.
            if (mParamInfos != null) {
                JSONArray dbaParamInfoArray = new JSONArray();
                for (int j = 0; j < mParamInfos.length; j++) {
                    dbaParamInfoArray.put(j, mParamInfos[j].toJSONObject());
                }
                paramObject.put("info", dbaParamInfoArray);
            }

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        // The base class parses its part of the message first. The parameter object is then taken
        // through resolveParamObject, and if that yields null, none of the fields below change.
        super.resolve(jsonObject);
        JSONObject paramObject = resolveParamObject(jsonObject);
        if (paramObject != null) {
            // optInt returns 0 for a missing or unconvertible key, so absent values reset the
            // channel and volume to 0 and turn both flags off.
            mChanNo = paramObject.optInt("chanNo");
            int enable = paramObject.optInt("enable");
            // Only exactly 1 counts as enabled; a value of 2 or -1 sets the flag to false.
            isEnable = (enable == 1);
            int volumeEnable = paramObject.optInt("volumeEnable");
            isVolumeEnable = (volumeEnable == 1);
            mVolume = paramObject.optInt("volume");
            JSONArray infoArray = paramObject.optJSONArray("info");
            // A missing or empty "info" array leaves mParamInfos as it was, so an array from an
            // earlier call or setter survives.
            if (infoArray != null && infoArray.length() > 0) {
                mParamInfos = new DbaParamInfoModel[infoArray.length()];
                for (int j = 0; j < infoArray.length(); j++) {
                    // An entry that is not a JSON object leaves its slot null while the array
                    // keeps the received length. For example, [obj, 5, obj] gives three elements
                    // with index 1 null.
                    JSONObject infoObject = infoArray.optJSONObject(j);
                    if (infoObject != null) {
                        // Each entry is parsed by DbaParamInfoModel.resolve, and its return value
                        // is what gets stored.
                        DbaParamInfoModel model = new DbaParamInfoModel().resolve(infoObject);
                        mParamInfos[j] = model;
                    }
                }
            }
        }
    }
}
