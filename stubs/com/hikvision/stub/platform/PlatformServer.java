// Stand-in for the cloud platforms (sPlatform1Url, sPlatform2Url, at.mc Configuration's server URL): an HTTP server on loopback.
package com.hikvision.stub.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers the platform paths from in-memory state. Each group of paths is a {@link Route};
 * {@link UserRoutes} holds the account, message, feedback, others, common and upload paths, and
 * another group (the /app/device/ paths) is added with {@link #register(Route)}.
 * Start: {@code mvn -B -ntp -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=com.hikvision.stub.platform.PlatformServer -Dexec.args="127.0.0.1 8888 18888"}
 */
public final class PlatformServer {

    /** One group of paths. Returns null when the path is not its own. */
    public interface Route {
        Reply handle(Request request) throws IOException;
    }

    /** A request: its path, the fields of its query, form, JSON or multipart body, and its file parts. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final String baseUrl;

        Request(String method, String path, String baseUrl) {
            this.method = method;
            this.path = path;
            this.baseUrl = baseUrl;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json;charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        /** The envelope the /app/... paths answer with: success, code, msg, data. */
        public static Reply ok(Object data) {
            JSONObject o = new JSONObject(true);
            o.put("success", true);
            o.put("code", "success");
            o.put("msg", "");
            o.put("data", data == null ? new JSONObject() : data);
            return json(o);
        }

        public static Reply fail(String code) {
            JSONObject o = new JSONObject(true);
            o.put("success", false);
            o.put("code", code);
            o.put("msg", code);
            o.put("data", new JSONObject());
            return json(o);
        }

        /** The envelope the feedback and update paths answer with: {"result":{"code","msg","data"}}. */
        public static Reply result(String code, Object data) {
            JSONObject r = new JSONObject(true);
            r.put("code", code);
            r.put("msg", code);
            if (data != null) r.put("data", data);
            JSONObject o = new JSONObject();
            o.put("result", r);
            return json(o);
        }
    }

    /** The paths asked, in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
    private final List<Route> mRoutes = new ArrayList<>();
    private final List<HttpServer> mServers = new ArrayList<>();
    private final PlatformState mState = new PlatformState();
    private final DeviceRoutes mDevices = new DeviceRoutes(mState);
    private String mBaseUrl;

    public PlatformServer() {
        register(new UserRoutes(mState));
        register(mDevices);
    }

    public DeviceRoutes devices() {
        return mDevices;
    }

    public PlatformState state() {
        return mState;
    }

    public PlatformServer register(Route route) {
        mRoutes.add(route);
        return this;
    }

    /** Listens on host at each port (0 picks a free one); the first is the base URL. */
    public PlatformServer start(String host, int... ports) throws IOException {
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            mServers.add(server);
            if (mBaseUrl == null) mBaseUrl = "http://" + host + ":" + server.getAddress().getPort();
        }
        log("listening at " + mBaseUrl);
        return this;
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        for (HttpServer server : mServers) server.stop(0);
        mServers.clear();
        mDevices.stopStreams();
    }

    static void log(String line) {
        System.out.println("[platform] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // "//fms/fileUpload" is sent with a doubled slash: the path is read with runs of '/' as one.
            // (read from the request line as sent: parsed as a URI, "//fms" would be a host)
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            Request request = new Request(exchange.getRequestMethod(), path, mBaseUrl);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            parseBody(exchange, request);
            requests.add(path);
            log(request.method + " " + path + " " + request.params + (request.files.isEmpty() ? "" : " files " + request.fileNames));
            reply = null;
            for (Route route : mRoutes) {
                reply = route.handle(request);
                if (reply != null) break;
            }
            if (reply == null) reply = new Reply(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error " + e);
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) return;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0], request);
        } else if (type.contains("json") || text.trim().startsWith("{")) {
            JSONObject object = JSON.parseObject(text);
            for (Map.Entry<String, Object> e : object.entrySet()) {
                Object value = e.getValue();
                request.params.put(e.getKey(), value == null ? null
                        : value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        } else {
            parseQuery(text, request.params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, data);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** args: host, then ports (default 127.0.0.1 8888 18888; 18888 is the video upload port). */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int[] ports = new int[Math.max(1, args.length - 1)];
        if (args.length < 2) {
            ports = new int[]{8888, 18888};
        } else {
            for (int i = 1; i < args.length; i++) ports[i - 1] = Integer.parseInt(args[i]);
        }
        PlatformServer server = new PlatformServer();
        for (String name : System.getProperty("platform.routes", "").split(",")) {
            if (!name.trim().isEmpty()) server.register((Route) Class.forName(name.trim()).getConstructor(PlatformState.class).newInstance(server.state()));
        }
        server.start(host, ports);
        log("point the app here with -Ddvr.platform.url=" + server.baseUrl());
        Thread.currentThread().join();
    }
}
