/*
 * Parses GPS points for a time range. After a successful base resolve with non-null mData it reads
 * total, then rebuilds each list element as a GetVideoGPSByTimeBO by serialising it back to text
 * and resolving that.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据日期获取对应的GPS数据
 */
public class GetVideoGPSByTimeListBO extends BaseHttpBO {

    private int mTotal;// 总数
    private List<GetVideoGPSByTimeBO> mGPSList;
    
    public int getTotal() {
        return mTotal;
    }

    public List<GetVideoGPSByTimeBO> getGPSList() {
        return mGPSList;
    }

    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            // total comes from its own key rather than from the list length and must be present to
            // unbox.
            mTotal = mData.getInteger("total");
            JSONArray array = mData.getJSONArray("list");
            // With no list, or an empty one, mGPSList stays null rather than becoming an empty
            // list.
            if (array != null && array.size() > 0) {
                mGPSList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    GetVideoGPSByTimeBO item = new GetVideoGPSByTimeBO();
                    item.resolve(jsonObj.toJSONString());
                    mGPSList.add(item);
                }
            }
        }
    }
}
