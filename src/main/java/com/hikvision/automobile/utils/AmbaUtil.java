/*
 * Keeps one shared connection to a device through an RTSPClient, sends it JSON commands made of a
 * token, a msg_id and fields, and routes each JSON reply to the listeners subscribed to that
 * msg_id. InitThread builds the client for port 7878 of serverAddress, checks once a second
 * whether it is connected, and then sends message 257. HeartBeatThread sends a date_time request
 * every four seconds and asks for a reconnect once beatTime passes 10 without a clearBeatTime
 * call. CloseThread queues the 258 disconnect and may then start a new InitThread or drop the
 * singleton. Replies pass through callback, which rebuilds split JSON and hands each object to
 * sendClientResult; the remaining helpers turn device file listings into HTTP download URLs.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.listener.AmbaListener;
import com.calverel.library.util.CallBack;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.SendParamsJson;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton reached through getInstance; its fields are read and written from the caller's thread,
 * InitThread, CloseThread and HeartBeatThread.
 */
public class AmbaUtil {

    private static final String TAG = AmbaUtil.class.getSimpleName();
    private static AmbaUtil util = null;

    /**
     * Incremented once a second by HeartBeatThread and set back to 0 only by clearBeatTime; past
     * 10 the heartbeat forces a reconnect.
     */
    private int beatTime;
    private boolean isRun = true;
    /**
     * Token put into most outgoing requests; it stays 0 until setTokenNumber is called.
     */
    private int tokenNumber;
    /**
     * Read from the dvr.device.host system property when that is set, otherwise the built-in
     * default; setServerAddress replaces it, and InitThread and getHTTPUrl read it.
     */
    private String serverAddress = System.getProperty("dvr.device.host", "192.168.42.1");
    /**
     * Chooses InitThread's local bind port: false gives 9695, true gives 9696. restartInitThread
     * flips it, and so does InitThread after five failed checks.
     */
    private boolean changeLocalPort = false;
    /**
     * Connect checks counted across InitThread runs; set to 0 on success, on give-up, and by
     * initClient, clearAll and restartInitThread.
     */
    private int initCount;

    /**
     * Current connection. InitThread replaces it, and a 258 reply closes it and sets it to null.
     */
    private RTSPClient client;
    private HeartBeatThread heartBeatThread;
    private InitThread initThread;
    private Context context;

