package com.calverel.library.listener;

import com.calverel.library.model.BaseModel;

/**
 * 功能描述: 断开监听回调
 */
public interface DisconnectListener {

    /**
     * 断开成功
     */
    void onDisconnectSuccess(BaseModel model);

    /**
     * 断开失败
     */
    void onDisconnectFailed(BaseModel model);
}
