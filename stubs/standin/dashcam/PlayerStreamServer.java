// Stand-in for the dashcam's player ports (a device that can't be had): serves the bytes of files in its folder.
package standin.dashcam;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player ports of the stand-in dashcam, each serving a file of its folder (any depth; a file
 * is named by its path in the folder, by a name or URL ending in that path, or by its last part):
 * <ul>
 * <li>7881, recorded files: a request (AABB B90B, seek type, seek value, resolution, 128-byte
 * file name) is answered with a 16-byte head (AABB B90B, status 0, packet size, size) and the
 * file from the seek offset (seek type 1) in one packet; a missing file gets status 2 and no
 * data. The connection stays open for the next request. A name
 * {@code ch<channel> <start> <end> video} (times yyyy-MM-dd HH:mm:ss) asks for what the channel
 * recorded in that span: the share of each recording's bytes that the span covers, in time order;
 * {@code ... picture} for the thumbnail of the recording at the start time; {@code ... gps} for
 * the track of the span: the records (one a second) of each recording's track file
 * ({@link MediaFolder#trackOf}) that the span covers, in time order and joined as in the file,
 * "0,0" for a second without one; status 2 when no recording in the span has a track.</li>
 * <li>9800 + channel, live view: a request (AABB BA0B, three ints) is answered with the first 40
 * bytes of the channel's file, then the rest of it, over and over, in 1404-byte packets (4-byte
 * length, up to 1400 bytes) paced at {@link #PACKET_INTERVAL_MS}. The channel's file is
 * {@link #liveFile}.</li>
 * <li>a stream port (554 for the app's rtsp URLs) for the rtsp/rtmp URLs of the player's NPClient:
 * a line "path offset" is answered with the bytes of the file named by the path's last part from
 * that offset; a live path ({@code /ch<channel>/...}) gets the channel's file over and over, paced
 * like the live view port, or the file the rest of the path names ({@code /ch1/2/a.mp4}).</li>
 * </ul>
 * Start: {@code mvn -B -ntp -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=standin.dashcam.PlayerStreamServer -Dexec.args="127.0.0.1 folder 554"}
 */
public final class PlayerStreamServer {

    public static final int PLAYBACK_PORT = 7881;
    public static final int PREVIEW_PORT_BASE = 9800;
    public static final int[] CHANNELS = {1, 2};
    public static final int PACKET_SIZE = 1404;
    public static final int PACKET_INTERVAL_MS = 5;
    public static final int HEAD_SIZE = 40;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_FILE = 2;

    private static final int REQUEST_NAME_SIZE = 128;
    private static final Pattern CHANNEL = Pattern.compile("(?i)(?:^|[^a-z])ch_?(\\d+)");
    private static final Pattern LIVE_PATH = Pattern.compile("/ch(\\d+)/.*");
    private static final Pattern SPAN = Pattern.compile("ch(\\d+) (\\S+ \\S+) (\\S+ \\S+) (video|picture|gps)");

    private final String mHost;
    private final File mFolder;
    private final int mStreamPort;
    private final List<ServerSocket> mServers = new ArrayList<>();
    private final List<Socket> mClients = new ArrayList<>();
    private volatile boolean mRunning;

    /** streamPort 0 leaves the rtsp/rtmp stream port closed. */
    public PlayerStreamServer(String host, File folder, int streamPort) {
        mHost = host;
        mFolder = folder;
        mStreamPort = streamPort;
    }

    public synchronized PlayerStreamServer start() throws IOException {
        mRunning = true;
        try {
            listen(PLAYBACK_PORT, this::servePlayback);
            for (int channel : CHANNELS) {
                listen(PREVIEW_PORT_BASE + channel, socket -> servePreview(socket, channel));
            }
            if (mStreamPort > 0) {
                listen(mStreamPort, this::serveStream);
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    /** Opens the stream port alone (0 picks a free one) and returns the port it listens on. */
    public synchronized int startStream() throws IOException {
        mRunning = true;
        return listen(mStreamPort, this::serveStream).getLocalPort();
    }

    public synchronized void stop() {
        mRunning = false;
        for (ServerSocket server : mServers) {
            closeQuietly(server);
        }
        mServers.clear();
        synchronized (mClients) {
            for (Socket client : mClients) {
                closeQuietly(client);
            }
            mClients.clear();
        }
    }

    private interface Handler {
        void serve(Socket socket) throws IOException;
    }

    private ServerSocket listen(int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(mHost), port));
        mServers.add(server);
        Thread acceptor = new Thread(() -> {
            while (mRunning) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (mClients) {
                    mClients.add(socket);
                }
                Thread worker = new Thread(() -> {
                    try {
                        handler.serve(socket);
                    } catch (IOException ignored) {
                        // the player went away
                    } finally {
                        closeQuietly(socket);
                        synchronized (mClients) {
                            mClients.remove(socket);
                        }
                    }
                }, "stand-in port " + port + " client");
                worker.setDaemon(true);
                worker.start();
            }
        }, "stand-in port " + port);
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private void servePlayback(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (mRunning) {
            byte[] request = new byte[4 + 12 + REQUEST_NAME_SIZE];
            try {
                in.readFully(request);
            } catch (EOFException e) {
                return;
            }
            ByteBuffer fields = ByteBuffer.wrap(request);
            int seekType = fields.getInt(4);
            int seekValue = fields.getInt(8);
            int nameEnd = 16;
            while (nameEnd < request.length && request[nameEnd] != 0) {
                nameEnd++;
            }
            String name = new String(request, 16, nameEnd - 16, StandardCharsets.UTF_8);
            Matcher span = SPAN.matcher(name);
            if (span.matches() && "gps".equals(span.group(4))) {
                byte[] track = track(Integer.parseInt(span.group(1)), MediaFolder.parse(span.group(2), -1),
                        MediaFolder.parse(span.group(3), -1));
                out.write(head(track.length == 0 ? STATUS_NO_FILE : STATUS_OK, track.length, track.length == 0 ? -1 : track.length));
                out.write(track);
                out.flush();
                continue;
            }
            List<long[]> parts = new ArrayList<>();
            List<File> files = parts(name, parts);
            if (files.isEmpty()) {
                out.write(head(STATUS_NO_FILE, 0, -1));
                out.flush();
                continue;
            }
            long total = 0;
            for (long[] part : parts) {
                total += part[1] - part[0];
            }
            long skip = seekType == 1 ? Math.min(Math.max(seekValue, 0), total) : 0;
            int size = (int) (total - skip);
            out.write(head(STATUS_OK, size, size));
            for (int i = 0; i < files.size(); i++) {
                long from = parts.get(i)[0] + skip;
                skip = Math.max(0, from - parts.get(i)[1]);
                if (from < parts.get(i)[1]) {
                    copy(files.get(i), from, parts.get(i)[1] - from, out);
                }
            }
            out.flush();
        }
    }

    /** The files a request names, each with the byte range {from, to} of it that is sent. */
    private List<File> parts(String name, List<long[]> ranges) {
        List<File> files = new ArrayList<>();
        Matcher span = SPAN.matcher(name);
        if (!span.matches()) {
            File file = file(name);
            if (file != null) {
                files.add(file);
                ranges.add(new long[]{0, file.length()});
            }
            return files;
        }
        int channel = Integer.parseInt(span.group(1));
        long start = MediaFolder.parse(span.group(2), -1);
        long end = MediaFolder.parse(span.group(3), -1);
        List<MediaFolder.Item> items = new MediaFolder(mFolder, null).items();
        items.sort((a, b) -> Long.compare(a.start, b.start));
        long covered = start;
        for (MediaFolder.Item item : items) {
            long length = MediaFolder.durationOf(item.file) * 1000L;
            long itemEnd = item.start + length;
            if (!item.video || item.chanNo != channel || itemEnd <= covered || item.start > Math.max(end, start)) {
                continue;
            }
            if (!"video".equals(span.group(4))) {
                File file = "picture".equals(span.group(4)) ? MediaFolder.thumbnailOf(item.file) : null;
                if (file != null) {
                    files.add(file);
                    ranges.add(new long[]{0, file.length()});
                }
                return files;
            }
            long from = Math.max(covered, item.start);
            long to = Math.min(end, itemEnd);
            if (from < to) {
                files.add(item.file);
                ranges.add(new long[]{item.file.length() * (from - item.start) / length,
                        item.file.length() * (to - item.start) / length});
                covered = to;
            }
        }
        return files;
    }

    /** The track records of what the channel recorded from start to end, joined by "},{"; empty when no recording there has a track. */
    private byte[] track(int channel, long start, long end) throws IOException {
        List<MediaFolder.Item> items = new MediaFolder(mFolder, null).items();
        items.sort((a, b) -> Long.compare(a.start, b.start));
        List<String> records = new ArrayList<>();
        boolean tracked = false;
        long covered = start;
        for (MediaFolder.Item item : items) {
            long itemEnd = item.start + MediaFolder.durationOf(item.file) * 1000L;
            long from = Math.max(covered, item.start);
            long to = Math.min(end, itemEnd);
            if (!item.video || item.chanNo != channel || from >= to) {
                continue;
            }
            File file = MediaFolder.trackOf(item.file);
            List<String> track = new ArrayList<>();
            if (file != null) {
                tracked = true;
                track = Arrays.asList(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\},\\{"));
            }
            for (long second = (from - item.start) / 1000; second < (to - item.start) / 1000; second++) {
                records.add(second < track.size() ? track.get((int) second) : "0,0");
            }
            covered = to;
        }
        return tracked ? String.join("},{", records).getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    private static byte[] head(int status, int packetSize, int size) {
        return ByteBuffer.allocate(16).put(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xB9, 0x0B})
                .putInt(status).putInt(packetSize).putInt(size).array();
    }

    private void servePreview(Socket socket, int channel) throws IOException {
        new DataInputStream(socket.getInputStream()).readFully(new byte[16]);
        OutputStream out = socket.getOutputStream();
        File file = liveFile(channel);
        if (file == null || file.length() <= HEAD_SIZE) {
            return;
        }
        try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[HEAD_SIZE];
            data.readFully(head);
            out.write(head);
            out.flush();
            // the player takes the head from a read of exactly 40 bytes
            pause(200);
            byte[] packet = new byte[PACKET_SIZE];
            while (mRunning) {
                int read = data.read(packet, 4, PACKET_SIZE - 4);
                if (read <= 0) {
                    data.seek(HEAD_SIZE);
                    continue;
                }
                Arrays.fill(packet, 4 + read, PACKET_SIZE, (byte) 0);
                ByteBuffer.wrap(packet).putInt(0, read);
                out.write(packet);
                out.flush();
                pause(PACKET_INTERVAL_MS);
            }
        }
    }

    private void serveStream(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        String[] parts = line.toString().trim().split(" ");
        OutputStream out = socket.getOutputStream();
        Matcher live = LIVE_PATH.matcher(parts[0]);
        if (live.matches()) {
            File named = file(parts[0].substring(parts[0].indexOf('/', 1) + 1));
            File file = named != null ? named : liveFile(Integer.parseInt(live.group(1)));
            if (file == null || file.length() == 0) {
                return;
            }
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                byte[] buffer = new byte[PACKET_SIZE];
                while (mRunning) {
                    int read = data.read(buffer);
                    if (read <= 0) {
                        data.seek(0);
                        continue;
                    }
                    out.write(buffer, 0, read);
                    out.flush();
                    pause(PACKET_INTERVAL_MS);
                }
            }
            return;
        }
        File file = file(parts[0]);
        if (file == null) {
            return;
        }
        long offset = parts.length > 1 ? Math.min(Math.max(Long.parseLong(parts[1]), 0), file.length()) : 0;
        copy(file, offset, file.length() - offset, out);
        out.flush();
    }

    /** The folder's files (any depth) by their path in it, sorted. */
    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        collect(mFolder, "", paths);
        paths.sort(null);
        return paths;
    }

    private static void collect(File dir, String prefix, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", paths);
            } else {
                paths.add(prefix + file.getName());
            }
        }
    }

    /** The file a name means: its path in the folder, or a name or URL ending in it, else the file with its last part. */
    private File file(String name) {
        String last = name.substring(name.lastIndexOf('/') + 1);
        String byLast = null;
        for (String path : paths()) {
            if (name.equals(path) || name.endsWith("/" + path)) {
                return new File(mFolder, path);
            }
            if (byLast == null && !last.isEmpty() && path.substring(path.lastIndexOf('/') + 1).equals(last)) {
                byLast = path;
            }
        }
        return byLast == null ? null : new File(mFolder, byLast);
    }

    /** {@code live<channel>*}, else the first file of the channel (a path part ch2 / ch_2, none for 1), else the first file. */
    private File liveFile(int channel) {
        List<String> paths = paths();
        if (paths.isEmpty()) {
            return null;
        }
        String of = null;
        for (String path : paths) {
            if (path.substring(path.lastIndexOf('/') + 1).startsWith("live" + channel)) {
                return new File(mFolder, path);
            }
            Matcher matcher = CHANNEL.matcher(path);
            int chanNo = matcher.find() ? Integer.parseInt(matcher.group(1)) : 1;
            if (of == null && chanNo == channel) {
                of = path;
            }
        }
        return new File(mFolder, of != null ? of : paths.get(0));
    }

    private static void copy(File file, long offset, long size, OutputStream out) throws IOException {
        try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
            data.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            long left = size;
            while (left > 0) {
                int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    private static void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        File folder = new File(args.length > 1 ? args[1] : ".");
        int streamPort = args.length > 2 ? Integer.parseInt(args[2]) : 554;
        new PlayerStreamServer(host, folder, streamPort).start();
        System.out.println("player ports on " + host + ": " + PLAYBACK_PORT + ", " + (PREVIEW_PORT_BASE + 1)
                + ", " + (PREVIEW_PORT_BASE + 2) + ", stream " + streamPort + ", folder " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
