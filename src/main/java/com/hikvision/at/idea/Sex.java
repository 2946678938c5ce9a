package com.hikvision.at.idea;

/**
 * 性别
 *
 */
public enum Sex {

    /**
     * 保密
     */
    SECRECY,

    /**
     * 男
     */
    MALE,

    /**
     * 女
     */
    FEMALE;
}
