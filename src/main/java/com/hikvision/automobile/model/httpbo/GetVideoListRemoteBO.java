/*
 * Parses a page of remote playback clips. Once the base resolve succeeds with non-null mData, it
 * reads total and converts every list element to a GetVideoRemoteBO, passing each element's JSON
 * text to that item's own resolve.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetVideoListRemoteBO extends BaseHttpBO {

    private int mTotal;
    private List<GetVideoRemoteBO> mVideoList;

    public int getTotal() {
        return mTotal;
    }

    public List<GetVideoRemoteBO> getVideoList() {
        return mVideoList;
    }
    
    
    @Override
    public void resolve(String json) {
        
        super.resolve(json);
        
        if (isSuccess && mData != null) {
            
            // total is taken from the response as given, not counted from list, and a missing
            // value throws on unboxing.
            mTotal = mData.getInteger("total");
            JSONArray array = mData.getJSONArray("list");
            // An absent or empty list leaves mVideoList null, so callers must check for null
            // before iterating.
            if (array != null && array.size() > 0) {
                mVideoList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    GetVideoRemoteBO item = new GetVideoRemoteBO();
                    item.resolve(jsonObj.toJSONString());
                    mVideoList.add(item);
                }
            }
        }
    }
}
