// Stand-in dashcam: its settings, capabilities and clock.
package standin.dashcam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the device remembers. Three kinds of state, all starting from {@link #DEFAULTS}:
 * - "config": one flat set of named values per channel (resolution, clipDuration, dateTime,
 *   timeZone, ...). Every "set" that only names values (2206 setSetting, 191) writes here, and
 *   every reader of them (1 all settings, 2205 getSetting, 190-198, 398, 498, 598) reads here.
 * - "groups": settings that have their own get/set pair (picture 186/187, ADAS 901/902, time zone
 *   503/504, ...): the set merges what it is sent into the group, the get answers the group.
 * - "info": what the device only reports (device info, capabilities 19xx, battery, ...).
 */
public class DeviceState {
    /** get message id -> set message id of the settings kept as a group. */
    static final int[][] GROUP_PAIRS = {
            {186, 187}, {188, 189}, {2209, 2210}, {302, 303}, {304, 305}, {306, 307}, {501, 502},
            {503, 504}, {701, 702}, {703, 704}, {901, 902}, {903, 904}, {905, 906}, {912, 913},
            {915, 916}, {920, 921}, {922, 923}, {2401, 2402}};

    private static final String DEFAULTS = """
            {
              "config": {
                "resolution": 3, "res": 0, "frameRate": 0, "aspectRatio": 0, "encodeMode": 0,
                "videoQuality": 0, "distortionCalibration": 0, "videoFormat": 0, "packageFormat": 0,
                "WDR": 1, "linkageRec": 0, "subRec": 1, "language": 0, "LCDRotate": 0,
                "LCDPoweroff": 0, "shutdownDelay": 10, "shutdownDelayCustom": "", "plateNumber": "",
                "timeZone": "GMT+08:00", "DST": "0", "trainInfo": "", "btnPressTip": 1,
                "speakerSwitch": 1, "volume": "5", "modeChange": "", "waterMark": 1, "touchTip": 1,
                "screenSaverTime": 0, "mobileData": 0, "wifiShutdown": 0, "wifiMode": "ap",
                "clipDuration": 1, "microphone": 1, "cycleRecord": 1, "lightOnPrompt": 0,
                "greenLightPrompt": 0, "frontVehicleStartingPrompt": 0, "motionDetect": 0,
                "speedLimitDetection": 0, "fatiguedDrivingAlert": 0, "speedingPrompt": "0",
                "SDAbnormalTip": 1, "gSensorEnable": 1, "gSensorSensitity": 1,
                "parkingSurveillance": 0, "partMontorThreshold": "3", "gps": 1, "recordStatus": "1",
                "horizonVanishLine": "65", "verticalVanishLine": "50", "faceDetect": 0,
                "bitRate": 8, "OSDGps": 1, "OSDSpeed": 1, "captureAll": 0, "audioRec": 1,
                "standbyScreen": 0, "parkingSurveillanceVoltage": 0, "screenBrightness": "5",
                "screenAutoBrightness": 0, "previewSubWindow": 1, "units": 0, "demoMode": 0,
                "parkingSurveillanceMode": 0, "parkingSurveillanceCollisionAlert": 0,
                "powerOnMusic": 1, "deviceName": "Dashcam", "wifiName": "HIKVISION-Dashcam"
              },
              "groups": {
                "186": {"OSDName": [{"index": 1, "str": "Dashcam"}], "OSDtimeFormat": 0, "OSDGps": 1,
                        "OSDSpeed": 1, "brightness": 50, "contrast": 50, "saturation": 50, "hue": 50},
                "188": {"streamType": 0, "resolution": 3, "frameRate": 0, "bitRate": 8},
                "2209": {"name": "Dashcam", "enable": "1", "OSDName": [{"index": 1, "str": "Dashcam"}]},
                "302": {"ssid": "", "password": ""},
                "304": {"ssid": "HIKVISION-Dashcam", "password": "", "band": 0},
                "306": {"APN": ""},
                "501": {"DST": 0, "startDate": "m3.5.7", "startTime": "02:00:00", "endDate": "m10.5.7",
                        "endTime": "03:00:00", "DSTBias": 60},
                "503": {"timeZone": "GMT+08:00,CN"},
                "701": {"enable": 0, "ip": "", "port": 0, "type": 1},
                "703": {"enable": 0, "ip": "", "port": 0},
                "901": {"enable": 1, "volumeEnable": 1, "volume": 5, "info": [
                        {"type": 0, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1},
                        {"type": 1, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 60, "sensitivity": 1},
                        {"type": 2, "enable": 0, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1},
                        {"type": 3, "enable": 0, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1}]},
                "903": {"headerDistance": 100, "leftDistance": 80, "rightDistance": 80, "height": 120},
                "905": {"enable": 0, "volumeEnable": 1, "volume": 5, "info": [
                        {"type": 0, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1},
                        {"type": 1, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1}]},
                "912": {"enable": 0, "volume": 5, "info": [{"type": 0, "enable": 1, "sensitivity": 1}]},
                "915": {"speed": 0},
                "920": {"enable": 0, "volumeEnable": 1, "volume": 5, "info": [
                        {"type": 0, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1, "angle": 0,
                         "area": [[{"x": 100, "y": 600}, {"x": 800, "y": 600}, {"x": 800, "y": 1000}, {"x": 100, "y": 1000}]]},
                        {"type": 1, "enable": 1, "volumeEnable": 1, "volume": 5, "speed": 30, "sensitivity": 1, "angle": 0,
                         "area": [[{"x": 1120, "y": 600}, {"x": 1820, "y": 600}, {"x": 1820, "y": 1000}, {"x": 1120, "y": 1000}]]}]},
                "922": {"info": []},
                "2401": {"info": []}
              },
              "info": {
                "2": {"batteryLevel": "100"},
                "4": {"x": 0, "y": 0, "z": 0},
                "5": {"longitude": 0, "latitude": 0, "speed": 0},
                "6": {"deviceType": "DVR-STANDIN", "firmVer": "V1.0.0", "firmDate": "build 260101",
                      "paramVersion": "1", "serialNum": "STANDIN0000000001", "verifyCode": "ABCDEF",
                      "DDR": 512, "customID": "", "hardwareVer": "1.0", "language": 0, "MCUVer": "",
                      "fpgaVersion": "", "dspVersion": "", "encryptionInfo": "", "4GModuleVersion": "",
                      "activateTime": "2026-01-01 00:00:00"},
                "7": {"version": "1.0"},
                "2207": {"path": "/SMCAR/UPGRADE"},
                "2208": {"active": 1},
                "2211": {"path": "/SMCAR/UPGRADE"},
                "1901": {"generic": 1, "image": 1, "network": 1, "storage": 1, "intelliDrive": 1, "time": 1,
                         "picture": 1, "compress": 1, "bluetooth": 0},
                "1911": {"resolution": [0, 1, 2, 3], "aspectRatio": [0], "encodeMode": [0, 1],
                         "videoQuality": [0, 1, 2], "distortionCalibration": 1, "videoFormat": [0],
                         "packageFormat": [0], "capture": {"picSize": [0, 1], "picQuality": [0, 1]},
                         "streamType": [0, 1], "OSDName": {"num": 1, "maxLen": 32}, "OSDtimeFormat": [0, 1],
                         "WDR": 1, "linkageRec": 1, "horizonVanishLine": {"min": 0, "max": 1080},
                         "verticalVanishLine": {"min": 0, "max": 1920}},
                "1921": {"chanNum": 2, "voiceChanNum": 1, "streamNum": 2, "cfgChan": [1, 2],
                         "mainStreamPreview": [1], "subStreamPreview": [1, 2], "mainStreamRecord": [1, 2],
                         "subStreamRecord": [1, 2], "language": [0, 1], "LCDRotate": 1,
                         "shutdownDelay": [0, 10, 30, 60], "shutdownDelayCustom": {"min": 0, "max": 600},
                         "plateNumber": {"min": 0, "max": 16}, "remoteUpgrade": 1, "localUpgrade": 1,
                         "paramRestore": 1, "platformConnect": 1, "trainInfo": {"min": 0, "max": 32},
                         "timeAxis": 1, "btnPressTip": 1, "speakerSwitch": 1, "volume": {"min": 0, "max": 10},
                         "deleteFile": 1, "waterMark": 1, "touchTip": 1, "LCDPoweroff": [0, 1],
                         "deviceMode": [0], "screenSaverTime": [0, 1], "firmwareUpgrade": 1, "restart": 1,
                         "deviceInfo": 1, "algorithmInfo": 1, "characterSet": 1, "customCmd": 1,
                         "faceDetect": 1, "standbyScreen": [0, 1], "batteryLevel": 1,
                         "screenBrightness": {"min": 1, "max": 10}, "screenAutoBrightness": 1,
                         "previewSubWindow": 1, "units": [0, 1], "demoMode": 1, "powerOnMusic": 1},
                "1931": {"mobileData": 1, "cfgWifiSta": 1, "cfgWifiPwd": 1, "cfgAPN": 1, "wifiShutdown": [0, 3, 10]},
                "1941": {"SDStatus": ["normal", "noCard", "full", "error"], "clipDuration": [1, 2, 3],
                         "microphone": 1, "replayByTime": 1, "videoClip": 1, "cycleRecord": 1,
                         "remoteFormatting": 1, "formatting": 1, "SDEncrypt": 1, "SDInfo": 1, "subRec": 1,
                         "storageType": 0},
                "1951": {"prompt": 1, "alert": 1, "sensor": 1, "ADAS": 1, "DBA": 1, "BSD": 1},
                "1952": {"lightOnPrompt": 1, "greenLightPrompt": 1, "frontVehicleStartingPrompt": 1},
                "1953": {"motionDetect": 1, "speedLimitDetection": 1, "fatiguedDrivingAlert": 1},
                "1954": {"gSensorSensitity": [0, 1, 2], "parkingSurveillance": 1,
                         "partMontorThreshold": {"min": 1, "max": 5}, "parkingSurveillanceMode": [0, 1],
                         "parkingSurveillanceVoltage": [0, 1, 2]},
                "1955": {"enable": 1, "supportType": [0, 1, 2, 3], "volumeEnable": 1, "volume": {"min": 0, "max": 10},
                         "speedCalibration": 1, "supportBrake": 1, "supportTurn": 1, "info": [
                           {"type": 0, "enable": [0, 1], "volume": {"min": 0, "max": 10}, "speed": {"min": 0, "max": 120},
                            "sensitivity": {"min": 0, "max": 2}, "ttc": {"min": 1, "max": 5}},
                           {"type": 1, "enable": [0, 1], "volume": {"min": 0, "max": 10}, "speed": {"min": 50, "max": 120},
                            "sensitivity": {"min": 0, "max": 2}}],
                         "calibration": {"headerDistance": {"min": 0, "max": 300}, "leftDistance": {"min": 0, "max": 300},
                                         "rightDistance": {"min": 0, "max": 300}, "height": {"min": 50, "max": 300}}},
                "1956": {"enable": 1, "supportType": [0, 1, 2, 3, 4], "volumeEnable": 1, "volume": {"min": 0, "max": 10},
                         "info": [{"type": 0, "enable": [0, 1], "volume": {"min": 0, "max": 10},
                                   "sensitivity": {"min": 0, "max": 2}, "speed": {"min": 0, "max": 120}}]},
                "1957": {"enable": 1, "supportType": [0], "volume": {"min": 0, "max": 10},
                         "info": [{"type": 0, "enable": [0, 1], "sensitivity": {"min": 0, "max": 2}}]},
                "1958": {"enable": 1, "supportType": [0, 1], "volumeEnable": 1, "volume": {"min": 0, "max": 10},
                         "info": [{"type": 0, "enable": [0, 1], "volume": {"min": 0, "max": 10},
                                   "speed": {"min": 0, "max": 120}, "sensitivity": {"min": 0, "max": 2},
                                   "angle": {"min": 0, "max": 90}, "area": 1}]},
                "1961": {"dateTime": 1, "timeZone": 1, "DST": 1},
                "1971": {"snapshot": {"number": {"min": 1, "max": 3}, "interval": [1, 2]},
                         "videoFormat": [0], "distortionCalibration": 1, "WDR": 1, "linkageRec": 1,
                         "horizonVanishLine": {"min": 0, "max": 100}, "verticalVanishLine": {"min": 0, "max": 100}},
                "1981": {"resolution": [0, 1, 2, 3], "frameRate": [0], "bitRate": [4, 8]},
                "1991": {}
              },
              "sdCapacityMB": 30436,
              "sdLetter": "C"
            }
            """;

    private final Map<Integer, JSONObject> config = new HashMap<>();
    private final Map<String, JSONObject> groups = new HashMap<>();
    private JSONObject defaults;
    /** Device clock = phone clock + this offset; setting "dateTime" moves it. */
    private long clockOffset;

    public DeviceState() {
        reset();
    }

    /** Back to the defaults (2201 resetDefault). */
    public synchronized void reset() {
        defaults = JSON.parseObject(DEFAULTS);
        config.clear();
        groups.clear();
        clockOffset = 0;
    }

    public String firmwareVersion() {
        return defaults.getJSONObject("info").getJSONObject("6").getString("firmVer");
    }

    public long sdCapacityBytes() {
        return defaults.getLongValue("sdCapacityMB") * 1024L * 1024L;
    }

    public String sdLetter() {
        return defaults.getString("sdLetter");
    }

    /** A copy of the flat settings of a channel, with the clock's current time as "dateTime". */
    public synchronized JSONObject config(int chanNo) {
        JSONObject values = JSON.parseObject(configOf(chanNo).toJSONString());
        values.put("dateTime", now());
        return values;
    }

    private JSONObject configOf(int chanNo) {
        return config.computeIfAbsent(chanNo, c -> JSON.parseObject(defaults.getJSONObject("config").toJSONString()));
    }

    /** Stores named values of a channel; "dateTime" sets the clock. */
    public synchronized void setConfig(int chanNo, JSONObject values) {
        JSONObject current = configOf(chanNo);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey().equals("chanNo")) continue;
            if (entry.getKey().equals("dateTime")) {
                setClock(String.valueOf(entry.getValue()));
            } else {
                current.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A copy of a settings group of a channel. */
    public synchronized JSONObject group(int getId, int chanNo) {
        return JSON.parseObject(groupOf(getId, chanNo).toJSONString());
    }

    private JSONObject groupOf(int getId, int chanNo) {
        return groups.computeIfAbsent(getId + "/" + chanNo, k -> {
            JSONObject initial = defaults.getJSONObject("groups").getJSONObject(String.valueOf(getId));
            JSONObject group = initial == null ? new JSONObject(true) : JSON.parseObject(initial.toJSONString());
            group.put("chanNo", chanNo);
            return group;
        });
    }

    /** Merges a set into its group; lists of {"type":...} entries are merged entry by entry. */
    public synchronized void setGroup(int getId, int chanNo, JSONObject values) {
        merge(groupOf(getId, chanNo), values);
    }

    public synchronized JSONObject info(int msgId) {
        return defaults.getJSONObject("info").getJSONObject(String.valueOf(msgId));
    }

    public synchronized String now() {
        return format().format(new Date(System.currentTimeMillis() + clockOffset));
    }

    private void setClock(String dateTime) {
        try {
            clockOffset = format().parse(dateTime).getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            throw new IllegalArgumentException("dateTime " + dateTime);
        }
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static void merge(JSONObject target, JSONObject values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object old = target.get(entry.getKey());
            Object value = entry.getValue();
            if (old instanceof JSONArray && value instanceof JSONArray && byType((JSONArray) old) && byType((JSONArray) value)) {
                for (Object item : (JSONArray) value) {
                    JSONObject sent = (JSONObject) item;
                    JSONObject match = null;
                    for (Object o : (JSONArray) old) {
                        if (((JSONObject) o).getIntValue("type") == sent.getIntValue("type")) match = (JSONObject) o;
                    }
                    if (match != null) merge(match, sent);
                    else ((JSONArray) old).add(sent);
                }
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    private static boolean byType(JSONArray array) {
        for (Object o : array) {
            if (!(o instanceof JSONObject) || !((JSONObject) o).containsKey("type")) return false;
        }
        return true;
    }
}
