/*
 * Builds the request that unlocks locked media files. It copies the caller's list of file names
 * into a JSON array under "list" with the AE_UNLOCK_MEDIA_FILE message id.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解锁锁定文件
 */
public class UnlockFileDTO extends BaseDTO {
    private List<String> mFileList;

    public void setFileList(List<String> fileList) {
        mFileList = fileList;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_UNLOCK_MEDIA_FILE);
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            // Copying by index keeps the array in list order, so ["a", "b"] becomes "a" at 0 and
            // "b" at 1. An empty list sends an empty array, while a list that was never set throws
            // NullPointerException here.
            for (int i = 0; i < mFileList.size(); i++) {
                array.put(i, mFileList.get(i));
            }
            param.put("list", array);
            addParamObject(object, param);
            return object.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
