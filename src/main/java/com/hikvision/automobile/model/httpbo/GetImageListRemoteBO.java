/*
 * Reads the envelope, then takes a total and builds GetImageRemoteBO items from the data list in
 * array order.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetImageListRemoteBO extends BaseHttpBO {
    /** 总数 */
    private int mTotal;
    /** 集合 */
    private List<GetImageRemoteBO> mImageList;

    public int getTotal() {
        return mTotal;
    }

    public List<GetImageRemoteBO> getImageList() {
        return mImageList;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);

        if (isSuccess && mData != null) {
            // total is read apart from the list and may be larger than the items returned in one
            // reply.
            mTotal = mData.getInteger("total");

            JSONArray jsonArray = mData.getJSONArray("list");
            // A missing or empty array leaves mImageList null, not empty, so callers must
            // null-check getImageList.
            if (jsonArray != null && jsonArray.size() > 0) {
                mImageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    GetImageRemoteBO getImageRemoteBO = new GetImageRemoteBO();
                    // The element is turned back into a JSON string because the item resolve takes
                    // text.
                    getImageRemoteBO.resolve(jsonArray.getJSONObject(i).toJSONString());
                    mImageList.add(getImageRemoteBO);
                }
            }
        }

    }
}
