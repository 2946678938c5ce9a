// Stand-in for the cloud platforms' device paths (/app/device/..., /app/car/..., /app/social/..., /app/broadcast/...).
package com.hikvision.stub.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.stub.platform.PlatformServer.Reply;
import com.hikvision.stub.platform.PlatformServer.Request;
import com.hikvision.stub.platform.PlatformState.Account;
import standin.dashcam.PlayerStreamServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The devices the platform knows (a serial and its verification code), the account each is bound
 * to, and what the device gave the platform: its cameras' status, GPS points, SIM signal, flow,
 * state and orders, and a folder of its videos (.mp4) and photos (.jpg); a subfolder named by a
 * number holds that channel's files, the rest are channel 1; a .jpg named as a video is its
 * thumbnail. Files are served at
 * /standin/media/{serial}/{path}; the live preview of a channel is its newest video, streamed over
 * and over at rtsp://{host}:{port}/ch{channel}/{path} by the stand-in dashcam's stream port
 * ({@link PlayerStreamServer}) over the device's folder, opened on a free port when first asked.
 * What a device sends is fed with {@link #device(String)} or,
 * from outside, POST /standin/device with serial, key and a JSON value.
 * Devices known from the start: -Dplatform.devices=SERIAL:CODE:MODEL:FOLDER[;...]
 */
public final class DeviceRoutes implements PlatformServer.Route {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{8})_?(\\d{6})");

    /** One device and what it gave the platform. */
    public static final class Device {
        public final String serial;
        public final String code;
        public final String model;
        public volatile File folder;
        public volatile String owner;
        public volatile String name;
        public volatile int online = 1;
        /** the cameras: chanNo, connStat, recStatus, subRecStatus */
        public final JSONArray cameras = new JSONArray();
        /** GPS points in time order: time (yyyy-MM-dd HH:mm:ss), latitude, longitude, gpsValid */
        public final JSONArray gps = new JSONArray();
        /** signalSystem, signalStrength, signalLevel */
        public final JSONObject signal = new JSONObject(true);
        /** add_package_flows, free_flow, reservation_total_flow, use_flow */
        public final JSONObject flow = new JSONObject(true);
        /** sim, iccid, cardStatus, servCreateDate */
        public final JSONObject sim = new JSONObject(true);
        /** the SIM's orders as the operator gave them */
        public final JSONArray orders = new JSONArray();
        public volatile boolean broadcast;
        /** the stream port of its live view, once asked */
        PlayerStreamServer stream;
        int streamPort;

        Device(String serial, String code, String model, File folder) {
            this.serial = serial;
            this.code = code;
            this.model = model;
            this.folder = folder;
        }
    }

    /** A video or photo of a device's folder. */
    static final class MediaFile {
        final File file;
        final String path;
        final int channel;
        final long start;
        final long end;

        MediaFile(File file, String path, int channel, long start, long end) {
            this.file = file;
            this.path = path;
            this.channel = channel;
            this.start = start;
            this.end = end;
        }
    }

    private final PlatformState mState;
    private final Map<String, Device> mDevices = new ConcurrentHashMap<>();
    /** the path of the last file served */
    public volatile String lastServed;
    /** the device paths asked, in order */
    public final List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());

    public DeviceRoutes(PlatformState state) {
        mState = state;
        for (String entry : System.getProperty("platform.devices", "").split(";")) {
            String[] f = entry.trim().split(":", 4);
            if (f.length == 4) addDevice(f[0], f[1], f[2], new File(f[3]));
        }
    }

    /** Makes a device known to the platform: it can then be bound with its serial and code. */
    public Device addDevice(String serial, String code, String model, File folder) {
        Device device = new Device(serial, code, model, folder);
        mDevices.put(serial, device);
        PlatformServer.log("device " + serial + " (code " + code + ") files in " + folder);
        return device;
    }

    public Device device(String serial) {
        return mDevices.get(serial);
    }

    @Override
    public Reply handle(Request r) throws IOException {
        if (r.path.startsWith("/standin/media/")) return serve(r);
        if ("/standin/device".equals(r.path)) return feed(r);
        if (!r.path.startsWith("/app/device/") && !r.path.startsWith("/app/car/")
                && !r.path.startsWith("/app/social/") && !r.path.startsWith("/app/broadcast/")) {
            return null;
        }
        asked.add(r.path);
        Account account = mState.accountOfSession(r.get("sessionId"));
        if (account == null) return Reply.fail("cms.user.userNotLogin");
        switch (r.path) {
            case "/app/device/bindDevice":
                return bind(r, account);
            case "/app/device/getDeviceList":
                return list(r, account);
            default:
                break;
        }
        Device device = mDevices.get(String.valueOf(r.get("deviceCode")));
        if (isBlank(r.get("deviceCode"))) return Reply.fail("device.deviceCodeIsBlank");
        if (device == null) return Reply.fail("device.notExist");
        if (!account.phone.equals(device.owner)) return Reply.fail("device.notExist");
        JSONObject p = r.get("params") == null ? new JSONObject() : JSON.parseObject(r.get("params"));
        synchronized (device) {
            switch (r.path) {
                case "/app/device/editDevice":
                    if (isBlank(r.get("deviceName"))) return Reply.fail("device.paramIsBlank");
                    if (r.get("deviceName").length() > 32) return Reply.fail("device.deviceNameLengthError");
                    device.name = r.get("deviceName");
                    return Reply.ok(null);
                case "/app/device/unBindDevice":
                    device.owner = null;
                    device.name = null;
                    PlatformServer.log("unbound " + device.serial);
                    return Reply.ok(null);
                case "/app/device/getCameraStatus":
                    return Reply.ok(listOf(device.cameras));
                case "/app/device/getDeviceGps":
                case "/app/device/getDeviceRealGps":
                    if (device.gps.isEmpty()) return Reply.fail("device.noGps");
                    return Reply.ok(device.gps.getJSONObject(device.gps.size() - 1));
                case "/app/device/getTimeAxis": {
                    // the time axis is there once the device has a video
                    JSONObject reply = new JSONObject(true);
                    reply.put("success", true);
                    reply.put("code", "success");
                    reply.put("timeAxis", media(device, ".mp4", 0).isEmpty() ? 0 : 1);
                    return Reply.json(reply);
                }
                case "/app/device/getDeviceSignal":
                    return device.signal.isEmpty() ? Reply.fail("device.getDeviceSignalFail") : Reply.ok(device.signal);
                case "/app/device/querySimFlow":
                    return device.flow.isEmpty() ? Reply.fail("device.queryFlowFailed") : Reply.ok(device.flow);
                case "/app/device/querySimStatus":
                    return device.sim.isEmpty() ? Reply.fail("device.querySimStatusFailed") : Reply.ok(device.sim);
                case "/app/device/querySimOrder":
                    return Reply.ok(listOf(device.orders));
                case "/app/device/getPhotoList":
                    return page(r, device, ".jpg", p);
                case "/app/device/getVideoList":
                    return page(r, device, ".mp4", p);
                case "/app/device/getDetailImg":
                    return file(r, device, p.getString("fileName"), p.getIntValue("channelNo"));
                case "/app/device/getVideoUrl":
                case "/app/device/getVideoDownloadUrl":
                    return file(r, device, p.getString("name"), p.getIntValue("channelNo"));
                case "/app/device/getVideoDate":
                    return videoDates(device, p);
                case "/app/device/getVideoListByTime":
                    return videosOfDay(device, p);
                case "/app/device/getVideoThmByTime":
                case "/app/device/getVideoUrlByTime":
                    return videoAt(r, device, p, r.path.endsWith("ThmByTime"));
                case "/app/device/getVideoGPSByTime":
                    return gpsBetween(device, p);
                case "/app/device/takePhoto":
                case "/app/car/takePhoto":
                    return takePhoto(r, device, p);
                case "/app/device/getLivePreview": {
                    int channel = Math.max(1, p.getIntValue("channelNo"));
                    MediaFile newest = newest(device, ".mp4", channel);
                    if (newest == null) return Reply.fail("device.notOnline");
                    String host = URI.create(r.baseUrl).getHost();
                    if (device.stream == null) {
                        device.stream = new PlayerStreamServer(host, device.folder, 0);
                        device.streamPort = device.stream.startStream();
                    }
                    JSONObject data = new JSONObject();
                    data.put("url", "rtsp://" + host + ":" + device.streamPort + "/ch" + channel + "/" + newest.path);
                    PlatformServer.log("live view of " + device.serial + ": " + data.get("url"));
                    return Reply.ok(data);
                }
                case "/app/broadcast/getBroadcastSwitch.go":
                case "/app/broadcast/switchBroadcast.go": {
                    if (r.path.startsWith("/app/broadcast/switch")) device.broadcast = "1".equals(r.get("switch"));
                    JSONObject data = new JSONObject();
                    data.put("switch", device.broadcast ? 1 : 0);
                    return Reply.ok(data);
                }
                default:
                    return new Reply(404, "text/plain", ("no such path " + r.path).getBytes());
            }
        }
    }

    private Reply bind(Request r, Account account) {
        if (isBlank(r.get("deviceCode"))) return Reply.fail("device.deviceCodeIsBlank");
        if (isBlank(r.get("verificationCode"))) return Reply.fail("device.verificationCodeIsBlank");
        if (isBlank(r.get("deviceName"))) return Reply.fail("device.paramIsBlank");
        Device device = mDevices.get(r.get("deviceCode"));
        if (device == null) return Reply.fail("device.notExist");
        synchronized (device) {
            if (!device.code.equals(r.get("verificationCode"))) return Reply.fail("device.verificationCodeError");
            if (account.phone.equals(device.owner)) return Reply.fail("device.alreadyBind");
            if (device.owner != null) return Reply.fail("device.deviceIsOccupied");
            device.owner = account.phone;
            device.name = r.get("deviceName");
        }
        PlatformServer.log("bound " + device.serial + " to " + account.phone);
        return Reply.ok(null);
    }

    private Reply list(Request r, Account account) {
        int pageSize = isBlank(r.get("pageSize")) ? Integer.MAX_VALUE : Integer.parseInt(r.get("pageSize"));
        int from = isBlank(r.get("lastId")) ? 0 : Integer.parseInt(r.get("lastId"));
        List<Device> own = new ArrayList<>();
        for (Device d : mDevices.values()) {
            if (account.phone.equals(d.owner)) own.add(d);
        }
        own.sort(Comparator.comparing(d -> d.serial));
        JSONArray list = new JSONArray();
        for (int i = from; i < own.size() && list.size() < pageSize; i++) {
            Device d = own.get(i);
            JSONObject o = new JSONObject(true);
            o.put("deviceCode", d.serial);
            o.put("deviceName", d.name);
            o.put("deviceModel", d.model);
            o.put("onlineState", d.online);
            list.add(o);
        }
        JSONObject data = listOf(list);
        data.put("total", own.size());
        return Reply.ok(data);
    }

    /** A page (startIndex, pageNum) of the channel's files between startTime and endTime, newest first. */
    private Reply page(Request r, Device device, String type, JSONObject p) {
        long from = time(p.getString("startTime"), Long.MIN_VALUE);
        long to = time(p.getString("endTime"), Long.MAX_VALUE);
        List<MediaFile> matching = new ArrayList<>();
        for (MediaFile f : media(device, type, p.getIntValue("channelNo"))) {
            if (f.start >= from && f.start <= to) matching.add(f);
        }
        matching.sort(Comparator.comparingLong((MediaFile f) -> f.start).reversed());
        int start = Math.max(0, p.getIntValue("startIndex"));
        int count = p.containsKey("pageNum") ? p.getIntValue("pageNum") : matching.size();
        JSONArray list = new JSONArray();
        for (int i = start; i < matching.size() && list.size() < count; i++) {
            MediaFile f = matching.get(i);
            JSONObject o = new JSONObject(true);
            o.put("name", f.path);
            o.put("size", f.file.length());
            o.put("thmUrl", thumbnailUrl(r, device, f));
            if (".jpg".equals(type)) {
                o.put("time", format(f.start));
            } else {
                o.put("startTime", format(f.start));
                o.put("endTime", format(f.end));
            }
            list.add(o);
        }
        JSONObject data = listOf(list);
        data.put("total", matching.size());
        return Reply.ok(data);
    }

    private Reply file(Request r, Device device, String name, int channel) {
        MediaFile f = find(device, name);
        if (f == null) return Reply.fail("device.paramError");
        JSONObject data = new JSONObject(true);
        data.put("name", f.path);
        data.put("url", url(r, device, f));
        data.put("time", format(f.start));
        data.put("size", String.valueOf(f.file.length()));
        return Reply.ok(data);
    }

    private Reply videoDates(Device device, JSONObject p) {
        TreeSet<String> dates = new TreeSet<>();
        for (MediaFile f : media(device, ".mp4", p.getIntValue("channelNo"))) {
            dates.add(format(f.start).substring(0, 10));
        }
        JSONArray list = new JSONArray();
        for (String date : dates) {
            JSONObject o = new JSONObject();
            o.put("date", date);
            list.add(o);
        }
        JSONObject data = listOf(list);
        data.put("total", list.size());
        return Reply.ok(data);
    }

    /** The videos of a day (date yyyy-MM-dd) in time order. */
    private Reply videosOfDay(Device device, JSONObject p) {
        String date = p.getString("date");
        if (isBlank(date)) return Reply.fail("device.paramIsBlank");
        List<MediaFile> day = new ArrayList<>();
        for (MediaFile f : media(device, ".mp4", p.getIntValue("channelNo"))) {
            if (format(f.start).startsWith(date)) day.add(f);
        }
        day.sort(Comparator.comparingLong(f -> f.start));
        JSONArray list = new JSONArray();
        for (MediaFile f : day) {
            JSONObject o = new JSONObject(true);
            o.put("fileType", 1);
            o.put("startTime", format(f.start));
            o.put("endTime", format(f.end));
            o.put("duration", (int) ((f.end - f.start) / 1000));
            list.add(o);
        }
        JSONObject data = listOf(list);
        data.put("total", list.size());
        return Reply.ok(data);
    }

    /** The video that covers startTime: its address (and size), or the address of its thumbnail. */
    private Reply videoAt(Request r, Device device, JSONObject p, boolean thumbnail) {
        long at = time(p.getString("startTime"), -1);
        if (at < 0) return Reply.fail("device.paramError");
        for (MediaFile f : media(device, ".mp4", p.getIntValue("channelNo"))) {
            if (at >= f.start && at <= f.end) {
                JSONObject data = new JSONObject(true);
                if (thumbnail) {
                    String thm = thumbnailUrl(r, device, f);
                    if (thm == null) return Reply.fail("device.paramError");
                    data.put("url", thm);
                } else {
                    data.put("url", url(r, device, f));
                    data.put("size", f.file.length());
                }
                return Reply.ok(data);
            }
        }
        return Reply.fail("device.paramError");
    }

    private Reply gpsBetween(Device device, JSONObject p) {
        long from = time(p.getString("startTime"), Long.MIN_VALUE);
        long to = time(p.getString("endTime"), Long.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < device.gps.size(); i++) {
            JSONObject point = device.gps.getJSONObject(i);
            long t = time(point.getString("time"), -1);
            if (t >= from && t <= to) list.add(point);
        }
        JSONObject data = listOf(list);
        data.put("total", list.size());
        return Reply.ok(data);
    }

    /** The device answers a take-photo with its newest photo of the channel. */
    private Reply takePhoto(Request r, Device device, JSONObject p) {
        int channel = p.containsKey("channelNo") ? p.getIntValue("channelNo") : 1;
        MediaFile newest = newest(device, ".jpg", channel);
        if (newest == null) return Reply.fail("device.deviceControlFail");
        JSONObject o = new JSONObject(true);
        o.put("url", url(r, device, newest));
        o.put("name", newest.path);
        o.put("size", String.valueOf(newest.file.length()));
        o.put("time", format(newest.start));
        PlatformServer.log("take photo on " + device.serial + ": " + newest.path);
        JSONArray list = new JSONArray();
        list.add(o);
        return Reply.ok(listOf(list));
    }

    /** GET /standin/media/{serial}/{path}, with a Range offset. */
    private Reply serve(Request r) throws IOException {
        String[] parts = r.path.split("/", 5);
        if (parts.length < 5) return new Reply(404, "text/plain", new byte[0]);
        Device device = mDevices.get(parts[3]);
        if (device == null) return new Reply(404, "text/plain", new byte[0]);
        MediaFile f = find(device, parts[4]);
        if (f == null) return new Reply(404, "text/plain", new byte[0]);
        byte[] bytes = Files.readAllBytes(f.file.toPath());
        lastServed = r.path;
        String type = f.path.endsWith(".jpg") ? "image/jpeg" : "video/mp4";
        return new Reply(200, type, bytes);
    }

    private Reply feed(Request r) {
        Device device = mDevices.get(String.valueOf(r.get("serial")));
        if (device == null) return Reply.fail("device.notExist");
        Object value = JSON.parse(r.get("value"));
        synchronized (device) {
            switch (String.valueOf(r.get("key"))) {
                case "cameras": device.cameras.clear(); device.cameras.addAll((JSONArray) value); break;
                case "gps": device.gps.add(value); break;
                case "signal": device.signal.putAll((JSONObject) value); break;
                case "flow": device.flow.putAll((JSONObject) value); break;
                case "sim": device.sim.putAll((JSONObject) value); break;
                case "order": device.orders.add(value); break;
                case "online": device.online = ((Number) value).intValue(); break;
                default: return Reply.fail("device.paramError");
            }
        }
        return Reply.ok(null);
    }

    /** The device's files of a type; channel 0 means every channel. */
    List<MediaFile> media(Device device, String type, int channel) {
        List<MediaFile> files = new ArrayList<>();
        collect(device.folder, "", type, files);
        files.removeIf(f -> channel > 0 && f.channel != channel);
        return files;
    }

    private void collect(File dir, String prefix, String type, List<MediaFile> into) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                collect(child, path + "/", type, into);
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(type)
                    && !(type.equals(".jpg") && new File(dir, child.getName().replaceAll("(?i)\\.jpg$", ".mp4")).isFile())) {
                // a photo named as a video beside it is that video's thumbnail, not a photo
                String top = path.contains("/") ? path.substring(0, path.indexOf('/')) : "";
                int channel = top.matches("\\d+") ? Integer.parseInt(top) : 1;
                long start = nameTime(child);
                long end = type.equals(".mp4") ? start + mp4Duration(child) : start;
                into.add(new MediaFile(child, path, channel, start, end));
            }
        }
    }

    /** The channel's newest file of that type, or null. */
    private MediaFile newest(Device device, String type, int channel) {
        MediaFile newest = null;
        for (MediaFile f : media(device, type, channel)) {
            if (newest == null || f.start > newest.start) newest = f;
        }
        return newest;
    }

    /** Closes the devices' stream ports. */
    void stopStreams() {
        for (Device device : mDevices.values()) {
            synchronized (device) {
                if (device.stream != null) device.stream.stop();
                device.stream = null;
            }
        }
    }

    private MediaFile find(Device device, String name) {
        if (name == null) return null;
        for (String type : new String[]{".mp4", ".jpg"}) {
            for (MediaFile f : media(device, type, 0)) {
                if (f.path.equals(name) || f.file.getName().equals(name)) return f;
            }
        }
        return null;
    }

    private static String url(Request r, Device device, MediaFile f) {
        return r.baseUrl + "/standin/media/" + device.serial + "/" + f.path;
    }

    /** A video's thumbnail is the photo of the same name beside it; a photo is its own. */
    private static String thumbnailUrl(Request r, Device device, MediaFile f) {
        if (f.path.endsWith(".jpg")) return url(r, device, f);
        File jpg = new File(f.file.getParentFile(), f.file.getName().replaceAll("(?i)\\.mp4$", ".jpg"));
        return jpg.isFile() ? r.baseUrl + "/standin/media/" + device.serial + "/"
                + f.path.substring(0, f.path.length() - 4) + ".jpg" : null;
    }

    /** The time in the file's name (yyyyMMdd_HHmmss), else its modification time. */
    private static long nameTime(File file) {
        Matcher m = NAME_TIME.matcher(file.getName());
        if (m.find()) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).parse(m.group(1) + m.group(2)).getTime();
            } catch (ParseException ignored) {
                // not a time: the modification time below
            }
        }
        return file.lastModified() / 1000 * 1000;
    }

    /** The duration in ms from the MP4's movie header (mvhd); 0 when it has none. */
    static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(head);
            for (int i = 4; i + 28 < head.length; i++) {
                if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                    int version = head[i + 4];
                    int at = i + 8 + (version == 1 ? 16 : 8);
                    long scale = u32(head, at);
                    long duration = version == 1 ? (u32(head, at + 4) << 32) | u32(head, at + 8) : u32(head, at + 4);
                    return scale == 0 ? 0 : duration * 1000 / scale;
                }
            }
        } catch (IOException ignored) {
            // unreadable: no duration
        }
        return 0;
    }

    private static long u32(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
    }

    private static JSONObject listOf(JSONArray list) {
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    private static String format(long time) {
        return new SimpleDateFormat(TIME, Locale.ROOT).format(new Date(time));
    }

    private static long time(String text, long otherwise) {
        if (isBlank(text)) return otherwise;
        try {
            return new SimpleDateFormat(TIME, Locale.ROOT).parse(text).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
