/*
 * Reads SIM card status from mData after a successful base resolve.
 */
package com.hikvision.automobile.model.httpbo;

public class QuerySimStatusBO extends BaseHttpBO {
    
    private String mSim;
    private String mIccid;
    private int    mCardStatus;
    private String mCreateDate;

    public String getSim() {
        return mSim;
    } 

    public String getIccid() {
        return mIccid;
    }

    public int getCardStatus() {
        return mCardStatus;
    } 

    public String getCreateDate() {
        return mCreateDate;
    }


    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {
            mSim = mData.getString("sim");
            mIccid = mData.getString("iccid");
            // cardStatus must be present, since getInteger's boxed result is unboxed and null
            // throws.
            mCardStatus = mData.getInteger("cardStatus");
            // The creation date comes from the servCreateDate key, not from a key named
            // createDate.
            mCreateDate = mData.getString("servCreateDate");
        }
    }
}
