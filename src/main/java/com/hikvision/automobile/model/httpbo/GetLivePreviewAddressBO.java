/*
 * Reads the envelope, then takes a single url string from data on success.
 */
package com.hikvision.automobile.model.httpbo;

public class GetLivePreviewAddressBO extends BaseHttpBO {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);
        if (isSuccess && mData != null) {
            mUrl = mData.getString("url");
        }
    }
}