    /**
     * Unparsed fragment from an earlier chunk, prepended to the next chunk by callback; empty when
     * nothing is pending.
     */
    private String partialReply = "";
    /**
     * Only its write lock is used, around closing client and setting it to null in
     * sendClientResult and InitThread.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Device replies can arrive glued together or cut off mid-object, so this callback rebuilds
     * whole JSON objects before dispatching them. A fragment that will not parse is kept in partialReply
     * and put in front of the next chunk.
     */
    private CallBack callback = new CallBack() {
        @Override
        public void getMessage(String result, int msgID) {
            HikLog.infoLog(TAG, "get result is " + result);
            boolean isComplete = true;
            // The pending fragment is not joined to the local failure markers, so it stays pending
            // until the next real data chunk.
            if (!TextUtils.isEmpty(partialReply) && !"amba_connect_failed".equals(result)
                    && !"amba_send_failed".equalsIgnoreCase(result)) {
                result = partialReply + result;
                partialReply = "";
            }

            // Example: "{"a":1}{"b":2}" splits into "{"a":1" and ""b":2}"; the first piece gets
            // "}" back, the last gets "{", and middle pieces get both, restoring each object
            // before it is parsed.
            if (result.contains("}{")) {
                String[] spl = result.split("\\}\\{");
                HikLog.debugLog(TAG, "split " + spl.length);
                for (int i = 0; i < spl.length; i++) {
                    if (i == 0) {
                        result = spl[i] + "}";
                        HikLog.debugLog(TAG, "split " + i + result);
                        try {
                            JSON.parseObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A piece that fails to parse is kept and skipped. If several pieces
                            // fail in one chunk, partialReply holds the last one.
                            partialReply = result;
                            continue;
                        }
                        // Each piece that parses is dispatched under the id that
                        // AnalysicResult.getMsgId returns for it.
                        int msg_ID = AnalysicResult.getMsgId(result);
                        sendClientResult(msg_ID, result);
                    } else if (i == spl.length - 1) {
                        // A cut-off last piece such as "{"b":2,"par" fails to parse and waits in
                        // partialReply for the rest.
                        result = "{" + spl[i];
                        HikLog.debugLog(TAG, "split " + i + result);
                        try {
                            JSON.parseObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            partialReply = result;
                            continue;
                        }
                        int msg_ID = AnalysicResult.getMsgId(result);
                        sendClientResult(msg_ID, result);
                    } else {
                        result = "{" + spl[i] + "}";
                        HikLog.debugLog(TAG, "split " + i + result);
                        try {
                            JSON.parseObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            partialReply = result;
                            continue;
                        }
                        int msg_ID = AnalysicResult.getMsgId(result);
                        sendClientResult(msg_ID, result);
                    }
                }
                // The chunk has been handled piece by piece, so the single-object path below is
                // skipped.
                return;
            }

            // Local failure markers are dispatched without parsing: a connect failure always goes
            // out as id -9, a send failure under the id the caller passed.
            if ("amba_connect_failed".equals(result)) {
                sendClientResult(-9, "amba_connect_failed");
                return;
            } else if ("amba_send_failed".equalsIgnoreCase(result)) {
                sendClientResult(msgID, "amba_send_failed");
                return;
            }

            // A chunk holding one object that is cut short fails here and is kept whole in
            // partialReply until more data arrives.
            try {
                JSON.parseObject(result);
            } catch (Exception e) {
                isComplete = false;
                HikLog.debugLog(TAG, e.getMessage());
            }

            if (!isComplete) {
                partialReply = result;
                return;
            }

            int msg_ID = AnalysicResult.getMsgId(result);
            sendClientResult(msg_ID, result);
        }
    };

    /**
     * Pairs a listener with the msg_id values it wants; sendClientResult calls the listener only
     * for ids in subscribeList.
     */
    private static class SubscribeEntity {
        public AmbaListener listener;
        public List<Integer> subscribeList;

        SubscribeEntity(AmbaListener listener, List<Integer> subscribeList) {
            this.listener = listener;
            this.subscribeList = subscribeList;
        }
    }

    /**
     * Device folders and type strings for normal recordings, event recordings and images;
     * getDeviceFilePath compares a remote type with the three type fields to choose the folder.
     */
    private String normalPath;
    private String eventPath;
    private String imgPath;
    private String normalType;
    private String eventType;
    private String imgType;

    /**
     * Subscribers keyed by a caller-chosen string; each key holds one entry, so registering again
     * under a key replaces its listener and list.
     */
    private Map<String, SubscribeEntity> listenerMap = new HashMap<String, SubscribeEntity>();

    private AmbaUtil() {
    }

    /**
     * Creates the instance on first use; once a CloseThread with isFinish sets util to null, the
     * next call builds a fresh instance with default fields.
     */
    public static AmbaUtil getInstance() {
        if (null == util) {
            util = new AmbaUtil();
        }
        return util;
    }

    /**
     * Starts the connect in the background and returns at once; the outcome reaches listeners
     * through callback.
     */
    public void initClient(Context context) {
        HikLog.infoLog(TAG, "initClient");
        if (null == context || null == callback) {
            HikLog.errorLog(TAG, "param can not be null!");
            return;
        }

        // isConnecting stays true from the thread's creation until it connects, gives up or sees
        // isRun cleared, so a second call during that time does nothing.
        if (null != initThread && initThread.isConnecting) {
            HikLog.infoLog(TAG, "client is connecting,please wait the connecting finish");
            return;
        }

        HikLog.infoLog(TAG, "initClient initThread start");
        this.context = context;
        // The count is reset before the new thread starts, so the retry limit counts from zero.
        initCount = 0;
        initThread = new InitThread();
        isRun = true;
        initThread.start();
    }

    /**
     * Drops every subscriber, stops the heartbeat and queues the disconnect through a CloseThread
     * that also clears the singleton, so getInstance builds a new one afterwards.
     */
    public void clearAll() {
        listenerMap.clear();
        initCount = 0;
        stopHeartBeat();
        destroyClient();
    }

