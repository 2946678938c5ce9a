/*
 * Defines the numeric command IDs for the calverel, the connection result codes and the device
 * address. The final int IDs are compile-time constants that Java copies into the code that uses
 * them, so renumbering one takes effect in other classes only after they are recompiled. The IDs
 * are mostly grouped by hundreds: for example 0x0396 is 918, between 917 and the 920/921 pair, and
 * 0x01F6 and 0x01F7 are 502 and 503, between 501 and 504. isUseForMirror, mServerIP and
 * mServerPort are not final, so they are mutable state shared across the process. mServerIP reads
 * the dvr.device.host system property once, when the class is initialised, so setting that
 * property later does not change it.
 */
package com.calverel.library.constant;

/**
 * Command IDs for the calverel, written in hex or decimal. Every ID must stay unique across the
 * class. The hex ones fall into the decimal groups: 0x0101 is 257, 0x012d is 301 next to 302–305,
 * and 0x0191–0x0195 are 401–405. Likewise 0x0900 is 2304 among the 2301–2311 file commands, and
 * 0x08a0 is 2208 among the 22xx system commands.
 */
public class CalverelConstants {

    /************关键业务命令************/
    //业务命令 start
    public static final int AE_START_SESSION = 0x0101;
    //业务命令 stop
    public static final int AE_STOP_SESSION = 0x0102;
    //开始视频录制
    public static final int AE_RECORD_START = 201;
    //停止视频录制
    public static final int AE_RECORD_STOP = 202;
    //开始事件视频录制
    public static final int AE_EVENT_RECORD_START = 203;
    //开始音频录制
    public static final int AE_AUDIO_RECORD_START = 204;
    //停止音频录制
    public static final int AE_AUDIO_RECORD_STOP = 205;
    //重启WIFI
    public static final int AE_WIFI_RESTART = 0x012d;
    //获取所有当前设置
    public static final int AE_GET_ALL_CURRENT_SETTINGS = 0x0001;
    //获取电池电量
    public static final int AE_GET_BATTERY_LEVEL = 0x0002;
    //获取摄像机状态
    public static final int AE_GET_CAMERA_STATUS = 0x0003;
    //Gsensor value
    public static final int AE_GET_GSENSOR_DATA = 0x0004;
    //获取GPS状态
    public static final int AE_GET_GPS = 0x0005;
    //获取设备信息
    public static final int AE_GET_DEVICE_INFO = 0x0006;
    //获取算法信息
    public static final int AE_GET_ALGORITHM_INFO = 0x0007;
    //获取图像设置
    public static final int AE_GET_IMAGE_SETTING = 190;
    //设置图像设置
    public static final int AE_SET_IMAGE_SETTING = 0x00BF;
    //进入测速标定
    public static final int AE_ENTER_SPEED_CALIBRATION = 907;
    //退出测速标定
    public static final int AE_EXIT_SPEED_CALIBRATION = 908;
    //车辆状态
    public static final int AE_GET_CAR_STATUS = 0x038F;
    //获取测速标定状态
    public static final int AE_GET_SPEED_CALIBRATION_STATUS = 910;
    //刹车标定
    public static final int AE_BRAKE_CALIBRATION = 0x0396;
    //开始测速标定
    public static final int AE_START_SPEED_CALIBRATION = 909;
    //获取测速标定
    public static final int AE_GET_SPEED_CALIBRATION = 0x0393;
    //设置测速标定
    public static final int AE_SET_SPEED_CALIBRATION = 916;
    //转向标定
    public static final int AE_TURN_CALIBRATION = 917;
    //开始ADAS标定
    public static final int AE_START_ADAS_CALIBRATION = 914;
    //获取ADAS标定
    public static final int AE_GET_ADAS_CALIBRATION = 903;
    //设置ADAS标定
    public static final int AE_SET_ADAS_CALIBRATION = 904;
    //设置录像锁定状态
    public static final int AE_SET_RECORD_LOCK_STATUS = 2508;
    //获取平台连接信息
    public static final int AE_GET_PLATFORM_CONN_INFO = 0x02BD;
    //设置平台连接信息
    public static final int AE_SET_PLATFORM_CONN_INFO = 702;
    //获取OSD信息
    public static final int AE_GET_OSD_INFO = 2209;
    //设置OSD信息
    public static final int AE_SET_OSD_INFO = 2210;
    //设置夏令时
    public static final int AE_SET_DAYLIGHT_TIME = 0x01F6;
    //获取时区
    public static final int AE_GET_TIMEZONE = 0x01F7;
    //设置时区
    public static final int AE_SET_TIMEZONE = 504;
    //获取Wi-Fi客户端连接信息
    public static final int AE_GET_STA_PARAM = 302;
    //设置Wi-Fi客户端连接信息
    public static final int AE_SET_STA_PARAM = 303;
    //获取Wi-Fi接入点设置信息
    public static final int AE_GET_AP_PARAM = 304;
    //设置Wi-Fi接入点设置信息
    public static final int AE_SET_AP_PARAM = 305;
    //获取4G模块参数
    public static final int AE_GET_4G_PARAM = 0x0132;
    //设置4G模块参数
    public static final int AE_SET_4G_PARAM = 0x0133;
    //获取SD卡盘符
    public static final int AE_GET_SD_LETTER = 0x0191;
    //获取SD卡信息
    public static final int AE_GET_SD_INFO = 0x0192;
    //设置SD卡锁定状态
    public static final int AE_SET_SD_LOCK_STATUS = 0x0193;
    //设置SD卡密码
    public static final int AE_SET_SD_PASSWORD = 0x0194;
    //格式化
    public static final int AE_FORMAT = 0x0195;
    //获取夏令时
    public static final int AE_GET_DAYLIGHT_TIME = 501;
    //获取网络设置
    public static final int AE_GET_NETWORK_SETTING = 398;
    //设置网络设置
    public static final int AE_SET_NETWORK_SETTING = 399;
    //设置存储设置
    public static final int AE_SET_STORAGE_SETTING = 0x01f3;
    //获取存储设置
    public static final int AE_GET_STORAGE_SETTING = 0x01f2;
    //系统时钟设置
    public static final int AE_SET_TIME_SETTING = 0x0257;
    //时钟设置查看
    public static final int AE_GET_TIME_SETTING = 0x0256;
    /**
     * Shutdown (2203) and startup (2212) belong to the 22xx system group, whose other members are
     * declared elsewhere in the class: 2201, 2202, 2204 to 2211 (with 0x08a0 as 2208) and 2213.
     * These members are not kept together, so check a new 22xx ID against all of them.
     */
    public static final int AE_SHUTDOWN_SYSTEM = 2203;
    public static final int AE_STARTUP_SYSTEM = 2212;
    //恢复默认设置
    public static final int AE_RESET_DEFAULT = 2201;
    //808平台连接信息
    public static final int AE_GET_PLATFORM_808_CONN_INFO = 703;
    /**
     * The 808 platform connection uses get 703 and set 704, after the 701 (0x02BD) and 702 pair
     * for the other platform connection, so the 7xx group runs from 701 to 704 with no gap.
     */
    public static final int AE_SET_PLATFORM_808_CONN_INFO = 704;
    //获取通用设置
    public static final int AE_GET_GENERIC_SETTING = 0x00C0;
    //设置通用设置
    public static final int AE_SET_GENERIC_SETTING = 0x00C1;
    //获取传感器设置
    public static final int AE_GET_SENSOR_SETTING = 0x00C6;
    //设置传感器设置
    public static final int AE_SET_SENSOR_SETTING = 0x00C7;
    //设置报警设置
    public static final int AE_SET_ALERT_SETTING = 0x00C5;
    //获取音频列表
    public static final int AE_GET_AUDIO_FILE_LIST = 2303;
    //获取视频列表
    public static final int AE_GET_VIDEO_FILE_LIST = 2301;
    //按时间获取视频列表
    public static final int AE_GET_VIDEO_FILE_LIST_BY_TIME = 2310;
    //获取图片列表
    public static final int AE_GET_IMAGE_FILE_LIST = 2302;
    //删除文件
    public static final int AE_DELETE_FILE = 0x0900;
    //获取文件总数
    public static final int AE_GET_TOTAL_NUM = 2305;
    //按月获取录像状态
    public static final int AE_GET_RECORD_STATUS_BY_MONTH = 2306;
    //锁定媒体文件
    public static final int AE_LOCK_MEDIA_FILE = 2307;
    //解锁媒体文件
    public static final int AE_UNLOCK_MEDIA_FILE = 2308;
    //获取文件总时长
    public static final int AE_GET_TOTAL_FILE_TIME = 2309;
    //获取有录像的日期
    public static final int AE_GET_RECORD_DAYS = 2311;
    //获取激活状态
    public static final int AE_GET_ACTIVE_STATUS = 0x08a0;

