/*
 * Reads a playback url and its size from mData once the base resolve reports success with non-null
 * mData.
 */
package com.hikvision.automobile.model.httpbo;

/**
 * 获取单个视频播放地址。
 */
public class GetVideoUrlByTimeBO extends BaseHttpBO {
    
    private String mUrl;
    private int    mSize;

    public String getUrl() {
        return mUrl;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public void resolve(String json) {
        super.resolve(json);
        if (isSuccess && mData != null) {
            mUrl  = mData.getString("url");
            // size must be present, because unboxing a missing value throws NullPointerException.
            mSize = mData.getInteger("size");
        }
    }
}
