/*
 * Builds the live-preview address request for one device channel. Session id and device code are
 * sent as body parameters, and the channel number plus stream type go as a JSON object in the
 * "params" body parameter.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取预览视频地址DTO
 *
 */
public class GetLivePreviewAddressDTO extends BaseDeviceDTO {
    // 通道号
    private int mChannelNo;

    // 流类型
    private int mStreamType;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getLivePreview");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        // Both ints are written as JSON numbers; if neither setter was called, the object holds
        // channelNo 0 and streamType 0.
        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("streamType", mStreamType);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
