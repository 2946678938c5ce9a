/*
 * Parses a per-date video list. After the base resolve, and only on success with non-null mData,
 * it reads total and turns each list element into a GetVideoByTimeBO by re-serialising that
 * element and resolving the text.
 */
package com.hikvision.automobile.model.httpbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据日期获取对应的视频
 */
public class GetVideoByTimeListBO extends BaseHttpBO {

    private int mTotal;// 当前日期的视频总数
    private List<GetVideoByTimeBO> mVideoList;

    public int getTotal() {
        return mTotal;
    }

    public List<GetVideoByTimeBO> getVideoList() {
        return mVideoList;
    }

    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            // total is read separately from list, so it may differ from the list size; a missing
            // total throws when unboxed.
            mTotal = mData.getInteger("total");
            JSONArray array = mData.getJSONArray("list");
            // An absent or empty list leaves mVideoList null rather than empty, so callers must
            // check for null.
            if (array != null && array.size() > 0) {
                mVideoList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    GetVideoByTimeBO item = new GetVideoByTimeBO();
                    item.resolve(jsonObj.toJSONString());
                    mVideoList.add(item);
                }
            }
        }
    }
}
