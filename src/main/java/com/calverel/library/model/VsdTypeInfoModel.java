/*
 * Describes one capability type: its integer type, an array of enable values and a sensitivity
 * range. All of these are read from JSON by resolve, and there are no setters or writer.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vsd type info model.
 *
 */
public class VsdTypeInfoModel implements Serializable {
    private static final long serialVersionUID = 743678247835L;

    private int type;//vsd类型
    private int[] enable;//使能
    private MaxAndMinModel mSensitivity;//灵敏度

    public int getType() {
        return type;
    }

    public int[] getEnable() {
        return enable;
    }

    public MaxAndMinModel getSensitivity() {
        return mSensitivity;
    }

    /**
     * Returns this after filling in place; type reads as 0 when the key is missing.
     */
    public VsdTypeInfoModel resolve(JSONObject jsonObject) {
        type = jsonObject.optInt("type");
        // enable stays null when the key is missing, is not an array, or is empty. For example,
        // [0,1] gives a two-element array, and non-numeric entries become 0.
        if (jsonObject.has("enable")) {
            JSONArray jsonArray = jsonObject.optJSONArray("enable");
            if (jsonArray != null && jsonArray.length() > 0) {
                enable = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    enable[i] = jsonArray.optInt(i);
                }
            }
        }
        // mSensitivity stays null unless the key holds an object, so check it before reading the
        // range.
        if (jsonObject.optJSONObject("sensitivity") != null) {
            mSensitivity = new MaxAndMinModel().resolve(jsonObject.optJSONObject("sensitivity"));
        }
        return this;
    }
}
