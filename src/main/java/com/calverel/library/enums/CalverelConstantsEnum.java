/*
 * Names the numeric message IDs for device commands, grouped by area such as settings, recording,
 * Wi-Fi, storage, capabilities, calibration, sessions, maintenance and playback. Each constant
 * exposes its ID through getMsgID. Declaration order does not follow ID order; for example, the
 * session IDs 0x0101 and 0x0102 are declared after 0x039B. As a result, ordinal() and compareTo do
 * not sort by ID. No lookup from an ID back to a constant is defined here.
 */
package com.calverel.library.enums;

public enum CalverelConstantsEnum {

    /* Communication */
    AE_GET_ALL_CURRENT_SETTINGS(0x0001),
    AE_GET_BATTERY_LEVEL(0x0002),
    AE_GET_CAMERA_STATUS(0x0003),
    AE_GET_GSENSOR_DATA(0x0004),
    AE_GET_GPS(0x0005),
    AE_GET_DEVICE_INFO(0x0006),
    AE_GET_ALGORITHM_INFO(0x0007),

    /* Sets - Image */
    AE_GET_PICTURE_SETTING(0xBA),
    /**
     * In this block each setter is its getter plus one: 0xBA reads picture settings and 0xBB
     * writes them, and the compress and image pairs follow at 0xBC/0xBD and 0xBE/0xBF.
     */
    AE_SET_PICTURE_SETTING(0xBB),
    AE_GET_COMPRESS_SETTING(0xBC),
    AE_SET_COMPRESS_SETTING(0xBD),
    AE_GET_IMAGE_SETTING(0xBE),
    AE_SET_IMAGE_SETTING(0xBF),

    /* Sets - Device */
    AE_GET_GENERIC_SETTING(0xC0),
    /**
     * Device-setting getters take the even IDs 0xC0, 0xC2, 0xC4 and 0xC6, and each setter takes
     * the next odd ID, ending at 0xC7.
     */
    AE_SET_GENERIC_SETTING(0xC1),
    AE_GET_PROMPT_SETTING(0xC2),
    AE_SET_PROMPT_SETTING(0xC3),
    AE_GET_ALERT_SETTING(0xC4),
    AE_SET_ALERT_SETTING(0xC5),
    AE_GET_SENSOR_SETTING(0xC6),
    AE_SET_SENSOR_SETTING(0xC7),

    /* Sets - Record */
    AE_RECORD_START(0xC9),
    AE_RECORD_STOP(0xCA),
    AE_EVENT_RECORD_START(0xCB),
    AE_AUDIO_RECORD_START(0xCC),
    AE_AUDIO_RECORD_STOP(0xCD),

    /* Sets - Wifi */
    AE_WIFI_RESTART(0x012D),
    /**
     * After the restart ID 0x012D (301 in decimal), the station, access-point and 4G parameters
     * each take a get/set pair: 0x012E/0x012F, 0x0130/0x0131 and 0x0132/0x0133.
     */
    AE_GET_STA_PARAM(0x012E),
    AE_SET_STA_PARAM(0x012F),
    AE_GET_AP_PARAM(0x0130),
    AE_SET_AP_PARAM(0x0131),
    AE_GET_4G_PARAM(0x0132),
    AE_SET_4G_PARAM(0x0133),

    /* Sets - Network */
    AE_GET_NETWORK_SETTING(0x018E),
    AE_SET_NETWORK_SETTING(0x018F),

    /* Sets - Storage */
    AE_GET_SD_LETTER(0x0191),
    AE_GET_SD_INFO(0x0192),
    AE_SET_SD_LOCK_STATUS(0x0193),
    AE_SET_SD_PASSWORD(0x0194),
    AE_FORMAT(0x0195),

    /* Sets - Storage and timezone */
    AE_GET_STORAGE_SETTING(0x01F2),
    AE_SET_STORAGE_SETTING(0x01F3),
    AE_GET_DAYLIGHT_TIME(0x01F5),
    AE_SET_DAYLIGHT_TIME(0x01F6),
    AE_GET_TIMEZONE(0x01F7),
    AE_SET_TIMEZONE(0x01F8),

    /* Sets - Time */
    AE_GET_TIME_SETTING(0x0256),
    AE_SET_TIME_SETTING(0x0257),

    /* Sets - Notification */
    AE_NOTIFICATION(0x0259),

    /* Sets - Platform connection info */
    AE_GET_PLATFORM_CONN_INFO(0x02BD),
    AE_SET_PLATFORM_CONN_INFO(0x02BE),
    AE_GET_PLATFORM_808_CONN_INFO(0x02BF),
    AE_SET_PLATFORM_808_CONN_INFO(0x02C0),

    /* Sets - Capabilities */
    AE_GET_CAPABILITIES                     (0x76D),
    /**
     * In decimal the main capability IDs step by ten: 0x76D is 1901, 0x777 is 1911, and so on up
     * to 0x79F at 1951.
     */
    AE_GET_IMAGE_CAPABILITIES               (0x777),
    AE_GET_DEVICE_CAPABILITIES              (0x781),
    AE_GET_NETWORK_CAPABILITIES             (0x78B),
    AE_GET_STORAGE_CAPABILITIES             (0x795),
    AE_GET_INTELLIGENT_CAPABILITIES         (0x79F),
    /**
     * From 0x7A0 (1952) the IDs step by one through 0x7A6 (1958). The ten-step spacing then
     * resumes at 0x7A9 (1961), 0x7B3, 0x7BD and 0x7C7 (1991).
     */
    AE_GET_PROMPT_CAPABILITIES              (0x7A0),
    AE_GET_ALERT_CAPABILITIES               (0x7A1),
    AE_GET_SENSOR_CAPABILITIES              (0x7A2),
    AE_GET_ADAS_CAPABILITIES                (0x7A3),
    AE_GET_DBA_CAPABILITIES                 (0x7A4),
    AE_GET_VSD_CAPABILITIES                 (0x7A5),
    AE_GET_BSD_CAPABILITIES                 (0x7A6),
    AE_GET_TIME_CAPABILITIES                (0x7A9),
    AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES (0x7B3),
    AE_GET_IMAGE_WITH_STREAM_CAPABILITIES   (0x7BD),
    AE_GET_BLUETOOTH_CAPABILITIES           (0x7C7),

