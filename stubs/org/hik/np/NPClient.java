// Stand-in for the NPClient stream SDK (native RTSP/RTMP/HTTP client, no registry serves it): it fetches the
// bytes at a URL and hands them to the registered callbacks. http(s) URLs are fetched over HTTP (a Range
// header for an offset); rtsp and rtmp URLs open a TCP connection to the URL's host and port, send the
// path and offset as one line ("/ch1/sub/av_stream 0") and read the bytes until the server closes.
// The data types follow the URL's scheme: rtsp gives the first bytes as an SDP header, then all as video;
// rtmp the first bytes as an RTMP info packet, then the rest as video; http the first bytes as a head
// packet, then all as multiplexed data. When the server closes, rtsp and http streams report
// NPC_MSG_STREAM_CLOSE; an rtmp stream reports nothing and stays idle until npcClose, as a live RTMP source does.
package org.hik.np;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NPClient {

    public static final int NPC_OK = 0;
    public static final int NPC_ERR_URL = -1;
    public static final int NPC_ERR_HANDLE = -2;
    public static final int NPC_ERR_CONNECT = -3;

    public static final int NPC_DATA_SDP = 0;
    public static final int NPC_DATA_VIDEO = 1;
    public static final int NPC_DATA_MULTI = 3;
    public static final int NPC_DATA_HEAD = 4;
    public static final int NPC_RTMP_INFO = 5;

    public static final int NPC_MSG_STREAM_CLOSE = 1;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_SIZE = 64 * 1024;

    public enum NPCSignalProtocol {
        NPC_PRO_AUTO
    }

    private static NPClient sInstance;

    private final Map<Integer, Client> mClients = new HashMap<>();
    private int mNextId = 0;

    public static synchronized NPClient getInstance() {
        if (sInstance == null) {
            sInstance = new NPClient();
        }
        return sInstance;
    }

    /** Returns the client id, or a negative error for a URL it cannot fetch. */
    public synchronized int npcCreate(String url, NPCSignalProtocol protocol) {
        URI uri = parse(url);
        if (uri == null) {
            return NPC_ERR_URL;
        }
        int id = mNextId++;
        mClients.put(id, new Client(id, uri));
        return id;
    }

    public int npcSetMsgCallBack(int id, NPClientCB.NPCMsgCB msgCB, byte[] userData) {
        Client client = client(id);
        if (client == null) {
            return NPC_ERR_HANDLE;
        }
        synchronized (client) {
            client.msgCB = msgCB;
            client.msgUserData = userData;
        }
        return NPC_OK;
    }

    /** Connects before it returns; the data then arrives on the client's own thread. */
    public int npcOpen(int id, NPClientCB.NPCDataCB dataCB, byte[] userData) {
        Client client = client(id);
        if (client == null) {
            return NPC_ERR_HANDLE;
        }
        client.close();
        InputStream in;
        try {
            in = client.connect(0);
        } catch (IOException e) {
            return NPC_ERR_CONNECT;
        }
        client.start(in, 0, dataCB, userData);
        return NPC_OK;
    }

    /** Opens at a byte offset without waiting; a URL given here replaces the one of npcCreate. */
    public int npcOpenEx(int id, NPClientCB.NPCDataCB dataCB, byte[] url, int offset) {
        Client client = client(id);
        if (client == null) {
            return NPC_ERR_HANDLE;
        }
        if (url != null) {
            int end = 0;
            while (end < url.length && url[end] != 0) {
                end++;
            }
            URI uri = parse(new String(url, 0, end, StandardCharsets.UTF_8));
            if (uri == null) {
                return NPC_ERR_URL;
            }
            client.uri = uri;
        }
        client.close();
        client.start(null, Math.max(offset, 0), dataCB, url);
        return NPC_OK;
    }

    public int npcClose(int id) {
        Client client = client(id);
        if (client == null) {
            return NPC_ERR_HANDLE;
        }
        client.close();
        return NPC_OK;
    }

    public int npcDestroy(int id) {
        Client client;
        synchronized (this) {
            client = mClients.remove(id);
        }
        if (client == null) {
            return NPC_ERR_HANDLE;
        }
        client.close();
        return NPC_OK;
    }

    private synchronized Client client(int id) {
        return mClients.get(id);
    }

    private static URI parse(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null || uri.getHost() == null) {
                return null;
            }
            switch (scheme.toLowerCase()) {
                case "http":
                case "https":
                case "rtsp":
                case "rtmp":
                    return uri;
                default:
                    return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static final class Client {
        final int id;
        URI uri;
        NPClientCB.NPCMsgCB msgCB;
        byte[] msgUserData;
        Socket socket;
        HttpURLConnection connection;
        Thread reader;

        Client(int id, URI uri) {
            this.id = id;
            this.uri = uri;
        }

        boolean isHttp() {
            return uri.getScheme().toLowerCase().startsWith("http");
        }

        InputStream connect(int offset) throws IOException {
            if (isHttp()) {
                HttpURLConnection http = (HttpURLConnection) uri.toURL().openConnection();
                http.setConnectTimeout(CONNECT_TIMEOUT);
                if (offset > 0) {
                    http.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = http.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    http.disconnect();
                    throw new IOException("HTTP " + code);
                }
                synchronized (this) {
                    connection = http;
                }
                return http.getInputStream();
            }
            int port = uri.getPort() > 0 ? uri.getPort() : ("rtmp".equalsIgnoreCase(uri.getScheme()) ? 1935 : 554);
            Socket s = new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            OutputStream out = s.getOutputStream();
            out.write((path + " " + offset + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            synchronized (this) {
                socket = s;
            }
            return s.getInputStream();
        }

        synchronized void start(InputStream connected, int offset, NPClientCB.NPCDataCB dataCB, byte[] userData) {
            reader = new Thread(() -> read(connected, offset, dataCB, userData), "NPClient-" + id);
            reader.setDaemon(true);
            reader.start();
        }

        private void read(InputStream in, int offset, NPClientCB.NPCDataCB dataCB, byte[] userData) {
            String scheme = uri.getScheme().toLowerCase();
            int firstType = scheme.startsWith("http") ? NPC_DATA_HEAD : "rtmp".equals(scheme) ? NPC_RTMP_INFO : NPC_DATA_SDP;
            int dataType = scheme.startsWith("http") ? NPC_DATA_MULTI : NPC_DATA_VIDEO;
            boolean first = true;
            try {
                if (in == null) {
                    in = connect(offset);
                    if (!isCurrent()) {
                        in.close();
                        return;
                    }
                }
                byte[] buffer = new byte[READ_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (!isCurrent()) {
                        return;
                    }
                    byte[] data = Arrays.copyOf(buffer, read);
                    if (dataCB != null) {
                        if (first) {
                            dataCB.onNPCData(id, firstType, data, read, userData);
                        }
                        // The RTMP info packet is part of the stream; the SDP and head packets only
                        // describe it, so their bytes come again as data.
                        if (!first || firstType != NPC_RTMP_INFO) {
                            dataCB.onNPCData(id, dataType, data, read, userData);
                        }
                    }
                    first = false;
                }
            } catch (IOException ignored) {
                // A failed or closed connection ends the stream like the server closing it.
            }
            NPClientCB.NPCMsgCB cb;
            byte[] msgUserData;
            synchronized (this) {
                if (reader != Thread.currentThread()) {
                    return;
                }
                reader = null;
                cb = msgCB;
                msgUserData = this.msgUserData;
            }
            if (cb != null && !"rtmp".equals(scheme)) {
                cb.onNPCMsg(id, NPC_MSG_STREAM_CLOSE, null, 0, msgUserData);
            }
        }

        private synchronized boolean isCurrent() {
            return reader == Thread.currentThread();
        }

        void close() {
            Socket s;
            HttpURLConnection http;
            synchronized (this) {
                reader = null;
                s = socket;
                socket = null;
                http = connection;
                connection = null;
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
