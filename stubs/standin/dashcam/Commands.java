// Stand-in dashcam: what it does for each command (msgId) it is sent.
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One answer per command: rval (0 or an error code of the protocol), the param the app's BO reads,
 * and what the device does afterwards (a notification). Error codes used: 3 wrong token (in
 * {@link CommandServer}), 102 no SD card, 111 wrong SD password, 112 no such file, 305 unknown
 * command, 307 bad parameter.
 */
public final class Commands {
    private Commands() {
    }

    public static final class Result {
        final int rval;
        final Object param;
        final Runnable after;

        Result(int rval, Object param, Runnable after) {
            this.rval = rval;
            this.param = param;
            this.after = after;
        }
    }

    static Result ok(Object param) {
        return new Result(0, param, null);
    }

    static Result error(int rval) {
        return new Result(rval, null, null);
    }

    /** Commands that are accepted with nothing more to do than saying so. */
    private static final Set<Integer> ACCEPTED = Set.of(
            204, 205, 2502, 2504, 2506, 258, 2202, 2203, 2212, 2213, 301, 5001, 907, 908, 909,
            910, 911, 914, 917, 918, 2505);

    /** The player ports send the first 40 bytes of a file as the stream's head. */
    private static final int STREAM_HEAD_SIZE = 40;

