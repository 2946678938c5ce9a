/*
 * Serializable record of a device kept locally: hotspot SSID and password, display name, a last
 * value, model, firmware version and language. Its natural order uses only the last value and puts
 * larger values first, so sorting a list of these brings the most recent device to the front. All
 * fields are Strings or a long, so Java serialization of the object works without extra handling.
 */
package com.hikvision.automobile.model;

import java.io.Serializable;

/**
 * 本地保存的设备信息
 */

public class DeviceInfoPO implements Serializable, Comparable<DeviceInfoPO> {

    /** 设备热点SSID */
    private String mSsid;
    /** 设备热点密码 */
    private String mPassword;
    /** 设备称呼 */
    private String mName;
    /** 上次连接时间 */
    private long mLast;
    /** 型号 */
    private String mModel;
    /** 固件版本 */
    private String mVersion;
    /** 最后一次保存设备语言 */
    private String mLanguage;

    /**
     * Leaves every String null and last at 0, so a default instance sorts after any device with a
     * positive last value.
     */
    public DeviceInfoPO(){

    }

    /**
     * Arguments map one-to-one onto the fields in declaration order.
     */
    public DeviceInfoPO(String ssid, String password, String name, long last, String model, String version, String language) {
        mSsid = ssid;
        mPassword = password;
        mName = name;
        mLast = last;
        mModel = model;
        mVersion = version;
        mLanguage = language;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLast(long last) {
        mLast = last;
    }

    public long getLast() {
        return mLast;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * Reverses the natural order of last so that larger values come first; other fields are
     * ignored, so two devices with equal last compare as 0.
     */
    @Override
    public int compareTo(DeviceInfoPO o) {
        // Example: this.last = 200 and o.last = 100 gives -1, so this sorts first; swapping them
        // gives 1, and equal values give 0.
        return getLast() < o.getLast() ? 1 : getLast() > o.getLast() ? -1 : 0;
    }
}
