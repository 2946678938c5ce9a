/*
 * Extracts one thumbnail url from mData after the base resolve, only when the inherited isSuccess
 * is true and mData is non-null.
 */
package com.hikvision.automobile.model.httpbo;

/**
 * 获取视频缩略图
 */
public class GetVideoThmByTimeBO extends BaseHttpBO {
    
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
