/*
 * Builds a paged image file list query under the fixed AE_GET_IMAGE_FILE_LIST id. It adds an
 * ImageType to the index, channel, time range, page size and order fields inherited from
 * GetMediaFileListDTO. All of these are written into one param object.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.ImageType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get picture file list data model class.
 * 
 */
public class GetImageFileListDTO extends GetMediaFileListDTO {

    /**
     * Must be set before serializing, since getType() is called on it without a null check.
     */
    private ImageType mType;

    public void setType(ImageType mType) {
        this.mType = mType;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_IMAGE_FILE_LIST);
            JSONObject param = new JSONObject();
            param.put("index", mIndex);
            param.put("type", mType.getType());
            // mChanNo comes from GetMediaFileListDTO, not BaseChannelDTO, so it is 0 unless
            // setChanNo was called.
            param.put("chanNo", mChanNo);
            // A start or stop time that was never set is null, and org.json's put then omits that
            // key.
            param.put("startTime", mStartTime);
            param.put("stopTime", mStopTime);
            param.put("pageSize", mPageSize);
            param.put("order", mOrder);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
