// Stand-in dashcam: its web server (media download, firmware upload).
package standin.dashcam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GET /SMCAR/DOWNLOAD/path: a file of the media folder (a "Range: bytes=a-b" request gets that
 * part). POST /SMCAR/UPGRADE: the firmware upload of the app's socket uploaders, which send the
 * headers, wait for a line with "OK" and only then the file; any other POST (the multipart form
 * upload "/?custom=1&cmd=5001") is read whole first. The firmware is kept as UPGRADE/firmware.bin
 * in the media folder.
 */
public class MediaHttpServer {
    public static final String DOWNLOAD_PATH = "/SMCAR/DOWNLOAD/";
    public static final String UPGRADE_PATH = "/SMCAR/UPGRADE";

    private final Dashcam dashcam;
    private final ServerSocket serverSocket;
    private volatile File lastFirmware;

    public MediaHttpServer(Dashcam dashcam, String host, int port) throws IOException {
        this.dashcam = dashcam;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread thread = new Thread(this::acceptLoop, "dashcam-http");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The last firmware file received, or null. */
    public File getLastFirmware() {
        return lastFirmware;
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "dashcam-http-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? parts[1] : "/";
            long length = headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : 0;
            if ("GET".equals(method) && path.startsWith(DOWNLOAD_PATH)) {
                download(URLDecoder.decode(path.substring(DOWNLOAD_PATH.length()), "UTF-8"), headers.get("range"), out);
            } else if ("POST".equals(method) && path.startsWith(UPGRADE_PATH)) {
                out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                receiveFirmware(in, length);
            } else if ("POST".equals(method)) {
                receiveFirmware(in, length);
                respond(out, 200, "OK", "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
            } else {
                respond(out, 404, "Not Found", "text/plain", new byte[0]);
            }
        } catch (IOException e) {
            Dashcam.log("http: " + e);
        }
    }

    private void download(String relative, String range, OutputStream out) throws IOException {
        File file = new File(dashcam.getMedia().getRoot(), relative);
        if (!dashcam.getMedia().isCardPresent() || relative.contains("..") || !file.isFile()) {
            respond(out, 404, "Not Found", "text/plain", new byte[0]);
            return;
        }
        long size = file.length();
        long from = 0;
        long to = size - 1;
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? 0 : Long.parseLong(r[0]);
            if (r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
        }
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
        head.append("Content-Length: ").append(Math.max(0, to - from + 1)).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (partial) head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(size).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(from);
            byte[] buf = new byte[64 * 1024];
            long left = to - from + 1;
            int n;
            while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
        out.flush();
    }

    private void receiveFirmware(InputStream in, long length) throws IOException {
        File dir = new File(dashcam.getMedia().getRoot(), "UPGRADE");
        dir.mkdirs();
        File file = new File(dir, "firmware.bin");
        long received = 0;
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while (received < length && (n = in.read(buf, 0, (int) Math.min(buf.length, length - received))) > 0) {
                fos.write(buf, 0, n);
                received += n;
            }
        }
        Dashcam.log("firmware received: " + received + " of " + length + " bytes");
        if (received == length) lastFirmware = file;
    }

    private static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".mov")) return "video/quicktime";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString("UTF-8");
    }
}
