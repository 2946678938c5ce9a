/*
 * Holds an enable flag, a volume and an array of VsdParamInfoModel entries behind getters and
 * setters. toJSONString builds a request under AE_SET_VSD_SETTING and hands it, with its param
 * object, to the base class's addParamObject.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.model.VsdParamInfoModel;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车速调整
 */
public class SetVsdSettingDTO extends BaseDTO {
    private boolean enable;
    private int volume;
    /**
     * The setter stores the caller's array reference itself, so later changes to that array show
     * through getVsdParamInfos.
     */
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

    public void setVsdParamInfos(VsdParamInfoModel[] vsdParamInfos) {
        mVsdParamInfos = vsdParamInfos;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_VSD_SETTING);
            JSONObject param = new JSONObject();

            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
