/*
 * Holds the current network settings. resolve parses them from a reply, and toJSONString writes
 * them back under the same keys.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNetworkSettingBO extends BaseBO {

    private boolean isMobileData;
    private WifiAutoShutdownType mWifiAutoShutdown;
    private String mWifiMode;

    public boolean isMobileData() {
        return isMobileData;
    }

    public WifiAutoShutdownType getWifiAutoShutdown() {
        return mWifiAutoShutdown;
    }

    public String getWifiMode() {
        return mWifiMode;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // mobileData counts as on only when it reads as 1. optInt also accepts the string "1"
            // that toJSONString writes.
            isMobileData = paramObject.optInt("mobileData") == 1;
            // A missing or non-numeric wifiShutdown is passed to getValue as -1.
            mWifiAutoShutdown = WifiAutoShutdownType.getValue(paramObject.optInt("wifiShutdown", -1));
            mWifiMode = paramObject.optString("wifiMode");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("mobileData", isMobileData ? "1" : "0");
            if (mWifiAutoShutdown != null) {
                // The key is left out when no shutdown type is set.
                paramObject.put("wifiShutdown", mWifiAutoShutdown.getType());
            }
            // Before resolve runs, mWifiMode is null, and org.json's put with a null value writes
            // no key. After resolve it is at least the empty string that optString returns for a
            // missing key.
            paramObject.put("wifiMode", mWifiMode);
            addParamObject(jsonObject, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }
}
