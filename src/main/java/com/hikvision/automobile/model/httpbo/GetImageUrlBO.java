/*
 * Reads the envelope, then takes an image's name, URL, time and size from data on success. All
 * four are kept as Strings as received, so no number conversion happens here.
 */
package com.hikvision.automobile.model.httpbo;

/**
 * 获取云存储的图像地址信息
 */
public class GetImageUrlBO extends BaseHttpBO {
    /** 图像名称 */
    private String mName;
    /** 文件路径 */
    private String mUrl;
    /** 图像上传时间 */
    private String mTime;
    /** 图像大小 */
    private String mSize;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTime() {
        return mTime;
    }

    public String getSize() {
        return mSize;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);
        if (isSuccess && mData != null) {
            mName = mData.getString("name");
            mUrl = mData.getString("url");
            mTime = mData.getString("time");
            mSize = mData.getString("size");
        }
    }
}
