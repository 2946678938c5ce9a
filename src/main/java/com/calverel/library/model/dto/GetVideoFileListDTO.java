/*
 * Builds the request that asks for one page of video files. setType stores the recording type, and
 * toJSONString writes it with the index, channel, time range, page size and order into a parameter
 * object under the video-list msgId. All fields except the type are inherited from
 * GetMediaFileListDTO, so they are set through the parent before serializing.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.VideoType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询视频文件列表
 */
public class GetVideoFileListDTO extends GetMediaFileListDTO {
    /**
     * 录像文件类型
     */
    private VideoType mType;

    /**
     * 设置录像文件类型
     *
     * @param type 录像文件类型
     */
    public void setType(VideoType type) {
        mType = type;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_VIDEO_FILE_LIST);

            JSONObject paramObject = new JSONObject();
            paramObject.put("index", mIndex);
            // The enum is sent as its getType() value, not as its constant name.
            paramObject.put("type", mType.getType());
            paramObject.put("chanNo", mChanNo);
            paramObject.put("startTime", mStartTime);
            paramObject.put("stopTime", mStopTime);
            paramObject.put("pageSize", mPageSize);
            paramObject.put("order", mOrder);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
