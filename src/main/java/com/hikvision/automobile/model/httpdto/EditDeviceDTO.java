/*
 * Builds the rename-device request, sending session id, device code and the new device name as
 * flat body parameters to the editDevice path under the platform base URL.
 */
package com.hikvision.automobile.model.httpdto;

import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 修改设备别名DTO
 *
 */
public class EditDeviceDTO extends BaseDeviceDTO {
    // 设备别名
    private String mDeviceName;

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    @Override
    public RequestParams toRequestParams() {
        // The URI set through setUri is not used here; the path is fixed.
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/editDevice");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);
        params.addBodyParameter("deviceName", mDeviceName);

        return params;
    }
}
