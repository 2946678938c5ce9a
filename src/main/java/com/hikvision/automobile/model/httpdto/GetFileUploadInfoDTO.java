/*
 * Builds the file-upload-info request for one device, sending session id, device code and a
 * numeric business type as flat body parameters to a fixed path.
 */
package com.hikvision.automobile.model.httpdto;

import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取文件上传信息DTO
 *
 */
public class GetFileUploadInfoDTO extends BaseDeviceDTO {
    // 业务类型
    private int mBusinessType;

    public void setBusinessType(int businessType) {
        mBusinessType = businessType;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/others/getFileUploadInfo");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);
        // The business type is sent as decimal text, "0" if it was never set.
        params.addBodyParameter("businessType", String.valueOf(mBusinessType));

        return params;
    }
}
