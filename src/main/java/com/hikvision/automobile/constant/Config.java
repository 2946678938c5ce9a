package com.hikvision.automobile.constant;

import android.os.Environment;

import com.hikvision.time.Duration;

/**
 * Fixed settings: the app's folders on the phone, the device hotspot names, the platform timeout.
 */
public class Config {

    /**
     * The app's folder: downloaded and recorded photos and videos, thumbnails, GPS tracks, logs.
     */
    public static final String EXTERNAL_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/DashCam";

    /**
     * Downloaded photos; a file name is appended directly.
     */
    public static final String IMG_DOWNLOAD_PATH = EXTERNAL_PATH + "/";

    /**
     * Temporary files (previews, recordings in progress, map snapshots); a file name may be
     * appended directly.
     */
    public static final String CACHE_PATH = EXTERNAL_PATH + "/cache/";

    /**
     * Downloaded firmware and settings kept when the cache is cleared.
     */
    public static final String EXTERNAL_CONFIG_PATH = EXTERNAL_PATH + "/config";

    /**
     * Upper-case prefixes of the device hotspots' SSIDs: the ones the device SDK connects to
     * (CalverelApi's allowed SSIDs).
     */
    public static final String[] WIFI_PRE_LIST = {"HIKVISION", "EZVIZ", "WAYCOME"};

    /**
     * Sample hotspot names shown on the not-connected screens (at least three).
     */
    public static final String[] WIFI_SSID_LIST = {"HIKVISION_XXXXXX", "EZVIZ_XXXXXX", "WAYCOME_XXXXXX"};

    /**
     * Connect and read timeout of the cloud platform.
     */
    public static final Duration TIMEOUT = Duration.ofSeconds(30);
}
