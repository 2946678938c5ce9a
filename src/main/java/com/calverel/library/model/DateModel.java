/*
 * Holds one date string and converts it to and from a JSON object with a single date key.
 */
package com.calverel.library.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 日期
 */
public class DateModel {
    /**
     * 日期
     */
    private String mDate;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public DateModel resolve(JSONObject jsonObject) {
        // A missing date key gives an empty string, not null.
        this.mDate = jsonObject.optString("date");
        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", mDate);
        } catch (JSONException e) {
            // Null signals a failed put.
            return null;
        }
        return jsonObject;
    }
}
