/*
 * Reads four SIM data-usage figures from mData after a successful base resolve and keeps them as
 * strings. Any blank or "null" value is replaced with "0", so after a successful response each
 * getter returns a non-empty string.
 */
package com.hikvision.automobile.model.httpbo;

import android.text.TextUtils;

public class QuerySimFlowBO extends BaseHttpBO {

    private String mAddPackageFlow;         // 加油包流量
    private String mFreeFlow;               // 免费流量
    private String mReservationTotalFlow;   // 包月套餐流量
    private String mUsedFlow;               // 已用流量

    public String getAddPackageFlow() {
        return mAddPackageFlow;
    }

    public String getFreeFlow() {
        return mFreeFlow;
    }

    public String getReservationTotalFlow() {
        return mReservationTotalFlow;
    }

    public String getUsedFlow() {
        return mUsedFlow;
    }

    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            mAddPackageFlow = mData.getString("add_package_flows");
            // The check covers a missing key (getString returns null), an empty string, and the
            // literal text null in any case. For example, "NULL" becomes "0" while "12.5" is kept
            // unchanged. The same rule is applied to the three fields below.
            if (TextUtils.isEmpty(mAddPackageFlow) || "null".equalsIgnoreCase(mAddPackageFlow)) {
                mAddPackageFlow = "0";
            }

            mFreeFlow = mData.getString("free_flow");
            if (TextUtils.isEmpty(mFreeFlow) || "null".equalsIgnoreCase(mFreeFlow)) {
                mFreeFlow = "0";
            }

            mReservationTotalFlow = mData.getString("reservation_total_flow");
            if (TextUtils.isEmpty(mReservationTotalFlow) || "null".equalsIgnoreCase(mReservationTotalFlow)) {
                mReservationTotalFlow = "0";
            }

            mUsedFlow = mData.getString("use_flow");
            if (TextUtils.isEmpty(mUsedFlow) || "null".equalsIgnoreCase(mUsedFlow)) {
                mUsedFlow = "0";
            }
        }
    }
}
