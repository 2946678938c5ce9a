/*
 * Reads a settings reply into an enable flag, a volume flag, a volume level and an array of
 * BsdParamInfoModel entries, all taken from the object that resolveParamObject returns. The
 * getters expose these fields after resolve has run.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.BsdParamInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBsdSettingBO extends BaseBO {
    private boolean isEnable;
    private boolean isVolumeEnable;
    private int mVolume;
    private BsdParamInfoModel[] mParamInfos;

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isVolumeEnable() {
        return isVolumeEnable;
    }

    public int getVolume() {
        return mVolume;
    }

    public BsdParamInfoModel[] getParamInfos() {
        return mParamInfos;
    }

    @Override
    public void resolve(JSONObject value) {
        JSONObject jsonObject = resolveParamObject(value);
        if (jsonObject != null) {
            // Both flags are true only for the number 1. A missing key reads as 0 and so gives
            // false.
            isEnable = jsonObject.optInt("enable") == 1;
            isVolumeEnable = (jsonObject.optInt("volumeEnable") == 1);
            mVolume = jsonObject.optInt("volume");

            JSONArray jsonArray = jsonObject.optJSONArray("info");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The array is sized to the whole "info" array, so an element that is not an
                // object leaves a null slot at its index. An absent or empty array leaves
                // mParamInfos unchanged.
                mParamInfos = new BsdParamInfoModel[jsonArray.length()];
                for (int index = 0; index < jsonArray.length(); index++) {
                    if (jsonArray.optJSONObject(index) != null) {
                        mParamInfos[index] = new BsdParamInfoModel().resolve(jsonArray.optJSONObject(index));
                    }
                }
            }
        }
    }
}
