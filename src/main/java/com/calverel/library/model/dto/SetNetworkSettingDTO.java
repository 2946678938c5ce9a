/*
 * Serializes three network settings into one JSON message with string-valued parameters: mobile
 * data, Wi-Fi mode and Wi-Fi auto shutdown.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNetworkSettingDTO extends BaseDTO {
    private boolean isMobileData;
    private WifiAutoShutdownType mWifiAutoShutdown;
    private String mWifiMode;

    public void setMobileData(boolean isMobileData) {
        this.isMobileData = isMobileData;
    }

    public void setWifiAutoShutdown(WifiAutoShutdownType mWifiAutoShutdown) {
        this.mWifiAutoShutdown = mWifiAutoShutdown;
    }

    public void setWifiMode(String mWifiMode) {
        this.mWifiMode = mWifiMode;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_IMAGE_SETTING);
            JSONObject paramObject = new JSONObject();
            // Mobile data becomes "1" or "0". A null Wi-Fi mode is dropped from the object by
            // org.json rather than sent.
            paramObject.put("mobileData", isMobileData ? "1" : "0");
            paramObject.put("wifiMode", mWifiMode);
            // The auto-shutdown type must be set first. getType is called without a null check,
            // and the resulting NullPointerException is not caught by the JSONException handler
            // below.
            paramObject.put("wifiShutdown", String.valueOf(mWifiAutoShutdown.getType()));
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
