/*
 * Describes the clip options a type offers: an allowed time range and whether upload and save are
 * offered, read once by resolve.
 */
package com.calverel.library.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能描述: 录制
 */
public class ClipModel implements Serializable {

    private static final long serialVersionUID = 6335674225676L;

    private MaxAndMinModel mTime;
    private boolean hasUpload;
    private boolean hasSave;

    public MaxAndMinModel getTime() {
        return mTime;
    }

    public boolean hasUpload() {
        return hasUpload;
    }

    public boolean hasSave() {
        return hasSave;
    }

    public ClipModel resolve(JSONObject jsonObject) {
        try {
            // If time exists but is not an object, getJSONObject throws and the catch prints the
            // error, so the two flags below keep their previous values.
            if (jsonObject.has("time")) {
                this.mTime = new MaxAndMinModel().resolve(jsonObject.getJSONObject("time"));
            }
            this.hasUpload = jsonObject.has("upload");
            this.hasSave = jsonObject.has("save");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
