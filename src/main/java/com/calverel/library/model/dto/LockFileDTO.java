/*
 * Builds the lock or unlock request for a set of files. setFileList stores the names, and
 * toJSONString copies them in list order into a JSON array under "list" in the parameter object,
 * which addParamObject attaches to the msgId envelope.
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
 * 文件锁定操作
 */
public class LockFileDTO extends BaseDTO {
    /**
     * 锁定/解锁操作文件集合
     */
    private List<String> mFileList;

    /**
     * 设置锁定/解锁操作文件集合
     *
     * @param fileList 锁定/解锁操作文件集合
     */
    public void setFileList(List<String> fileList) {
        mFileList = fileList;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_LOCK_MEDIA_FILE);

            JSONObject paramObject = new JSONObject();

            JSONArray fileArray = new JSONArray();
            // Each name goes to the index it has in the list, so [a.mp4, b.mp4] becomes
            // ["a.mp4","b.mp4"], and an empty list gives "list":[].
            for (int j = 0; j < mFileList.size(); j++) {
                fileArray.put(j, mFileList.get(j));
            }
            paramObject.put("list", fileArray);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
