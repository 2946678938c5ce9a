/*
 * Holds one face record (numeric id, name, identity id and image URL) and converts it from and to
 * a JSON object using the same four keys.
 */
package com.calverel.library.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face info model.
 *
 */
public class FaceInfoModel {
    private int mFaceID;
    private String mName;
    private String mIdentityID;
    private String mFaceUrl;

    public int getFaceID() {
        return mFaceID;
    }

    public String getName() {
        return mName;
    }

    public String getIdentityID() {
        return mIdentityID;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    /**
     * Missing strings come back as empty strings through optString, and a missing faceID comes
     * back as 0, so the string fields end up empty instead of null.
     */
    public FaceInfoModel resolve(JSONObject jsonObject) {
        mFaceID = jsonObject.optInt("faceID");
        mName = jsonObject.optString("name");
        mIdentityID = jsonObject.optString("identityID");
        mFaceUrl = jsonObject.optString("faceUrl");
        return this;
    }

    /**
     * Returns null instead of a partial object if put throws. A null string field is left out,
     * because put with a null value removes the key.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("faceID", mFaceID);
            jsonObject.put("name", mName);
            jsonObject.put("identityID", mIdentityID);
            jsonObject.put("faceUrl", mFaceUrl);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }
}
