/*
 * Reads the envelope, then turns the data list into GetCameraStatusBO items in array order.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetCameraStatusListBO extends BaseHttpBO {

    private List<GetCameraStatusBO> mCameraStatusList;

    public List<GetCameraStatusBO> getCameraStatusList() {
        return mCameraStatusList;
    }

    @Override
    public void resolve(String result) {
        super.resolve(result);
        // Only a successful reply that has data is walked; otherwise the list stays null.
        if (isSuccess && mData != null) {
            JSONArray jsonArray = mData.getJSONArray("list");
            // A missing or empty array also leaves the list null rather than empty, so callers
            // must null-check getCameraStatusList.
            if (jsonArray != null && jsonArray.size() > 0) {
                mCameraStatusList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    GetCameraStatusBO getCameraStatusBO = new GetCameraStatusBO();
                    // Each element is turned back into a JSON string, because the item resolve
                    // parses text; for example, two elements yield two items in the same order.
                    getCameraStatusBO.resolve(jsonArray.getJSONObject(i).toJSONString());
                    mCameraStatusList.add(getCameraStatusBO);
                }
            }
        }
    }
}
