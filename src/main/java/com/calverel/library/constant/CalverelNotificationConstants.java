/*
 * Holds the type names of device notifications as string constants. Java compares strings
 * case-sensitively, and the casing of these values is not uniform: sdFormat sits beside SDInsert
 * and SDErr, and plate_num uses underscores where most values use camelCase. Each value must
 * therefore be copied exactly, not derived from its constant's name. Three values are identical to
 * setting keys in CalverelSettingConstants: recordStatus, microphone and wifiShutdown.
 */
package com.calverel.library.constant;

/**
 * 行车记录仪通知类型常量类
 */
public class CalverelNotificationConstants {
    //录像状态通知
    public static final String RECORD_STATUS = "recordStatus";
    //拍照结束通知
    public static final String PHOTO_TAKEN = "photoTaken";
    //SD卡插入通知
    public static final String SD_INSERT = "SDInsert";
    //SD卡拔出通知
    public static final String SD_RM = "SDRemove";
    //SD卡容量过小通知
    public static final String SD_SMALL = "SDSmall";
    //SD卡错误通知
    public static final String SD_ERR = "SDErr";
    //音频录制结束通知
    public static final String AUDIO_TAKEN = "audioTaken";
    //开始录像通知
    public static final String START_RECORD = "startRecord";
    //停止录像通知
    public static final String STOP_RECORD = "stopRecord";
    //连拍开始通知
    public static final String CONTINUE_BURST_START = "continueBurstStart";
    //连拍停止通知
    public static final String CONTINUE_BURST_STOP = "continueBurstStop";
    //连续抓拍开始通知
    public static final String CONTINUE_CAPTURE_START = "continueCaptureStart";
    //连续抓拍停止通知
    public static final String CONTINUE_CAPTURE_STOP = "continueCaptureStop";
    //延时录像状态
    public static final String TIMELAPSE_VIDEO_STATUS = "timelapseVideoStatus";
    //延时拍照状态
    public static final String TIMELAPSE_PHOTO_STATUS = "timelapsePhotoStatus";
    //断开连接关机
    public static final String DISCONNECT_SHUTDOWN = "disconnectShutdown";
    //低速卡通知
    public static final String LOW_SPEED_CARD = "lowSpeedCard";
    //文件新增通知
    public static final String NEW_FILE = "newFile";
    //文件删除通知
    public static final String FILE_DEL = "fileDel";
    //文件自动删除通知
    public static final String AUTO_FILE_DELETE = "autoFileDel";
    //预览视频 将要开始
    public static final String START_VF = "startVf";
    //预览视频 停止拉流
    public static final String STOP_VF = "stopVf";
    //电源模式改变
    public static final String POWER_MODE_CHANGE = "powerModeChange";
    //电池低电量警报
    public static final String LOW_BATTERY_WARNING = "lowBatteryWarning";
    //存储空间不足警告
    public static final String LOW_STORAGE_WARNING = "lowStorageWarning";
    //存储空间耗尽警告
    public static final String STORAGE_RUNOUT = "storageRunout";
    //无法在录像中抓拍
    public static final String CANNOT_ISSUE_PIV = "cannotIssuePiv";
    //SD卡IO错误
    public static final String STORAGE_IO_ERROR = "storageIOError";
    //SD卡格式化完成
    public static final String SD_FORMAT = "sdFormat";
    //系统升级结果回应
    public static final String UPGRADE_STATUS = "upgradeStatus";
    //系统日志上传结果回应
    public static final String LOG_UPLOAD = "logUpload";
    //app升级结果回应
    public static final String APP_UPGRADE = "appUpgrade";
    //车牌识别结果
    public static final String NEW_PLATE_INFO = "plate_num";
    /**
     * car_back and car_plate use the underscore style of plate_num above, not the camelCase of
     * most other values.
     */
    public static final String NEW_CAR_BACK = "car_back";
    public static final String NEW_CAR_PLATE = "car_plate";
    //切换视频分辨率
    public static final String RESOLUTION_CHANGE = "resolutionChange";
    /**
     * This carries the same string "microphone" as SETTING_MICROPHONE in CalverelSettingConstants,
     * so the string alone does not tell a notification from a setting key.
     */
    public static final String AUDIO_SWITCH = "microphone";
    /**
     * cameraStatus is a notification name only. The status query is the separate int command
     * AE_GET_CAMERA_STATUS in CalverelConstants.
     */
    public static final String CAMERA_STATUS = "cameraStatus";
    public static final String CAMERA_CONNECT_TO_PC = "cameraConnectToPC";
    /**
     * HDMIInsert and HDMIRemove follow the SDInsert and SDRemove pattern: the value spells out
     * Remove, while the constant name uses RM.
     */
    public static final String HDMI_INSERT = "HDMIInsert";
    public static final String HDMI_RM = "HDMIRemove";
    /**
     * wifiRestart is a notification string, while the restart command is the int AE_WIFI_RESTART
     * (0x012d), so the two have different types.
     */
    public static final String WIFI_RESTART = "wifiRestart";
    /**
     * This is the same string as SETTING_WIFI_AUTO_SHUTDOWN, so the value alone cannot tell this
     * notification from that setting key.
     */
    public static final String WIFI_SHUTDOWN = "wifiShutdown";
    /**
     * The two muxer limit notifications have distinct values, one naming the file size limit and
     * one naming the index limit.
     */
    public static final String MUXER_FILE_SIZE_LIMIT = "muxerFileSizeLimit";
    public static final String MUXER_INDEX_LIMIT = "muxerIndexLimit";

}
