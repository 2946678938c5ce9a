/*
 * Holds the record status for one month as the raw "recordStatus" string and converts it to and
 * from JSON. resolve copies the string from the payload that resolveParamObject returns, and
 * toJSONString writes it back through addParamObject. The string is not parsed here.
 */
package com.calverel.library.model.bo;

import com.calverel.library.CalverelApi;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个月的录像状态
 *
 */
public class GetRecordStatusByMonthBO extends BaseBO{

    /**
     * Kept exactly as the device sent it. It is "" after resolving a payload without the key, and
     * null before any resolve.
     */
    private String mRecordStatus;

    public String getRecordStatus() {
        return mRecordStatus;
    }

    @Override
    public void resolve(JSONObject joParamObjcet) {
        JSONObject jo = resolveParamObject(joParamObjcet);
        if(jo !=null){
            mRecordStatus = jo.optString("recordStatus");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject joResult = new JSONObject();

            // While the field is null, org.json leaves the key out of the output. After resolve it
            // is written, possibly as "".
            joResult.put("recordStatus",mRecordStatus);
            addParamObject(jo, joResult);

        } catch (JSONException e) {
            // Logged, and then an empty string is returned instead of JSON.
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return jo.toString();
    }
}
