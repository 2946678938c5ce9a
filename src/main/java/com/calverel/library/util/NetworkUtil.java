/*
 * Uploads a file over a raw socket by writing an HTTP POST header by hand and waiting for the
 * server's first response line. If that line contains OK, the file body is streamed. Progress,
 * success and failure go to an UploadFileListener. A threaded wrapper runs the same upload off the
 * caller's thread, and a separate helper reads the current Wi-Fi SSID.
 */
package com.calverel.library.util;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.listener.UploadFileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Starts a new thread for each call. The boolean result is discarded, so the listener is the
     * only report, and its callbacks run on that thread.
     */
    public static void uploadFileViaSocketInThread(final Context context, final String localIP, final String filePath, final String serverUrl, final UploadFileListener uploadFileListener){
        Thread thread  =  new Thread(new Runnable(){
            @Override
            public void run() {
                uploadFileViaSocket(context,localIP,filePath,serverUrl,uploadFileListener);
            }
        });
        thread.start();
    }

    public static boolean uploadFileViaSocket(Context context, String localIP, String filePath, String serverUrl, final UploadFileListener uploadFileListener) {
        CalverelLog.infoLog("test1","uploadFileViaSocket "+filePath);
        SocketChannel socketChannel = null;
        FileInputStream fis = null;
        try {
            int port;
            File file = new File(filePath);
            // A missing file is only logged here. Its length then reads 0, and if the server
            // answers OK, opening the stream later throws, which the catch turns into onFailure.
            if (!file.exists()) {
                CalverelLog.infoLog("test1","not exists "+filePath);
            }
            CalverelLog.infoLog("test1",serverUrl);
            long size = file.length();
            URL url = null;
            url = new URL(serverUrl);
            // A URL without a port connects to 80, and one ending in host:8080 connects to 8080.
            if (url.getPort() == -1) {
                port = 80;
            } else {
                port = url.getPort();
            }

            socketChannel = SocketChannel.open();
            // Blocking mode with a 30 s read timeout, so the readLine below throws
            // SocketTimeoutException if the server stays silent.
            socketChannel.socket().setSoTimeout(30 * 1000);
            socketChannel.configureBlocking(true);
            socketChannel.socket().setReuseAddress(true);

            // 绑定本地的ip和端口
            socketChannel.socket().bind(new InetSocketAddress(localIP, 9696));
            // 连接远程的ip和端口
            socketChannel.connect(new InetSocketAddress(InetAddress.getByName(url.getHost()), port));
            Socket socket = socketChannel.socket();
            CalverelLog.infoLog("test1","uploadFileViaSocket");
            OutputStream os = socket.getOutputStream();
            os.write(("POST " + url.getPath() + " HTTP/1.1\r\n").getBytes(Charset.forName("UTF-8")));
            os.write("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n".getBytes(Charset.forName("UTF-8")));
            os.write("Accept-Language: zh-CN\r\n".getBytes(Charset.forName("UTF-8")));
            os.write("Content-Type: multipart/form-data; boundary=---------------------------7da2137580612\r\n".getBytes(Charset.forName("UTF-8")));
            os.write(("Content-Length: " + size + "\r\n").getBytes(Charset.forName("UTF-8")));
            os.write("Connection: Keep-Alive\r\n".getBytes(Charset.forName("UTF-8")));
            os.write(("Host: " + url.getHost() + ":" + port + "\r\n").getBytes(Charset.forName("UTF-8")));
            os.write(("\r\n").getBytes(Charset.forName("UTF-8")));
            InputStream is = socket.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            // The header is sent first, without a body. Only a first response line containing OK
            // lets the body be sent; any other line, or null at end of stream, goes to onFailure.
            String line = br.readLine();
            CalverelLog.infoLog("test1","uploadFileViaSocket");
            if (!TextUtils.isEmpty(line) && line.contains("OK")) {
                fis = new FileInputStream(file);
                // Sends the file in reads of up to 256 KiB and reports the running total after
                // each. A 600 KiB file reports 256, 512 and 600 KiB.
                int len = 1024 * 256;
                byte[] buf = new byte[len];
                long current = 0;
                while ((len = fis.read(buf, 0, buf.length)) != -1) {
                    os.write(buf, 0, len);
                    current += len;
                    uploadFileListener.onUploading(current, file.length());
                    Log.d(TAG, "len:" + len + ",current:" + current + " / " + file.length());
                }
                Thread.sleep(2000);
                fis.close();
                os.write(("\r\n").getBytes(Charset.forName("UTF-8")));
                os.flush();
                // Success passes the server's first response line, which was read before the body
                // was sent.
                uploadFileListener.onSuccess(line);
            } else {
                uploadFileListener.onFailure(line);
            }

            Thread.sleep(2000);
            os.close();
            br.close();
            socket.close();
        } catch (SocketTimeoutException e) {
            CalverelLog.infoLog("test1",e.getMessage());
            e.printStackTrace();
            uploadFileListener.onFailure(e.getMessage());
            return false;
        } catch (Exception e) {
            CalverelLog.infoLog("test1",e.getMessage());
            uploadFileListener.onFailure(e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception ignored) { }
            }
            if (socketChannel != null) {
                try { socketChannel.close(); } catch (Exception ignored) { }
            }
        }
        return true;
    }

    public static String getCurrentSsid(Context context) {
        // With the mirror flag set, a fixed name is returned without querying Wi-Fi. Otherwise
        // quotes are stripped, and the SSID is returned only when the supplicant state is
        // COMPLETED; in any other state the result is an empty string, as it is for a null
        // context.
        if(!CalverelConstants.isUseForMirror) {
            if (null == context) {
                return "";
            }
            String ssid = "";
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID().replace("\"", "");
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                return ssid;
            }
            return "";
        }else{
            return "HIKVISION-RearMirror";
        }
    }

}
