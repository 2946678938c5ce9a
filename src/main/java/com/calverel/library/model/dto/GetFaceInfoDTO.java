/*
 * Builds a paged request for face records on one channel. It sends the channel, a start index and
 * a page size under the fixed AE_GET_FACE_INFO id.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get face info data model class.
 *
 */
public class GetFaceInfoDTO extends BaseDTO {

    /**
     * Declared here rather than inherited from BaseChannelDTO, so it defaults to 0, not 1.
     */
    private int mChanNo;
    private int mIndex;
    private int mPageSize;

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_GET_FACE_INFO);
            JSONObject param = new JSONObject();
            param.put("chanNo", mChanNo);
            // The index and page size go out unchecked. For example, index 20 with page size 10 is
            // sent as-is, and any meaning of the pair is left to the receiver.
            param.put("index", mIndex);
            param.put("pageSize", mPageSize);
            addParamObject(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            // A JSON error is logged and an empty string is returned.
            return "";
        }
    }
}
