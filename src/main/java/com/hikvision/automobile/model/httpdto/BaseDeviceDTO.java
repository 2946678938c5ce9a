/*
 * Builds a device-scoped request: it adds a device code to the inherited session id and sends both
 * as body parameters to a URI the caller supplies. setUri and setDeviceCode must run before
 * toRequestParams, because the stored values are read only when the request is built.
 */
package com.hikvision.automobile.model.httpdto;

import org.xutils.http.RequestParams;

/**
 * 设备相关DTO基类
 *
 */
public class BaseDeviceDTO extends BaseHttpDTO {
    // 设备编码
    protected String mDeviceCode;

    // 请求路径
    private String mUri;

    public void setDeviceCode(String deviceCode) {
        mDeviceCode = deviceCode;
    }

    /**
     * Only this class's own toRequestParams reads this value. The subclasses shown override that
     * method and build a fixed URL, so they ignore it.
     */
    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(mUri);
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        return params;
    }
}
