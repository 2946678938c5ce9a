/*
 * Holds the string keys for settings input and output: mostly one key per setting, plus generic
 * keys such as max, min, num, res, index and str. Java compares strings case-sensitively, so the
 * exact casing of each value matters. A constant's name does not reliably predict its value:
 * SETTING_LCD_AUTO_POWEROFF holds LCDPoweroff, SETTING_ENTER_SCREEN_SAVER_TIME holds
 * screenSaverTime, and SETTING_SUPPORT_WDR holds WDR. Three values also appear in
 * CalverelNotificationConstants (microphone, recordStatus and wifiShutdown), so the same string
 * can be a setting key or a notification name.
 */
package com.calverel.library.constant;

/**
 * Every field is a public static final String set to a literal, so each is a compile-time constant
 * copied into the code that uses it. A changed value reaches other classes only after they are
 * recompiled.
 */
public class CalverelSettingConstants {
    /*****************************************************************************************************/
    /***********************************设置入参出参key**************************************************/
    /*****************************************************************************************************/
    //码流类型
    public static final String SETTING_STREAM_TYPE = "streamType";
    //删除文件
    public static final String SETTING_DELETE_FILE = "deleteFile";
    //获取 设备信息
    public static final String SETTING_DEVICE_INFO = "deviceInfo";
    //码率
    public static final String SETTING_BIT_RATE = "bitRate";
    //编码模式
    public static final String SETTING_ENCODE_MODE = "encodeMode";
    //录音
    public static final String SETTING_AUDIO_REC = "audioRec";
    //获取/设置 图片尺寸
    public static final String SETTING_PIC_SIZE = "picSize";
    //获取/设置 触摸提示
    public static final String SETTING_TOUCH_TIP = "touchTip";
    //获取/设置 语言
    public static final String SETTING_LANGUAGE = "language";
    //获取/设置 亮度
    public static final String SETTING_BRIGHTNESS = "brightness";
    //获取/设置 对比度
    public static final String SETTING_CONTRAST = "sontrast";
    //获取/设置 饱和度
    public static final String SETTING_SATURATION = "saturation";
    //获取/设置 色调
    public static final String SETTING_HUE = "hue";
    //获取/设置 封包格式
    public static final String SETTING_PACKAGE_FORMAT = "packageFormat";
    //获取/设置 视频格式
    public static final String SETTING_VIDEO_FORMAT = "videoFormat";
    //获取/设置 开灯提醒
    public static final String SETTING_LIGHT_ON_PROMPT = "lightOnPrompt";
    //音频码率
    public static final String SETTING_AUDIO_BIT_RATE = "audioBitRate";
    //音频采样率
    public static final String SETTING_AUDIO_SAMPLING_RATE = "audioSamplingRate";
    //获取/设置 图片压缩质量
    public static final String SETTING_PIC_QUALITY = "picQuality";
    //循环录像
    public static final String SETTING_CYCLE_RECORD = "cycleRecord";
    //绿灯提醒
    public static final String SETTING_GREEN_LIGHT_PROMPT = "greenLightPrompt";
    //麦克风
    public static final String SETTING_MICROPHONE = "microphone";
    //录像状态
    public static final String SETTING_RECORD_STATUS = "recordStatus";
    //获取/设置 音频编码
    public static final String SETTING_AUDIO_ENCODE_MODE = "audioEncodeMode";
    //电池电量
    public static final String SETTING_BATTERY_LEVEL = "batteryLevel";
    //获取/设置 片段时长
    public static final String SETTING_CLIP_DURATION = "clipDuration";
    //获取/设置 时间同步
    public static final String SETTING_DATE_TIME = "dateTime";
    //获取/设置 时间轴
    public static final String SETTING_TIME_AXIS = "timeAxis";
    //获取/设置 语音提醒
    public static final String SETTING_PROMPT = "prompt";
    /**
     * cfgChan shares the cfg prefix with the Wi-Fi and APN keys further down, while the channel
     * counts use chanNum and voiceChanNum. The CHAN_NUM constant name lacks the SETTING_ prefix,
     * so a search by that prefix misses it.
     */
    public static final String SETTING_CFG_CHAN = "cfgChan";
    //通道数
    public static final String CHAN_NUM = "chanNum";
    //语音通道数
    public static final String SETTING_VOICE_CHAN_NUM = "voiceChanNum";
    //获取/设置 字符集
    public static final String SETTING_CHARACTER_SET = "characterSet";
    //获取/设置 传感器设置
    public static final String SETTING_SENSOR = "sensor";
    //获取/设置 报警设置
    public static final String SETTING_ALERT = "alert";
    //获取/设置 GPS设置
    public static final String SETTING_GPS = "gps";
    //获取/设置 翻转
    public static final String SETTING_LCD_ROTATE = "LCDRotate";
    //获取/设置 屏幕自动亮度
    public static final String SETTING_SCREEN_AUTO_BRIGHTNESS = "screenAutoBrightness";
    //重力感应
    public static final String SETTING_G_SENSOR_ENABLE = "gSensorEnable";
    //感应等级
    public static final String SETTING_G_SENSOR_SENSITIVITY = "gSensorSensitity";
    //获取/设置 参数还原
    public static final String SETTING_PARAM_RESTORE = "paramRestore";
    //获取/设置 屏幕自动关闭
    public static final String SETTING_LCD_AUTO_POWEROFF = "LCDPoweroff";
    //获取/设置 待机屏幕
    public static final String SETTING_STANDBY_SCREEN = "standbyScreen";
    //获取/设置 屏保时间
    public static final String SETTING_ENTER_SCREEN_SAVER_TIME = "screenSaverTime";
    //获取/设置 音量
    public static final String SETTING_VOLUME = "volume";
    //最大值
    public static final String SETTING_MAX = "max";
    /**
     * maxLen is a separate key from max. Like max, min and num, its value carries no feature name,
     * unlike most keys in this class.
     */
    public static final String SETTING_MAX_LEN = "maxLen";
    //最小值
    public static final String SETTING_MIN = "min";
    //数量
    public static final String SETTING_NUM = "num";
    //获取/设置 夏令时
    public static final String SETTING_DAYLIGHT_SAVING_TIME = "DST";
    //获取/设置 超速提醒
    public static final String SETTING_SPEEDING_PROMPT = "speedingPrompt";
    /**
     * res is a short generic key and a different string from resolution (SETTING_RESOLUTION)
     * below, so the two are not interchangeable.
     */
    public static final String SETTING_RES = "res";
    /**
     * Like res, index and str are generic keys with no feature name, and each must be used under
     * its exact short string.
     */
    public static final String SETTING_INDEX = "index";
    public static final String SETTING_STR = "str";
    //获取/设置 OSD时间格式
    public static final String SETTING_OSD_TIME_FORMAT = "OSDtimeFormat";
    //获取设备信息中电源模式
    public static final String SETTING_DEVICE_MODE = "deviceMode";
    //获取/设置 联动录像
    public static final String SETTING_LINKAGE_REC = "linkageRec";
    //抓拍
    public static final String SETTING_CAPTURE = "capture";
    //全部抓拍
    public static final String SETTING_CAPTURE_ALL = "captureAll";
    //演示模式
    public static final String SETTING_DEMO_MODE = "demoMode";

