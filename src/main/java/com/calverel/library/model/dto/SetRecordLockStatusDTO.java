/*
 * Builds the message that sets the record lock status on one channel, combining the inherited
 * mChanNo with the chosen LockType.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.LockType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRecordLockStatusDTO extends BaseChannelDTO {

    /** Lock status */
    private LockType mLockStatus;

    public void setLockStatus(LockType mLockStatus) {
        this.mLockStatus = mLockStatus;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_RECORD_LOCK_STATUS);
            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            // The lock status must be set before serializing. getType is called without a null
            // check, and the resulting NullPointerException is not caught by the JSONException
            // handler.
            paramObject.put("lockStatus", mLockStatus.getType());
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
