/*
 * Builds the remote photo-capture request for one device channel. Session id and device code are
 * sent as body parameters, and the channel number plus capture frequency go as the JSON "params"
 * body parameter.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 远程抓拍DTO
 *
 */
public class TakePhotoRemoteDTO extends BaseDeviceDTO {
    // 采集通道
    private int mChannelNo;

    // 抓拍频率
    private int mFrequency;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/takePhoto");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        // Frequency is sent as a plain JSON number; without a setFrequency call it is 0.
        object.put("frequency", mFrequency);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
