/*
 * Reads and writes a settings block holding an enable flag, a volume flag, a volume level and an
 * array of DbaParamInfoModel entries. resolve fills the array from "info" and leaves a null slot
 * for each element that is not an object. toJSONString sends the flags as 1 or 0 and converts each
 * non-null entry with its own toJSONObject.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.DbaParamInfoModel;
import com.calverel.library.util.CalverelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDbaSettingBO extends BaseBO {
    private boolean isEnable;
    private boolean isVolumeEnable;
    private int mVolume;
    private DbaParamInfoModel[] mParamInfos;

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isVolumeEnable() {
        return isVolumeEnable;
    }

    public int getVolume() {
        return mVolume;
    }

    public DbaParamInfoModel[] getParamInfos() {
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
                // An absent or empty "info" leaves mParamInfos unchanged. Otherwise the array is
                // sized to every element, so elements that are not objects leave null slots.
                mParamInfos = new DbaParamInfoModel[jsonArray.length()];
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject paramJSONObject = jsonArray.optJSONObject(index);
                    if (paramJSONObject != null) {
                        mParamInfos[index] = new DbaParamInfoModel().resolve(paramJSONObject);
                    }
                }
            }
        }
    }

    @Override
    public String toJSONString() {
        JSONObject root = new JSONObject();
        try {
            // Without entries the whole setting, flags included, is skipped and the bare root is
            // returned. This prints as "{}", not as the empty string.
            if (mParamInfos == null || mParamInfos.length <= 0) {
                return root.toString();
            }

            JSONObject paramJSONObject = new JSONObject();
            paramJSONObject.put("enable", isEnable ? 1 : 0);
            paramJSONObject.put("volume", mVolume);
            paramJSONObject.put("volumeEnable", isVolumeEnable ? 1 : 0);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mParamInfos.length; i++) {
                // Null slots are skipped. For example, an "info" array of three elements with one
                // non-object comes back out with two entries.
                if (mParamInfos[i] != null) {
                    jsonArray.put(mParamInfos[i].toJSONObject());
                }
            }
            paramJSONObject.put("info", jsonArray);

            addParamObject(root, paramJSONObject);
            return root.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
