/*
 * Reads the network capability reply into four presence flags and a list of Wi-Fi auto-shutdown
 * descriptions.
 */
package com.calverel.library.model.bo;

import com.calverel.library.enums.NetworkCapability.WifiAutoShutdownType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNetworkCapabilitiesBO extends BaseBO implements Serializable {

    private boolean hasMobileData;
    private List<String> mWifiAutoShutdownList;
    private boolean hasWifiPwd;
    private boolean hasWifiSta;
    private boolean hasAPN;

    public boolean hasMobileData() {
        return hasMobileData;
    }

    public List<String> getWifiAutoShutdownList() {
        return mWifiAutoShutdownList;
    }

    public boolean hasWifiPwd() {
        return hasWifiPwd;
    }

    public boolean hasWifiSta() {
        return hasWifiSta;
    }

    public boolean hasAPN() {
        return hasAPN;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // The four flags depend only on whether their keys exist; their values are never read.
            hasMobileData = paramObject.has("mobileData");
            hasWifiSta = paramObject.has("cfgWifiSta");
            hasWifiPwd = paramObject.has("cfgWifiPwd");
            hasAPN= paramObject.has("cfgAPN");
            JSONArray jsonWifiShutdown = paramObject.optJSONArray("wifiShutdown");
            // The list is created only when "wifiShutdown" holds an array: an empty array yields
            // an empty list, and an absent key leaves it null. Each code, read as 0 if not
            // numeric, is mapped through WifiAutoShutdownType.getDescriptionByType and added
            // without filtering.
            if (jsonWifiShutdown != null) {
                mWifiAutoShutdownList = new ArrayList<>();
                for (int i = 0; i < jsonWifiShutdown.length(); i++) {
                    mWifiAutoShutdownList.add(WifiAutoShutdownType.getDescriptionByType(jsonWifiShutdown.optInt(i)));
                }
            }
        }
    }
}
