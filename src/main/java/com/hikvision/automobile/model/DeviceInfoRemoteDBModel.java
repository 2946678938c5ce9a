/*
 * Plain row class: xUtils maps each annotated field to the named column of
 * device_info_remote_table, and the getters and setters only read and write those fields. Serial
 * number, name, model, version and language are all stored as text columns.
 */
package com.hikvision.automobile.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Database row for a device bound on the cloud platform, stored by xUtils.
 */
@Table(name = "device_info_remote_table")
public class DeviceInfoRemoteDBModel {

    /**
     * Primary key that the database generates when a row is saved, so callers need not set it
     * before saving a new row.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "serial_num")
    private String serialNum;

    @Column(name = "name")
    private String name;

    @Column(name = "model")
    private String model;

    @Column(name = "version")
    private String version;

    @Column(name = "language")
    private String language;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
