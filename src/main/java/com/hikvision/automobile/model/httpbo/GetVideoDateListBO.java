/*
 * Parses the set of dates that have video. After the base resolve, and only if isSuccess is true
 * and mData is non-null, it reads total and resolves each list element into a GetVideoDateBO from
 * that element's re-serialised JSON text.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取有视频的日期集合
 */
public class GetVideoDateListBO extends BaseHttpBO {

    
    private int mTotal;// 总数
    private List<GetVideoDateBO> mDateList;
    
    public int getTotal() {
        return mTotal;
    }

    public List<GetVideoDateBO> getDateList() {
        return mDateList;
    }

    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            // total is read independently of list, must be present to unbox, and is never checked
            // against the list size.
            mTotal = mData.getInteger("total");
            JSONArray array = mData.getJSONArray("list");
            // An absent or empty list leaves mDateList null.
            if (array != null && array.size() > 0) {
                mDateList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    GetVideoDateBO item = new GetVideoDateBO();
                    item.resolve(jsonObj.toJSONString());
                    mDateList.add(item);
                }
            }
        }
    }
}
