package com.hikvision.automobile.interfaces;

/**
 * 点击返回键事件接口
 */

public interface BackEvent {
    /**
     * 按下返回键时调用
     */
    boolean onBackPressed();
}
