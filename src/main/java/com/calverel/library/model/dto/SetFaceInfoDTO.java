/*
 * Builds the face-information message as JSON. Callers fill the fields through the setters, then
 * toJSONString packs them under the AE_SET_FACE_INFO message id. The parameters are nested in
 * their own object, which is passed with the outer object to the inherited addParamObject.
 */
package com.calverel.library.model.dto;

import com.calverel.library.CalverelApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.enums.FaceModType;
import com.calverel.library.util.CalverelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFaceInfoDTO extends BaseDTO {

    /** the channel number which to set the face information */
    private int mChanNo;

    /** facial ID tag */
    private String mFaceID;

    /** character's name */
    private String mName;

    /** employee mark */
    private String mIdentityID;

    /** modify mode, sent only when set */
    private FaceModType mFaceMod;

    public void setChanNo(int mChanNo) {
        this.mChanNo = mChanNo;
    }

    public void setFaceID(String mFaceID) {
        this.mFaceID = mFaceID;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setIdentityID(String mIdentityID) {
        this.mIdentityID = mIdentityID;
    }

    public void setFaceMod(FaceModType mFaceMod) {
        this.mFaceMod = mFaceMod;
    }

    @Override
    public String toJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgId", CalverelConstants.AE_SET_FACE_INFO);
            JSONObject paramObject = new JSONObject();
            paramObject.put("chanNo", mChanNo);
            paramObject.put("faceID", mFaceID);
            paramObject.put("name", mName);
            paramObject.put("identityID", mIdentityID);
            // A null faceID, name or identityID is dropped by org.json rather than sent as null,
            // just as an unset mod is. chanNo is always sent, and is 0 if it was never set.
            if (mFaceMod != null) {
                paramObject.put("mod", mFaceMod.getType());
            }
            addParamObject(object, paramObject);
        } catch (JSONException e) {
            CalverelLog.errorLog(CalverelApi.TAG, e.getMessage());
            return "";
        }
        return object.toString();
    }
}
