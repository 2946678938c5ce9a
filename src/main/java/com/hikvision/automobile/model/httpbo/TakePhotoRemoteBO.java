/*
 * Holds one remotely taken photo; unlike the other list items, it is not a BaseHttpBO and reads
 * straight from an already parsed JSONObject.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONObject;

public class TakePhotoRemoteBO {

    private String mUrl;
    private String mName;
    private String mSize;
    private String mTime;

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return mName;
    }

    public String getSize() {
        return mSize;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Returns this for chaining; jsonObj must be non-null, and size stays a string.
     */
    public TakePhotoRemoteBO resolve(JSONObject jsonObj) {
        mUrl = jsonObj.getString("url");
        mName = jsonObj.getString("name");
        mSize = jsonObj.getString("size");
        mTime = jsonObj.getString("time");
        return this;
    }
}