    //获取自定义命令
    public static final int AE_GET_CUSTOM = 2401;
    //设置自定义命令
    public static final int AE_SET_CUSTOM = 2402;

    /**
     * Reboot is 2202, one above reset defaults (2201) and one below shutdown (2203), so an
     * off-by-one here selects a different system command.
     */
    public static final int AE_REBOOT_SYSTEM = 2202;
    /**
     * Upgrade (2204) and the two path queries (2207 and 2211) are three separate IDs. The path
     * queries are not adjacent because 2208 to 2210 belong to the activation and OSD commands.
     */
    public static final int AE_UPGRADE = 2204;
    /**
     * 2205 and 2206 form a get/set pair with the get ID one below the set ID. They are separate
     * from the general and per-area setting IDs such as 0x00C0 and 0x00C1, which are 192 and 193.
     */
    public static final int AE_GET_SETTING = 2205;
    public static final int AE_SET_SETTING = 2206;
    public static final int AE_GET_UPGRADE_PATH = 2207;
    public static final int AE_GET_UPGRADE_FILE_PATH = 2211;
    //上传日志
    public static final int AE_UPLOAD_LOG = 2213;

    //设备通知
    public static final int AE_NOTIFICATION = 601;

    /************预览、回放及音频************/
    public static final int AE_START_PREVIEW = 2501;
    /**
     * Preview, playback and audio form start/stop pairs from 2501 to 2506, with start on the odd
     * number and stop on the next even one. 2507 takes a photo and 2508, declared earlier, sets
     * the record lock status, so every ID from 2501 to 2508 is taken.
     */
    public static final int AE_STOP_PREVIEW = 2502;
    public static final int AE_START_PLAYBACK = 2503;
    public static final int AE_STOP_PLAYBACK = 2504;
    public static final int AE_START_AUDIO = 2505;
    public static final int AE_STOP_AUDIO = 2506;
    //拍照
    public static final int AE_TAKE_PHOTO = 2507;

