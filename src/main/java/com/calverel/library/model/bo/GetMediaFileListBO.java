/*
 * Converts a media file listing reply to FileModel entries and back. resolve reads totalFileNum,
 * index and the "listing" array into the fields. toJSONString writes those fields under the same
 * keys and wraps them with the inherited addParamObject. Output from resolve therefore serializes
 * back into the same key layout, except that locked is written as a string and a missing listing
 * comes back as an empty array.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.FileModel;
import com.calverel.library.util.CalverelLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaFileListBO extends BaseBO {

    private int mTotalNum;
    private int mIndex;
    private List<FileModel> mFileList;

    public int getTotalNum() {
        return mTotalNum;
    }

    public int getIndex() {
        return mIndex;
    }

    public List<FileModel> getFileList() {
        return mFileList;
    }

    @Override
    public void resolve(JSONObject data) {
        JSONObject paramObject = resolveParamObject(data);
        if (paramObject != null) {
            // optInt gives 0 for a missing or non-numeric count or index.
            mTotalNum = paramObject.optInt("totalFileNum");
            mIndex = paramObject.optInt("index");
            JSONArray jsonArray = paramObject.optJSONArray("listing");
            // Returning here leaves mFileList as it was (null on a fresh instance), while
            // mTotalNum and mIndex are already set.
            if (jsonArray == null) {
                return;
            }
            mFileList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fileObject = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, so mFileList can be shorter than the
                // listing array.
                if (fileObject != null) {
                    FileModel fileModel = new FileModel();
                    fileModel.setFilePath(fileObject.optString("name"));
                    fileModel.setThumbPath(fileObject.optString("thumbnail"));
                    fileModel.setGPSPath(fileObject.optString("gps"));
                    fileModel.setStartTime(fileObject.optString("startTime"));
                    fileModel.setDuration(fileObject.optInt("duration"));
                    fileModel.setFileSize(fileObject.optInt("fileSize"));
                    // Only the value 1 means locked; 0, a missing key or any other number reads as
                    // unlocked. optInt also parses the string "1", which matches what toJSONString
                    // writes.
                    fileModel.setLocked(fileObject.optInt("locked") == 1);
                    fileModel.setChanNo(fileObject.optInt("chanNo"));
                    fileModel.setStartlon(fileObject.optLong("startLon"));
                    fileModel.setStartLat(fileObject.optLong("startLat"));
                    // setVideoType is called only when the key exists, so entries without "type"
                    // never have it set here.
                    if (fileObject.has("type")) {
                        fileModel.setVideoType(VideoType.getValue(fileObject.optInt("type")));
                    }
                    mFileList.add(fileModel);
                }
            }

        }
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("totalFileNum", mTotalNum);
            paramObject.put("index", mIndex);
            JSONArray jsonArray = new JSONArray();
            // With a null or empty list the loop is skipped, and "listing" is still written as an
            // empty array.
            if (mFileList != null && mFileList.size() > 0) {
                for (int i = 0; i < mFileList.size(); i++) {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("name", mFileList.get(i).getFilePath());
                    fileObject.put("thumbnail", mFileList.get(i).getThumbPath());
                    fileObject.put("gps", mFileList.get(i).getGPSPath());
                    fileObject.put("startTime", mFileList.get(i).getStartTime());
                    fileObject.put("duration", mFileList.get(i).getDuration());
                    fileObject.put("fileSize", mFileList.get(i).getFileSize());
                    fileObject.put("locked", mFileList.get(i).isLocked() ? "1" : "0");
                    fileObject.put("chanNo", mFileList.get(i).getChanNo());
                    fileObject.put("startLon", mFileList.get(i).getStartlon());
                    fileObject.put("startLat", mFileList.get(i).getStartLat());
                    if (mFileList.get(i).getVideoType() != null) {
                        fileObject.put("type", mFileList.get(i).getVideoType().getType());
                    }
                    jsonArray.put(i, fileObject);
                }
            }
            paramObject.put("listing", jsonArray);
            addParamObject(jsonObject, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }
}
