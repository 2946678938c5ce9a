/*
 * Callbacks for Wi-Fi disconnection and reconnection, both carrying no data.
 */
package com.hikvision.automobile.listener;

public interface FragmentListener {
    void onWifiDisconnected();
    void onWifiConnected();
}
