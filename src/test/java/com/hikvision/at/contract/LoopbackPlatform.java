/*
 * Serves HTTP on the test host for platform calls: each request body is stored in REQUESTS under
 * its path, and the reply is what REPLIES holds for that path, as 200 with JSON, or 404 with an
 * empty body when nothing is set. start binds once per process on a free port and points the
 * contract configuration at it; await drives an Accessor by idling the main looper until its
 * callback fires; ok and error build reply bodies.
 */
package com.hikvision.at.contract;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hikvision.at.idea.Url;
import com.hikvision.util.accessor.Accessor;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** A platform server on loopback (host dvr.test.host) that replies what the test puts in REPLIES. */
public final class LoopbackPlatform {
    /**
     * Keyed by request path; tests may change it between calls while the server's thread reads it,
     * hence a concurrent map.
     */
    public static final Map<String, String> REPLIES = new ConcurrentHashMap<>();
    /**
     * Keeps only the last body per path; a later request to the same path replaces it.
     */
    public static final Map<String, String> REQUESTS = new ConcurrentHashMap<>();
    private static String sUrl;

    /** Starts the server once and points at.mc.contract.Configuration (set once per process) at it. */
    public static synchronized void start() throws Exception {
        // sUrl doubles as the started flag, so later calls return at once and keep the first
        // server.
        if (sUrl != null) return;
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(
                new InetSocketAddress(System.getProperty("dvr.test.host", "127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                REQUESTS.put(exchange.getRequestURI().getPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String reply = REPLIES.get(exchange.getRequestURI().getPath());
            byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        sUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        com.hikvision.at.mc.contract.Configuration.edit().serverUrl(Url.of(sUrl)).complete();
    }

    /** Accesses on the main thread's terms and returns the result, or throws what the callback got. */
    public static <T> T await(Accessor<T> accessor) throws Exception {
        // A value is wrapped in a one-element array so a null result still differs from no answer
        // yet.
        AtomicReference<Object> outcome = new AtomicReference<>();
        accessor.access(new Accessor.Callback<T>() {
            @Override public void onResult(T value) { outcome.set(new Object[]{value}); }
            @Override public void onException(Exception ex) { outcome.set(ex); }
        });
        // Idles the main looper every 5 ms for up to 10 s; if nothing came, outcome stays null and
        // indexing it below throws NullPointerException.
        for (long end = System.currentTimeMillis() + 10_000; outcome.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (outcome.get() instanceof Exception) throw (Exception) outcome.get();
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) outcome.get())[0];
        return value;
    }

    /** A platform reply: success with data, or failure with a code and message. */
    public static String ok(String data) {
        // data is inserted as given, so it must already be JSON text.
        return "{\"success\":true,\"code\":\"success\",\"msg\":\"ok\",\"data\":" + data + "}";
    }

    public static String error(String code, String msg) {
        // code and msg go between quotes as given, and data is always an empty object.
        return "{\"success\":false,\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":{}}";
    }
}
