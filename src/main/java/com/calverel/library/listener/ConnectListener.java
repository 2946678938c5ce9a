package com.calverel.library.listener;

import com.calverel.library.model.BaseModel;

/**
 * 功能描述: 连接结果监听回调
 */
public interface ConnectListener {

    /**
     * 连接成功
     */
    void onConnectSuccess(BaseModel model);

    /**
     * 连接失败
     */
    void onConnectFailed(BaseModel model);
}
