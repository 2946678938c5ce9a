/*
 * Holds an ordered list of points and converts it to and from a JSON array whose elements are
 * point objects handled by PointModel.
 */
package com.calverel.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述: 点集合
 */
public class AreaModel implements Serializable {
    /**
     * 点集合
     */
    private List<PointModel> mPoints;

    public List<PointModel> getPoints() {
        return mPoints;
    }

    public void setPoints(List<PointModel> points) {
        mPoints = points;
    }

    /**
     * Builds a new list on each call, so earlier points are discarded; an empty array gives an
     * empty list.
     */
    public AreaModel resolve(JSONArray jsonArray) {
        mPoints = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            mPoints.add(new PointModel().resolve(jsonArray.optJSONObject(i)));
        }
        return this;
    }

    public JSONArray toJSONArray() {

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mPoints.size(); i++) {
                jsonArray.put(i, mPoints.get(i).toJSONObject());
            }
        } catch (JSONException e) {
            // Returns null instead of a partial array if a put fails.
            return null;
        }
        return jsonArray;
    }
}
