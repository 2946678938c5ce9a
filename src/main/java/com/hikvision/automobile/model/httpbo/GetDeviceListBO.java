/*
 * Reads the envelope, then takes a total and builds GetDeviceBO items from the data list in array
 * order.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetDeviceListBO extends BaseHttpBO {

    private int mTotal;
    private List<GetDeviceBO> mDeviceList;

    public int getTotal() {
        return mTotal;
    }

    public List<GetDeviceBO> getDeviceList() {
        return mDeviceList;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);

        if (isSuccess && mData != null) {
            // total comes from the server apart from the list, so it need not equal the size of
            // getDeviceList, for example when the reply holds only one page.
            mTotal = mData.getInteger("total");

            JSONArray jsonArray = mData.getJSONArray("list");
            // A missing or empty array leaves mDeviceList null rather than empty.
            if (jsonArray != null && jsonArray.size() > 0) {
                mDeviceList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    GetDeviceBO getDeviceBO = new GetDeviceBO();
                    getDeviceBO.resolve(jsonArray.getJSONObject(i).toJSONString());
                    mDeviceList.add(getDeviceBO);
                }
            }
        }
    }
}
