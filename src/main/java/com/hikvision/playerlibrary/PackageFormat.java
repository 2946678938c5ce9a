package com.hikvision.playerlibrary;

/**
 * 封装格式: 0 PS (total time comes from the model), 1 MP4 (total time comes from the player).
 */
public enum PackageFormat {
    PACKAGE_FORMAT_PS(0),
    PACKAGE_FORMAT_MP4(1);

    private final int type;

    PackageFormat(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
