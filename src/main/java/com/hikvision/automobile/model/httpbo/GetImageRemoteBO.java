/*
 * Image item parsed from a bare JSON object: name, thumbnail URL, time string and size. The
 * envelope fields are not filled because super.resolve is not called.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取远程端存储的图像信息
 */
public class GetImageRemoteBO extends BaseHttpBO {
    /** 图像名称 */
    private String mName;
    /** 图像缩略图地址 */
    private String mThmUrl;
    /** 图像时间 */
    private String mTime;
    /** 大小 */
    private int mSize;

    public String getName() {
        return mName;
    }

    public String getThmUrl() {
        return mThmUrl;
    }

    public String getTime() {
        return mTime;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public void resolve(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            mName = jsonObject.getString("name");
            mThmUrl = jsonObject.getString("thmUrl");
            mTime = jsonObject.getString("time");
            // Size is read as an int here, while GetImageUrlBO keeps its size as a String.
            mSize = jsonObject.getInteger("size");
        }
    }
}
