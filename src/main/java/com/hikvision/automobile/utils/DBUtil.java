/*
 * Lazily builds one xUtils DaoConfig for "huiyan.db" at schema version 4 and opens DbManager
 * instances from it. Static helpers look up and delete MediaFileDBModel rows by file path and
 * DeviceInfoDBModel rows by serial number or SSID. The helpers log and swallow DbException, so
 * lookups return null and deletes do nothing on failure; only getDbManager turns a failure into an
 * IllegalStateException. clearDaoConfig drops the whole database and resets the cached config so
 * the next access builds it again.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.MediaFileDBModel;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库操作工具类
 */
public class DBUtil {
    public static final String TAG = "dbUtils";
    /**
     * Null until the first getDaoConfig call and again after clearDaoConfig. The field is read and
     * written without synchronization.
     */
    private static DbManager.DaoConfig daoConfig;

    /**
     * Wraps the checked DbException in an unchecked one. Callers' DbException catch blocks
     * therefore do not cover a failure to open the database.
     */
    public static DbManager getDbManager() {
        try {
            return x.getDb(getDaoConfig());
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            HikLog.infoLog(TAG, "getDaoConfig");
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("huiyan.db")
                    .setDbVersion(4)
                    .setAllowTransaction(true)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            HikLog.infoLog(TAG, "onUpgrade " + oldVersion + " " + newVersion);
                            if (oldVersion != newVersion) {
                                try {
                                    db.addColumn(MediaFileDBModel.class, "duration");
                                } catch (DbException e) {
                                    HikLog.errorLog(TAG, e.getMessage());
                                }
                                try {
                                    db.addColumn(MediaFileDBModel.class, "file_size");
                                } catch (DbException e) {
                                    HikLog.errorLog(TAG, e.getMessage());
                                }
                                try {
                                    db.addColumn(MediaFileDBModel.class, "file_name");
                                } catch (DbException e) {
                                    HikLog.errorLog(TAG, e.getMessage());
                                }
                                try {
                                    db.addColumn(MediaFileDBModel.class, "device_model");
                                } catch (DbException e) {
                                    HikLog.errorLog(TAG, e.getMessage());
                                }
                            }
                        }

                    });
        }
        return daoConfig;
    }

    /**
     * Drops the database through the current config first, then clears the cache so the next
     * getDbManager call creates a fresh config.
     */
    public static void clearDaoConfig() {
        try {
            getDbManager().dropDb();
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException : " + e.getMessage());
        }
        daoConfig = null;
    }

    /**
     * Returns the first matching row. It returns null when nothing matches or the query fails.
     */
    public static MediaFileDBModel getFileByPath(String file_path) {
        DbManager db = getDbManager();
        List<MediaFileDBModel> data = null;
        try {
            data = db.selector(MediaFileDBModel.class).where("file_path", "=", file_path).findAll();
            if (data != null && data.size() > 0) {
                return data.get(0);
            }
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
        return null;
    }

    public static void deleteMediaFile(String file_path) {
        DbManager db = getDbManager();
        try {
            db.delete(MediaFileDBModel.class, WhereBuilder.b("file_path", "=", file_path));
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }

    public static void deleteMediaFileTable() {
        DbManager db = getDbManager();
        try {
            db.dropTable(MediaFileDBModel.class);
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }


    /**
     * Two separate deletes remove rows matching either the serial number or the SSID. If the first
     * throws, the second is skipped, and no transaction ties them together.
     */
    public static void deleteDeviceInfo(String serialNum, String ssid) {
        DbManager db = getDbManager();
        try {
            db.delete(DeviceInfoDBModel.class, WhereBuilder.b("serial_num", "=", serialNum));
            db.delete(DeviceInfoDBModel.class, WhereBuilder.b("ssid", "=", ssid));
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }

    /**
     * Returns the first row with that serial number, or null if none exists or the query fails.
     */
    public static DeviceInfoDBModel getDeviceBySerialNum(String serialNum) {
        DbManager db = getDbManager();
        try {
            List<DeviceInfoDBModel> data = db.selector(DeviceInfoDBModel.class).where("serial_num", "=", serialNum).findAll();
            if (data != null && data.size() > 0) {
                return data.get(0);
            }
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
        return null;
    }
}