    /* Sets - Advanced Driving Assistance System */
    AE_GET_ADAS_SETTING(0x0385),
    /**
     * ADAS settings start at 0x0385 (901), getter first. Calibration takes 0x0387/0x0388 and DBA
     * 0x0389/0x038A, and the speed-calibration and VSD IDs continue the same run up to 0x0396.
     */
    AE_SET_ADAS_SETTING(0x0386),
    AE_GET_ADAS_CALIBRATION(0x0387),
    AE_SET_ADAS_CALIBRATION(0x0388),

    /* Sets - Driver Behaviour and Analysis */
    AE_GET_DBA_SETTING(0x0389),
    AE_SET_DBA_SETTING(0x038A),

    /* Communication - Adas calibration */
    AE_ENTER_SPEED_CALIBRATION(0x038B),
    AE_EXIT_SPEED_CALIBRATION(0x038C),
    AE_START_SPEED_CALIBRATION(0x038D),
    AE_GET_SPEED_CALIBRATION_STATUS(0x038E),
    AE_GET_CAR_STATUS(0x038F),

    /* Communication - VSD and calibration */
    AE_GET_VSD_SETTING(0x0390),
    AE_SET_VSD_SETTING(0x0391),
    AE_START_ADAS_CALIBRATION(0x0392),
    AE_GET_SPEED_CALIBRATION(0x0393),
    AE_SET_SPEED_CALIBRATION(0x0394),
    AE_TURN_CALIBRATION(0x0395),
    AE_BRAKE_CALIBRATION(0x0396),

    /* Communication - Blind spot */
    AE_GET_BSD_SETTING(0x0398),

    AE_SET_BSD_SETTING(0x0399),
    AE_GET_FACE_INFO(0x039A),
    AE_SET_FACE_INFO(0x039B),

    /* Communication - Session */
    AE_START_SESSION(0x0101),
    /**
     * These two IDs are lower than every ID declared above them from the picture settings onward.
     */
    AE_STOP_SESSION(0x0102),

    /* Communication - Maintenance */
    AE_RESET_DEFAULT(0x0899),
    /**
     * Reset, reboot, shutdown and upgrade use 0x0899 (2201) to 0x089C. Together with the
     * old-settings block, 0x08A3, 0x08A4 and the log upload, they form one unbroken run from
     * 0x0899 to 0x08A5 spread over three groups.
     */
    AE_REBOOT_SYSTEM(0x089A),
    AE_SHUTDOWN_SYSTEM(0x089B),
    AE_UPGRADE(0x089C),
    AE_GET_UPGRADE_FILE_PATH(0x08A3),
    AE_STARTUP_SYSTEM(0x08A4),

    /* Playback */
    AE_GET_VIDEO_FILE_LIST(0x08FD),
    AE_GET_IMAGE_FILE_LIST(0x08FE),
    AE_GET_AUDIO_FILE_LIST(0x08FF),
    AE_DELETE_FILE(0x0900),
    AE_GET_TOTAL_NUM(0x0901),
    AE_GET_RECORD_STATUS_BY_MONTH(0x0902),
    AE_LOCK_MEDIA_FILE(0x0903),
    AE_UNLOCK_MEDIA_FILE(0x0904),
    AE_GET_TOTAL_FILE_TIME(0x0905),
    AE_GET_VIDEO_FILE_LIST_BY_TIME(0x0906),
    AE_GET_RECORD_DAYS(0x0907),

    /* Old Sets */
    AE_GET_SETTING(0x089D),
    AE_SET_SETTING(0x089E),
    AE_GET_UPGRADE_PATH(0x089F),
    AE_GET_ACTIVE_STATUS(0x08A0),
    AE_GET_OSD_INFO(0x08A1),
    AE_SET_OSD_INFO(0x08A2),

    /* Custom */
    AE_GET_CUSTOM(0x0961),
    AE_SET_CUSTOM(0x0962),

    /* Communication - Session for DVR*/
    AE_START_PREVIEW(0x09C5),
    /**
     * Preview, playback and audio each take a start/stop pair from 0x09C5 (2501). Photo and record
     * lock follow at 0x09CB and 0x09CC.
     */
    AE_STOP_PREVIEW(0x09C6),
    AE_START_PLAYBACK(0x09C7),
    AE_STOP_PLAYBACK(0x09C8),
    AE_START_AUDIO(0x09C9),
    AE_STOP_AUDIO(0x09CA),
    AE_TAKE_PHOTO(0x09CB),
    AE_SET_RECORD_LOCK_STATUS(0x09CC),

    /* Factory Auto Test */
    AE_START_FACTORY_TEST(0x1389),

    /* Log */
    AE_UPLOAD_LOG(0x08A5);

    /**
     * Stays -1 only when the no-argument constructor is used; every constant declared above
     * supplies its own ID.
     */
    private int msgID = -1;

    CalverelConstantsEnum() {
    }

    CalverelConstantsEnum(int id) {
        msgID = id;
    }

    public int getMsgID() {
        return msgID;
    }
}
