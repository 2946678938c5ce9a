package com.calverel.library.model;

import org.json.JSONObject;

/**
 * Vsd param info model.
 *
 */
public class VsdParamInfoModel {
    private int mType;//vsd类型
    private boolean isEnable;//使能
    private int mSensitivity;//灵敏度

    public int getType() {
        return mType;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    /**
     * Fills this instance in place and returns it. Missing keys read as 0 or false.
     */
    public VsdParamInfoModel resolve(JSONObject jsonObject) {
        mType = jsonObject.optInt("type");
        isEnable = jsonObject.optInt("enable") == 1;
        mSensitivity = jsonObject.optInt("sensitivity");
        return this;
    }
}
