/*
 * Builds a paged photo-list query for one device. Session id and device code go out as their own
 * body parameters. The six query values are packed with fastjson into one JSON object, which is
 * sent as the single "params" body parameter. The setters only store values, so every field should
 * be set before toRequestParams; an int left unset is written into the JSON as 0.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 远程获取图片列表DTO
 *
 */
public class GetImageListRemoteDTO extends BaseDeviceDTO {
    // 采集通道
    private int mChannelNo;

    // 图片查找类型
    private int mFileType;

    // 开始时间
    private String mStartTime;

    // 结束时间
    private String mEndTime;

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

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getPhotoList");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        // Unlike the flat body parameters, these ints stay JSON numbers rather than text.
        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        object.put("fileType", mFileType);
        object.put("startTime", mStartTime);
        object.put("endTime", mEndTime);
        object.put("startIndex", mStartIndex);
        object.put("pageNum", mPageNum);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
