/*
 * Reads the envelope, then takes a file name, a host and a parameter map from data.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GetFileUploadInfoBO extends BaseHttpBO {

    private String mFileName;
    private String mHost;
    private Map<String, String> mParamsMap;

    public String getFileName() {
        return mFileName;
    }

    public String getHost() {
        return mHost;
    }

    public Map<String, String> getParamsMap() {
        return mParamsMap;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);

        if (isSuccess && mData != null) {
            mFileName = mData.getString("fileName");
            mHost = mData.getString("host");

            JSONObject jsonObject = mData.getJSONObject("paramsMap");
            // A new map is built on each resolve, so an earlier result does not leak into a later
            // one.
            mParamsMap = new HashMap<>();
            // Exactly three entries are copied, under the same key names, so any other keys the
            // server sends in paramsMap are dropped.
            mParamsMap.put("OSSAccessKeyId", jsonObject.getString("OSSAccessKeyId"));
            mParamsMap.put("Signature", jsonObject.getString("Signature"));
            mParamsMap.put("policy", jsonObject.getString("policy"));
        }
    }
}