    /************智能功能设置************/
    public static final int AE_GET_ADAS_SETTING = 901;
    /**
     * Each function get ID is one below its set ID: 901/902, 905/906, 912/913, 920/921 and
     * 922/923. Parity tells nothing here, since 912 and 920 are gets. The gaps hold calibration
     * and status commands declared earlier (903/904, 907 to 911 and 914 to 918), so every number
     * from 901 to 918 is used and 919 is the only free 9xx number up to 923.
     */
    public static final int AE_SET_ADAS_SETTING = 902;
    public static final int AE_GET_DBA_SETTING = 905;
    public static final int AE_SET_DBA_SETTING = 906;
    public static final int AE_GET_VSD_SETTING = 912;
    public static final int AE_SET_VSD_SETTING = 913;
    public static final int AE_GET_BSD_SETTING = 920;
    public static final int AE_SET_BSD_SETTING = 921;
    //人脸信息
    public static final int AE_GET_FACE_INFO = 922;
    public static final int AE_SET_FACE_INFO = 923;

    /************能力集************/
    public static final int AE_GET_CAPABILITIES = 1901;
    /**
     * Capability IDs sit in 19xx. The general query is 1901, and several areas have their own
     * decade (1911, 1921, 1931, 1941, 1961, 1971, 1981, 1991). The 1950s start with the
     * intelligent query at 1951, followed by one ID per kind from 1952 to 1958.
     */
    public static final int AE_GET_IMAGE_CAPABILITIES = 1911;
    public static final int AE_GET_DEVICE_CAPABILITIES = 1921;
    public static final int AE_GET_NETWORK_CAPABILITIES = 1931;
    public static final int AE_GET_STORAGE_CAPABILITIES = 1941;
    public static final int AE_GET_INTELLIGENT_CAPABILITIES = 1951;
    public static final int AE_GET_PROMPT_CAPABILITIES = 1952;
    public static final int AE_GET_ALERT_CAPABILITIES = 1953;
    public static final int AE_GET_SENSOR_CAPABILITIES = 1954;
    /**
     * The ADAS, DBA, VSD and BSD capability IDs (1955 to 1958) follow the same order as their
     * settings pairs at 901, 905, 912 and 920.
     */
    public static final int AE_GET_ADAS_CAPABILITIES = 1955;
    public static final int AE_GET_DBA_CAPABILITIES = 1956;
    public static final int AE_GET_VSD_CAPABILITIES = 1957;
    public static final int AE_GET_BSD_CAPABILITIES = 1958;
    public static final int AE_GET_TIME_CAPABILITIES = 1961;
    /**
     * There are three image capability IDs: 1911, 1971 without stream and 1981 with stream. Each
     * is a separate query.
     */
    public static final int AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES = 1971;
    public static final int AE_GET_IMAGE_WITH_STREAM_CAPABILITIES = 1981;
    public static final int AE_GET_BLUETOOTH_CAPABILITIES = 1991;

