package com.hikvision.at.idea;

/**
 * 开关
 *
 */
public enum Switch {

    /**
     * 关
     */
    OFF,

    /**
     * 开
     */
    ON;
}
