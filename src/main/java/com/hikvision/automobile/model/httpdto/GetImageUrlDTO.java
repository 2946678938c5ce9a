/*
 * Builds the photo detail request for one device. Session id and device code are sent as body
 * parameters, and the channel number and photo name are packed into a JSON "params" body
 * parameter.
 */
package com.hikvision.automobile.model.httpdto;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.GlobalConfiguration;

import org.xutils.http.RequestParams;

/**
 * 获取图片URLDTO
 *
 */
public class GetImageUrlDTO extends BaseDeviceDTO {
    // 采集通道
    private int mChannelNo;

    // 图片名称
    private String mName;

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform2Url + "/app/device/getDetailImg");
        params.addBodyParameter("sessionId", mSessionId);
        params.addBodyParameter("deviceCode", mDeviceCode);

        JSONObject object = new JSONObject();
        object.put("channelNo", mChannelNo);
        // The name is sent under the key fileName, not name, so this JSON key differs from the
        // field and setter names.
        object.put("fileName", mName);
        params.addBodyParameter("params", object.toJSONString());

        return params;
    }
}
