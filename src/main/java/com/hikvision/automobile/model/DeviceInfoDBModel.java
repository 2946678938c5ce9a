/*
 * Database row for a saved device, mapped by the xUtils ORM. The table annotation names the table,
 * and each column annotation binds one field to a column. It carries the same ssid, password,
 * name, last, model, version and language values as DeviceInfoPO, plus a generated id and serial
 * number and new-version columns. The only behaviour is plain getters and setters.
 */
package com.hikvision.automobile.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The schema uses the name attributes, not the Java field names, so renaming a name attribute
 * changes the stored column while renaming a field does not.
 */
@Table(name = "device_info_table")
public class DeviceInfoDBModel {

    /**
     * Primary key; autoGen has the database assign the value on insert, so callers do not pick ids
     * for new rows.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "ssid")
    private String mSsid;

    @Column(name = "password")
    private String mPassword;

    @Column(name = "name")
    private String mName;

    /**
     * Kept as a long; DeviceInfoPO sorts devices by the same value, largest first.
     */
    @Column(name = "last")
    private long mLast;

    @Column(name = "model")
    private String mModel;

    @Column(name = "version")
    private String mVersion;

    @Column(name = "language")
    private String mLanguage;

    /**
     * Serial number and new version have no counterpart in DeviceInfoPO, so they are not carried
     * across by that class's constructor.
     */
    @Column(name = "serial_num")
    private String mSerialNum;

    @Column(name = "new_version")
    private String mNewVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public long getLast() {
        return mLast;
    }

    public void setLast(long last) {
        mLast = last;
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

    public String getSerialNum() {
        return mSerialNum;
    }

    public void setSerialNum(String serialNum) {
        mSerialNum = serialNum;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
    }
}
