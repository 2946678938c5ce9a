/*
 * Reads the vsd settings: an on/off flag, a volume and an array of VsdParamInfoModel built from
 * the "info" array. Setters exist for all three values, but no toJSONString is defined here, so
 * this class only parses.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.VsdParamInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取vsd设置
 */

public class GetVsdSettingBO extends BaseBO {

    private boolean enable;
    private int volume;
    private VsdParamInfoModel[] mVsdParamInfos;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public VsdParamInfoModel[] getVsdParamInfos() {
        return mVsdParamInfos;
    }

    public void setVsdParamInfos(VsdParamInfoModel[] VsdParamInfos) {
        mVsdParamInfos = VsdParamInfos;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            // Only 1 turns enable on; volume is 0 when the key is missing.
            enable = paramObject.optInt("enable") == 1;
            volume = paramObject.optInt("volume");

            JSONArray serverInfoArray = paramObject.optJSONArray("info");
            // The array is replaced only when "info" has at least one element. A missing or empty
            // array leaves the old array in place, which is null by default.
            if (serverInfoArray != null && serverInfoArray.length() > 0) {
                // The array has the same length as the JSON array, and slot i holds the model
                // parsed from element i.
                mVsdParamInfos = new VsdParamInfoModel[serverInfoArray.length()];
                for (int i = 0; i < serverInfoArray.length(); i++) {
                    mVsdParamInfos[i] = new VsdParamInfoModel()
                            .resolve(serverInfoArray.optJSONObject(i));
                }
            }
        }
    }

}