    /**
     * Stops the heartbeat and queues the disconnect; subscribers and the instance are kept, so
     * initClient can connect again later.
     */
    public void stopClient() {
        HikLog.infoLog(TAG, "stopClient()");
        stopHeartBeat();
        endClient();
    }

    public void endClient() {
        // Clearing isRun makes a running InitThread leave its wait loop at its next check.
        isRun = false;
        HikLog.infoLog(TAG, "endClient close thread");
        // With both flags false the CloseThread sends 258 and clears initThread without
        // reconnecting.
        new CloseThread(false, false).start();
    }

    public void destroyClient() {
        isRun = false;
        HikLog.infoLog(TAG, "destroyClient close thread");
        new CloseThread(false, true).start();
    }

    /**
     * Any running heartbeat is stopped through its interrupt override, which also ends its loop,
     * before the new one starts.
     */
    public void startHeartBeat() {
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
        }
        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
    }

    /**
     * Keeps HeartBeatThread from forcing a reconnect, which it does once beatTime passes 10.
     */
    public void clearBeatTime() {
        HikLog.infoLog(TAG, "clear beat time");
        beatTime = 0;
    }

    public void stopHeartBeat() {
        HikLog.infoLog(TAG, "stopHeartBeat()");
        if (null != heartBeatThread) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    /**
     * Reconnects on the other local port: flips changeLocalPort, then a CloseThread sends 258 and
     * starts a new InitThread. Unlike initClient it does not check whether a connect is already
     * under way.
     */
    public void restartInitThread(Context context) {
        changeLocalPort = !changeLocalPort;
        initCount = 0;
        this.context = context;
        isRun = true;
        HikLog.infoLog(TAG, "restartInitThread close thread");
        new CloseThread(true, false).start();
    }

    public void registerAmbaListener(String key, List<Integer> list, AmbaListener l) {
        // Null listener, null list or empty list are logged and ignored.
        if (list == null || l == null || list.size() == 0) {
            HikLog.errorLog(TAG, "register param should not be null and list should contain values");
            return;
        }

        // An existing key has its entry updated in place rather than replaced.
        if (listenerMap.containsKey(key)) {
            listenerMap.get(key).listener = l;
            listenerMap.get(key).subscribeList = list;
        } else {
            SubscribeEntity entity = new SubscribeEntity(l, list);
            listenerMap.put(key, entity);
        }
    }

    public void removeAmbaListener(String key) {
        // Unknown keys are ignored.
        if (listenerMap.containsKey(key)) {
            listenerMap.remove(key);
        }
    }

    public void sendRequest(int token, int id, String param, String type) {
        // Builds a SendParamsJson from the arguments, serializes it with fastjson and queues the
        // UTF-8 bytes on client.
        SendParamsJson sendParamsJson = new SendParamsJson();
        sendParamsJson.setToken(token);
        sendParamsJson.setMsg_id(id);
        sendParamsJson.setParam(param);
        sendParamsJson.setType(type);
        String json = JSON.toJSONString(sendParamsJson);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            // With no connected client the failure goes through callback, so subscribers of id are
            // told the same way as for a real reply.
            callback.getMessage("amba_send_failed", id);
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequest(int id, String param, String type) {
        // Same as the four-argument overload, but takes the token from tokenNumber.
        SendParamsJson sendParamsJson = new SendParamsJson();
        sendParamsJson.setToken(tokenNumber);
        sendParamsJson.setMsg_id(id);
        sendParamsJson.setParam(param);
        sendParamsJson.setType(type);
        String json = JSON.toJSONString(sendParamsJson);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            callback.getMessage("amba_send_failed", id);
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));

    }

    /**
     * 创建与发送
     */
    public void sendRequestForWifi(String clientId, String param) {
        // Sends msg_id 1554 with ssid and passwd. When not connected the request is dropped with
        // no amba_send_failed for listeners, and the log line shows only the id, so passwd does
        // not appear there.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 1554);
        jsonObject.put("ssid", clientId);
        jsonObject.put("passwd", param);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send request msg_id 1554");

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 连接与发送
     */
    public void sendRequestForSta(String clientId, String param) {
        // Same shape as sendRequestForWifi with msg_id 1552; also dropped without notice when not
        // connected.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 1552);
        jsonObject.put("ssid", clientId);
        jsonObject.put("passwd", param);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send request msg_id 1552");

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }


    public void sendRequestForWifiMode(String param) {
        // Sends msg_id 2 on channel "1" with type wifi_mode; dropped without notice when not
        // connected.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 2);
        jsonObject.put("chan_no", "1");
        jsonObject.put("type", "wifi_mode");
        jsonObject.put("param", param);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 上传平台地址设置
     */
    public void sendRequestForSetPlatform(String enable, String ip, int port, String id) {
        // Sends msg_id 2049; port goes out as a JSON number, enable, ip and id as strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 2049);
        jsonObject.put("enable", enable);
        jsonObject.put("ip", ip);
        jsonObject.put("port", port);
        jsonObject.put("id", id);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 上传平台地址设置
     */
    public void sendRequestForSetPlatformWithType(String enable, String ip, int port, String id, int type) {
        // Same request as sendRequestForSetPlatform with an added integer type field.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 2049);
        jsonObject.put("enable", enable);
        jsonObject.put("ip", ip);
        jsonObject.put("port", port);
        jsonObject.put("id", id);
        jsonObject.put("type", type);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }


    public void sendRequestForStatus(String status, String format) {
        // Sends msg_id 102 carrying sd_status and format as given.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 102);
        jsonObject.put("sd_status", status);
        jsonObject.put("format", format);

        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);

        if (client == null || !client.isConnected()) {
            return;
        }

        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequestForPassword(String password) {
        // Like sendRequestForWifi, the log shows only the id, so sd_passwd does not appear there.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 104);
        jsonObject.put("sd_passwd", password);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send request msg_id 104");
        if (client == null || !client.isConnected()) {
            return;
        }
        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequestForTimezone(String timeZone) {
        // Sends msg_id 114 with time_zone; dropped without notice when not connected.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 114);
        jsonObject.put("time_zone", timeZone);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);
        if (client == null || !client.isConnected()) {
            return;
        }
        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequestForSummerTime(String daylight_saving, String start_date, String start_time,
                                         String end_date, String end_time, String DST_Bias) {
        // All six fields are sent under these exact keys, including the capitalised DST_Bias.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 112);
        jsonObject.put("daylight_saving", daylight_saving);
        jsonObject.put("start_date", start_date);
        jsonObject.put("start_time", start_time);
        jsonObject.put("end_date", end_date);
        jsonObject.put("end_time", end_time);
        jsonObject.put("DST_Bias", DST_Bias);

        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);
        if (client == null || !client.isConnected()) {
            return;
        }
        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequestForDeleteFile(List<String> list) {
        // A null list throws before anything is sent; an empty list sends an empty list array.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 2304);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.add(list.get(i));
        }
        jsonObject.put("list", jsonArray);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);
        if (client == null || !client.isConnected()) {
            return;
        }
        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    public void sendRequestForSetCustom(JSONArray jsonArray) {
        // Unlike the other sendRequestFor methods, a missing connection is reported to subscribers
        // of 802 through callback.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", tokenNumber);
        jsonObject.put("msg_id", 802);
        jsonObject.put("chan_no", "1");
        jsonObject.put("param", jsonArray);
        String json = JSON.toJSONString(jsonObject);
        HikLog.infoLog(TAG, "send json is " + json);
        if (client == null || !client.isConnected()) {
            callback.getMessage("amba_send_failed", 802);
            return;
        }
        client.addSendData(json.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Hands one reply to each subscriber whose list holds msg_id. A 258 reply first closes client
     * and sets it to null under the write lock, so sends fail with amba_send_failed until
     * InitThread builds a new client.
     */
    private void sendClientResult(int msg_id, String result) {
        // 当收到断开链接返回，断开rtsp
        if (258 == msg_id) {
            HikLog.infoLog(TAG, "sendClientResult rwl.writeLock().lock()");
            rwl.writeLock().lock();
            if (client != null) {
                HikLog.infoLog(TAG, "AMBA_STOP_SESSION close rtsp");
                client.closeRtsp();
                client = null;
            }
            rwl.writeLock().unlock();
            HikLog.infoLog(TAG, "sendClientResult rwl.writeLock().unlock()");
        }
        // Several subscribers can receive the same reply; the order follows HashMap iteration and
        // is not defined.
        for (Map.Entry<String, SubscribeEntity> entry : listenerMap.entrySet()) {
            String key = entry.getKey();
            if (!listenerMap.get(key).subscribeList.contains(msg_id)) {
                continue;
            }
            listenerMap.get(key).listener.receiverMessage(msg_id, result);
        }
    }

    /********************************************************************************
     * get & set
     ***********************************************************************************/

    public String getNormalPath() {
        // Falls back to the value stored in preferences when the field is empty, for example after
        // getInstance has built a new instance.
        if (TextUtils.isEmpty(normalPath)) {
            return PreferencesUtils.getString(MyApplication.getAppContext(), "normalPath", "");
        }
        return normalPath;
    }

    /**
     * Saves through the context set by initClient or restartInitThread, so one of those must have
     * run first.
     */
    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
        PreferencesUtils.putString(context, "normalPath", normalPath);
    }

    public String getNormalType() {
        // Types live only in memory; null or empty gives "".
        if (TextUtils.isEmpty(normalType)) {
            return "";
        }
        return normalType;
    }

    public void setNormalType(String normalType) {
        this.normalType = normalType;
    }

    public String getEventPath() {
        // Same preferences fallback as getNormalPath, under the key "eventPath".
        if (TextUtils.isEmpty(eventPath)) {
            return PreferencesUtils.getString(MyApplication.getAppContext(), "eventPath", "");
        }
        return eventPath;
    }

    public void setEventPath(String eventPath) {
        // Stored in preferences under "eventPath" through the same context as setNormalPath.
        this.eventPath = eventPath;
        PreferencesUtils.putString(context, "eventPath", eventPath);
    }

    public String getEventType() {
        if (TextUtils.isEmpty(eventType)) {
            return "";
        }
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getImgPath() {
        // Same preferences fallback as getNormalPath, under the key "imgPath".
        if (TextUtils.isEmpty(imgPath)) {
            return PreferencesUtils.getString(MyApplication.getAppContext(), "imgPath", "");
        }
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        // Stored in preferences under "imgPath" through the same context as setNormalPath.
        this.imgPath = imgPath;
        PreferencesUtils.putString(context, "imgPath", imgPath);
    }

    public String getImgType() {
        if (TextUtils.isEmpty(imgType)) {
            return "";
        }
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public void setTokenNumber(int token) {
        // Used by every request built afterwards except sendRequest with an explicit token.
        this.tokenNumber = token;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void setServerAddress(String ip) {
        // Takes effect on the next InitThread and on later getHTTPUrl calls.
        this.serverAddress = ip;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /****************************************************************************************
     * thread
     ******************************************************************************/

    private class InitThread extends Thread {
        /**
         * Checks are about one second apart; at 5 the thread hands off to a reconnect on the other
         * port, and above 10 it gives up.
         */
        private static final int MAX_TRY_COUNT = 10;
        boolean isConnecting = true;//是否正在连接线程中
        @Override
        public void run() {
            // endClient and destroyClient clear isRun to stop this loop early; initClient and
            // restartInitThread set it again before a thread is started.
            try {
                HikLog.infoLog(TAG, "InitThread rwl.writeLock().lock()");
                // Any old client is closed under the write lock before the new one is built.
                rwl.writeLock().lock();
                if (null != client) {
                    HikLog.infoLog(TAG, "close rtsp in init thread");
                    client.closeRtsp();
                    client = null;
                }
                rwl.writeLock().unlock();
                HikLog.infoLog(TAG, "InitThread rwl.writeLock().unlock()");

                HikLog.infoLog(TAG, "change local port " + changeLocalPort);
                // Remote end is port 7878 on serverAddress; the local end is the address from
                // NetworkUtil.getLocalWifiIP on 9695 or 9696, depending on changeLocalPort.
                client = new RTSPClient(
                        new InetSocketAddress(serverAddress, 7878),
                        new InetSocketAddress(NetworkUtil.getLocalWifiIP(context), changeLocalPort ? 9696 : 9695));
                client.setCallBackListener(callback);
                client.start();
                HikLog.infoLog(TAG, "InitThread run");
                while (isRun) {
                    if (client.isConnected()) {
                        break;
                    }
                    initCount++;
                    // Giving up queues the disconnect, reports amba_connect_failed (dispatched as
                    // id -9) and ends the thread.
                    if (initCount > MAX_TRY_COUNT) {
                        HikLog.errorLog(TAG, "init count is max than MAX_TRY_COUNT");
                        new CloseThread(false, false).start();
                        callback.getMessage("amba_connect_failed", -9);
                        initCount = 0;
                        isConnecting = false;
                        return;
                    }
                    // Example: from initCount 0, checks 1 to 4 each sleep a second; at 5 the port
                    // flips and a CloseThread starts a new InitThread. initCount is not reset on
                    // that path, so the new thread goes on from 6 and gives up when it reaches 11.
                    if (initCount == MAX_TRY_COUNT / 2) {
                        HikLog.errorLog(TAG, "init count is max than half of MAX_TRY_COUNT");
                        changeLocalPort = !changeLocalPort;
                        new CloseThread(true, false).start();
                        return;
                    }
                    Thread.sleep(1000);
                }
                // A loop ended because endClient or destroyClient cleared isRun reports nothing.
                if (!isRun) {
                    initCount = 0;
                    isConnecting = false;
                    return;
                }
                initCount = 0;
                HikLog.infoLog(TAG, "InitThread Connected success");
                isConnecting = false;
                // The first request after connecting is msg_id 257 with token 0, sent through
                // sendRequest so a failed send still reaches its subscribers.
                sendRequest(0, 257, null, null);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread with only a log line.
                HikLog.errorLog(TAG, "InterruptedException ");
            }
        }
    }

    /**
     * Runs one shutdown step off the caller's thread: isReconnect starts a new InitThread
     * afterwards, and isFinish also drops all subscribers and the singleton.
     */
    private class CloseThread extends Thread {
        private boolean isReconnect;
        private boolean isFinish;

        public CloseThread(boolean isReconnect, boolean isFinish) {
            this.isReconnect = isReconnect;
            this.isFinish = isFinish;
        }

        @Override
        public void run() {
            SendParamsJson sendParamsJson = new SendParamsJson();
            sendParamsJson.setToken(tokenNumber);
            sendParamsJson.setMsg_id(258);
            String json = JSON.toJSONString(sendParamsJson);
            HikLog.infoLog(TAG, "disconnect command:" + json);

            // The queue is cleared before 258 is added; the client is closed later, either when
            // the 258 reply arrives or when the next InitThread starts.
            if (client != null) {
                client.clearQueue();
                client.addSendData(json.getBytes(Charset.forName("UTF-8")));
            }

            // The new InitThread does not wait for the 258 reply; it closes the old client itself
            // before connecting.
            if (isReconnect) {
                initThread = new InitThread();
                initThread.start();
            }

            if (!isReconnect) {
                initThread = null;
            }
            // Once util is null, getInstance creates a new instance on its next call.
            if (isFinish) {
                listenerMap.clear();
                util = null;
            }
        }
    }

    /**
     * 心跳测试
     */
    private class HeartBeatThread extends Thread {
        /**
         * Cleared by the interrupt override, so a stop ends the loop even when the interrupt
         * arrives outside sleep.
         */
        private boolean isRunning = true;
        /**
         * Seconds since the last date_time request.
         */
        private int getTime = 0;

        @Override
        public void interrupt() {
            isRunning = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    // Example: getTime goes 0, 1, 2, 3, 4, so the first date_time request goes out
                    // after four one-second sleeps and then one every four seconds.
                    if (getTime == 4) {
                        sendRequest(AmbaUtil.getInstance().getTokenNumber(), 1,
                                null, "date_time");
                        getTime = 0;
                    }
                    getTime++;
                    beatTime++;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from stopHeartBeat or startHeartBeat lands here; isRunning is
                    // already false, so the loop ends.
                    e.printStackTrace();
                }
                // beatTime passes 10 on the eleventh second without a clearBeatTime call; the
                // thread then requests a reconnect and stops itself, so a new heartbeat needs
                // startHeartBeat.
                if (isRunning && beatTime > 10) {
                    HikLog.debugLog(TAG, "heartbeatthread close thread");
                    new CloseThread(true, false).start();
                    isRunning = false;
                }
            }
        }
    }

/*********************************************************************************
     * others
     **********************************************************************************/

    // 将服务端或其他返回的文件信息转化为本地映射的本地文件对象
    public DeviceFileModel getDeviceFileList(String str, String remoteType) {
        // Parses a listing reply: totalFileNum gives the total, param the current index, and each
        // listing entry becomes a MediaFileModel. A missing or empty listing gives an empty list.
        DeviceFileModel fileModel = new DeviceFileModel();
        List<MediaFileModel> list = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(str);
        fileModel.setTotal(jsonObject.getIntValue("totalFileNum"));
        fileModel.setCurrIndex(jsonObject.getIntValue("param"));
        JSONArray jsonArray = jsonObject.getJSONArray("listing");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                MediaFileModel mediaFileModel = new MediaFileModel();
                mediaFileModel.setRemoteType(remoteType);
                String filePath = json.getString("name");
                mediaFileModel.setFileName(filePath);
                // An unknown remoteType gives a null device path, so getHTTPUrl returns null and
                // the model's path is null.
                mediaFileModel.setPath(getHTTPUrl(getDeviceFilePath(remoteType, filePath)));
                // Normal and event entries get file type 3 and a GPS path; any other type gets 2
                // and no GPS path.
                if (remoteType.equals(normalType) || remoteType.equals(eventType)) {
                    mediaFileModel.setFileType(3);
                    mediaFileModel.setThumbPath(FileUtil.getThumbPathWithThm(mediaFileModel.getPath()));
                    mediaFileModel.setGpsPath(FileUtil.getGPSUrl(FileUtil.getFileName(mediaFileModel.getPath())));
                } else {
                    mediaFileModel.setFileType(2);
                    mediaFileModel.setThumbPath(FileUtil.getThumbPathWithThm(mediaFileModel.getPath()));
                }
                // Time and start time are both derived by FileUtil from the file name.
                mediaFileModel.setTime(FileUtil.getFileTimeInMillis(filePath));
                mediaFileModel.setStartTime(FileUtil.getFileDateTime(filePath));
                list.add(mediaFileModel);
            }

        }
        fileModel.setFileList(list);
        return fileModel;
    }

    public String getDeviceFilePath(String remoteType, String fileName) {
        // Example: with normalType "a" and normalPath "/x", remoteType "a" and fileName "f.mp4"
        // give "/x/f.mp4". Unmatched types give null, and the fields are read directly, without
        // the getters' preferences fallback.
        String filePath = null;
        if (remoteType.equals(normalType)) {
            filePath = normalPath + File.separator + fileName;
        } else if (remoteType.equals(eventType)) {
            filePath = eventPath + File.separator + fileName;
        } else if (remoteType.equals(imgType)) {
            filePath = imgPath + File.separator + fileName;
        } else {
            filePath = null;
        }

        return filePath;
    }

    public static NotificationJson getNotificationJSON(String json) {
        // Maps a notification reply onto NotificationJson through fastjson.
        return JSON.parseObject(json, NotificationJson.class);
    }

    public static String getHTTPUrl(String url) {
        if (url != null) {
            return "http://" + getInstance().getServerAddress() + "/" + "SMCAR" + "/" + "DOWNLOAD"
                    + url;
        }
        return null;
    }

    public static boolean isCardError(String status) {
        // Case-insensitive match against five SD status strings; null gives false.
        return ("SD_err".equalsIgnoreCase(status)
                || "SD_abnormal".equalsIgnoreCase(status)
                || "SD_full".equalsIgnoreCase(status)
                || "SD_panic".equalsIgnoreCase(status)
                || "SD_format_err".equalsIgnoreCase(status));
    }
}
