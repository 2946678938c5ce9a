/*
 * Builds the getVideoDate request for one device. The channel number and stream type are packed
 * into a JSON "params" body parameter, sent beside the session id and device code.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取视频日期DTO
 *
 */
public class GetVideoDateDTO extends BaseDeviceDTO {
    /**
     * Channel number written into the JSON object; 0 if it was never set.
     */
    private int mChannelNo;
    /**
     * Stream type written into the JSON object beside the channel; 0 if it was never set.
     */
    private int mStreamType;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoDate");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("streamType", mStreamType);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
