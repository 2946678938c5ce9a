/*
 * Parses the file segment list for one channel and time range, in one direction only: resolve
 * turns each object in the "listing" array into a DateDurationModel.
 */
package com.calverel.library.model.bo;

import com.calverel.library.model.DateDurationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取指定通道指定时间段的文件（片段）列表BO
 */

public class GetVideoFileListByTimeBO extends BaseBO {

    // 文件（片段）列表
    private List<DateDurationModel> mFileList;

    public List<DateDurationModel> getFileList() {
        return mFileList;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject paramObject = resolveParamObject(json);
        if (paramObject != null) {
            JSONArray array = paramObject.optJSONArray("listing");
            // A missing "listing" array leaves mFileList unchanged rather than empty, so it stays
            // null if it was never set.
            if (array == null) {
                return;
            }
            mFileList = new ArrayList<DateDurationModel>();
            for (int n = 0; n < array.length(); n++) {
                JSONObject object = array.optJSONObject(n);
                // Non-object elements are skipped. For the rest, the value returned by
                // DateDurationModel.resolve is what gets added to the list.
                if (object != null) {
                    DateDurationModel model = new DateDurationModel();
                    mFileList.add(model.resolve(object));
                }
            }
        }
    }
}
