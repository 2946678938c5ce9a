/*
 * Builds the bind-device request from the platform base URL in GlobalConfiguration plus a fixed
 * path. It sends session id, device code, device name and verification code as four flat body
 * parameters. Callers set all four values, the first two through the inherited setters, before
 * calling toRequestParams.
 */
package com.hikvision.automobile.model.httpdto;

import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 绑定设备DTO
 *
 */
public class BindDeviceDTO extends BaseDeviceDTO {
    // 设备别名
    private String mDeviceName;

    // 验证码
    private String mVerificationCode;

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setVerificationCode(String verificationCode) {
        mVerificationCode = verificationCode;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/bindDevice");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);
        params.addBodyParameter("deviceName", mDeviceName);
        params.addBodyParameter("verificationCode", mVerificationCode);

        return params;
    }
}
