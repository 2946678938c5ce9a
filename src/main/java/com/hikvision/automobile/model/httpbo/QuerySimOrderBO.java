/*
 * Holds one SIM order, filled either from JSON or from a Parcel. resolve reads the top level of
 * one list element handed over by QuerySimOrderListBO and does not call the base resolve.
 * writeToParcel and the Parcel constructor let the object, and lists of it, be passed through
 * Android Parcels.
 */
package com.hikvision.automobile.model.httpbo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class QuerySimOrderBO extends BaseHttpBO implements Parcelable {

    private String mAmount;          // 金额
    private String mCommodityName;   // 商品名称
    private String mCommodityDetail; // 商品详情
    private String mCreateDate;      // 创建日期
    private String mMobile;          // 手机号
    private String mPayDate;         // 支付时间
    private int    mPayStatus;       // 支付状态
    private String mPayType;         // 支付类型
    private int    mRechargeStatus;  // 充值状态
    private String mReturnMsg;       // 返回描述
    private String mSalePrice;       // 销售价

    public String getAmount() {
        return mAmount;
    }

    public String getCommodityName() {
        return mCommodityName;
    }

    public String getCommodityDetail() {
        return mCommodityDetail;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getPayDate() {
        return mPayDate;
    }

    public int getPayStatus() {
        return mPayStatus;
    }

    public String getPayType() {
        return mPayType;
    }

    public int getRechargeStatus() {
        return mRechargeStatus;
    }

    public String getReturnMsg() {
        return mReturnMsg;
    }

    public String getSalePrice() {
        return mSalePrice;
    }


    @Override
    public void resolve(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        if (jsonObj != null) {
            // Keys are matched exactly as written, including case, so a key that differs in case
            // is not found and its field stays null.
            mAmount = jsonObj.getString("aMOUNT");
            mCommodityName = jsonObj.getString("cOMMODITYNAME");
            mCommodityDetail = jsonObj.getString("cOMMODITYDETAIL");
            mCreateDate = jsonObj.getString("cREATE_DATE");
            mMobile = jsonObj.getString("mOBILE");
            mPayDate = jsonObj.getString("pAY_DATE");
            // getIntValue is used for both status fields, so a missing or null value becomes 0
            // instead of throwing the way getInteger unboxing would; a status of 0 therefore
            // cannot be told apart from an absent one.
            mPayStatus = jsonObj.getIntValue("pAY_STATUS");
            mPayType = jsonObj.getString("pAY_TYPE");
            mRechargeStatus = jsonObj.getIntValue("rECHARGE_STATUS");
            mReturnMsg = jsonObj.getString("rETURN_MSG");
            mSalePrice = jsonObj.getString("sALEPRICE");
        }
    }


    /* ========================= 序列化逻辑 ========================= */

    public QuerySimOrderBO() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * flags is not consulted, and every call writes the same eleven values: nine strings and two
     * ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field by field; adding
        // or moving one shifts every later value. No BaseHttpBO state is carried.
        dest.writeString(mAmount);
        dest.writeString(mCommodityName);
        dest.writeString(mCommodityDetail);
        dest.writeString(mCreateDate);
        dest.writeString(mMobile);
        dest.writeString(mPayDate);
        dest.writeInt(mPayStatus);
        dest.writeString(mPayType);
        dest.writeInt(mRechargeStatus);
        dest.writeString(mReturnMsg);
        dest.writeString(mSalePrice);
    }

    /**
     * Rebuilds an order by reading values in the order writeToParcel wrote them; a string written
     * as null reads back as null.
     */
    protected QuerySimOrderBO(Parcel in) {
        mAmount = in.readString();
        mCommodityName = in.readString();
        mCommodityDetail = in.readString();
        mCreateDate = in.readString();
        mMobile = in.readString();
        mPayDate = in.readString();
        mPayStatus = in.readInt();
        mPayType = in.readString();
        mRechargeStatus = in.readInt();
        mReturnMsg = in.readString();
        mSalePrice = in.readString();
    }

    /**
     * CREATOR is the static entry Android uses to unparcel this type, and QuerySimOrderListBO
     * passes it to createTypedArrayList to rebuild each list element.
     */
    public static final Creator<QuerySimOrderBO> CREATOR = new Creator<QuerySimOrderBO>() {
        @Override
        public QuerySimOrderBO createFromParcel(Parcel source) {
            return new QuerySimOrderBO(source);
        }

        @Override
        public QuerySimOrderBO[] newArray(int size) {
            // newArray only allocates an array of nulls of the requested size for the framework to
            // fill.
            return new QuerySimOrderBO[size];
        }
    };
}