    //获取/设置 WIFI模式
    public static final String SETTING_WIFI_MODE = "wifiMode";
    //获取/设置 WIFI客户端配置
    public static final String SETTING_WIFI_STA = "cfgWifiSta";
    //获取/设置 WIFI密码
    public static final String SETTING_WIFI_PWD = "cfgWifiPwd";
    //获取/设置 APN设置
    public static final String SETTING_APN = "cfgAPN";
    //获取/设置 WIFI自动关机
    public static final String SETTING_WIFI_AUTO_SHUTDOWN = "wifiShutdown";
    //获取/设置 移动数据
    public static final String SETTING_MOBILE_DATA = "mobileData";
    //获取/设置  音箱开关
    public static final String SETTING_SPEAKER_SWITCH = "speakerSwitch";
    //获取/设置 预览子窗口
    public static final String SETTING_PREVIEW_SUB_WINDOW = "previewSubWindow";
    //获取/设置  按键提示
    public static final String SETTING_BTN_PRESS_TIP = "btnPressTip";
    //获取/设置 平台连接
    public static final String SETTING_PLATFORM_CONNECT = "platformConnect";
    //获取/设置 存储类型
    public static final String SETTING_STORAGE_TYPE = "storageType";
    //获取/设置 延时关机
    public static final String SETTING_SHUTDOWN_DELAY = "shutdownDelay";
    //获取/设置 自定义延时关机
    public static final String SETTING_SHUTDOWN_DELAY_CUSTOM = "shutdownDelayCustom";
    //获取/设置 预览协议
    public static final String SETTING_PREVIEW_PROTOCOL = "previewProtocol";
    //获取/设置 开机音乐
    public static final String SETTING_POWER_ON_MUSIC = "powerOnMusic";
    //获取/设置 前车起步提醒
    public static final String SETTING_FRONT_VEHICLE_STARTING_PROMPT = "frontVehicleStartingPrompt";
    //获取/设置 限速检测
    public static final String SETTIGN_SPEED_LIMIT_DETECTION = "speedLimitDetection";
    //获取/设置 SD卡加密
    public static final String SETTING_SD_ENCRYPT = "SDEncrypt";
    //获取/设置 SD异常提示
    public static final String SETTING_SD_ABNORMAL_TIP = "SDAbnormalTip";
    //获取/设置 水印
    public static final String SETTING_WATER_MARK = "waterMark";
    /**
     * These function keys are all upper case. DBA, BSD and ADAS share their names with the 9xx
     * get/set commands in CalverelConstants, and the values must keep this case.
     */
    public static final String SETTING_DBA = "DBA";
    public static final String SETTING_BSD = "BSD";
    public static final String SETTING_ADAS = "ADAS";
    /**
     * WDR is upper case like the function keys above, but here the constant name adds SUPPORT
     * while the value is just WDR.
     */
    public static final String SETTING_SUPPORT_WDR = "WDR";
    //获取/设置 远程格式化
    public static final String SETTING_REMOTE_FORMATTING = "remoteFormatting";
    //获取 算法信息
    public static final String SETTING_ALGORITHM_INFO = "algorithmInfo";
    //获取/设置 重启
    public static final String SETTING_RESTART = "restart";
    //获取/设置 本地升级
    public static final String SETTING_LOCAL_UPGRADE = "localUpgrade";
    public static final String SETTING_TRAIN_INFO = "trainInfo";
    //SD卡格式化
    public static final String SETTING_FORMATTING = "formatting";
    //获取/设置 远程升级
    public static final String SETTING_REMOTE_UPGRADE = "remoteUpgrade";
    //获取/设置 模式切换
    public static final String SETTING_MODE_CHANGE = "modeChange";
    //停车监控模式
    public static final String SETTING_PARKING_SURVEILLANCE_MODE = "parkingSurveillanceMode";
    /**
     * videoQuality is a different key from picQuality (SETTING_PIC_QUALITY) and from the video
     * format and encode mode keys.
     */
    public static final String SETTING_VIDEO_QUALITY = "videoQuality";
    /**
     * Playback and preview each have their own protocol key: playbackProtocol here and
     * previewProtocol above.
     */
    public static final String SETTING_PLAYBACK_PROTOCOL = "playbackProtocol";
    //获取/设置 SD卡状态
    public static final String SETTING_SD_STATUS = "SDStatus";
    //获取/设置 SD卡信息
    public static final String SETTING_SD_INFO = "SDInfo";
    //获取/设置 时区
    public static final String SETTING_TIME_ZONE = "timeZone";
    //停车监控
    public static final String SETTING_PARKING_SURVEILLANCE = "parkingSurveillance";
    //移动侦测
    public static final String SETTING_MOTION_DETECT = "motionDetect";
    //停车监控碰撞报警
    public static final String SETTING_PARKING_SURVEILLANCE_COLLISION_ALERT = "parkingSurveillanceCollisionAlert";
    //防碰撞报警
    public static final String SETTING_COLLISION_PREVENT_ALERT = "collisionPreventionAlert";
    //疲劳驾驶报警
    public static final String SETTING_FATIGUED_DRIVING_ALERT = "fatiguedDrivingAlert";
    /**
     * streamNum is a count key separate from chanNum and voiceChanNum, and separate from
     * streamType and recordStreamType.
     */
    public static final String SETTING_STREAM_NUM = "streamNum";
    public static final String SETTING_ASPECT_RATIO = "aspectRatio";
    //车牌号
    public static final String SETTING_PLATE_NUMBER = "plateNumber";
    //畸变校准
    public static final String SETTING_DISTORTION_CALIBRATION = "distortionCalibration";
    //水平消失线
    public static final String SETTING_HORIZON_VANISH_LINE = "horizonVanishLine";
    //垂直消失线
    public static final String SETTING_VERTICAL_VANISH_LINE = "verticalVanishLine";
    //人脸检测
    public static final String SETTING_FACE_DETECT = "faceDetect";

