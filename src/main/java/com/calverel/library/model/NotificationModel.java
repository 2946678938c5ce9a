/*
 * Builds the outgoing notification message as a JSON string. The message holds a fixed message id,
 * the type and param strings and, when a file list is set, a listing array with one entry per
 * FileModel. The fields are set through setters first, and then toJSONString is called. On a JSON
 * error it logs and returns an empty string instead of throwing.
 */
package com.calverel.library.model;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel extends BaseModel {

    private List<FileModel> fileList;
    private String param;
    private String type;

    public List<FileModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileModel> fileList) {
        this.fileList = fileList;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds a new object on each call, so changes made to the fields show up in the next call.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_NOTIFICATION);
            // A null type or param leaves its key out, because put with a null value removes the
            // key.
            jsonObject.put("type", getType());
            jsonObject.put("param", getParam());
            // A null list leaves out "listing" entirely, while an empty list still writes an empty
            // array.
            if (fileList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < fileList.size(); i++) {
                    // Seven FileModel fields are written here; category, channel, coordinates and
                    // video type are not sent.
                    JSONObject object = new JSONObject();
                    object.put("name", fileList.get(i).getFilePath());
                    object.put("thumbnail", fileList.get(i).getThumbPath());
                    object.put("gps", fileList.get(i).getGPSPath());
                    object.put("startTime", fileList.get(i).getStartTime());
                    object.put("duration", fileList.get(i).getDuration());
                    object.put("fileSize", fileList.get(i).getFileSize());
                    // Lock state goes out as the string "1" or "0", unlike the numeric duration
                    // and size.
                    object.put("locked", fileList.get(i).isLocked() ? "1" : "0");
                    // Putting by index keeps the array order the same as the list order, so the
                    // third file lands at index 2.
                    jsonArray.put(i, object);
                }
                jsonObject.put("listing", jsonArray);
            }
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }
}
