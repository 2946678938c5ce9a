/*
 * Reads a single playback url from mData after the base resolve; on failure or null mData, mUrl
 * keeps its prior value.
 */
package com.hikvision.automobile.model.httpbo;

/**
 * 获取单个视频播放地址。
 */
public class GetVideoUrlBO extends BaseHttpBO {
    
    private String mUrl;
    
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void resolve(String json) {
        super.resolve(json);
        if (isSuccess && mData != null) {
            mUrl = mData.getString("url");
        }
    }
}