    static Result handle(Dashcam dashcam, int msgId, JSONObject param, JSONObject request) {
        DeviceState state = dashcam.getState();
        MediaFolder media = dashcam.getMedia();
        int chanNo = param.containsKey("chanNo") ? param.getIntValue("chanNo") : 1;

        for (int[] pair : DeviceState.GROUP_PAIRS) {
            if (msgId == pair[0]) return ok(state.group(pair[0], chanNo));
            if (msgId == pair[1]) {
                state.setGroup(pair[0], chanNo, param);
                // time zone and daylight saving are also part of the time settings (598, 1)
                if (msgId == 502 || msgId == 504) state.setConfig(chanNo, param);
                return ok(echo(chanNo));
            }
        }
        switch (msgId) {
            // all settings and the setting groups read from the flat settings
            case 1: case 190: case 192: case 194: case 196: case 198: case 398: case 498: case 598:
                return ok(state.config(chanNo));
            case 191: case 193: case 195: case 197: case 199: case 399: case 499: case 599:
                state.setConfig(chanNo, param);
                return ok(echo(chanNo));
            case 2205: {
                String type = param.getString("type");
                JSONObject answer = echo(chanNo);
                answer.put("type", type);
                Object value = state.config(chanNo).get(type);
                answer.put("value", value == null ? "" : String.valueOf(value));
                return ok(answer);
            }
            case 2206: {
                String type = param.getString("type");
                if (type == null) return error(307);
                JSONObject values = new JSONObject();
                values.put(type, param.get("value"));
                state.setConfig(chanNo, values);
                JSONObject answer = echo(chanNo);
                answer.put("type", type);
                return ok(answer);
            }
            case 3: {
                JSONArray listing = new JSONArray();
                for (int ch = 1; ch <= 2; ch++) {
                    JSONObject camera = new JSONObject(true);
                    camera.put("chanNo", ch);
                    camera.put("connStat", 0); // 0: the camera is connected (the app pages only those)
                    camera.put("recordStatus", state.config(ch).getIntValue("recordStatus"));
                    camera.put("subRecStatus", 0);
                    listing.add(camera);
                }
                JSONObject answer = new JSONObject();
                answer.put("listing", listing);
                return ok(answer);
            }
            case 2201:
                state.reset();
                return ok(null);
            case 2204:
                return ok(param);
            case 201: case 202: {
                int recording = msgId == 201 ? 1 : 0;
                JSONObject values = new JSONObject();
                values.put("recordStatus", String.valueOf(recording));
                state.setConfig(chanNo, values);
                return new Result(0, echo(chanNo), () -> dashcam.notifyApp("recordStatus", status(chanNo, recording)));
            }
            // storage
            case 401: {
                if (!media.isCardPresent()) return error(102);
                JSONObject answer = new JSONObject();
                answer.put("driver", state.sdLetter());
                return ok(answer);
            }
            case 402: {
                if (!media.isCardPresent()) return error(102);
                long total = state.sdCapacityBytes();
                JSONObject answer = new JSONObject(true);
                answer.put("totalSpace", (int) (total / (1024 * 1024)));
                answer.put("freeSpace", (int) (Math.max(0, total - media.usedBytes()) / (1024 * 1024)));
                answer.put("residualLife", "100");
                answer.put("healthStatus", "normal");
                answer.put("sdStatus", media.getLockStatus());
                return ok(answer);
            }
            case 403: {
                if (!media.isCardPresent()) return error(102);
                String password = param.getString("sdPasswd");
                if ("true".equals(param.getString("reset"))) {
                    media.format();
                } else if ("locked".equals(param.getString("sdStatus"))) {
                    media.setLock("locked", password);
                } else {
                    if (!media.passwordMatches(password)) return error(111);
                    media.setLock("unlocked", "");
                }
                return ok(driver(state));
            }
            case 404: {
                if (!media.isCardPresent()) return error(102);
                media.setLock(media.getLockStatus(), param.getString("sdPassword"));
                return ok(driver(state));
            }
            case 405: {
                if (!media.isCardPresent()) return error(102);
                if ("locked".equals(media.getLockStatus()) && !media.passwordMatches(param.getString("sdPasswd"))) return error(111);
                media.format();
                return new Result(0, driver(state), () -> dashcam.notifyApp("sdFormat", formatStatus()));
            }
            // files
            case 2301: case 2302: case 2303:
                if (!media.isCardPresent()) return error(102);
                return ok(listing(media, msgId == 2301 ? Boolean.TRUE : msgId == 2302 ? Boolean.FALSE : null, param));
            case 2304: case 2307: case 2308: {
                JSONArray names = param.getJSONArray("list");
                if (names == null) return error(307);
                for (Object name : names) {
                    boolean done = msgId == 2304 ? media.delete(String.valueOf(name)) : media.lock(String.valueOf(name), msgId == 2307);
                    if (!done) return error(112);
                }
                return ok(null);
            }
            case 2305: {
                JSONArray fileNum = new JSONArray();
                for (int ch = 1; ch <= 2; ch++) {
                    int num = 0;
                    for (MediaFolder.Item item : media.items()) if (item.chanNo == ch) num++;
                    JSONObject o = new JSONObject(true);
                    o.put("chanNo", ch);
                    o.put("num", num);
                    fileNum.add(o);
                }
                JSONObject answer = new JSONObject();
                answer.put("fileNum", fileNum);
                return ok(answer);
            }
            case 2309: {
                List<MediaFolder.Item> items = media.items();
                JSONObject answer = new JSONObject(true);
                answer.put("totalFileNum", items.size());
                answer.put("startTime", items.isEmpty() ? "" : MediaFolder.format(items.get(items.size() - 1).start));
                answer.put("stopTime", items.isEmpty() ? "" : MediaFolder.format(items.get(0).start));
                return ok(answer);
            }
            case 2306: {
                int year = param.getIntValue("year");
                int month = param.getIntValue("month");
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month - 1, 1);
                char[] days = new char[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
                java.util.Arrays.fill(days, '0');
                for (MediaFolder.Item item : media.items()) {
                    c.setTimeInMillis(item.start);
                    if (item.video && item.chanNo == chanNo && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month - 1) {
                        days[c.get(Calendar.DAY_OF_MONTH) - 1] = '1';
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("recordStatus", new String(days));
                return ok(answer);
            }
            case 2311: {
                Set<String> dates = new TreeSet<>();
                for (MediaFolder.Item item : media.items()) {
                    if (item.video && item.chanNo == chanNo) dates.add(MediaFolder.format(item.start).substring(0, 10));
                }
                JSONArray listing = new JSONArray();
                for (String date : dates) {
                    JSONObject o = new JSONObject();
                    o.put("date", date);
                    listing.add(o);
                }
                JSONObject answer = new JSONObject();
                answer.put("listing", listing);
                return ok(answer);
            }
            case 2310: {
                String date = param.getString("date");
                JSONArray listing = new JSONArray();
                for (MediaFolder.Item item : media.items()) {
                    String start = MediaFolder.format(item.start);
                    if (item.video && item.chanNo == chanNo && date != null && start.startsWith(date)) {
                        JSONObject o = new JSONObject(true);
                        o.put("startTime", start);
                        o.put("endTime", MediaFolder.format(item.start + MediaFolder.durationOf(item.file) * 1000L));
                        o.put("type", item.type);
                        listing.add(o);
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("listing", listing);
                return ok(answer);
            }
            case 2501: case 2503: { // live view / playback start: the stream comes on the player ports
                JSONObject answer = echo(chanNo);
                answer.put("headerSize", STREAM_HEAD_SIZE);
                return ok(answer);
            }
            // camera actions
            case 2507: {
                if (!media.isCardPresent()) return error(102);
                try {
                    MediaFolder.Item photo = media.takePhoto(chanNo, state.now());
                    return new Result(0, echo(chanNo), () -> dashcam.notifyApp("photoTaken", one(photo)));
                } catch (IOException e) {
                    return error(101);
                }
            }
            case 203: {
                if (!media.isCardPresent()) return error(102);
                try {
                    MediaFolder.Item clip = media.eventRecord(chanNo, state.now());
                    return new Result(0, echo(chanNo), () -> dashcam.notifyApp("newFile", one(clip)));
                } catch (IOException e) {
                    return error(101);
                }
            }
            default:
                break;
        }
        JSONObject info = state.info(msgId);
        if (info != null) return ok(info);
        if (ACCEPTED.contains(msgId)) return ok(echo(chanNo));
        return error(305);
    }

    /** The format notification's status: 0, done. */
    private static JSONArray formatStatus() {
        JSONObject status = new JSONObject();
        status.put("status", 0);
        JSONArray param = new JSONArray();
        param.add(status);
        return param;
    }

    /** Files of a kind (video, photo, or all when null), filtered by channel, type and time, one page. */
    private static JSONObject listing(MediaFolder media, Boolean video, JSONObject param) {
        int chanNo = param.containsKey("chanNo") ? param.getIntValue("chanNo") : 0;
        int type = param.containsKey("type") ? param.getIntValue("type") : -1;
        long from = MediaFolder.parse(param.getString("startTime"), Long.MIN_VALUE);
        long to = MediaFolder.parse(param.getString("stopTime"), Long.MAX_VALUE);
        int index = param.getIntValue("index");
        int pageSize = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 20;
        JSONArray matching = new JSONArray();
        for (MediaFolder.Item item : media.items()) {
            if (video != null && item.video != video) continue;
            if (chanNo > 0 && item.chanNo != chanNo) continue;
            if (type >= 0 && type != 9 && item.type != type) continue;
            if (item.start < from || item.start > to) continue;
            matching.add(item.toJson());
        }
        if (param.getIntValue("order") == 1) java.util.Collections.reverse(matching);
        JSONArray page = new JSONArray();
        for (int i = index; i < matching.size() && page.size() < pageSize; i++) page.add(matching.get(i));
        JSONObject answer = new JSONObject(true);
        answer.put("totalFileNum", matching.size());
        answer.put("index", index);
        answer.put("listing", page);
        return answer;
    }

    private static JSONObject echo(int chanNo) {
        JSONObject o = new JSONObject(true);
        o.put("chanNo", chanNo);
        return o;
    }

    private static JSONObject driver(DeviceState state) {
        JSONObject o = new JSONObject();
        o.put("driver", state.sdLetter());
        return o;
    }

    private static JSONArray one(MediaFolder.Item item) {
        JSONArray array = new JSONArray();
        JSONObject o = item.toJson();
        o.put("category", item.type);
        array.add(o);
        return array;
    }

    private static JSONArray status(int chanNo, int status) {
        JSONArray array = new JSONArray();
        JSONObject o = new JSONObject(true);
        o.put("chanNo", chanNo);
        o.put("status", status);
        array.add(o);
        return array;
    }
}