    /**************屏幕相关**************/
    public static final String SETTING_SCREEN_BRIGHTNESS = "screenBrightness";
    /**************视频相关**************/
    public static final String SETTING_VIDEO_CLIP = "videoClip";
    public static final String SETTING_RESOLUTION = "resolution";
    public static final String SETTING_FRAME_RATE = "frameRate";
    /**
     * replayByTime is a settings key string, unrelated in type to the int command
     * AE_GET_VIDEO_FILE_LIST_BY_TIME (2310) in CalverelConstants.
     */
    public static final String SETTING_REPLAY_BY_TIME = "replayByTime";
    /**
     * The four stream keys form a grid of main or sub stream against preview or record. Each is a
     * distinct string, so choosing one picks both the stream and its use.
     */
    public static final String SETTING_MAIN_STREAM_PREVIEW = "mainStreamPreview";
    public static final String SETTING_SUB_STREAM_PREVIEW = "subStreamPreview";
    public static final String SETTING_MAIN_STREAM_RECORD = "mainStreamRecord";
    public static final String SETTING_SUB_STREAM_RECORD = "subStreamRecord";
    /**
     * subRec is a different string from subStreamRecord above, so a value stored under one is not
     * found under the other.
     */
    public static final String SETTING_B_SUB_REC = "subRec";
    /**
     * firmwareUpgrade is a third upgrade key, separate from localUpgrade and remoteUpgrade.
     */
    public static final String SETTING_FIRMWARE_UPGRADE = "firmwareUpgrade";
    /**
     * recordStreamType is a different key from the plain streamType at the top of the class.
     */
    public static final String SETTING_RECORD_STREAM_TYPE = "recordStreamType";
    /*************自定义命令发送过来的数据*************/
    public static final String SETTING_CUSTOM_CMD = "customCmd";
    /*************其它*************/
    //单位
    public static final String SETTING_UNITS = "units";
    /**
     * These OSD keys put a capital letter after OSD (OSDGps, OSDSpeed, OSDName), while
     * SETTING_OSD_TIME_FORMAT holds OSDtimeFormat with a lower-case t. The casing therefore has to
     * be copied key by key.
     */
    public static final String SETTING_OSD_GPS = "OSDGps";
    public static final String SETTING_OSD_SPEED = "OSDSpeed";
    public static final String SETTING_OSD_NAME = "OSDName";
    //车道偏离预警
    public static final String SETTING_LANE_DEVIATION_WARNING = "laneDeviationWarning";
    //停车监控阈值
    public static final String SETTING_PARKING_MONITOR_THRESHOLD = "partMontorThreshold";
    //停车监控电压
    public static final String SETTING_PARKING_SURVEILLANCE_VOLTAGE = "parkingSurveillanceVoltage";
}
