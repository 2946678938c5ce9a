package com.hikvision.playerlibrary;

/**
 * 存储方式: 1 stores recordings as files, whose stream header carries the total time.
 */
public enum StorageType {
    STORAGE_TYPE_FILE(1);

    private final int type;

    StorageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
