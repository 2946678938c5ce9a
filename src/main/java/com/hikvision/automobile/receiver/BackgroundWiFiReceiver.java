/*
 * Listens for Wi-Fi state broadcasts and may start UploadFeedbackService three seconds later. That
 * happens only when the phone finishes joining a network that is not the device's own Wi-Fi, a
 * saved suggestion model exists and the auto-upload preference is on. Disconnections and every
 * other case are only logged or ignored.
 */
package com.hikvision.automobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.service.UploadFeedbackService;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * 描述:WiFi连接状态监听
 */

public class BackgroundWiFiReceiver extends BroadcastReceiver {

    public static final String TAG = "BackgroundWiFiReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 连接或者断开广播
        if ("android.net.wifi.STATE_CHANGE".equalsIgnoreCase(intent.getAction())) {
            // The network info extra carries the new connection state; without it nothing can be
            // decided, so the broadcast is dropped.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                HikLog.errorLog("feedback", "NetworkInfo == null");
                return;
            }

            if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                HikLog.infoLog("feedback", "onWifiDisconnected");
                // 断开不做处理
            } else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Any supplicant state other than COMPLETED ends handling here, so the SSID is
                // read only once association has finished.
                if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                    // wifi连接程没完成
                    return;
                }
                final String ssid = wifiInfo.getSSID().replace("\"", ""); // 注意，返回的SSID中包含了引号，需要过滤

                HikLog.infoLog("feedback", "onWifiConnected " + ssid);
                // Stays false unless all three checks pass. For example, joining a home network
                // with a saved suggestion model and auto_upload set to true yields true, while the
                // device's own SSID always leaves it false.
                boolean isAutoUpload = false;
                if (!NetworkUtil.isDeviceWifiSSID(ssid)) {
                    HikLog.infoLog("feedback", "onWifiConnected not device wifi");
                    SuggestionModel suggestionModel = (SuggestionModel) PreferencesUtils.getObjFromSp(context, "suggestion_model");
                    if (suggestionModel != null) {
                        isAutoUpload = PreferencesUtils.getBoolean(context, "auto_upload", false);
                    }
                }

                if (!isAutoUpload) { // 非自动同步Feedback直接return；
                    return;
                }
                // The Handler is built on the thread running onReceive, so the delayed service
                // start is posted to that thread's looper after 3000 ms.
                HikLog.infoLog("feedback", "onWifiConnected start service");
                // 注意广播中不能进行长时间的操作，只能开启service做相应工作
                // 延迟3秒后启动上传服务
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, UploadFeedbackService.class);
                        context.startService(intent);
                    }
                }, 3000);
            }
        }
    }
}
