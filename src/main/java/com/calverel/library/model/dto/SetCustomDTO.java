/*
 * Sends arbitrary key-value settings for a channel. setArrayMap stores an ArrayMap, and
 * toJSONString turns each entry into its own one-key JSON object inside the "value" array, next to
 * the inherited chanNo.
 */
package com.calverel.library.model.dto;

import android.support.v4.util.ArrayMap;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.util.CalverelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义
 */
public class SetCustomDTO extends BaseChannelDTO {
    /**
     * Key-Value
     */
    private ArrayMap<String, String> mArrayMap;

    /**
     * 设置Key-Value
     *
     * @param arrayMap Key-Value
     */
    public void setArrayMap(ArrayMap<String, String> arrayMap) {
        mArrayMap = arrayMap;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", CalverelConstants.AE_SET_CUSTOM);

            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);

            //Key-Value
            JSONArray keyValueArray = new JSONArray();
            // Entries are read by index, so they follow ArrayMap's index order, which is not
            // necessarily insertion order. A map of a=1 and b=2 gives [{"a":"1"},{"b":"2"}], not
            // one combined object.
            for (int i = 0; i < mArrayMap.size(); i++) {
                JSONObject keyValueObject = new JSONObject();
                keyValueObject.put(mArrayMap.keyAt(i), mArrayMap.valueAt(i));
                keyValueArray.put(keyValueObject);
            }
            // An empty map still sends "value":[].
            paramObject.put("value", keyValueArray);

            addParamObject(jsonObject, paramObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
        }
        return "";
    }
}
