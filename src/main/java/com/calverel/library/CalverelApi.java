/*
 * A singleton that talks to a device over one of two transports: an RTSPClient socket that
 * InitThread opens with retries, or DeviceCommunication. Each request gets a number from the
 * shared counter msgHeaderNo, and its response listener is stored under that number before the
 * JSON text is sent. Replies come into mCallBack as hex text. There they are buffered, split into
 * frames that each start with a 12-byte header, decrypted with the key given to initTokenAndKey,
 * and posted to mHandler. handleMessage then picks a static result handler by message id and looks
 * up the listener by frame number. Before connecting, set the server IP and port. initTokenAndKey
 * must run before sendRequest will send. After that call, HeartBeatThread polls the device time
 * every four seconds and reconnects after five polls go unanswered.
 */
package com.calverel.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.calverel.library.api.AdasApi;
import com.calverel.library.api.CapabilityApi;
import com.calverel.library.api.CustomApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.api.MediaApi;
import com.calverel.library.api.NetworkApi;
import com.calverel.library.api.PlatformApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.listener.UploadFileListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetSettingBO;
import com.calverel.library.model.bo.SetSettingBO;
import com.calverel.library.model.dto.GetSettingDTO;
import com.calverel.library.model.dto.SetSettingDTO;
import com.calverel.library.model.dto.SetTimeZoneDTO;
import com.calverel.library.util.CallBack;
import com.calverel.library.util.CalverelLog;
import com.calverel.library.util.DeviceCommunication;
import com.calverel.library.util.NetworkUtil;
import com.calverel.library.util.ParseUtil;
import com.calverel.library.util.RTSPClient;
import com.calverel.library.util.WeakReferenceHandler;
import com.hikvision.encryptelibrary.AESUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mHandler is built with this instance, and handleMessage below is the IHandler callback where
 * Messages posted through it are handled: connect results from the threads, send failures, and
 * decoded replies from mCallBack.
 */
public class CalverelApi implements WeakReferenceHandler.IHandler{

    /**
     * Keys of the JSON replies: mCallBack reads msgId to choose the handler case, and
     * handleMessage writes msgNo into each reply before it goes to the result handler.
     */
    public static final String PARAM_CHANNEL_NO = "chanNo";
    public static final String PARAM_MSG_ID = "msgId";
    public static final String PARAM_MSG_NO = "msgNo";
    public static final String PARAM_PARAM = "param";
    public static final String PARAM_RVAL = "rval";
    public static final String PARAM_TOKEN = "token";
    public static final String TAG = "CalverelApi";

