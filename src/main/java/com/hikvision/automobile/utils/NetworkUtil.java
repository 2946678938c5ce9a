/*
 * Collects the app's network helpers: reading Wi-Fi state and its IPv4 address, recognising the
 * device's Wi-Fi by SSID prefix or address, looking up saved cards in the database, uploading a
 * file over a hand-written HTTP exchange or a plain TCP socket, and probing mobile data, the SIM
 * and reachability. The two bring-up methods share static state: the listener field, the two
 * NetworkCallback fields, two one-shot flags, the cellular timer and
 * GlobalConfiguration.sCurrentNetworkMode. Each call releases whatever request the other left
 * behind and binds the whole process to the network that becomes available. resetNetwork clears
 * that binding and the mode. Listeners are notified by a Runnable posted to the main looper, never
 * on the callback thread.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.UploadFileCallBack;
import com.hikvision.automobile.model.DeviceInfoDBModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 网络相关的utils
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * When this is null, the bring-up methods still clear, request and bind networks but skip the
     * notification, and several branches also skip the sCurrentNetworkMode update that sits inside
     * the same null check.
     */
    private static INetworkChangeOnAvailable mNetworkListener;

    /**
     * 获取本地wi-fi连接的IP地址
     *
     * @param context
     * @return
     */
    public static String getLocalWifiIP(Context context) {
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reading the address has a side effect: if Wi-Fi is off, it asks the system to enable it,
        // then reads connection info at once without waiting for a connection.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // No connection info gives the empty string; a connection with no address yields 0, which
        // intToIp turns into 0.0.0.0.
        if (wifiInfo == null) {
            return ip;
        }
        int ipAddress = wifiInfo.getIpAddress();
        ip = intToIp(ipAddress);
        HikLog.infoLog(TAG, "intToIp ip:" + ip);
        return ip;
    }

    /**
     * int型转IP
     *
     * @param i
     * @return
     */
    public static String intToIp(int i) {
        // The int holds the address with its first octet in the lowest byte, so bytes are read
        // from low to high; the mask after each shift keeps 0..255 even when the sign bit is set,
        // e.g. 0x0A02A8C0 gives 192.168.2.10.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * 检查当前设备的wi-fi是否可用
     *
     * @param context
     * @return
     */
    public static boolean isDeviceWifiAvailable(Context context) {
        if (context == null) {
            return false;
        }
        boolean isDeviceWifiAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts, and only when it is of type Wi-Fi and CONNECTED; a
        // connected but inactive Wi-Fi gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            NetworkInfo.State internetState = info.getState();
            if (NetworkInfo.State.CONNECTED == internetState) // 当前可用的
            {

                String ip = NetworkUtil.getLocalWifiIP(context);
                // The device network is recognised by the local address containing 192.168.42.,
                // matched with contains, so the text may sit anywhere in the dotted string.
                if (ip.contains("192.168.42.")) {
                    isDeviceWifiAvailable = true;
                }

            }
        }

        return isDeviceWifiAvailable;
    }

    /**
     * 检查当前设备的wi-fi是否已经连接
     *
     * @return
     */
    public static boolean isDeviceWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getSSID returns the name wrapped in double quotes when it is readable text, so the
        // quotes are stripped before prefix matching.
        String currentSsid = wifiInfo.getSSID().replace("\"", "");

        // Both the supplicant handshake must be COMPLETED and the SSID must start with a
        // configured prefix; unlike isDeviceWifiAvailable, the IP address is not checked.
        return wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && isDeviceWifiSSID(currentSsid);
    }

    /**
     * 检查当前设备的wi-fi是否已经连接
     *
     * @param ssid
     * @return
     */
    public static boolean isCurrentDeviceWifiConnected(Context context, String ssid) {
        if (context == null) {
            return false;
        }
        boolean isDeviceWifiConnected = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSsid = wifiInfo.getSSID().replace("\"", "");

        // Same test as isDeviceWifiConnected, plus an exact, case-insensitive match with the given
        // name; a null ssid makes equalsIgnoreCase return false.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && isDeviceWifiSSID(currentSsid)) {
            if (currentSsid.equalsIgnoreCase(ssid)) {
                isDeviceWifiConnected = true;
            }
        }
        return isDeviceWifiConnected;
    }

    /**
     * 是否是设备wi-fi SSID
     *
     * @param ssid
     * @return
     */
    public static boolean isDeviceWifiSSID(String ssid) {
        boolean isDeviceWifiSSID = false;
        // The prefix test uses startsWith and is case-sensitive; an empty Config.WIFI_PRE_LIST
        // makes every SSID fail.
        for (String wifiPre : Config.WIFI_PRE_LIST) {
            if (ssid.startsWith(wifiPre)) {
                isDeviceWifiSSID = true;
                break;
            }
        }
        return isDeviceWifiSSID;
    }

    public static String getCurrentSsid(Context context) {
        if (context == null) {
            return "";
        }
        String currentSsid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        currentSsid = wifiInfo.getSSID().replace("\"", "");
        // The stripped name is returned only once the supplicant state is COMPLETED; while
        // associating or disconnected, the result is the empty string.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return currentSsid;
        } else {
            return "";
        }
    }

    /**
     * 判定当前已经连接的wi-fi是否已经在卡片列表中存在
     *
     * @param context
     * @param ssid
     * @return
     */
    public static boolean isCurrentSsidExistedInCard(Context context, String ssid) {
        if (context == null) {
            return false;
        }
        boolean isExisted = false;
        DbManager dbManager = DBUtil.getDbManager();
        try {
            // The lookup uses DBUtil's shared manager and an exact "=" match on the ssid column,
            // so any matching row, duplicates included, means the card exists.
            List<DeviceInfoDBModel> deviceInfoList = dbManager.selector(DeviceInfoDBModel.class).where("ssid", "=", ssid).findAll();
            if (deviceInfoList != null && deviceInfoList.size() > 0) {
                isExisted = true;
            }
        } catch (DbException e) {
            // A DbException is only logged, and the method then answers false, the same as when no
            // row is found.
            HikLog.errorLog("dbUtils", e.getMessage());
        }
        return isExisted;
    }

    /**
     * 通过数据库获取对应的Ssid的索引
     *
     * @param context
     * @param ssid
     * @return
     */
    public static int getCardIndexBySsid(Context context, String ssid) {
        if (context == null) {
            return -1;
        }
        DbManager dbManager = DBUtil.getDbManager();
        int index = -1;
        try {
            // Rows are sorted by the last column in descending order, and the result is the
            // position in that list, e.g. rows [A, B, C] with ssid "b" matching B give 1. The
            // comparison here is case-insensitive, unlike the "=" query in
            // isCurrentSsidExistedInCard.
            List<DeviceInfoDBModel> deviceInfoList = dbManager.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
            if (deviceInfoList == null) {
                return index;
            }
            for (int i = 0; i < deviceInfoList.size(); i++) {
                if (ssid.equalsIgnoreCase(deviceInfoList.get(i).getSsid())) {
                    index = i;
                    break;
                }
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }
        // -1 stands for a null context, no match, a null list or a DbException.
        return index;
    }

    /**
     * 绑定http通道,且通过http协议进行文件传输
     *
     * @param fileName 文件地址
     * @param urlStr   对端地址
     */
    public static boolean uploadFileViaHttp(Context context, String fileName, String urlStr, final UploadFileCallBack uploadFileCallBack) {
        SocketChannel socket = null;
        String end = "\r\n";
        FileInputStream fileInputStream = null;
        try {
            File file = new File(fileName);
            // File.length() is 0 for a missing file; that case only fails later, when the stream
            // is opened after an OK reply, and ends in onFailure.
            long fileSize = file.length();
            HikLog.infoLog(TAG, String.valueOf(fileSize));

            URL url = new URL(urlStr);
            // A URL without an explicit port falls back to 80.
            int port = url.getPort() == -1 ? 80 : url.getPort();

            // 打开通道
            socket = SocketChannel.open();
            // 设置超时时间：30秒
            socket.socket().setSoTimeout(30 * 1000);
            // 设置阻塞
            socket.configureBlocking(Boolean.TRUE);
            //设置端口可复用
            socket.socket().setReuseAddress(true);

            // 绑定到本地wi-fi地址
            socket.socket().bind(new InetSocketAddress(getLocalWifiIP(context), 9696));

            // 创建客户端
            socket.connect(new InetSocketAddress(InetAddress.getByName(url.getHost()), port));
            // The channel was given a 30-second read timeout, set to blocking mode, and bound to
            // this phone's Wi-Fi address on the fixed local port 9696 before connecting.
            // Reuse-address lets that port be bound again soon after a previous upload closes. A
            // read that exceeds the timeout ends in the SocketTimeoutException branch.
            Socket channelSocket = socket.socket();
            // All network I/O here blocks the calling thread, including the two-second sleeps
            // further down, so this must run off the main thread. uploadFileCallBack must be
            // non-null, because every path calls it.
            OutputStream outputStream = channelSocket.getOutputStream();

            // 开始告诉服务器，准备发送信息
            outputStream.write(("POST " + url.getPath() + " HTTP/1.1" + end).getBytes(Charset.forName("UTF-8")));
            outputStream.write(("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*"
                    + end).getBytes(Charset.forName("UTF-8")));
            outputStream.write(("Accept-Language: zh-CN" + end).getBytes(Charset.forName("UTF-8")));
            outputStream.write(("Content-Type: multipart/form-data; boundary=---------------------------7da2137580612" + end).getBytes(Charset.forName("UTF-8")));
            // Content-Length carries the raw file size, which equals the number of bytes streamed
            // after the server's first reply line.
            outputStream.write(("Content-Length: " + fileSize + end).getBytes(Charset.forName("UTF-8")));
            outputStream.write(("Connection: Keep-Alive" + end).getBytes(Charset.forName("UTF-8")));
            outputStream.write(("Host: " + url.getHost() + ":" + port + end).getBytes(Charset.forName("UTF-8")));
            // The empty line ends the header block; no body is sent until the server answers.
            outputStream.write((end).getBytes(Charset.forName("UTF-8")));


            InputStream inputStream = channelSocket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

            // Only the first response line is read, and nothing after it is consumed; if the
            // stream ends first, response is null.
            String response = reader.readLine();

            HikLog.infoLog("httpUtils", "response = " + response);

            // The file is sent only when that line is non-empty and contains OK anywhere, e.g.
            // HTTP/1.1 200 OK. A null or empty line goes to onFailure with that same value.
            if (!TextUtils.isEmpty(response) && response.contains("OK")) {
                fileInputStream = new FileInputStream(file);
                // Chunks are up to 262144 bytes. When each read fills the buffer, a 600000-byte
                // file reports progress 262144, 524288 and 600000, each against a total of 600000.
                byte[] buffer = new byte[1024 * 256];
                int len = 0;
                long current = 0;
                while ((len = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, len);
                    current += len;
                    // Progress is reported on the calling thread after each chunk, and the total
                    // is read again from the file each time.
                    uploadFileCallBack.onUploading(current, file.length());
                    HikLog.infoLog("httpUtils", "len:" + len + "," + "current:" + current + " / " + file.length());
                }
                // After the last chunk the thread sleeps two seconds before closing the file, and
                // two more after the callback before closing the socket. Success is reported
                // without reading any reply to the body.
                Thread.sleep(2000);
                fileInputStream.close();

                HikLog.infoLog("httpUtils", "success");
                // onSuccess receives the server's first line, not a reply to the uploaded data.
                uploadFileCallBack.onSuccess(response);
            } else {
                HikLog.infoLog("httpUtils", "failure " + response);
                uploadFileCallBack.onFailure(response);
            }
            Thread.sleep(2000);

            outputStream.close();
            reader.close();
            channelSocket.close();

        } catch (SocketTimeoutException e) {
            HikLog.infoLog("httpUtils", "SocketTimeoutException " + e.getMessage());
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            uploadFileCallBack.onFailure(e.getMessage());
            return false;
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", "Exception " + e.getMessage());
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            uploadFileCallBack.onFailure(e.getMessage());
            return false;
        } finally {
            // Runs on every path, including success, where the socket was already closed; closing
            // a closed channel has no further effect.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 绑定socket通道,且通过socket协议进行文件传输
     *
     * @param fileName 文件地址
     * @param urlStr   对端地址
     */
    public static boolean uploadFileViaSocket(Context context, String fileName, String urlStr, final UploadFileCallBack uploadFileCallBack) {
        Socket socket = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(fileName);
            long fileSize = file.length();
            HikLog.infoLog("private", String.valueOf(fileSize));

            String ip = null;
            int port = 0;
            try {
                ip = urlStr.split(":")[0];
                port = Integer.parseInt(urlStr.split(":")[1]);
            } catch (Exception e) {
                HikLog.errorLog("private", e.getMessage());
                // A malformed address returns false without calling onFailure, unlike every later
                // failure.
                return false;
            }

            HikLog.infoLog("private", "ip = " + ip + " port = " + port);
            // 打开通道
            socket = new Socket(ip, port);

            // No header or handshake is exchanged: the raw file bytes are written straight to the
            // connected socket, and nothing is ever read back.
            OutputStream outputStream = socket.getOutputStream();

            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024 * 256];
            int len = 0;
            long current = 0;
            // Same chunked copy and progress reporting as the HTTP upload, with a 262144-byte
            // buffer.
            while ((len = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
                current += len;
                uploadFileCallBack.onUploading(current, file.length());
                HikLog.infoLog("private", "len:" + len + "," + "current:" + current + " / " + file.length());
            }
            Thread.sleep(2000);
            fileInputStream.close();

            outputStream.flush();
            // Success is reported after the flush and a two-second wait, with an empty string, and
            // without any acknowledgement from the peer.
            uploadFileCallBack.onSuccess("");

            Thread.sleep(2000);

            outputStream.close();
            socket.close();
        } catch (SocketTimeoutException e) {
            HikLog.infoLog("private", "SocketTimeoutException " + e.getMessage());
            uploadFileCallBack.onFailure(e.getMessage());
            return false;
        } catch (Exception e) {
            HikLog.infoLog("private", "Exception " + e.getMessage());
            uploadFileCallBack.onFailure(e.getMessage());
            return false;
        } finally {
            // The file stream and socket are closed again here on every path, so the early closes
            // above and these ones can both run.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 移动数据是否连接
     *
     * @param context
     * @return
     */
    public static boolean isMobileNetworkAvailable(Context context) {
        // Unlike the Wi-Fi checks above, context is not null-checked and must be non-null.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Every known network is scanned, not only the active one, so a connected mobile network
        // counts even while Wi-Fi is the default.
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED
                        && networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wi-Fi是否可用
     *
     * @param context
     * @return
     */
    public static boolean isWiFiNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Same scan as isMobileNetworkAvailable, but for connected networks of type Wi-Fi.
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED
                        && networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否移动数据是否开启
     *
     * @param context
     * @return
     */
    public static boolean isMobileEnabled(Context context) {
        // Starts as true, so any failure below leaves the answer as enabled.
        boolean enable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getMobileDataEnabled is reached by reflection. If the method is missing, the call is
            // refused, or cm is null, the exception is printed and true is returned.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);//私有的方法，需要设置可访问标志

            enable = (boolean) method.invoke(cm);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * 返回手机SIM卡是否有效
     *
     * @param context
     * @return boolean
     */
    public static boolean hasSIMCard(Context context) {
        int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        boolean result = true;
        // Only ABSENT and UNKNOWN count as no SIM; every other state, including a SIM waiting for
        // a PIN, returns true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }


    /**
     * 看下有没有网
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        // The probe target is a fixed public host name, resolved by the ping command itself.
        String ip = "www.baidu.com";// ping 的地址
        String result = null;
        boolean sign = false;
        try {
            // The caller is blocked until ping exits: -c 3 sends three requests and -w 100 caps
            // the run at 100 seconds. A missing ping binary raises IOException and the method
            // returns false.
            Process process = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            StringBuffer sb = new StringBuffer();
            // 读取ping的内容，可不加。
            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input, Charset.forName("UTF-8")));
            String line = "";
            // The output is drained fully before waitFor, so ping cannot stall writing into a full
            // pipe while this thread waits for it.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            HikLog.infoLog(TAG, "result content : " + sb.toString());
            // ping的状态
            int status = process.waitFor();
            // Only exit status 0 gives true; the collected text is only logged.
            if (status == 0) {
                result = "success";
                sign = true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {

            HikLog.infoLog(TAG, "result = " + result);
        }
        return sign;
    }


    /**
     * One-shot flag for the cellular request: reset to true before each request and cleared by the
     * first onAvailable.
     */
    private static boolean isCellularStarted = true;
    private static ConnectivityManager.NetworkCallback cellularNetworkCallback;
    /**
     * Kept so bringUpHttpNetwork can cancel a pending 10-second cellular fallback before it fires.
     */
    private static CountDownTimer cellularTimer;

    /**
     * Drops both network requests, the cellular one and the Wi-Fi one, so that only the one
     * requested next is held.
     */
    private static void unregisterNetworkCallbacks(ConnectivityManager connMgr) {
        // Each field is cleared in finally even when the system call throws, so a callback that
        // could not be released is never tried again.
        if (wifiNetworkCallback != null) {
            try {
                connMgr.unregisterNetworkCallback(wifiNetworkCallback);
            } catch (Exception e) {
                HikLog.errorLog(TAG, "unregisterNetworkCallback " + e.getMessage());
            } finally {
                wifiNetworkCallback = null;
            }
        }
        if (cellularNetworkCallback != null) {
            try {
                connMgr.unregisterNetworkCallback(cellularNetworkCallback);
            } catch (Exception e) {
                HikLog.errorLog(TAG, "unregisterNetworkCallback " + e.getMessage());
            } finally {
                cellularNetworkCallback = null;
            }
        }
    }

    /**
     * 拉起4g网络
     *
     * @param context
     */
    public static void bringUpCellularNetwork(Context context, INetworkChangeOnAvailable iNetworkChangeOnAvailable) {
        // The listener is one static field shared by both bring-up methods. Each posted Runnable
        // reads it when it runs, so a later call that replaces it redirects any pending
        // notification to the newer listener; only bringUpHttpNetwork's answer for a Wi-Fi
        // network already up goes to its own caller.
        mNetworkListener = iNetworkChangeOnAvailable;
        // Each call makes its own main-looper Handler, so every notification runs on the main
        // thread whichever thread fired the event.
        final Handler mMainHandler = new Handler(Looper.getMainLooper());
        // Below Lollipop there is no network-request API, so the listener is told cellular is
        // available without changing the mode or the binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpCellularNetwork fake success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onCellularAvailable();
                    }
                });
            }
            return;
        }

        // When the phone is not on the device's Wi-Fi, the process binding is cleared so traffic
        // follows the system default, the mode goes to -1 and the listener is notified at once
        // without any request.
        if (!isDeviceWifiConnected(context)) {
            ConnectivityManager.setProcessDefaultNetwork(null);

            GlobalConfiguration.sCurrentNetworkMode = -1;
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpCellularNetwork no device wifi success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onCellularAvailable();
                    }
                });
            }
            return;
        }

        // With mobile data off or no usable SIM, the mode becomes -1 and the listener is notified,
        // but unlike the branch above the existing process binding is left as it is.
        if (!isMobileEnabled(context) || !hasSIMCard(context)) {
            GlobalConfiguration.sCurrentNetworkMode = -1;
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpCellularNetwork no mobile success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onCellularAvailable();
                    }
                });
            }
            return;
        }

        // Only on phones PhoneUtil.isSpecialPhones accepts does a stored mode of 2 skip a new
        // request; other phones request cellular again each time.
        if (PhoneUtil.isSpecialPhones()) {
            if (GlobalConfiguration.sCurrentNetworkMode == 2) {
                if (mNetworkListener != null) {
                    HikLog.infoLog(TAG, "bringUpCellularNetwork already success " + mNetworkListener.getClass().getSimpleName());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkListener.onCellularAvailable();
                        }
                    });
                }
                return;
            }
        }

        // Only one of the two network requests is held at a time: the cellular path unregisters
        // the Wi-Fi request in wifiNetworkCallback, and bringUpHttpNetwork unregisters
        // cellularNetworkCallback in turn. The flag lets only the first onAvailable bind the process and
        // notify; the system can report the same or a later network again.
        isCellularStarted = true;
        HikLog.infoLog(TAG, "bringUpCellularNetwork start");
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request asks for a cellular transport that has internet capability.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        final NetworkRequest request = builder.build();

        // Releasing first also drops a cellular request from an earlier call, so its callback
        // cannot fire for this one.
        unregisterNetworkCallbacks(connMgr);

        // CountDownTimer delivers through a Handler on the thread that creates it, so this method
        // needs a thread with a Looper. Ticks are ignored; only the 10-second end matters.
        final CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // On timeout the request is released. The listener then gets the same
                // onCallularAvailable call as on success, and the mode is set to 2 although no
                // network was bound.
                if (cellularNetworkCallback != null) {
                    try {
                        connMgr.unregisterNetworkCallback(cellularNetworkCallback);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, "unregisterNetworkCallback " + e.getMessage());
                    } finally {
                        cellularNetworkCallback = null;
                    }
                }
                if (mNetworkListener != null) {
                    GlobalConfiguration.sCurrentNetworkMode = 2;
                    HikLog.infoLog(TAG, "bringUpCellularNetwork overtime failure " + mNetworkListener.getClass().getSimpleName());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkListener.onCellularAvailable();
                        }
                    });
                }
            }
        };
        countDownTimer.start();
        // Stored after start so bringUpHttpNetwork can cancel it; onAvailable cancels it through
        // the local reference instead.
        cellularTimer = countDownTimer;

        cellularNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {

                // The timer is cancelled before the flag check, so even a repeated onAvailable
                // keeps the fallback from firing.
                countDownTimer.cancel();

                if (!isCellularStarted) {
                    return;
                }
                isCellularStarted = false;

                // From M onward bindProcessToNetwork is used; before that the older
                // process-default call. Both send all of this process's new sockets through the
                // cellular network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connMgr.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }

                if (mNetworkListener != null) {
                    GlobalConfiguration.sCurrentNetworkMode = 2;
                    HikLog.infoLog(TAG, "bringUpCellularNetwork success " + mNetworkListener.getClass().getSimpleName());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkListener.onCellularAvailable();
                        }
                    });
                }
            }
        };
        try {
            // requestNetwork can throw, for example without the permission to change network
            // state. That path is reported like a success, with mode 2 and onCellularAvailable.
            connMgr.requestNetwork(request, cellularNetworkCallback);// 请求所需网络的更新.
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            if (mNetworkListener != null) {
                GlobalConfiguration.sCurrentNetworkMode = 2;
                HikLog.infoLog(TAG, "bringUpCellularNetwork failed " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onCellularAvailable();
                    }
                });
            }
        }
    }

    /**
     * One-shot flag for the Wi-Fi request, reset to true before each request and cleared by the
     * first onAvailable.
     */
    private static boolean isHttpStarted = true;

    private static ConnectivityManager.NetworkCallback wifiNetworkCallback;

    /**
     * 拉起http网络
     *
     * @param context
     */
    public static void bringUpHttpNetwork(Context context, final INetworkChangeOnAvailable iNetworkChangeOnAvailable) {
        mNetworkListener = iNetworkChangeOnAvailable;
        final Handler mMainHandler = new Handler(Looper.getMainLooper());
        // Below Lollipop the listener is told Wi-Fi is available without touching the mode or the
        // binding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpHttpNetwork fake success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onWifiAvailable();
                    }
                });
            }
            return;
        }

        // Off the device's Wi-Fi, the listener is notified at once; unlike the cellular path,
        // neither the binding nor the mode is changed.
        if (!isDeviceWifiConnected(context)) {
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpHttpNetwork no device wifi success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onWifiAvailable();
                    }
                });
            }
            return;
        }

        // ConnectivityManager.TYPE_WIFI stays in the mode only after a successful onAvailable
        // below, since the failure path ends with resetNetwork. Any later call then returns here
        // until resetNetwork or the cellular path changes the mode.
        if (GlobalConfiguration.sCurrentNetworkMode == ConnectivityManager.TYPE_WIFI) {
            if (mNetworkListener != null) {
                HikLog.infoLog(TAG, "bringUpHttpNetwork already success " + mNetworkListener.getClass().getSimpleName());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iNetworkChangeOnAvailable.onWifiAvailable();
                    }
                });
            }
            return;
        }
        isHttpStarted = true;
        HikLog.infoLog(TAG, "bringUpHttpNetwork start");
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The binding is cleared before requesting, so until a Wi-Fi network arrives, new sockets
        // follow the system default.
        ConnectivityManager.setProcessDefaultNetwork(null);

        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request asks for a Wi-Fi transport that is not a VPN.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        final NetworkRequest request = builder.build();

        unregisterNetworkCallbacks(connMgr);
        // Cancelling the cellular timer keeps its fallback from firing after this switch, which
        // would set the mode to 2 and send onCellularAvailable.
        if (cellularTimer != null) {
            cellularTimer.cancel();
            cellularTimer = null;
        }

        // Unlike the cellular request there is no timer here, so the listener hears nothing until
        // a matching Wi-Fi network is reported.
        wifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!isHttpStarted) {
                    return;
                }
                isHttpStarted = false;

                // The binding is cleared and then set to the new network, on both the M+ call and
                // the older process-default call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connMgr != null) {
                    connMgr.bindProcessToNetwork(null);
                    connMgr.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                if (mNetworkListener != null) {
                    GlobalConfiguration.sCurrentNetworkMode = ConnectivityManager.TYPE_WIFI;
                    HikLog.infoLog(TAG, "bringUpHttpNetwork success " + mNetworkListener.getClass().getSimpleName());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkListener.onWifiAvailable();
                        }
                    });
                }
            }
        };
        try {
            connMgr.requestNetwork(request, wifiNetworkCallback);// 请求所需网络的更新.
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            if (mNetworkListener != null) {
                // This value does not last: resetNetwork on the next line clears the binding and
                // sets the mode back to -1 before the listener is told Wi-Fi is available.
                GlobalConfiguration.sCurrentNetworkMode = ConnectivityManager.TYPE_WIFI;
                HikLog.infoLog(TAG, "bringUpHttpNetwork failed " + mNetworkListener.getClass().getSimpleName());
                resetNetwork(context);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNetworkListener.onWifiAvailable();
                    }
                });
            }
        }
    }

    /**
     * 释放网络
     *
     * @param context
     */
    public static void resetNetwork(Context context) {
        HikLog.infoLog(TAG, "resetNetwork");
        // A null context is allowed: with no ConnectivityManager, the older static call clears the
        // binding instead.
        final ConnectivityManager connMgr = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connMgr != null) {
            connMgr.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
        // Resetting the mode to -1 makes the next bringUpHttpNetwork request Wi-Fi again.
        // Registered callbacks and any pending cellular timer are left as they are; only the
        // binding and the mode change.
        GlobalConfiguration.sCurrentNetworkMode = -1;
    }


}
