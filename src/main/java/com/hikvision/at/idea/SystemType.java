package com.hikvision.at.idea;

/**
 * 系统类型
 *
 */
public enum SystemType {

    /**
     * 安卓
     */
    ANDROID,

    /**
     * IOS
     */
    IOS;

}
