/*
 * Builds a video file list request for one channel, filtered by a date string and an integer
 * resolution, under the fixed AE_GET_VIDEO_FILE_LIST_BY_TIME id. The channel number defaults to 1
 * from BaseChannelDTO.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get video file list by time data model class.
 * 
 */
public class GetVideoFileListByTimeDTO extends BaseChannelDTO {

    /**
     * The date is kept as a string and sent unparsed, so its format is whatever the caller
     * supplies.
     */
    private String mDate;
    private int mResolution;

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setResolution(int mResolution) {
        this.mResolution = mResolution;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_VIDEO_FILE_LIST_BY_TIME);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // If no date was set, mDate is null and org.json's put leaves the date key out.
            param.put("date", mDate);
            param.put("resolution", mResolution);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
