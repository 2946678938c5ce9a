/*
 * Builds a delete request whose param holds a JSON array of file name strings, sent under the
 * fixed AE_DELETE_FILE message id. The list must be given through setFileList before toJSONString
 * is called.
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
 * Delete file data model class.
 * 
 */
public class DeleteFileDTO extends BaseDTO {

    /**
     * Must be set before serializing, because a null list throws NullPointerException, which the
     * JSONException handler does not catch.
     */
    private List<String> mFileList;

    public void setFileList(List<String> fileList) {
        this.mFileList = fileList;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_DELETE_FILE);
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            // Copies entries in list order into matching array indexes, so an empty list produces
            // an empty "list" array rather than an error.
            for (int i = 0; i < mFileList.size(); i++) {
                array.put(i, mFileList.get(i));
            }
            param.put("list", array);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // Only JSON errors land here: they are logged and an empty string is returned.
            return "";
        }
    }
}
