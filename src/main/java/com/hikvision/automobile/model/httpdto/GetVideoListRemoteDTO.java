/*
 * Builds a paged recording-list query for one device. Session id and device code are sent as flat
 * body parameters. Seven query values (channel, file type, time range, stream type, start index
 * and page size) are packed by fastjson into one JSON object, which is sent as the "params" body
 * parameter. The setters only store values and can be called in any order, but all must run before
 * toRequestParams, since an unset int is sent as 0.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 远程获取录像列表DTO
 *
 */
public class GetVideoListRemoteDTO extends BaseDeviceDTO {
    // 采集通道
    private int mChannelNo;

    // 录像查找类型
    private int mFileType;

    // 开始时间
    private String mStartTime;

    // 结束时间
    private String mEndTime;

    // 码流类型
    private int mStreamType;

    // 开始序号
    private int mStartIndex;

    // 每页返回的条目数
    private int mPageNum;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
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

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getVideoList");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        // A fresh JSONObject is built on each call, so calling toRequestParams again after a
        // setter picks up the new value.
        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("fileType", mFileType);
        object.put("startTime", mStartTime);
        object.put("endTime", mEndTime);
        object.put("streamType", mStreamType);
        object.put("startIndex", mStartIndex);
        object.put("pageNum", mPageNum);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
