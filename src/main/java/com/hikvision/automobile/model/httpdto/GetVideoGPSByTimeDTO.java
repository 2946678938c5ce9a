/*
 * Builds the GPS request for recorded video over a time range on one device channel and stream.
 * Session id and device code are flat body parameters. Start time, end time, channel and stream
 * type form one JSON object sent as "params". The time strings pass through unchanged, so their
 * format is whatever the caller supplies.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 根据时间戳获取历史视频绝对gps信息DTO
 *
 */
public class GetVideoGPSByTimeDTO extends BaseDeviceDTO {
    // 开始时间
    private String mStartTime;

    // 结束时间
    private String mEndTime;

    // 采集通道
    private int mChannelNo;

    // 码流类型
    private int mStreamType;

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoGPSByTime");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        // The times keep the text the caller gave. A time that was never set leaves a null value
        // in the object.
        object.put("startTime", mStartTime);
        object.put("endTime", mEndTime);
        object.put("channelNo", mChannelNo);
        object.put("streamType", mStreamType);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
