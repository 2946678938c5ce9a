/*
 * Reads Bluetooth capability info from a JSON parameter object; only resolve is overridden here.
 */
package com.calverel.library.model.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class GetBluetoothCapabilitiesBO extends BaseBO implements Serializable {

    /**是否具有开关*/
    private boolean hasSwitch;

    private int mNameNum;

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public int getNameNum() {
        return mNameNum;
    }

    @Override
    public void resolve(JSONObject jsonObj) {
        JSONObject jsonParam = resolveParamObject(jsonObj);
        if (jsonParam != null) {
            // Only the presence of "enable" counts, so even "enable": false sets hasSwitch.
            hasSwitch = jsonParam.has("enable");
            // Missing or non-numeric "name" gives 0.
            mNameNum = jsonParam.optInt("name");
        }
    }

}
