/*
 * Holds app-wide mutable state as public static fields that any class may read and overwrite, each
 * starting at the value set when the class loads. The platform URLs and one host are worked out at
 * load time through platformUrl and platformHost, which read the dvr.platform.url system property.
 * Static fields are set once, in source order, so setting that property after the class has loaded
 * changes none of them.
 */
package com.hikvision.automobile.constant;

public class GlobalConfiguration {
    /**
     * 语言策略
     */
    public static boolean sIsCN = true;
    // 是否已经打开主页面
    public static boolean sStartMain = false;
    public static String sPlatform1Url = platformUrl("https://app-platform.example:443");
    public static String sPlatform1CloudUrl = platformUrl("https://cloud-platform.example:7008");
    public static String sPlatform2Url = platformUrl("http://203.0.113.20:8888");
    public static boolean sWiFiConnectedFromApp = false;
    /**
     * Unlike sPlatform1IP2, this and sPlatform2IP are plain literals that dvr.platform.url does
     * not replace.
     */
    public static String sPlatform1IP = "10.66.42.223";
    public static String sPlatform1IP2 = platformHost("203.0.113.10");
    public static String sPlatform2IP = "10.66.42.104";
    //app主动断开WiFi连接
    public static boolean sAppToDisconnectWithWiFi = false;
    //app启动时链接到行车记录仪
    public static boolean sAppLaunchWithDeviceWiFi = false;
    //app是否已进入后台
    public static boolean sAppHasEnteredBackground = false;
    public static boolean sAppHasConnectedDevice = false;
    // 打包格式
    public static int sPackageFormat = 1;
    // 字符集
    public static int sCharacterSet = 1;
    // 存储类型
    public static int sStorageType = 0;
    // 码流数
    public static int sStreamNum = 1;
    // 码流切换模式：同一时间只预览一路
    public static boolean sSwitchMode = false;
    // 回放协议
    public static int sPlaybackProtocol = 0;
    // 预览协议
    public static int sPreviewProtocol = 0;
    //设备详情接口是否成功
    public static boolean sGetDeviceInfoOnStart = false;
    //SD卡设备详情接口是否成功
    public static boolean sGetSDInfoOnStart = false;
    //设备列表是否成功上传
    public static boolean sDeviceListHasUploaded = false;
    public static boolean sToastClickEnabled = false;
    public static int sChannelNum = 1;
    public static int sRemoteChanNo = 1;
    public static int sEntry = 0;
    // 远程回放 控制子板入口是否显示
    public static boolean sRemoteEntryEnabled = false;
    public static String sResolution = "";
    public static String sResolution2 = "";
    public static String sEncodeMode = "";
    public static String sVoiceStatus = "";
    public static String sVoiceStatusOld = "";
    public static String sSDStatus = "";
    public static String sSecCameraAlive = "";
    // 当前网络模式
    public static int sCurrentNetworkMode = -1;
    //只针对当前正连接的WiFi
    public static String sCurrentWiFiPassword = "";
    // 当前连接设备名称
    public static String sCurrentDeviceName = "";
    // 当前连接设备序列号
    public static String sCurrentSerialNum = "";
    // 是否连接新设备
    public static boolean sConnectNewDevice = false;
    public static String sTimeZone = "";
    //是否是刘海屏
    public static boolean isNotchScreen = false;

    /**
     * The Java system property dvr.platform.url, when set, replaces every platform URL (one
     * server answers them all); unset, the given URL stays.
     */
    public static String platformUrl(String url) {
        // getProperty with a default returns the property text unchanged, so an override must
        // itself be a full URL, with scheme and port where they are needed.
        return System.getProperty("dvr.platform.url", url);
    }

    /** The host of dvr.platform.url when it is set, else the given host. */
    public static String platformHost(String host) {
        // URI.create throws IllegalArgumentException on text that is not a valid URI, which during
        // static set-up surfaces as ExceptionInInitializerError; getHost gives null when the URI
        // has no host part, for example a bare word.
        String url = System.getProperty("dvr.platform.url");
        return url == null ? host : java.net.URI.create(url).getHost();
    }
}
