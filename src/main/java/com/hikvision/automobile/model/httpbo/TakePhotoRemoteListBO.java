/*
 * Parses remote photo results from mData after a successful base resolve. Each list element is
 * handed directly to a new TakePhotoRemoteBO without being re-serialised to a string.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoRemoteListBO extends BaseHttpBO {

    private List<TakePhotoRemoteBO> mPhotoList;

    public List<TakePhotoRemoteBO> getPhotoList() {
        return mPhotoList;
    }
    
    
    @Override
    public void resolve(String json) {
        
        super.resolve(json);
        
        if (isSuccess && mData != null) {
            
            JSONArray array = mData.getJSONArray("list");
            // There is no total field here, and an absent or empty list leaves mPhotoList null, so
            // callers must check for null.
            if (array != null && array.size() > 0) {
                mPhotoList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    TakePhotoRemoteBO item = new TakePhotoRemoteBO();
                    item.resolve(jsonObj);
                    mPhotoList.add(item);
                }
            }
        }
    }
    
}
