/*
 * Callback pair fired when a Wi-Fi or a cellular network becomes available.
 */
package com.hikvision.automobile.interfaces;

public interface INetworkChangeOnAvailable {
    void onWifiAvailable();
    void onCellularAvailable();
}
