/*
 * Parses ADAS settings from "param": two on/off flags, a volume level, and a list of entries that
 * AdasParamInfoModel resolves one by one. It is parse-only, with no toJSONString override.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.AdasParamInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdasSettingBO extends BaseBO {

    private boolean isEnable;
    private boolean isVolumeEnable;
    private int mVolume;
    private AdasParamInfoModel[] mParamInfos;

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isVolumeEnable() {
        return isVolumeEnable;
    }

    public int getVolume() {
        return mVolume;
    }

    public AdasParamInfoModel[] getParamInfos() {
        return mParamInfos;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        if (param != null) {
            isEnable = param.optInt("enable") == 1;
            isVolumeEnable = param.optInt("volumeEnable") == 1;
            mVolume = param.optInt("volume");

            JSONArray infos = param.optJSONArray("info");
            // An absent or empty "info" array leaves mParamInfos unchanged, which is null on a new
            // object, so callers must null-check it.
            if (infos != null && infos.length() > 0) {
                mParamInfos = new AdasParamInfoModel[infos.length()];
                for (int i = 0; i < infos.length(); i++) {
                    // The array keeps the JSON length, so a non-object element leaves a null slot
                    // at that index. For example, [{...}, 5] gives a length of 2 with index 1
                    // null.
                    if (infos.optJSONObject(i) != null) {
                        AdasParamInfoModel adasParamInfoModel = new AdasParamInfoModel().resolve(infos.optJSONObject(i));
                        mParamInfos[i] = adasParamInfoModel;
                    }
                }
            }
        }
    }
}
