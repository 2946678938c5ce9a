/*
 * Builds a paged device-list request. It extends the session-only base, so no device code is sent,
 * and the page position and page size travel as body parameters.
 */
package com.hikvision.automobile.model.httpdto;

import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取设备列表DTO
 *
 */
public class GetDeviceListDTO extends BaseHttpDTO {
    // 最后一个Item的id
    private int mLastId;

    // 分页大小
    private int mPageSize;

    public void setLastId(int lastId) {
        mLastId = lastId;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getDeviceList");
        params.addBodyParameter("sessionId", mSessionId);
        // The ints are turned into decimal text. An unset lastId or pageSize goes out as "0", and
        // setLastId(120) yields "120".
        params.addBodyParameter("lastId", String.valueOf(mLastId));
        params.addBodyParameter("pageSize", String.valueOf(mPageSize));

        return params;
    }
}
