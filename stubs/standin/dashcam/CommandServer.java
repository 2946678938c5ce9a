// Stand-in dashcam: the command port (7878) and its sessions.
package standin.dashcam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.encryptelibrary.AESUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Takes both forms of the protocol on one port:
 * - the framed one (CalverelApi): a session starts with plain JSON {"msg_id":257,"rsaKey":...};
 *   the reply (plain JSON) carries the token and the session's AES key encrypted with rsaKey.
 *   Every later message is "ABBC", message number, length (4 bytes each, big endian) and the
 *   AES-encrypted JSON {"token","msgId","param"}; replies go back in the same frame under the
 *   request's number, notifications under the device's own numbers with msgId 601.
 * - the plain one (AmbaUtil): JSON objects {"token","msg_id","type","param"} back to back, answered
 *   with {"rval","msg_id",...} by {@link OldCommands}; notifications are {"msg_id":7,"type","param"}.
 */
public class CommandServer {
    private static final byte[] MARKER = {'A', 'B', 'B', 'C'};
    static final int NOTIFICATION_ID = 601;
    static final int OLD_NOTIFICATION_ID = 7;

    private final Dashcam dashcam;
    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextToken = 1;

    public CommandServer(Dashcam dashcam, String host, int port) throws IOException {
        this.dashcam = dashcam;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
        Thread thread = new Thread(this::acceptLoop, "dashcam-commands");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                sessions.add(session);
                Thread thread = new Thread(session, "dashcam-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session session : sessions) session.close();
    }

    void broadcast(String type, JSONArray param) {
        for (Session session : sessions) session.notifyApp(type, param);
    }

    private synchronized int newToken() {
        return nextToken++;
    }

    /** One app connection. */
    class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private boolean framed;
        private boolean started;
        private String aesKey;
        private int token;
        private int serial = 0x10000;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buf = new byte[8192];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    pending.write(buf, 0, n);
                    parse();
                }
            } catch (IOException ignored) {
            } finally {
                sessions.remove(this);
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /** Takes every complete message from the bytes received so far. */
        private void parse() throws IOException {
            byte[] data = pending.toByteArray();
            int pos = 0;
            while (pos < data.length) {
                if (data[pos] <= ' ') {
                    pos++;
                } else if (startsWith(data, pos, MARKER)) {
                    if (data.length - pos < 12) break;
                    int msgNo = readInt(data, pos + 4);
                    int len = readInt(data, pos + 8);
                    if (data.length - pos - 12 < len) break;
                    String payload = new String(data, pos + 12, len, StandardCharsets.UTF_8);
                    pos += 12 + len;
                    onFrame(msgNo, payload);
                } else if (data[pos] == '{') {
                    int end = jsonEnd(data, pos);
                    if (end < 0) break;
                    String text = new String(data, pos, end - pos, StandardCharsets.UTF_8);
                    pos = end;
                    onPlain(text);
                } else {
                    pos++;
                }
            }
            pending.reset();
            pending.write(data, pos, data.length - pos);
        }

        private void onFrame(int msgNo, String payload) throws IOException {
            String json = msgNo == 1 || aesKey == null ? payload : AESUtils.AESDecrypt(payload, aesKey);
            JSONObject request = parseObject(json);
            if (request == null) {
                sendFramed(msgNo, error(request, 303));
                return;
            }
            if (isStart(request)) {
                onPlain(json);
                return;
            }
            sendFramed(msgNo, answer(request, request.getIntValue("msgId")));
        }

        private void onPlain(String text) throws IOException {
            JSONObject request = parseObject(text);
            if (request == null) return;
            if (isStart(request)) {
                startSession(request);
            } else {
                int msgId = request.containsKey("msg_id") ? request.getIntValue("msg_id") : request.getIntValue("msgId");
                if (framed) {
                    sendFramed(0, answer(request, msgId));
                } else if (!started || request.getIntValue("token") != token) {
                    JSONObject reply = new JSONObject(true);
                    reply.put("rval", 3);
                    reply.put("msg_id", msgId);
                    sendPlain(reply);
                } else {
                    dashcam.count(msgId);
                    sendPlain(OldCommands.handle(dashcam, msgId, request));
                }
            }
        }

        private boolean isStart(JSONObject request) {
            return request.getIntValue("msg_id") == 257 || request.getIntValue("msgId") == 257;
        }

        private void startSession(JSONObject request) throws IOException {
            token = newToken();
            started = true;
            String rsaKey = request.getString("rsaKey");
            JSONObject reply = new JSONObject(true);
            if (rsaKey != null) {
                framed = true;
                byte[] key = new byte[16];
                random.nextBytes(key);
                aesKey = AESUtils.bytesToHex(key);
                reply.put("msgId", 257);
                reply.put("rval", 0);
                reply.put("param", token);
                reply.put("version", dashcam.getState().firmwareVersion());
                try {
                    reply.put("aesCode", rsaEncrypt(aesKey, rsaKey));
                } catch (Exception e) {
                    reply.put("rval", 2);
                    reply.remove("param");
                }
            } else {
                framed = false;
                reply.put("rval", 0);
                reply.put("msg_id", 257);
                reply.put("param", token);
                reply.put("version", dashcam.getState().firmwareVersion());
            }
            Dashcam.log("session started, token " + token + (framed ? " (framed)" : " (plain)"));
            sendPlain(reply);
        }

        /** Checks the token, then lets {@link Commands} answer. */
        private JSONObject answer(JSONObject request, int msgId) {
            dashcam.count(msgId);
            if (!started || request.getIntValue("token") != token) {
                return error(request, 3);
            }
            JSONObject param = request.getJSONObject("param");
            if (param == null && !(request.get("param") instanceof JSONArray)) {
                param = new JSONObject();
                for (String key : request.keySet()) {
                    if (!key.equals("token") && !key.equals("msg_id") && !key.equals("msgId")) param.put(key, request.get(key));
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("msgId", msgId);
            try {
                Commands.Result result = Commands.handle(dashcam, msgId, param == null ? new JSONObject() : param, request);
                reply.put("rval", result.rval);
                if (result.param != null) reply.put("param", result.param);
                Dashcam.log("msgId " + msgId + (param == null || param.isEmpty() ? "" : " " + param) + " -> rval " + result.rval);
                if (result.after != null) {
                    // notifications that follow the answer (photo taken, SD formatted, ...)
                    new Thread(result.after).start();
                }
            } catch (RuntimeException e) {
                Dashcam.log("msgId " + msgId + " failed: " + e);
                reply.put("rval", 307);
            }
            return reply;
        }

        private JSONObject error(JSONObject request, int rval) {
            JSONObject reply = new JSONObject(true);
            int msgId = request == null ? 0 : request.containsKey("msg_id") ? request.getIntValue("msg_id") : request.getIntValue("msgId");
            reply.put("msgId", msgId);
            reply.put("rval", rval);
            return reply;
        }

        void notifyApp(String type, JSONArray param) {
            try {
                if (framed) {
                    JSONObject message = new JSONObject(true);
                    message.put("msgId", NOTIFICATION_ID);
                    message.put("type", type);
                    message.put("param", param);
                    int no;
                    synchronized (this) {
                        no = serial++;
                    }
                    sendFramed(no, message);
                } else if (started) {
                    JSONObject message = new JSONObject(true);
                    message.put("msg_id", OLD_NOTIFICATION_ID);
                    message.put("type", type);
                    message.put("param", param.toJSONString());
                    sendPlain(message);
                }
            } catch (IOException ignored) {
            }
        }

        private synchronized void sendFramed(int msgNo, JSONObject reply) throws IOException {
            String encrypted = AESUtils.AESEncrypt(reply.toJSONString(), aesKey);
            byte[] payload = encrypted.getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[12 + payload.length];
            System.arraycopy(MARKER, 0, frame, 0, 4);
            writeInt(frame, 4, msgNo);
            writeInt(frame, 8, payload.length);
            System.arraycopy(payload, 0, frame, 12, payload.length);
            out.write(frame);
            out.flush();
        }

        private synchronized void sendPlain(JSONObject reply) throws IOException {
            out.write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    static String rsaEncrypt(String text, String publicKeyBase64) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject parseObject(String text) {
        try {
            return text == null ? null : JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean startsWith(byte[] data, int pos, byte[] prefix) {
        if (data.length - pos < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[pos + i] != prefix[i]) return false;
        return true;
    }

    /** Index after the JSON object starting at pos, or -1 while it is incomplete. */
    private static int jsonEnd(byte[] data, int pos) {
        int depth = 0;
        boolean inString = false;
        for (int i = pos; i < data.length; i++) {
            byte b = data[i];
            if (inString) {
                if (b == '\\') i++;
                else if (b == '"') inString = false;
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >>> 24);
        data[pos + 1] = (byte) (value >>> 16);
        data[pos + 2] = (byte) (value >>> 8);
        data[pos + 3] = (byte) value;
    }
}
