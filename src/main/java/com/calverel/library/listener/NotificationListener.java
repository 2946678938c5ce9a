package com.calverel.library.listener;

import com.calverel.library.model.NotificationModel;

/**
 * 功能描述: 通知监听类
 */
public interface NotificationListener {

    /**
     * 到来通知
     */
    void onNotificationArrive(NotificationModel model);
}