    /**
     * This field is neither final nor a compile-time constant, so a read sees whatever value was
     * last assigned anywhere in the process. It starts as false, and nothing in this class assigns
     * it.
     */
    public static boolean isUseForMirror = false;

    //开始工厂测试
    public static final int AE_START_FACTORY_TEST = 0x1389;

    /************general业务设置************/
    //获取图片设置
    public static final int AE_GET_PICTURE_SETTING = 0x00BA;
    //设置图片设置
    public static final int AE_SET_PICTURE_SETTING = 0x00BB;
    //获取压缩设置
    public static final int AE_GET_COMPRESS_SETTING = 0x00BC;
    //设置压缩设置
    public static final int AE_SET_COMPRESS_SETTING = 0x00BD;
    //获取提示设置
    public static final int AE_GET_PROMPT_SETTING = 0x00C2;
    //设置提示设置
    public static final int AE_SET_PROMPT_SETTING = 0x00C3;
    //获取报警设置
    public static final int AE_GET_ALERT_SETTING = 0x00C4;
    /************************************************/

    public static final String AMBA_SEND_FAILED = "amba_send_failed";
    //999连接成功  -999连接错误  -998发送命令错误
    public static final int CONNECT_SUCCESS_ID = 999;
    /**
     * Both failure codes are negative, so neither can equal a command ID here, since every command
     * ID is positive. The success code 999 is also not used by any command.
     */
    public static final int SEND_FAILURE_ID = -998;
    public static final int CONNECT_FAILURE_ID = -999;
    //amba摄像头地址（系统属性 dvr.device.host 可指向别处）
    public static String mServerIP = System.getProperty("dvr.device.host", "192.168.42.1");
    //amba摄像头端口
    public static int mServerPort = 7878;

}
