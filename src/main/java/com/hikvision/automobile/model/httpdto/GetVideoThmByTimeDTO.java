/*
 * Builds the thumbnail request for recorded video at one start time on a device channel and
 * stream. Unlike the GPS and URL by-time requests, it sends no end time: the JSON "params" object
 * holds only start time, channel number and stream type.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 根据时间戳获取历史视频缩略图信息DTO
 *
 */
public class GetVideoThmByTimeDTO extends BaseDeviceDTO {
    // 开始时间
    private String mStartTime;

    // 采集通道
    private int mChannelNo;

    // 码流类型
    private int mStreamType;

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoThmByTime");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        // The start time string is copied in as given, with no parsing or format check here.
        object.put("startTime", mStartTime);
        object.put("channelNo", mChannelNo);
        object.put("streamType", mStreamType);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
