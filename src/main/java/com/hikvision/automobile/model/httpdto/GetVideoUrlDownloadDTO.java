/*
 * Builds the download-address request for one recorded file on a device, sent to the
 * getVideoDownloadUrl path. Session id and device code are flat body parameters. Channel, file
 * name, size, offset type and value, time range and stream type go into one JSON "params" object,
 * with the same keys as the playback-address request.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取历史视频下载地址DTO
 *
 */
public class GetVideoUrlDownloadDTO extends BaseDeviceDTO {
    // 采集通道
    private int mChannelNo;

    // 文件名称
    private String mName;

    // 尺寸
    private int mSize;

    // 断点类型
    private int mOffsetType;

    // 断点位置
    private int mOffsetValue;

    // 开始时间
    private String mStartTime;

    // 结束时间
    private String mEndTime;

    // 码流类型
    private int mStreamType;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setOffsetType(int offsetType) {
        mOffsetType = offsetType;
    }

    public void setOffsetValue(int offsetValue) {
        mOffsetValue = offsetValue;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public RequestParams toRequestParams() {
        // The path segment reads getVideoDownloadUrl while the class name ends in UrlDownload, so
        // search by this path, not by the class name, when tracing the server call.
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoDownloadUrl");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("name", mName);
        object.put("size", mSize);
        object.put("offsetType", mOffsetType);
        object.put("offsetValue", mOffsetValue);
        object.put("startTime", mStartTime);
        object.put("endTime", mEndTime);
        object.put("streamType", mStreamType);
        // The JSON is serialised once here, so later setter calls do not change a RequestParams
        // that was already returned.
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
