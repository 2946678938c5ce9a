/*
 * Builds the recording-list request for one date on a device. Session id and device code are sent
 * as body parameters, and the channel number, stream type and date go as a JSON "params" body
 * parameter.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 根据日期获取录像列表DTO
 *
 */
public class GetVideoListByTimeDTO extends BaseDeviceDTO {
    // 通道号
    private int mChannelNo;

    // 码流类型
    private int mStreamType;

    // 日期
    private String mDate;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void setDate(String date) {
        mDate = date;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoListByTime");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("streamType", mStreamType);
        // The date string goes into the JSON unchanged. No format is checked here, so the caller
        // must already supply it in the form the request needs.
        object.put("date", mDate);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
