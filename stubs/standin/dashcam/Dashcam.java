// Stand-in for the dashcam (a device that can't be had here): command port 7878, media over HTTP, notifications.
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A plain dashcam on one host address: {@link CommandServer} takes the JSON commands (port 7878),
 * {@link MediaHttpServer} serves the media folder and takes firmware uploads (port 80 unless told
 * otherwise), {@link DeviceState} keeps the settings it is sent and {@link MediaFolder} is its SD
 * card: the files of the folder it is given. Each port/role is one class started from
 * {@link #start()}.
 *
 * Run: MAVEN_OPTS=-Djava.library.path=target/native mvn -B -ntp -q compile
 * org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=standin.dashcam.Dashcam
 * -Dexec.args="--host 127.0.0.1 --folder DIR [--http-port 80] [--stream-port 554] [--playback-protocol 0|1]"
 * then type commands on stdin: "notify TYPE [JSON array]", "sd out", "sd in", "quit".
 * Run this way it also opens the player ports ({@link PlayerStreamServer}) on the same folder;
 * tests start the classes they need themselves.
 */
public class Dashcam {
    public static final int COMMAND_PORT = 7878;

    private final String host;
    private final int httpPort;
    private final DeviceState state = new DeviceState();
    private final MediaFolder media;
    private final Map<Integer, AtomicInteger> received = new ConcurrentHashMap<>();
    private CommandServer commandServer;
    private MediaHttpServer httpServer;

    public Dashcam(String host, File folder, int httpPort) {
        this.host = host;
        this.httpPort = httpPort;
        this.media = new MediaFolder(folder, this);
    }

    public Dashcam start() throws IOException {
        httpServer = new MediaHttpServer(this, host, httpPort);
        commandServer = new CommandServer(this, host, COMMAND_PORT);
        log("listening on " + host + ": commands " + COMMAND_PORT + ", http " + httpServer.getPort()
                + ", folder " + media.getRoot().getAbsolutePath());
        return this;
    }

    public void stop() {
        if (commandServer != null) commandServer.close();
        if (httpServer != null) httpServer.close();
    }

    public String getHost() {
        return host;
    }

    public DeviceState getState() {
        return state;
    }

    public MediaFolder getMedia() {
        return media;
    }

    public MediaHttpServer getHttpServer() {
        return httpServer;
    }

    /** How many commands with this msgId the device has been sent. */
    public int received(int msgId) {
        AtomicInteger count = received.get(msgId);
        return count == null ? 0 : count.get();
    }

    void count(int msgId) {
        received.computeIfAbsent(msgId, id -> new AtomicInteger()).incrementAndGet();
    }

    /** URL under which the HTTP server serves a file of the media folder (path relative to it). */
    public String mediaUrl(String relativePath) {
        int port = httpServer.getPort();
        return "http://" + host + (port == 80 ? "" : ":" + port) + MediaHttpServer.DOWNLOAD_PATH + relativePath;
    }

    /** Sends a notification (msgId 601, the given type and param) to every open session. */
    public void notifyApp(String type, JSONArray param) {
        log("notify " + type + " " + param);
        if (commandServer != null) commandServer.broadcast(type, param);
    }

    static void log(String text) {
        System.out.println("[dashcam] " + text);
    }

    public static void main(String[] args) throws IOException {
        String host = System.getProperty("dvr.device.host", "127.0.0.1");
        String folder = "dashcam-media";
        int httpPort = 80;
        int streamPort = 554;
        int playbackProtocol = -1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--host".equals(args[i])) host = args[i + 1];
            else if ("--folder".equals(args[i])) folder = args[i + 1];
            else if ("--http-port".equals(args[i])) httpPort = Integer.parseInt(args[i + 1]);
            else if ("--stream-port".equals(args[i])) streamPort = Integer.parseInt(args[i + 1]);
            else if ("--playback-protocol".equals(args[i])) playbackProtocol = Integer.parseInt(args[i + 1]);
        }
        Dashcam dashcam = new Dashcam(host, new File(folder), httpPort).start();
        if (playbackProtocol >= 0) {
            // the playback protocol the picture capabilities list: 0 HTTP, 1 private (the time axis plays over it)
            dashcam.getState().info(1971).put("playbackProtocol", new JSONArray(java.util.List.of(playbackProtocol)));
        }
        PlayerStreamServer player = new PlayerStreamServer(host, dashcam.getMedia().getRoot(), streamPort).start();
        log("player ports " + PlayerStreamServer.PLAYBACK_PORT + ", " + (PlayerStreamServer.PREVIEW_PORT_BASE + 1) + ", "
                + (PlayerStreamServer.PREVIEW_PORT_BASE + 2) + ", stream " + streamPort);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (line.startsWith("notify ")) {
                String[] parts = line.split(" ", 3);
                dashcam.notifyApp(parts[1], parts.length > 2 ? JSONArray.parseArray(parts[2]) : new JSONArray());
            } else if (line.equals("sd out") || line.equals("sd in")) {
                dashcam.getMedia().setCardPresent(line.equals("sd in"));
            } else if (!line.isEmpty()) {
                log("commands: notify TYPE [JSON array] | sd out | sd in | quit");
            }
        }
        player.stop();
        dashcam.stop();
    }
}
