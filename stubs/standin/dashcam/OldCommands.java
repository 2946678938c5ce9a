// Stand-in dashcam: answers of the plain (AmbaUtil) form of the protocol.
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The plain form names things its own way (msg_id, snake_case keys) and keeps the same device
 * state as the framed form: settings are the flat settings of channel 1, files the media folder.
 * Answers carry "rval" and "msg_id"; the rest is what AmbaUtil's callers read.
 */
final class OldCommands {
    private OldCommands() {
    }

    static JSONObject handle(Dashcam dashcam, int msgId, JSONObject request) {
        DeviceState state = dashcam.getState();
        MediaFolder media = dashcam.getMedia();
        JSONObject reply = new JSONObject(true);
        reply.put("rval", 0);
        reply.put("msg_id", msgId);
        String type = request.getString("type");
        switch (msgId) {
            case 1: // one setting
                reply.put("type", type);
                reply.put("param", value(state, type));
                break;
            case 2: { // set one setting
                JSONObject values = new JSONObject();
                values.put("date_time".equals(type) ? "dateTime" : type, request.get("param"));
                state.setConfig(1, values);
                reply.put("type", type);
                break;
            }
            case 3: { // all settings
                JSONArray all = new JSONArray();
                for (Map.Entry<String, Object> entry : state.config(1).entrySet()) {
                    JSONObject one = new JSONObject();
                    one.put(entry.getKey(), String.valueOf(entry.getValue()));
                    all.add(one);
                }
                reply.put("param", all);
                break;
            }
            case 9: // the options of a setting: the value it has
                reply.put("param", request.getString("param"));
                reply.put("options", new JSONArray(List.of(value(state, request.getString("param")))));
                break;
            case 11: { // device info
                JSONObject info = state.info(6);
                reply.put("camera_type", info.getString("deviceType"));
                reply.put("firm_ver", info.getString("firmVer"));
                reply.put("firm_date", info.getString("firmDate"));
                reply.put("param_version", info.getString("paramVersion"));
                reply.put("serial_num", info.getString("serialNum"));
                reply.put("verify_code", info.getString("verifyCode"));
                reply.put("language", String.valueOf(info.get("language")));
                break;
            }
            case 100: { // SD card space
                if (!media.isCardPresent()) return error(msgId, 102);
                long total = state.sdCapacityBytes();
                reply.put("total_space", (int) (total / (1024 * 1024)));
                reply.put("free_space", (int) (Math.max(0, total - media.usedBytes()) / (1024 * 1024)));
                reply.put("health_status", "normal");
                reply.put("residual_life", "100");
                break;
            }
            case 101: // SD lock state
                reply.put("sd_status", media.getLockStatus());
                break;
            case 102: { // lock / unlock
                String status = request.getString("sd_status");
                if ("unlocked".equals(status) && !media.passwordMatches(request.getString("sd_passwd"))) return error(msgId, 111);
                media.setLock(status == null ? media.getLockStatus() : status, request.getString("sd_passwd"));
                break;
            }
            case 103:
                reply.put("sd_passwd", "");
                break;
            case 104:
                media.setLock(media.getLockStatus(), request.getString("sd_passwd"));
                break;
            case 113:
                reply.put("time_zone", state.group(503, 1).getString("timeZone"));
                break;
            case 114: {
                JSONObject values = new JSONObject();
                values.put("timeZone", request.getString("time_zone"));
                state.setGroup(503, 1, values);
                state.setConfig(1, values);
                break;
            }
            case 1280: { // where the files are: paths are relative to the download root
                JSONArray listing = new JSONArray();
                for (String kind : new String[]{"normal", "event", "photo"}) {
                    JSONObject o = new JSONObject(true);
                    o.put("path", "");
                    o.put("type", kind);
                    listing.add(o);
                }
                reply.put("listing", listing);
                break;
            }
            case 1288: case 1289: case 1290: { // normal videos, event videos, photos; param = index
                int index = parseInt(request.getString("param"));
                JSONArray names = new JSONArray();
                int total = 0;
                for (MediaFolder.Item item : media.items()) {
                    boolean wanted = msgId == 1290 ? !item.video
                            : item.video && item.type == (msgId == 1289 ? MediaFolder.EVENT : MediaFolder.NORMAL);
                    if (!wanted) continue;
                    if (total >= index && names.size() < 20) {
                        JSONObject o = new JSONObject();
                        o.put("name", item.path);
                        names.add(o);
                    }
                    total++;
                }
                reply.put("totalFileNum", total);
                reply.put("param", index);
                reply.put("listing", names);
                break;
            }
            case 2304: { // delete
                JSONArray list = request.getJSONArray("list");
                if (list != null) {
                    for (Object name : list) {
                        if (!media.delete(String.valueOf(name))) return error(msgId, 112);
                    }
                }
                break;
            }
            default:
                break;
        }
        return reply;
    }

    private static String value(DeviceState state, String type) {
        Object value = state.config(1).get("date_time".equals(type) ? "dateTime" : type);
        return value == null ? "" : String.valueOf(value);
    }

    private static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject error(int msgId, int rval) {
        JSONObject reply = new JSONObject(true);
        reply.put("rval", rval);
        reply.put("msg_id", msgId);
        return reply;
    }
}
