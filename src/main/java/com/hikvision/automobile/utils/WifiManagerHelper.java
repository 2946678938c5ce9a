/*
 * Wraps the system WifiManager in a lazily created singleton that forgets and disconnects Wi-Fi
 * networks. getInstance builds the helper from the application context on its first call, and the
 * constructor stores the WifiManager in a static field that every other method reads. Each disable
 * method removes the saved configuration, saves the configuration list, then disables the network
 * id, and the current-network variants also disconnect. Each step's boolean result is logged.
 * isExist finds a saved configuration by its quoted SSID, and disableCertainNetwork uses it.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.MyApplication;

import java.util.List;
import java.util.Locale;

/**
 * Wi-Fi 帮助类
 */

public class WifiManagerHelper {

    private static WifiManagerHelper sHelper;
    private static WifiManager sManager;

    public static final int WIFI_CIPHER_NOPASS = 1;
    public static final int WIFI_CIPHER_WEP = 2;
    public static final int WIFI_CIPHER_WPA = 3;

    private WifiManagerHelper(Context context) {
        sManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiManagerHelper getInstance() {
        // The first call creates the helper from the application context, and later calls return
        // the same instance.
        if (null == sHelper) {
            sHelper = new WifiManagerHelper(MyApplication.getAppContext());
        }
        return sHelper;
    }

    public void disableCurrentNetwork() {
        WifiInfo info = getCurrentWifiInfo();
        if (info != null) {
            // The connection info may report the SSID wrapped in quotes, so it is upper-cased with
            // Locale.US and stripped of quotes before the device check. For example, "\"Cam_01\""
            // becomes CAM_01.
            String ssid = info.getSSID().toUpperCase(Locale.US).replace("\"", "");
            if (NetworkUtil.isDeviceWifiSSID(ssid)) {
                // Removal comes first and is then saved so that it persists. Disable and
                // disconnect follow. The results are only logged and change nothing else.
                boolean result = sManager.removeNetwork(info.getNetworkId());
                boolean saveStatue = sManager.saveConfiguration();
                boolean status = sManager.disableNetwork(info.getNetworkId());
                boolean disconnectStatus = sManager.disconnect();
                HikLog.infoLog("wifi",ssid + "\n" + "remove result is " + result +
                        "\nsave result is " + saveStatue +
                        "\ndisable result is " + status +
                        "\ndisconnect result is " + disconnectStatus);
            }
        }
    }

    /**
     * Does the same steps as disableCurrentNetwork but without the device SSID check, so it drops
     * whatever network is current.
     */
    public void disableCurrentAnyNetwork() {
        WifiInfo info = getCurrentWifiInfo();
        if (info != null) {
            String ssid = info.getSSID().toUpperCase(Locale.US).replace("\"", "");
            boolean result = sManager.removeNetwork(info.getNetworkId());
            boolean saveStatue = sManager.saveConfiguration();
            boolean status = sManager.disableNetwork(info.getNetworkId());
            boolean disconnectStatus = sManager.disconnect();
            HikLog.infoLog("wifi",ssid + "\n" + "remove result is " + result +
                    "\nsave result is " + saveStatue +
                    "\ndisable result is " + status +
                    "\ndisconnect result is " + disconnectStatus);
        }
    }

    private WifiInfo getCurrentWifiInfo() {
        return sManager.getConnectionInfo();
    }

    /**
     * Returns true when no saved configuration matches. Otherwise it returns true only if both
     * remove and save succeeded; the disable result is only logged.
     */
    public boolean disableCertainNetwork(String targetSSID) {
        WifiConfiguration tempConfig = isExist(targetSSID);
        boolean result = true;
        if (null != tempConfig) {
            boolean removeResult = sManager.removeNetwork(tempConfig.networkId);
            boolean saveStatue = sManager.saveConfiguration();
            boolean disableResult = sManager.disableNetwork(tempConfig.networkId);
            HikLog.infoLog("wifi",targetSSID + " " + tempConfig.networkId + "\n" +
                    "remove result is " + removeResult +
                    "\nsave result is " + saveStatue +
                    "\ndisable result is " + disableResult);
            if (removeResult && saveStatue) {
                result = true;
            } else {
                result = false;
            }

        } else {
            HikLog.infoLog("wifi","tempConfig == null");
        }
        return result;
    }

    public WifiConfiguration isExist(String SSID) {
        List<WifiConfiguration> existingConfigs = sManager.getConfiguredNetworks();
        if (null == existingConfigs) {
            return null;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            // Saved configurations hold the SSID inside double quotes, so the argument is wrapped
            // before comparing. For example, Cam matches a stored "\"Cam\"". The match is
            // case-sensitive and the first match wins. Null is returned when the list is null or
            // nothing matches.
            if ((existingConfig.SSID).equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }
}