    /**
     * Created lazily by getInstance; cleared only by a CloseThread built with isFinish set.
     */
    private static CalverelApi api;
    private final WeakReferenceHandler<CalverelApi> mHandler = new WeakReferenceHandler<>(this);
    /**
     * Second transport. It is used by connectWithNetty, sendRequestWithNetty and
     * sendRequestStartWithNetty, and it is given mCallBack, so its data goes through the same
     * frame parser as the RTSPClient data.
     */
    private DeviceCommunication mDeviceCommunication = new DeviceCommunication();
    private InitThread initThread;
    private HeartBeatThread heartBeatThread;
    private RTSPClient client;
    /**
     * Attempt counter for InitThread. connect, disconnect and a success or failure reset it. A
     * restart at the halfway point keeps it, so the new thread counts on from there.
     */
    private int initCount;
    /**
     * Cleared by disconnect and set again when InitThread runs. While false, handleMessage drops
     * every message and the InitThread retry loop stops.
     */
    private boolean isRun = true;
    /**
     * Hex text received but not yet parsed. A frame cut across two callbacks waits here until the
     * rest is appended.
     */
    private StringBuilder mResultBuilder = new StringBuilder();
    /**
     * Shared request counter. sendRequest, sendRequestWithOldProtocol, getRequestID and
     * sendRequestStartWithNetty raise it under the write lock. mCallBack also reads it: while it
     * equals 1, incoming data is treated as the start-session reply.
     */
    private int msgHeaderNo = 0;
    /**
     * Response listeners keyed by request number. handleMessage removes an entry when its reply
     * arrives, so each listener is looked up once per number.
     */
    private SparseArray<CalverelResponseListener> mSparseArray = new SparseArray<>();
    /**
     * Cancel flags keyed by request number. The send methods store false; cancelRequest stores
     * true. Entries are never removed here.
     */
    private SparseBooleanArray mCanceledSparseArray = new SparseBooleanArray();
    /**
     * Last notification-listener id handed out. Ids start at 1 and go up, so a removed id is not
     * given out again.
     */
    private int mNotificationListenerNum = 0;
    private SparseArray<NotificationListener> mNotificationListenerSparseArray = new SparseArray<>();
    private ConnectListener mConnectListener;
    private DisconnectListener mDisconnectListener;
    /**
     * Guards msgHeaderNo, mSparseArray and the client reference. Only the write side is taken
     * anywhere in this class.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Key for AESUtils. It is set only by the new-protocol branch of initTokenAndKey and used both
     * to decrypt incoming frames and to encrypt Netty sends.
     */
    private String aesKey;
    /**
     * sendRequest refuses to send until this is true. initTokenAndKey sets it in all three of its
     * branches.
     */
    private boolean isTokenGotten;
    private int token;
    /**
     * Number of heartbeat polls sent since the last AE_GET_SETTING reply. Once it passes 4,
     * HeartBeatThread tears the link down.
     */
    private int beatTime;
    private boolean isNewProtocol;
    /**
     * Turned off by initTokenAndKey for the new protocol. The heartbeat checks it each time a time
     * poll is answered.
     */
    private boolean isAutoSyncTime = false;
    private boolean isTimezone = false;
    /**
     * Replaced in connect by the country of the resource locale. It is appended to the time-zone
     * string that setDateTimeWithTimezone sends.
     */
    private String mCountry = "CN";
    private int mCharacterSet = 1; //1:utf-8  0:gb2312
    /**
     * Prefixes that the current SSID must start with (a case-sensitive startsWith) before connect
     * goes on.
     */
    private final String[] mAllowedSsid = new String[]{
            "HIKVISION",
            "EZVIZ",
            "WAYCOME",
            "WAYCOME"};
    /**
     * Receives output from both transports. A CONNECT_FAILURE_ID error is turned into a handler
     * message and nothing is parsed. Otherwise the text is hex and is decoded in one of two ways,
     * depending on whether the start-session reply is still pending.
     */
    private CallBack mCallBack = new CallBack() {

        @Override
        public void getMessage(String result, int errorMsgId) {
            CalverelLog.infoLog(TAG, "get result is "+ result + " errorMsgId: " + errorMsgId);

            if (errorMsgId == CalverelConstants.CONNECT_FAILURE_ID) {
                Message message = Message.obtain();
                message.what = CalverelConstants.CONNECT_FAILURE_ID;
                message.obj = "connect failed";
                mHandler.sendMessage(message);
                return;
            }

            // At this point msgHeaderNo is still the field. While only the start-session request
            // has been numbered, the whole chunk is taken as plain UTF-8 text with no frame header
            // and posted as AE_START_SESSION for request 1.
            if (msgHeaderNo == 1) {
                byte[] bytes =  ParseUtil.hexStrToBytes(result);
                if(bytes == null){
                    CalverelLog.errorLog(TAG, "hexStrToBytes == null");
                    return;
                }
                String decodeString = new String(bytes, Charset.forName("UTF-8"));
                CalverelLog.infoLog("HuiYan", "get start session result is " + decodeString);
                sendClientResult(msgHeaderNo, CalverelConstants.AE_START_SESSION, decodeString);
            } else {
                // This literal from the transport becomes SEND_FAILURE_ID, which handleMessage
                // reports to mConnectListener with result 998.
                if ("amba_send_failed".equalsIgnoreCase(result)){
                    Message message = Message.obtain();
                    message.what = CalverelConstants.SEND_FAILURE_ID;
                    message.obj = "connect failed";
                    mHandler.sendMessage(message);
                } else {
                    // The new chunk is appended first, so a frame split over two callbacks can be
                    // rebuilt from the end of the last chunk and the start of this one.
                    mResultBuilder.append(result);
                    // Hex text of the four marker bytes that getMsgHeader writes at the start of
                    // every frame.
                    String headerFlag = "41424243";
                    int indexLeft;
                    String msgStr;
                    String encryptStr, decryptStr, msgLenStr;
                    // From here on, the local msgHeaderNo shadows the field; it holds the request
                    // number parsed from each frame.
                    int msgHeaderNo, msgLen, msgHeaderLen, msgId;
                    // Each pass handles one whole frame at the front of the buffer. The loop ends
                    // when no marker is left, when fewer than 12 bytes are buffered, or when the
                    // body is not yet complete.
                    while ((mResultBuilder.toString().indexOf(headerFlag) != -1)) {
                        indexLeft = mResultBuilder.toString().indexOf(headerFlag);
                        // Any text before the marker is thrown away, so the header fields are
                        // always read from offset 0.
                        if (indexLeft != 0) {
                            CalverelLog.infoLog(TAG, "delete start = " + indexLeft);
                            mResultBuilder.delete(0, indexLeft);
                        }
                        result = mResultBuilder.toString();
                        // The whole buffer is converted each pass, because the body length is only
                        // known after the header has been read.
                        byte[] bufferedBytes =  ParseUtil.hexStrToBytes(result);

                        // 12 is the header size: 4 marker bytes, 4 for the request number, 4 for
                        // the body length, matching getMsgHeader.
                        if(bufferedBytes != null && bufferedBytes.length >= 12) {
                            msgStr = new String(bufferedBytes, Charset.forName("UTF-8"));
                            byte[] msgHeader = new byte[12];
                            System.arraycopy(bufferedBytes,
                                    0, msgHeader, 0, 12);

                            // Reset so that, if header parsing throws, both fields fall back to 0
                            // and the previous frame's values are not reused.
                            msgHeaderNo = 0;
                            msgLen = 0;
                            try {
                                byte[] msgHeaderNoBytes = new byte[]{
                                        msgHeader[4],
                                        msgHeader[5],
                                        msgHeader[6],
                                        msgHeader[7]};
                                byte[] msgLenBytes = new byte[]{
                                        msgHeader[8],
                                        msgHeader[9],
                                        msgHeader[10],
                                        msgHeader[11]};
                                msgHeaderNo = ParseUtil.byteArrayToInt(msgHeaderNoBytes, 0);
                                msgLen = ParseUtil.byteArrayToInt(msgLenBytes, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            CalverelLog.infoLog(TAG, "msgHeaderNo = " + msgHeaderNo + " msgLen = " + msgLen);

                            msgHeaderLen = 12;

                            CalverelLog.infoLog(TAG, "msgHeaderLen = " + msgHeaderLen + " msgLen = " + msgLen
                                    + " msgStr = " + msgStr.length());

                            // An incomplete body leaves the buffer as it is and waits for the next
                            // callback. For example, a header saying 40 body bytes needs 52
                            // characters after decoding; with 50 the loop stops here.
                            if (msgHeaderLen + msgLen > msgStr.length()) {
                                CalverelLog.infoLog(TAG, (msgHeaderLen + msgLen) + " > " + msgStr.length());
                                break;
                            }

                            // The body is the encrypted text that follows the header; it is
                            // decrypted below with the AES key.
                            encryptStr = msgStr.substring(msgHeaderLen, msgHeaderLen + msgLen);

                            CalverelLog.infoLog(TAG, "message start decrypt = " + encryptStr);

                            // mCharacterSet 0 picks the GB2312 decrypt; any other value uses the
                            // plain AESDecrypt.
                            if(mCharacterSet == 0){
                                decryptStr = AESUtils.AESDecryptGB2312(encryptStr, aesKey, 32 * 1024);
                            }else {
                                decryptStr = AESUtils.AESDecrypt(encryptStr, aesKey, 32 * 1024);
                            }
                            CalverelLog.infoLog("HuiYan", "message end decrypt = " + decryptStr);
                            // Reset for each frame, so a body that fails to parse or has no msgId
                            // is posted with id 0, not with the last frame's id.
                            msgId = 0;
                            try {
                                JSONObject mObject = new JSONObject(decryptStr);
                                msgId = mObject.getInt(PARAM_MSG_ID);
                            } catch (Exception e) {
                                CalverelLog.infoLog(TAG, e.getMessage());
                            }

                            // Posts the decrypted JSON with msgId as the message type and the
                            // frame number as arg1; handleMessage later pairs it with the
                            // listener.
                            sendClientResult(msgHeaderNo, msgId, decryptStr);
                            String msgHeaderStr = ParseUtil.bytesToHexString(msgHeader);
                            msgLenStr = ParseUtil.bytesToHexString(encryptStr.getBytes());
                            if (msgHeaderStr != null && msgLenStr != null) {
                                // Removes exactly one frame's worth of hex: 24 characters of
                                // header plus two per body byte. For a 40-byte body that is 24 +
                                // 80 = 104 characters, which leaves the next frame at the front.
                                mResultBuilder.delete(0, msgHeaderStr.length() + msgLenStr.length());
                            }
                        }else { //数据没接收完，跳出循环
                            break;
                        }
                    }

                    CalverelLog.infoLog(TAG, "after while message = " + mResultBuilder.toString());
                }
            }
        }
    };

    private CalverelApi(){

    }

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static CalverelApi getInstance() {
        if (api == null) {
            api = new CalverelApi();
        }
        return api;
    }

    /**
     * Stored in CalverelConstants, where both connect paths read it, so it must be set before
     * connecting.
     */
    public void setServerIP(String serverIP) {
         CalverelConstants.mServerIP = serverIP;
    }

    /**
     * InitThread builds its socket address from this port together with the IP, and
     * connectWithNetty passes both to DeviceCommunication.
     */
    public void setServerPort(int serverPort) {
         CalverelConstants.mServerPort = serverPort;
    }

    /**
     * The next numbered request takes this value plus one. mCallBack also compares the value with
     * 1 to choose the start-session path.
     */
    public void setMsgHeaderNo(int msgHeaderNo) {
        this.msgHeaderNo = msgHeaderNo;
    }

    public int getMsgHeaderNo() {
        return msgHeaderNo;
    }

    public int getToken() {
        return token;
    }

    /**
     * Passing false makes sendRequest return -1 until initTokenAndKey runs again.
     */
    public void setTokenGotten(boolean isGet) {
        this.isTokenGotten = isGet;
    }

    public boolean getTokenGotten() {
        return isTokenGotten;
    }

    public boolean isNewProtocol(){
        return isNewProtocol;
    }

    /**
     * To set whether the system automatically synchronize time
     * @param isSync
     */
    public void setAutoSyncTime(boolean isSync) {
        this.isAutoSyncTime = isSync;
    }

    public void setTimezone(boolean use) {
        this.isTimezone = use;
    }

    /**
     * Reads the flag of the latest InitThread. It is false before the first connect and after a
     * plain disconnect, because CloseThread then sets initThread to null.
     */
    public boolean isConnecting() {
        return initThread != null ? initThread.isConnecting : false;
    }

    /**
     * Reports only the RTSPClient link; the Netty link is reported separately by isNettyConnected.
     */
    public boolean isConnected() {
        return client != null ? client.isConnected() : false;
    }

    public boolean isNettyConnecting() {
        return mDeviceCommunication.isConnecting();
    }

    public boolean isNettyConnected() {
        return mDeviceCommunication.isConnected();
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCharacterSet(int characterSet) {
        this.mCharacterSet = characterSet;
    }

    public int getCharacterSet() {
        return this.mCharacterSet;
    }

    /**
     * only for new protocol:
     * get token to encrypt or decrypt message
     * @param token
     * @param key
     */
    public void initTokenAndKey(int token, String key) {
        // Logs only whether a key is present, never the key itself.
        CalverelLog.infoLog(TAG, "initTokenAndKey, key is " + (key == null ? "null" : "set"));
        // The token is stored and isTokenGotten is set before the key is checked, so sendRequest
        // is unblocked even when the key turns out null or empty.
        this.token = token;
        this.isTokenGotten = true;

        if (key == null) { //非新协议
            isNewProtocol = false;
            // A null key means the device uses the old protocol: isNewProtocol is cleared and the
            // RTSPClient link is torn down using the stored disconnect listener.
            disconnect(mDisconnectListener);
        } else if ("".equalsIgnoreCase(key)) { //加密类型失败
            // An empty key is reported as a connect failure with a blank BaseModel; no key is
            // stored and no heartbeat starts.
            if (null != mConnectListener) {
                BaseModel baseModel = new BaseModel();
                mConnectListener.onConnectFailed(baseModel);
            }
        } else { //新协议
            isNewProtocol = true;
            // The key is kept here for Netty sends and incoming frames, and also given to the
            // current RTSPClient so that it can encrypt too.
            this.aesKey = key;
            if (client != null) {
                client.setAesKey(key);
            }
            // Auto time sync is switched off, then the heartbeat begins polling the device time
            // every four seconds.
            setAutoSyncTime(false);
            startHeartBeat();
        }
    }

    /**
     * send request
     * @param data
     * @param listener
     * @return msgNo: the msgNo generated by software system, it is related with seq
     */
    public int sendRequest(String data, CalverelResponseListener listener) {
        // Requests made before initTokenAndKey are refused with -1. Nothing is registered and no
        // failure message is posted.
        if(!isTokenGotten) {
            CalverelLog.infoLog("HuiYan", "token is not gotten yet!!!");
            return -1;
        }

        // In mirror mode no request goes out; -1 is returned and the counter is left unchanged.
        if(CalverelConstants.isUseForMirror){
            CalverelLog.infoLog("HuiYan", "don't sendRequest: is using for Mirror");
            return -1;
        }

        // One write lock covers the increment, the listener registration and the enqueue, so
        // request numbers follow the order in which data is queued.
        rwl.writeLock().lock();

        msgHeaderNo++;
        CalverelLog.infoLog("HuiYan", data + " will send");

        // The listener is registered before the data is queued, so a fast reply always finds it.
        // The cancel flag is set to false for this number.
        mSparseArray.put(msgHeaderNo, listener);
        mCanceledSparseArray.put(msgHeaderNo, false);

        // When not connected, SEND_FAILURE_ID is posted (reported as result 998) and -1 is
        // returned. The listener stays in mSparseArray under the used number.
        if(client != null && client.isConnected()){
            client.addSendDataString(msgHeaderNo, data);
            rwl.writeLock().unlock();
            return msgHeaderNo;
        } else {
            Message message = Message.obtain();
            message.what = CalverelConstants.SEND_FAILURE_ID;
            message.obj = "connect failed";
            mHandler.sendMessage(message);
            rwl.writeLock().unlock();
            return -1;
        }
    }

    /**
     * send request (use for old protocol)
     * @param data
     * @param listener
     * @return msgNo: the msgNo generated by software system, it is related with seq
     */
    public int sendRequestWithOldProtocol(String data, CalverelResponseListener listener) {
        // Unlike sendRequest, this path does not wait for the token; it only refuses in mirror
        // mode.
        if (CalverelConstants.isUseForMirror) {
            CalverelLog.infoLog("HuiYan", "don't sendRequestWithOldProtocol: is using for Mirror");
            return -1;
        }

        rwl.writeLock().lock();

        msgHeaderNo++;
        CalverelLog.infoLog("HuiYan", data + " will send");

        mSparseArray.put(msgHeaderNo, listener);
        mCanceledSparseArray.put(msgHeaderNo, false);

        if(client != null && client.isConnected()){
            // The old protocol gives the client raw UTF-8 bytes through addSendData, not the
            // string form that sendRequest uses.
            client.addSendData(msgHeaderNo, data.getBytes(Charset.forName("UTF-8")));
            rwl.writeLock().unlock();
            return msgHeaderNo;
        } else {
            Message message = Message.obtain();
            message.what = CalverelConstants.SEND_FAILURE_ID;
            message.obj = "connect failed";
            mHandler.sendMessage(message);
            rwl.writeLock().unlock();
            return -1;
        }
    }

    /**
     * Reserves a number without sending anything. Its caller is expected to pass the number to
     * sendRequestWithNetty, which does not raise the counter.
     */
    public int getRequestID() {
        int tmp = 0;
        rwl.writeLock().lock();
        msgHeaderNo++;
        tmp = msgHeaderNo;
        rwl.writeLock().unlock();

        return tmp;
    }

    /**
     * send request (use for new protocol)
     * @param data
     * @param listener
     * @return msgNo: the msgNo generated by software system, it is related with seq
     */
    public int sendRequestWithNetty(int msgNo, String data, CalverelResponseListener listener) {

        CalverelLog.infoLog("HuiYan", data + " will send");

        // Only the map update is locked; the connection check and the send happen outside the
        // lock.
        rwl.writeLock().lock();
        mSparseArray.put(msgNo, listener);
        mCanceledSparseArray.put(msgNo, false);
        rwl.writeLock().unlock();

        // When Netty is down, -1 is returned with no failure message, but the listener is already
        // registered under msgNo.
        if (mDeviceCommunication.isConnected()) {
            addSendDataString(msgNo, data);
            return msgNo;
        } else {
            return -1;
        }
    }

    /**
     * send data with Netty
     * @param msgNo
     * @param data
     */
    private void addSendDataString(int msgNo, String data) {
        String encryptedStr = data;
        // message 1 (start session) is sent unencrypted
        if (1 != msgNo) {
            encryptedStr = AESUtils.AESEncrypt(data, aesKey);
        }
        // If encryption gives an empty result, nothing is sent, and the caller still gets msgNo
        // back from sendRequestWithNetty.
        if (TextUtils.isEmpty(encryptedStr)) {
            return;
        }

        // The header's length field and the body copied below both come from the default-charset
        // bytes of encryptedStr, so they match. A 32-byte body gives a 44-byte packet.
        byte[] msgHeader = getMsgHeader(msgNo, encryptedStr.getBytes().length);
        // Holds the header's hex text followed by the encrypted text; it is used only for the log
        // line.
        String base64Str = ParseUtil.bytesToHexString(msgHeader);
        base64Str += encryptedStr;

        CalverelLog.infoLog(TAG, "send data is " + base64Str);

        // Packet layout: the 12 header bytes, then the body, as one buffer for
        // DeviceCommunication.sendData.
        byte[] dataBuf = new byte[msgHeader.length + encryptedStr.getBytes().length];
        System.arraycopy(msgHeader, 0, dataBuf, 0, msgHeader.length);
        System.arraycopy(encryptedStr.getBytes(), 0, dataBuf, msgHeader.length, encryptedStr.getBytes().length);

        mDeviceCommunication.sendData(dataBuf);
    }

    /**
     * add msgHeader for send byte[]
     * @param msgNo
     * @param length
     */
    private byte[] getMsgHeader(int msgNo, int length) {
        // Same layout that mCallBack reads: marker bytes at 0 to 3, request number at 4 to 7, body
        // length at 8 to 11.
        byte[] msgHeader = new byte[12];
        System.arraycopy(new byte[]{
                        (byte) 0x41, (byte) 0x42, (byte) 0x42, (byte) 0x43},
                0, msgHeader, 0, 4);
        // Byte order comes from ParseUtil.intToByteArray, paired with ParseUtil.byteArrayToInt on
        // the receive side.
        System.arraycopy(ParseUtil.intToByteArray(msgNo), 0, msgHeader, 4, 4);
        System.arraycopy(ParseUtil.intToByteArray(length), 0, msgHeader, 8, 4);
        return msgHeader;
    }

    /**
     * the request to send start session
     */
    public int sendRequestStartWithNetty(String data, CalverelResponseListener listener) {
        // The start-session request is sent as plain UTF-8 with no header and no encryption. Its
        // reply is decoded as start session only while msgHeaderNo is 1, so it must be the first
        // numbered request.
        rwl.writeLock().lock();
        msgHeaderNo++;
        CalverelLog.infoLog("HuiYan", data + " will send");

        mSparseArray.put(msgHeaderNo, listener);
        mCanceledSparseArray.put(msgHeaderNo, false);
        rwl.writeLock().unlock();

        if (mDeviceCommunication.isConnected()) {
            mDeviceCommunication.sendData(data.getBytes(Charset.forName("UTF-8")));
            return msgHeaderNo;
        } else {
            return -1;
        }
    }

    /**
     * Not locked. Each call returns a new id, the value to pass to removeNotificationListener
     * later.
     */
    public int addNotificationListener(NotificationListener listener) {
        mNotificationListenerNum++;
        mNotificationListenerSparseArray.put(mNotificationListenerNum, listener);
        return mNotificationListenerNum;
    }

    public void removeNotificationListener(int ID) {
        mNotificationListenerSparseArray.remove(ID);
    }

    /**
     * Does not stop the send. The reply still arrives, and handleMessage drops it without calling
     * the listener. An unknown ID simply gets a true entry.
     */
    public void cancelRequest(int ID) {
        mCanceledSparseArray.put(ID, true);
    }

    /**
     * Listeners are cleared, but the counters and cancel flags stay. A later reply for a pending
     * number reaches its result handler with a null listener.
     */
    public void clearAll() {
        mSparseArray.clear();
        mNotificationListenerSparseArray.clear();
    }

    /**
     * the request to upgrade Firmware through file path with socket
     * @param ip
     * @param filePath
     * @param serverUrl
     */
    public void upgradeFirmware(Context context, String ip, String filePath, String serverUrl, UploadFileListener listener) {
        // Hands the upload straight to NetworkUtil; nothing in this class's connection state is
        // used or changed.
        NetworkUtil.uploadFileViaSocketInThread(context, ip, filePath, serverUrl, listener);
    }

    /**
     * set the listener to listen whether received data when connected the device
     * @param listener
     */
    public void setConnectListener(ConnectListener listener) {
        mConnectListener = listener;
    }

    /**
     * set the listener to listen whether received data when disconnect the device
     * @param listener
     */
    public void setDisconnectListener(DisconnectListener listener) {
        mDisconnectListener = listener;
    }

    /**
     * connect the device (use for old protocol)
     */
    public void connect(Context context, ConnectListener listener) {

        if (context == null) {
            CalverelLog.errorLog(TAG, "context can not be null!");
            return;
        }

        // A second connect during a connect is ignored, and the earlier listener stays in place.
        if (initThread != null && initThread.isConnecting) {
            CalverelLog.errorLog(TAG, "client is connecting,please wait the connecting finish");
            return;
        }

        mConnectListener = listener;
        // only connect when the current ssid starts with an allowed prefix
        String ssid = NetworkUtil.getCurrentSsid(context);
        boolean isAllowed = false;
        // The SSID is accepted if it starts with any allowed prefix. An empty or null SSID is
        // never accepted.
        if(mAllowedSsid != null && mAllowedSsid.length > 0){
            for(String allowedSsid : mAllowedSsid){
                if(!TextUtils.isEmpty(ssid)
                        && ssid.startsWith(allowedSsid)){
                    isAllowed = true;
                    break;
                }
            }
        }

        // Rejection goes through the handler, so the listener gets onConnectFailed with result 999
        // and this message text.
        if(!isAllowed){
            CalverelLog.errorLog(TAG, "ssid is not allowed " + ssid);
            Message message = Message.obtain();
            message.what = CalverelConstants.CONNECT_FAILURE_ID;
            message.obj = "ssid is not allowed";
            mHandler.sendMessage(message);
            return;
        }

        // The country is taken from the app's resource locale at connect time, for use in later
        // time-zone updates.
        mCountry = context.getResources().getConfiguration().locale.getCountry();
        CalverelLog.infoLog(TAG, "mCountry = " + mCountry);

        // Resetting the count gives the new InitThread the full budget of 20 one-second attempts.
        initCount = 0;
        initThread = new InitThread();
        initThread.start();
    }

    /**
     * disconnect the device
     */
    public void disconnect(DisconnectListener listener){
        // The listener is stored for CloseThread to call. Clearing isRun stops any InitThread loop
        // and makes handleMessage drop later messages.
        mDisconnectListener = listener;
        initCount = 0;
        isRun = false;
        stopHeartBeat();
        // Reconnect off: CloseThread closes the client and posts onDisconnectSuccess on the main
        // looper.
        CloseThread mCloseThread = new CloseThread(false,false);
        mCloseThread.start();
    }

    /**
     * connect the device with Netty
     */
    public void connectWithNetty(ConnectListener listener) {
        // No IP, an existing link, or a connect in progress makes this return silently; the
        // listener is not called.
        if (TextUtils.isEmpty(CalverelConstants.mServerIP)
                || mDeviceCommunication.isConnected()
                || mDeviceCommunication.isConnecting()) {
            return;
        }

        mDeviceCommunication.connectDevice(CalverelConstants.mServerIP, CalverelConstants.mServerPort, listener, mCallBack);
    }

    /**
     * disconnect the device with Netty
     */
    public void disconnectWithNetty(DisconnectListener listener){
        // The heartbeat is stopped first, so it cannot start a reconnect while Netty is shutting
        // down.
        stopHeartBeat();
        mDeviceCommunication.disconnect(listener);
    }

    private class InitThread extends Thread {

        /**
         * Starts true and is cleared on every exit path except an interrupt. isConnecting() reads
         * it through initThread.
         */
        private boolean isConnecting = true;
        /**
         * With the halfway restart, about 20 attempts in all: the first thread tries 1 to 9 and
         * restarts at 10, and the second tries 11 to 20 and fails at 21.
         */
        private static final int MAX_TRY_COUNT = 20;

        @Override
        public void run() {
            // In mirror mode the thread gives up at once and reports a connect failure.
            if(CalverelConstants.isUseForMirror){
                isConnecting = false;
                Message message = Message.obtain();
                message.what = CalverelConstants.CONNECT_FAILURE_ID;
                message.obj = "connect failed";
                mHandler.sendMessage(message);
                return;
            }
            // Set again here, so a connect after disconnect lets handleMessage process messages
            // once more.
            isRun = true;
            try {
                // Any earlier client is closed and dropped under the write lock, so a send cannot
                // queue data on it mid-close.
                rwl.writeLock().lock();

                if (client != null){
                    CalverelLog.debugLog(TAG, "close rtsp in init thread");
                    client.closeRtsp();
                    client = null;
                }
                rwl.writeLock().unlock();

                // A new client is built from the shared IP and port and wired to mCallBack before
                // start, so no data arrives before the parser is attached.
                client = new RTSPClient(new InetSocketAddress(CalverelConstants.mServerIP, CalverelConstants.mServerPort));
                client.setCallBackListener(mCallBack);

                client.start();
                CalverelLog.infoLog(TAG, "InitThread run");

                // Polls once a second. The loop ends on connection, on disconnect (isRun false),
                // or when client is set to null elsewhere.
                while (isRun && client != null && !client.isConnected()) {

                    initCount++;
                    // Past 20 attempts the connect fails: CONNECT_FAILURE_ID is posted and the
                    // count is reset for the next connect.
                    if (initCount > MAX_TRY_COUNT) {

                        CalverelLog.errorLog(TAG, "init count is max than MAX_TRY_COUNT");
                        Message message = Message.obtain();
                        message.what = CalverelConstants.CONNECT_FAILURE_ID;
                        message.obj = "connect failed";
                        mHandler.sendMessage(message);
                        initCount = 0;
                        isConnecting = false;
                        return;
                    }

                    // At the 10th attempt this thread stops and a CloseThread starts a fresh
                    // InitThread. initCount is not reset, so the new thread counts on from 10.
                    if (initCount == (MAX_TRY_COUNT/2)) {
                        CalverelLog.errorLog(TAG, "init count is max than half of MAX_TRY_COUNT");
                        CloseThread mCloseThread = new CloseThread(true,false);
                        mCloseThread.start();
                        return;
                    }

                    sleep(1000);
                }

                // Leaving the loop because isRun went false means disconnect was called; nothing
                // is reported, since handleMessage would drop it anyway.
                if (!isRun) {
                    CalverelLog.infoLog(TAG, "InitThread Connected failed");
                    initCount = 0;
                    isConnecting = false;
                    return;
                }

                CalverelLog.infoLog(TAG, "InitThread Connected success");

                // Reaching here means the client reported connected; the success id is posted and
                // handleMessage calls onConnectSuccess with result 0.
                initCount = 0;
                isConnecting = false;
                Message message = Message.obtain();
                message.what = CalverelConstants.CONNECT_SUCCESS_ID;
                mHandler.sendMessage(message);

            } catch (InterruptedException e) {
                CalverelLog.errorLog(TAG, "InterruptedException : " + e.getMessage());
                Message message = Message.obtain();
                message.what = CalverelConstants.CONNECT_FAILURE_ID;
                message.obj = "InterruptedException";
                mHandler.sendMessage(message);
            }
        }
    }

    private class CloseThread extends Thread{

        /**
         * isReconnect chooses between restarting InitThread and a full close; isFinish also drops
         * the singleton.
         */
        private boolean isReconnect,isFinish;
        CloseThread(boolean isReconnect, boolean isFinish){
            this.isReconnect = isReconnect;
            this.isFinish = isFinish;
        }
        @Override
        public void run() {

            // Reconnect only starts a new InitThread. That thread closes the old client itself
            // before building a new one.
            if(isReconnect){
                initThread = new InitThread();
                initThread.start();
            }else{
                // Clearing initThread makes isConnecting() return false. The client's queue is
                // cleared before closing, so pending sends are discarded.
                initThread = null;
                rwl.writeLock().lock();

                if (client != null){
                    CalverelLog.infoLog(TAG, "close rtsp in close thread");
                    client.clearQueue();
                    client.closeRtsp();
                    client = null;
                }
                rwl.writeLock().unlock();
                if (mDisconnectListener != null) {
                    final BaseModel baseModel = new BaseModel();
                    // The disconnect callback is posted to the main looper, so the listener runs
                    // on the UI thread, not on this thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDisconnectListener.onDisconnectSuccess(baseModel);
                        }
                    });
                }
            }

            // With api cleared, the next getInstance call builds a new instance.
            if (isFinish) {
                api = null;
            }
        }

    }

