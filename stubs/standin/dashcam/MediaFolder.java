// Stand-in dashcam: its SD card, which is the folder it is given.
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The media files of a folder (any depth). How a file is read:
 * - video: .mp4 .mov .ts .avi .mkv; photo: .jpg .jpeg .png (a photo named like a video, e.g.
 *   x.mp4 and x.jpg, is that video's thumbnail);
 * - channel: a path part "ch2" / "ch_2" (default channel 1);
 * - type: a path part containing "event" (or "emergency") is an event file (type 1), else normal (0);
 * - start time: 14 digits yyyyMMddHHmmss in the name, else the file's modification time;
 * - duration: from the MP4/MOV header (mvhd), else 0;
 * - GPS track: a ".gps" file of the video's name beside it (x.mp4 and x.gps), in the app's text
 *   layout: one record a second of the recording, "latitude,longitude" (each an integer in
 *   1/360000 degree, optionally after a "name:"), records joined by "},{".
 * Deleting deletes the file; formatting deletes every media file; photos and event clips the
 * camera takes are written into the folder.
 */
public class MediaFolder {
    public static final int NORMAL = 0;
    public static final int EVENT = 1;
    private static final Pattern CHANNEL = Pattern.compile("(?i)(?:^|[^a-z])ch_?(\\d+)");
    private static final Pattern STAMP = Pattern.compile("(\\d{14})");

    private final File root;
    private final Dashcam dashcam;
    private final Set<String> locked = new HashSet<>();
    private boolean cardPresent = true;
    private String lockStatus = "unlocked";
    private String password = "";

    public MediaFolder(File root, Dashcam dashcam) {
        this.root = root.getAbsoluteFile();
        this.dashcam = dashcam;
        this.root.mkdirs();
    }

    public File getRoot() {
        return root;
    }

    /** One media file as the device describes it. */
    public class Item {
        public final File file;
        public final String path;
        public final boolean video;
        public final int chanNo;
        public final int type;
        public final long start;

        Item(File file) {
            this.file = file;
            this.path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            this.video = isVideo(file.getName());
            String lower = path.toLowerCase(Locale.US);
            Matcher channel = CHANNEL.matcher(lower);
            this.chanNo = channel.find() ? Integer.parseInt(channel.group(1)) : 1;
            this.type = lower.contains("event") || lower.contains("emergency") ? EVENT : NORMAL;
            this.start = startOf(file);
        }

        public String url() {
            return dashcam.mediaUrl(path);
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("name", url());
            File thumb = video ? thumbnailOf(file) : file;
            o.put("thumbnail", thumb == null ? "" : dashcam.mediaUrl(root.toPath().relativize(thumb.toPath()).toString().replace(File.separatorChar, '/')));
            File track = video ? trackOf(file) : null;
            o.put("gps", track == null ? "" : dashcam.mediaUrl(root.toPath().relativize(track.toPath()).toString().replace(File.separatorChar, '/')));
            o.put("startTime", format(start));
            o.put("duration", video ? durationOf(file) : 0);
            o.put("fileSize", (int) Math.min(Integer.MAX_VALUE, file.length()));
            o.put("locked", locked.contains(path) ? "1" : "0");
            o.put("chanNo", chanNo);
            o.put("type", type);
            return o;
        }
    }

    public synchronized boolean isCardPresent() {
        return cardPresent;
    }

    /** Card out / in: the listing empties and the app is told (SDRemove / SDInsert). */
    public void setCardPresent(boolean present) {
        synchronized (this) {
            cardPresent = present;
        }
        dashcam.notifyApp(present ? "SDInsert" : "SDRemove", new JSONArray());
    }

    public synchronized String getLockStatus() {
        return lockStatus;
    }

    public synchronized void setLock(String status, String password) {
        this.lockStatus = status;
        this.password = password == null ? "" : password;
    }

    public synchronized boolean passwordMatches(String given) {
        return password.isEmpty() || password.equals(given);
    }

    /** Every media file, newest first. */
    public synchronized List<Item> items() {
        List<Item> items = new ArrayList<>();
        if (cardPresent) collect(root, items);
        items.sort(Comparator.comparingLong((Item i) -> i.start).reversed());
        return items;
    }

    private void collect(File dir, List<Item> items) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, items);
            else if (isVideo(f.getName()) || (isPhoto(f.getName()) && !isThumbnail(f))) items.add(new Item(f));
        }
    }

    public long usedBytes() {
        long used = 0;
        for (Item item : items()) used += item.file.length();
        return used;
    }

    /** Finds a file by the name the listing gave (its URL) or by its path in the folder. */
    public synchronized Item find(String name) {
        for (Item item : items()) {
            if (item.url().equals(name) || item.path.equals(name) || name.endsWith("/" + item.path)) return item;
        }
        return null;
    }

    public synchronized boolean delete(String name) {
        Item item = find(name);
        if (item == null) return false;
        File thumb = item.video ? thumbnailOf(item.file) : null; // a photo is its own thumbnail
        if (thumb != null) thumb.delete();
        File track = item.video ? trackOf(item.file) : null;
        if (track != null) track.delete();
        locked.remove(item.path);
        return item.file.delete();
    }

    public synchronized boolean lock(String name, boolean lock) {
        Item item = find(name);
        if (item == null) return false;
        if (lock) locked.add(item.path);
        else locked.remove(item.path);
        return true;
    }

    /** Erases every media file (SD format). */
    public synchronized void format() {
        for (Item item : items()) {
            File thumb = thumbnailOf(item.file);
            if (thumb != null) thumb.delete();
            File track = trackOf(item.file);
            if (track != null) track.delete();
            item.file.delete();
        }
        locked.clear();
        lockStatus = "unlocked";
        password = "";
    }

    /** Takes a photo on a channel: writes a small JPEG into the folder. */
    public synchronized Item takePhoto(int chanNo, String now) throws IOException {
        File dir = new File(root, "ch" + chanNo + "/photo");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + stamp(now) + "_ch" + chanNo + ".jpg");
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        return new Item(file);
    }

    /** Event recording on a channel: the newest normal clip of the channel is kept as an event clip. */
    public synchronized Item eventRecord(int chanNo, String now) throws IOException {
        File dir = new File(root, "ch" + chanNo + "/event");
        dir.mkdirs();
        File file = new File(dir, "EVT_" + stamp(now) + "_ch" + chanNo + ".mp4");
        Item source = null;
        for (Item item : items()) {
            if (item.video && item.chanNo == chanNo && item.type == NORMAL) {
                source = item;
                break;
            }
        }
        if (source != null) Files.copy(source.file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else Files.write(file.toPath(), new byte[0]);
        return new Item(file);
    }

    static boolean isVideo(String name) {
        return name.toLowerCase(Locale.US).matches(".*\\.(mp4|mov|ts|avi|mkv)$");
    }

    static boolean isPhoto(String name) {
        return name.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png)$");
    }

    private static boolean isThumbnail(File photo) {
        return thumbnailOwner(photo) != null;
    }

    private static File thumbnailOwner(File photo) {
        String base = photo.getName().replaceAll("\\.[^.]*$", "");
        File[] siblings = photo.getParentFile().listFiles();
        if (siblings == null) return null;
        for (File s : siblings) {
            if (isVideo(s.getName()) && s.getName().replaceAll("\\.[^.]*$", "").equals(base)) return s;
        }
        return null;
    }

    static File thumbnailOf(File video) {
        String base = video.getName().replaceAll("\\.[^.]*$", "");
        for (String ext : new String[]{".jpg", ".JPG", ".jpeg", ".png", ".thm", ".THM"}) {
            File f = new File(video.getParentFile(), base + ext);
            if (f.exists()) return f;
        }
        return null;
    }

    static File trackOf(File video) {
        File f = new File(video.getParentFile(), video.getName().replaceAll("\\.[^.]*$", "") + ".gps");
        return f.exists() ? f : null;
    }

    private static long startOf(File file) {
        Matcher m = STAMP.matcher(file.getName());
        if (m.find()) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(m.group(1)).getTime();
            } catch (ParseException ignored) {
            }
        }
        return file.lastModified();
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    static long parse(String time, long fallback) {
        try {
            return time == null || time.isEmpty() ? fallback : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static String stamp(String now) {
        return now.replaceAll("[^0-9]", "");
    }

    /** Seconds from the movie header box (moov/mvhd) of an MP4/MOV file, 0 when there is none. */
    static int durationOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return (int) findDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long findDuration(RandomAccessFile in, long from, long to) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int kind = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) return 0;
            if (kind == 0x6d6f6f76) { // moov
                return findDuration(in, pos + header, pos + size);
            }
            if (kind == 0x6d766864) { // mvhd
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                if (version == 1) {
                    in.skipBytes(16);
                    long scale = in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : in.readLong() / scale;
                }
                in.skipBytes(8);
                long scale = in.readInt() & 0xffffffffL;
                return scale == 0 ? 0 : (in.readInt() & 0xffffffffL) / scale;
            }
            pos += size;
        }
        return 0;
    }
}
