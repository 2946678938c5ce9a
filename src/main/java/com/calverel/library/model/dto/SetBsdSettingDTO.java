/*
 * Builds the blind-spot detection settings request for one channel. The enable and volume-enable
 * flags, the volume and an array of BsdParamInfoModel entries are stored by the setters.
 * toJSONString writes them, with the inherited mChanNo, into a parameter object under the BSD
 * msgId. Each entry produces its own JSON through toJSONObject.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.model.BsdParamInfoModel;
import com.calverel.library.util.CalverelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置盲区检测参数
 */
public class SetBsdSettingDTO extends BaseChannelDTO {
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
     * BSD参数
     */
    private BsdParamInfoModel[] mParamInfos;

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
     * 设置BSD参数
     *
     * @param paramInfos BSD参数
     */
    public void setParamInfos(BsdParamInfoModel[] paramInfos) {
        mParamInfos = paramInfos;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_BSD_SETTING);

            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            // Booleans become integers here: true is sent as 1 and false as 0.
            paramObject.put("enable", isEnable ? 1 : 0);
            paramObject.put("volumeEnable", isVolumeEnable ? 1 : 0);
            paramObject.put("volume", mVolume);
            // A null array omits "info" altogether, while a zero-length array sends an empty
            // "info" list.
            if (mParamInfos != null) {
                JSONArray bsdParamInfoArray = new JSONArray();
                for (int j = 0; j < mParamInfos.length; j++) {
                    // Entries are written at matching indexes, so the JSON array keeps the order
                    // of the model array.
                    bsdParamInfoArray.put(j, mParamInfos[j].toJSONObject());
                }
                paramObject.put("info", bsdParamInfoArray);
            }

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
