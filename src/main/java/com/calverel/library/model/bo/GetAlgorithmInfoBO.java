/*
 * Reads nine string values keyed by upper-case names such as "DSP" and "ADAS" from a reply's
 * "param" object. It is parse-only, so toJSONString still returns the base class's "".
 */
package com.calverel.library.model.bo;

import org.json.JSONObject;

public class GetAlgorithmInfoBO extends BaseBO {

    private String mDSP;
    private String mDBA;
    private String mBSD;
    private String mMOD;
    private String mADAS;
    private String mFACE;
    private String mWHD;
    private String mPDC;
    private String mPLATE;

    public String getDSP() {
        return mDSP;
    }

    public String getDBA() {
        return mDBA;
    }

    public String getBSD() {
        return mBSD;
    }

    public String getMOD() {
        return mMOD;
    }

    public String getADAS() {
        return mADAS;
    }

    public String getFACE() {
        return mFACE;
    }

    public String getWHD() {
        return mWHD;
    }

    public String getPDC() {
        return mPDC;
    }

    public String getPLATE() {
        return mPLATE;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject param = resolveParamObject(jsonObject);
        // With "param" present, every field becomes non-null, and a missing key gives "". Without
        // "param", the fields keep their old values, which are null on a new object. Keys match
        // case-sensitively, and optString turns non-string values into text, so 3 becomes "3".
        if (param != null) {
            mDSP = param.optString("DSP");
            mDBA = param.optString("DBA");
            mBSD = param.optString("BSD");
            mMOD = param.optString("MOD");
            mADAS = param.optString("ADAS");
            mFACE = param.optString("FACE");
            mWHD = param.optString("WHD");
            mPDC = param.optString("PDC");
            mPLATE = param.optString("PLATE");
        }
    }
}