    /**
     * beatTime is reset and any running heartbeat is stopped before a new one starts, so at most
     * one thread started here keeps polling.
     */
    public void startHeartBeat() {
        beatTime = 0;
        if(heartBeatThread != null)
            heartBeatThread.interrupt();

        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
    }

    public void stopHeartBeat() {
        if(heartBeatThread != null){
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    private class HeartBeatThread extends Thread{

        /**
         * Cleared by the overridden interrupt; the loop checks it each pass.
         */
        private boolean isRunning = true;
        /**
         * Seconds since the last poll. A poll is sent when it reaches 4, so one goes out about
         * every four seconds.
         */
        private int getTime = 0;

        @Override
        public void interrupt() {
            isRunning = false;
            super.interrupt();
        }

        @Override
        public void run() {

            while(isRunning) {

                try {

                    // Trace: the first four passes raise getTime from 0 to 4, one sleep each. The
                    // fifth pass sends the poll, resets to 0, then raises it to 1. Each poll adds
                    // to beatTime.
                    if (getTime == 4) {
                        GetSettingDTO request = new GetSettingDTO();
                        request.setType("dateTime");
                        SystemSettingApi.getSetting(request, new CalverelResponseListener<GetSettingBO>() {
                            @Override
                            public void onCalverelResponseSuccess(GetSettingBO bo) {
                                // A poll reply feeds the time sync only when auto sync is on.
                                // isTimezone picks whether the time zone is sent first.
                                if(isAutoSyncTime) {
                                    if (isTimezone) {
                                        setDateTimeWithTimezone(bo.getParam());
                                    } else {
                                        setDateTime(bo.getParam());
                                    }
                                }
                            }

                            @Override
                            public void onCalverelResponseFailure(BaseBO bo) {

                            }
                        });
                        getTime = 0;
                        beatTime++;
                    }

                    getTime++;

                    sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                // beatTime above 4 means five polls went unanswered, since any AE_GET_SETTING
                // reply resets it. That is roughly 20 seconds of silence.
                if(isRunning && beatTime > 4) {
                    CalverelLog.infoLog(TAG, "isRunning: " + isRunning +", beatTime: "+beatTime);
                    beatTime = 0;
                    CalverelLog.errorLog(TAG, "heartbeatthread close thread");
                    // Mirror mode only drops the Netty link. Otherwise a CloseThread restarts
                    // InitThread on the RTSPClient path.
                    if(CalverelConstants.isUseForMirror){
                        mDeviceCommunication.disconnect(null);
                    }else {
                        new CloseThread(true, false).start();
                    }
                    // The thread ends after a single reconnect; a new heartbeat needs
                    // startHeartBeat again.
                    isRunning = false;
                }
            }
        }
    }

    /**
     * Called from handleMessage for each AE_GET_SETTING reply. It is the heartbeat's proof that
     * the device still answers.
     */
    private void clearBeatTime() {
        CalverelLog.infoLog(TAG, "clear beat time: " + beatTime);
        beatTime = 0;
    }

    /**
     * set system time of device
     * @param datetime
     */
    private void setDateTime(String datetime) {
        // The device time is parsed and the phone time formatted in this one pattern, both in the
        // default time zone.
        SimpleDateFormat mSimpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if(TextUtils.isEmpty(datetime)){
                return;
            }
            Date date = mSimpleDateFormat.parse(datetime);
            long deviceMillis = date.getTime();
            long currentMillis = System.currentTimeMillis();

            // Absolute gap, so a device clock ahead or behind is treated the same. A 5000 ms gap
            // triggers a sync; a 2000 ms gap does not.
            long diffMillis = Math.abs(deviceMillis - currentMillis);

            if (diffMillis > 3000) {
                CalverelLog.infoLog(TAG, "auto sync time");
                // The phone's current time becomes the new device time. The result of the set
                // request is not checked.
                datetime = mSimpleDateFormat.format(currentMillis);
                SetSettingDTO request = new SetSettingDTO();
                request.setType("dateTime");
                request.setParam(datetime);
                SystemSettingApi.setSetting(request, new CalverelResponseListener<SetSettingBO>() {
                    @Override
                    public void onCalverelResponseSuccess(SetSettingBO bo) {
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO bo) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * set system time of device with timezone
     * @param datetime
     */
    private void setDateTimeWithTimezone(String datetime) {
        // Unlike setDateTime, the time sent is the phone clock moved to UTC, and the time zone is
        // set on the device before the time.
        final SimpleDateFormat mSimpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if(TextUtils.isEmpty(datetime)){
                return;
            }
            Date date = mSimpleDateFormat.parse(datetime);
            long deviceMillis = date.getTime();

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // The zone offset plus the DST offset is the local offset from UTC. A zone at +8 hours
            // with no DST gives 28,800,000 ms.
            int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            // The offset is subtracted, so the calendar's local fields read UTC wall time. The
            // comparison and the time sent below use that shifted value.
            calendar.add(Calendar.MILLISECOND, -offset);
            long currentMillis = calendar.getTime().getTime();

            long diffMillis = Math.abs(deviceMillis - currentMillis);

            if (diffMillis > 3000) {
                CalverelLog.infoLog(TAG, "auto sync time");
                final String newTime = mSimpleDateFormat.format(currentMillis);

                SetTimeZoneDTO request = new SetTimeZoneDTO();
                // A short display name is used as is when it contains GMT; otherwise getTimeZone
                // builds a GMT+hh:mm form from the raw offset.
                String timemessage = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                if(!timemessage.contains("GMT")){
                    timemessage = getTimeZone(false);
                }
                // The device gets the zone name and the country joined by a comma, for example
                // GMT+08:00,CN.
                request.setTimeZone(timemessage + "," + mCountry);
                // The time is set only after the time zone succeeds; a time-zone failure leaves
                // the device time unchanged.
                TimeApi.setTimeZone(request, new CalverelResponseListener<BaseBO>() {
                    @Override
                    public void onCalverelResponseSuccess(BaseBO bo) {
                        SetSettingDTO request = new SetSettingDTO();
                        request.setType("dateTime");
                        request.setParam(newTime);
                        SystemSettingApi.setSetting(request, new CalverelResponseListener<SetSettingBO>() {
                            @Override
                            public void onCalverelResponseSuccess(SetSettingBO bo) {
                            }

                            @Override
                            public void onCalverelResponseFailure(BaseBO bo) {

                            }
                        });
                    }

                    @Override
                    public void onCalverelResponseFailure(BaseBO bo) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * just like TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
     * @param isDST
     */
    private String getTimeZone(boolean isDST) {
        TimeZone timezone = TimeZone.getDefault();
        int offset;
        boolean negative;

        // Offsets are in minutes. isDST uses the current offset including daylight saving;
        // otherwise the raw offset.
        if (isDST) {
            offset = timezone.getOffset(System.currentTimeMillis()) / 60000;
        } else {
            offset = timezone.getRawOffset() / 60000;
        }

        // The sign is taken apart so the digits can be built from a positive value.
        if (offset < 0) {
            negative = true;
            offset = -offset;
        } else {
            negative = false;
        }

        StringBuilder buf = new StringBuilder(9);
        buf.append("GMT");
        buf.append(negative ? '-' : '+');

        // Hours are padded to two digits. A raw offset of 480 minutes gives GMT+08:00, and -300
        // gives GMT-05:00.
        String hours = Integer.toString(offset / 60);
        for (int i = 0; i < (2 - hours.length()); i++) {
            buf.append('0');
        }
        buf.append(hours);
        buf.append(':');

        String minutes = Integer.toString(offset % 60);
        buf.append(minutes);

        for (int i = 0; i < (2 - minutes.length()); i++) {
            buf.append('0');
        }

        return buf.toString();
    }

    /**
     * arg1 carries the frame's request number and what the message id; handleMessage reads them
     * back in that order.
     */
    private void sendClientResult(int msgNo, int what, String response) {
        CalverelLog.infoLog(TAG, "sendClientResult " + msgNo + " " + what);
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = msgNo;
        message.obj = response;
        mHandler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {

        // After disconnect, every message is dropped, including connect results and replies still
        // waiting in the queue.
        if(!isRun){
            return;
        }

        JSONObject obj = null;
        String result = "";
        int what = msg.what;
        int msgNo = msg.arg1;

        if (msg.obj != null) {
            result = msg.obj.toString();
        }
        CalverelLog.infoLog(TAG, "handle message = " + result);
        // Three link-state ids go to mConnectListener with results 0, 999 and 998. With no connect
        // listener, they fall through: their text is not JSON, so the message stops at the null
        // check below.
        if (CalverelConstants.CONNECT_SUCCESS_ID == what && mConnectListener != null) {
            BaseModel baseModel = new BaseModel();
            baseModel.setResult(0);
            mConnectListener.onConnectSuccess(baseModel);
            return;
        }else if(CalverelConstants.CONNECT_FAILURE_ID == what && mConnectListener != null){
            BaseModel baseModel = new BaseModel();
            baseModel.setResult(999);
            baseModel.setErrorMsg(result);
            mConnectListener.onConnectFailed(baseModel);
            return;
        }else if(CalverelConstants.SEND_FAILURE_ID == what && mConnectListener != null){
            BaseModel baseModel = new BaseModel();
            baseModel.setResult(998);
            baseModel.setErrorMsg(result);
            mConnectListener.onConnectFailed(baseModel);
            return;
        }

        // A body that is not JSON leaves obj null and the message is dropped; the waiting listener
        // stays registered.
        try {
            obj = new JSONObject(result);
        } catch (JSONException e) {
            CalverelLog.errorLog(TAG, e.getMessage());
        }

        if (obj == null) {
            CalverelLog.errorLog(TAG, "obj == null");
            return;
        }

        // Notifications go to every registered listener instead of a per-request listener; msgNo
        // becomes the model's serial number.
        if(CalverelConstants.AE_NOTIFICATION == what){
            NotificationModel model = new NotificationModel();
            model.setSerialNum(msgNo);
            model.setType(obj.optString("type"));
            model.setParam(obj.optString(PARAM_PARAM));
            try {
                // The param value is parsed as an array of file entries. If it is not an array,
                // JSONException skips the file list, but the model is still delivered.
                JSONArray array = new JSONArray(obj.optString(PARAM_PARAM));
                List<FileModel> fileModels = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    FileModel item = new FileModel();
                    item.setFilePath(jsonObject.optString("name"));
                    item.setThumbPath(jsonObject.optString("thumbnail"));
                    String startTime = jsonObject.optString("startTime");
                    String stopTime = jsonObject.optString("stopTime");
                    item.setStartTime(startTime);
                    // Duration is filled only when stopTime is present; start time and category
                    // are set either way.
                    if(!TextUtils.isEmpty(stopTime)){
                        item.setDuration(ParseUtil.getDurationByTimes(startTime, stopTime));
                    }
                    item.setCategory(jsonObject.optInt("category"));
                    fileModels.add(item);
                }
                model.setFileList(fileModels);
            } catch(JSONException e) {
                CalverelLog.errorLog(TAG, e.getMessage());
            } finally {
                CalverelLog.infoLog(TAG, "mNotificationListenerSparseArray size = "+mNotificationListenerSparseArray.size());
                for (int i = 0; i < mNotificationListenerSparseArray.size(); i++) {
                    NotificationListener notificationListener = mNotificationListenerSparseArray.get(mNotificationListenerSparseArray.keyAt(i));
                    notificationListener.onNotificationArrive(model);
                }
            }
            return;
        }

        // Cancelled replies drop their entry from mSparseArray and return before the listener
        // lookup.
        if (mCanceledSparseArray.get(msgNo)) {
            // The lock covers only the map removal; the cancel flag stays set for this number.
            rwl.writeLock().lock();
            mSparseArray.remove(msgNo);
            rwl.writeLock().unlock();
            CalverelLog.errorLog(TAG, "request is canceled with msgNo = " + msgNo);
            return;
        }

        rwl.writeLock().lock();
        // The listener is taken out under the lock, so a duplicate reply for the same number gets
        // a null listener.
        CalverelResponseListener listener = mSparseArray.get(msgNo);
        mSparseArray.remove(msgNo);
        rwl.writeLock().unlock();
        try {
            // The request number is written into the reply JSON, so the result handlers can read
            // it along with the device's fields.
            obj.put(PARAM_MSG_NO, msgNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each case hands the JSON and listener to one static handler in the api package; ids
        // without a case end at default and the listener is never called.
        switch (what) {
            case CalverelConstants.AE_GET_ALL_CURRENT_SETTINGS:
                SystemSettingApi.handleGetAllCurrentSettingsResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_BATTERY_LEVEL:
                SystemSettingApi.handleGetBatteryLevelResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_CAMERA_STATUS:
                SystemSettingApi.handleGetCameraStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_GSENSOR_DATA:
                SystemSettingApi.handleGetGsensorDataResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_GPS:
                SystemSettingApi.handleGetGPSResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_DEVICE_INFO:
                SystemSettingApi.handleGetDeviceInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ALGORITHM_INFO:
                SystemSettingApi.handleGetAlgorithmInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_START_SESSION:
                SessionApi.handleStartSessionResult(obj, listener);
                break;
            case CalverelConstants.AE_STOP_SESSION:
            {
                // Stopping the session closes the RTSPClient under the write lock before the
                // result handler runs; the Netty link is left open.
                rwl.writeLock().lock();

                if (client != null) {
                    CalverelLog.infoLog(TAG, "close rtsp in close thread");
                    client.closeRtsp();
                    client = null;
                }

                rwl.writeLock().unlock();
            }
                SessionApi.handleStopSessionResult(obj, listener);
                break;
            case CalverelConstants.AE_RECORD_START:
                MediaApi.handleStartRecordResult(obj, listener);
                break;
            case CalverelConstants.AE_RECORD_STOP:
                MediaApi.handleStopRecordResult(obj, listener);
                break;
            case CalverelConstants.AE_EVENT_RECORD_START:
                MediaApi.handleStartEventRecordResult(obj, listener);
                break;
            case CalverelConstants.AE_AUDIO_RECORD_START:
                MediaApi.handleStartAudioRecordResult(obj, listener);
                break;
            case CalverelConstants.AE_AUDIO_RECORD_STOP:
                MediaApi.handleStopAudioRecordResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_PICTURE_SETTING:
                SystemSettingApi.handleGetPictureSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_PICTURE_SETTING:
                SystemSettingApi.handleSetPictureSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_COMPRESS_SETTING:
                SystemSettingApi.handleGetCompressSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_COMPRESS_SETTING:
                SystemSettingApi.handleSetCompressSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_IMAGE_SETTING:
                SystemSettingApi.handleGetImageSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_IMAGE_SETTING:
                SystemSettingApi.handleSetImageSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_GENERIC_SETTING:
                SystemSettingApi.handleGetGenericSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_GENERIC_SETTING:
                SystemSettingApi.handleSetGenericSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_PROMPT_SETTING:
                SystemSettingApi.handleGetPromptSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_PROMPT_SETTING:
                SystemSettingApi.handleSetPromptSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ALERT_SETTING:
                SystemSettingApi.handleGetAlertSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_ALERT_SETTING:
                SystemSettingApi.handleSetAlertSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SENSOR_SETTING:
                SystemSettingApi.handleGetSensorSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_SENSOR_SETTING:
                SystemSettingApi.handleSetSensorSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_NETWORK_SETTING:
                NetworkApi.handleGetNetworkSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_NETWORK_SETTING:
                NetworkApi.handleSetNetworkSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_STORAGE_SETTING:
                StorageApi.handleGetStorageSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_STORAGE_SETTING:
                StorageApi.handleSetStorageSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_TIME_SETTING:
                TimeApi.handleGetTimeSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_TIME_SETTING:
                TimeApi.handleSetTimeSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SETTING:
                // Any AE_GET_SETTING reply, not only a heartbeat poll, resets beatTime and so
                // counts as proof that the device is alive.
                clearBeatTime();
                SystemSettingApi.handleGetSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_SETTING:
                SystemSettingApi.handleSetSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_UPGRADE_PATH:
                SystemSettingApi.handleGetUpgradePathResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ACTIVE_STATUS:
                SystemSettingApi.handleGetActiveStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_OSD_INFO:
                SystemSettingApi.handleGetOSDInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_OSD_INFO:
                SystemSettingApi.handleSetOSDInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_TAKE_PHOTO:
                MediaApi.handleTakePhotoResult(obj, listener);
                break;
            case CalverelConstants.AE_START_PREVIEW: //获取直播码流的地址
                MediaApi.handleStartPreviewResult(obj, listener);
                break;
            case CalverelConstants.AE_STOP_PREVIEW: //关闭视频直播
                MediaApi.handleStopPreviewResult(obj, listener);
                break;
            case CalverelConstants.AE_START_PLAYBACK: //获取回放码流的地址
                MediaApi.handleStartPlaybackResult(obj, listener);
                break;
            case CalverelConstants.AE_STOP_PLAYBACK: //停止视频回放
                MediaApi.handleStopPlaybackResult(obj, listener);
                break;
            case CalverelConstants.AE_START_AUDIO: //实时音频
                MediaApi.handleStartAudioResult(obj, listener);
                break;
            case CalverelConstants.AE_STOP_AUDIO: //关闭音频直播
                MediaApi.handleStopAudioResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_RECORD_LOCK_STATUS:
                MediaApi.handleSetRecordLockStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_RESET_DEFAULT:
                SystemApi.handleResetDefaultResult(obj, listener);
                break;
            case CalverelConstants.AE_REBOOT_SYSTEM:
                SystemApi.handleRebootSystemResult(obj, listener);
                break;
            case CalverelConstants.AE_SHUTDOWN_SYSTEM:
                SystemApi.handleShutdownSystemResult(obj, listener);
                break;
            case CalverelConstants.AE_UPGRADE:
                SystemApi.handleUpgradeResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_UPGRADE_FILE_PATH:
                SystemApi.handleGetUpgradeFilePathResult(obj, listener);
                break;
            case CalverelConstants.AE_WIFI_RESTART:
                NetworkApi.handleRestartWifiResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_CAPABILITIES:
                CapabilityApi.handleGetCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_DEVICE_CAPABILITIES:
                CapabilityApi.handleGetDeviceCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_STORAGE_CAPABILITIES:
                CapabilityApi.handleGetStorageCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_INTELLIGENT_CAPABILITIES:
                CapabilityApi.handleGetIntelligentCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_PROMPT_CAPABILITIES:
                CapabilityApi.handleGetIntelligentPromptCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ALERT_CAPABILITIES:
                CapabilityApi.handleGetIntelligentAlertCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SENSOR_CAPABILITIES:
                CapabilityApi.handleGetIntelligentSensorCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_DBA_CAPABILITIES:
                CapabilityApi.handleGetIntelligentDBACapabilitiesResult(obj,listener);
                break;
            case CalverelConstants.AE_GET_VSD_CAPABILITIES:
                CapabilityApi.handleGetIntelligentVSDCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_BSD_CAPABILITIES:
                CapabilityApi.handleGetIntelligentBSDCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ADAS_CAPABILITIES:
                CapabilityApi.handleGetIntelligentADASCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_IMAGE_CAPABILITIES:
                CapabilityApi.handleGetImageCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_NETWORK_CAPABILITIES:
                CapabilityApi.handleGetNetworkCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_TIME_CAPABILITIES:
                CapabilityApi.handleGetTimeCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES:
                CapabilityApi.handleGetPictureCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_IMAGE_WITH_STREAM_CAPABILITIES:
                CapabilityApi.handleGetCompressionCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_BLUETOOTH_CAPABILITIES:
                CapabilityApi.handleGetBluetoothCapabilitiesResult(obj, listener);
                break;
            case CalverelConstants.AE_UPLOAD_LOG:
                SystemApi.handleUploadLogResult(obj, listener);
                break;
            case CalverelConstants.AE_STARTUP_SYSTEM:
                SystemApi.handleStartupSystemResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_VIDEO_FILE_LIST:
                FileApi.handleGetVideoFileListResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_IMAGE_FILE_LIST:
                FileApi.handleGetImageFileListResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_AUDIO_FILE_LIST:
                FileApi.handleGetAudioFileListResult(obj, listener);
                break;
            case CalverelConstants.AE_DELETE_FILE:
                FileApi.handleDeleteFileResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_TOTAL_NUM:
                FileApi.handleGetTotalNumResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_TOTAL_FILE_TIME:
                FileApi.handleGetTotalFileTimeResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_RECORD_STATUS_BY_MONTH:
                FileApi.handleGetRecordStatusByMonthResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_RECORD_DAYS:
                FileApi.handleGetRecordDaysResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_VIDEO_FILE_LIST_BY_TIME:
                FileApi.handleGetVideoFileListByTimeResult(obj, listener);
                break;
            case CalverelConstants.AE_LOCK_MEDIA_FILE:
                FileApi.handleLockFileResult(obj, listener);
                break;
            case CalverelConstants.AE_UNLOCK_MEDIA_FILE:
                FileApi.handleUnlockFileResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SD_LETTER:
                StorageApi.handleGetSDLetterResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SD_INFO:
                StorageApi.handleGetSDInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_SD_LOCK_STATUS:
                StorageApi.handleSetSDLockStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_SD_PASSWORD:
                StorageApi.handleSetSDPasswordResult(obj, listener);
                break;
            case CalverelConstants.AE_FORMAT:
                StorageApi.handleFormatSDResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_DAYLIGHT_TIME:
                TimeApi.handleGetDaylightTimeResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_DAYLIGHT_TIME:
                TimeApi.handleSetDaylightTimeResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_TIMEZONE:
                TimeApi.handleGetTimeZoneResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_TIMEZONE:
                TimeApi.handleSetTimeZoneResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_PLATFORM_CONN_INFO:
                PlatformApi.handleGetPlatformConnInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_PLATFORM_CONN_INFO:
                PlatformApi.handleSetPlatformConnInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_PLATFORM_808_CONN_INFO:
                PlatformApi.handleGetPlatform808ConnInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_PLATFORM_808_CONN_INFO:
                PlatformApi.handleSetPlatform808ConnInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_4G_PARAM:
                NetworkApi.handleGet4GParamResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_4G_PARAM:
                NetworkApi.handleSet4GParamResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_STA_PARAM:
                NetworkApi.handleGetSTAParamResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_STA_PARAM:
                NetworkApi.handleSetSTAParamResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_AP_PARAM:
                NetworkApi.handleGetAPParamResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_AP_PARAM:
                NetworkApi.handleSetAPParamResult(obj, listener);
                break;
            case CalverelConstants.AE_START_FACTORY_TEST:
                SystemApi.handleStartFactoryTestResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ADAS_SETTING:
                AdasApi.handleGetAdasSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_ADAS_SETTING:
                AdasApi.handleSetAdasSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_ADAS_CALIBRATION:
                AdasApi.handleGetAdasCalibrationgResult(obj, listener);
                break;
            case CalverelConstants.AE_START_ADAS_CALIBRATION:
                AdasApi.handleStartAdasCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_ADAS_CALIBRATION:
                AdasApi.handleSetAdasCalibrationgResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_DBA_SETTING:
                AdasApi.handleGetDbaSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_DBA_SETTING:
                AdasApi.handleSetDbaSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_ENTER_SPEED_CALIBRATION:
                AdasApi.handleEnterSpeedCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_EXIT_SPEED_CALIBRATION:
                AdasApi.handleExitSpeedCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_START_SPEED_CALIBRATION:
                AdasApi.handleStartSpeedCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SPEED_CALIBRATION_STATUS:
                AdasApi.handleGetSpeedCalibrationStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_SPEED_CALIBRATION:
                AdasApi.handleGetSpeedCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_SPEED_CALIBRATION:
                AdasApi.handleSetSpeedCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_TURN_CALIBRATION:
                AdasApi.handleTurnCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_BRAKE_CALIBRATION:
                AdasApi.handleBrakeCalibrationResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_CAR_STATUS:
                AdasApi.handleGetCarStatusResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_VSD_SETTING:
                AdasApi.handleGetVsdSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_VSD_SETTING:
                AdasApi.handleSetVsdSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_BSD_SETTING:
                AdasApi.handleGetBsdSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_BSD_SETTING:
                AdasApi.handleSetBsdSettingResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_FACE_INFO:
                AdasApi.handleGetFaceInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_FACE_INFO:
                AdasApi.handleSetFaceInfoResult(obj, listener);
                break;
            case CalverelConstants.AE_GET_CUSTOM:
                CustomApi.handleGetCustomResult(obj, listener);
                break;
            case CalverelConstants.AE_SET_CUSTOM:
                CustomApi.handleSetCustomResult(obj, listener);
                break;
            default:
                break;
        }
    }

}
