package com.calverel.library.listener;

import com.calverel.library.model.bo.BaseBO;

/**
 * 功能描述: dvr响应结果监听类
 */
public interface CalverelResponseListener<B extends BaseBO> {
    /**
     * 获取成功
     */
    void onCalverelResponseSuccess(B data);

    /**
     * 获取失败
     */
    void onCalverelResponseFailure(BaseBO model);
}
