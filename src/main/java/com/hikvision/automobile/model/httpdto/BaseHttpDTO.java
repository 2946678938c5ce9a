/*
 * Holds the session id shared by all the request objects and declares toRequestParams, which the
 * subclasses here override. This base version returns null.
 */
package com.hikvision.automobile.model.httpdto;

import org.xutils.http.RequestParams;

/**
 * HTTP请求DTO基类
 *
 */
public class BaseHttpDTO {
    // 用户sessionId
    protected String mSessionId;

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * 转化为RequestParams对象，供xUtils网络请求使用
     * @return RequestParams对象
     */
    public RequestParams toRequestParams() {
        return null;
    }
}
