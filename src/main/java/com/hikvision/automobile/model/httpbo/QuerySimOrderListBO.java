/*
 * Parses a list of SIM orders from mData after a successful base resolve and can carry that list
 * through a Parcel. Each JSON element is serialised back to a string and resolved by a new
 * QuerySimOrderBO. Parcelling then delegates to each element's own writeToParcel and CREATOR.
 */
package com.hikvision.automobile.model.httpbo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QuerySimOrderListBO extends BaseHttpBO implements Parcelable {
    
    private List<QuerySimOrderBO> mOrderList;

    public List<QuerySimOrderBO> getOrderList() {
        return mOrderList;
    }

    
    @Override
    public void resolve(String json) {

        super.resolve(json);

        if (isSuccess && mData != null) {

            JSONArray array = mData.getJSONArray("list");
            // An absent or empty list leaves mOrderList null rather than empty.
            if (array != null && array.size() > 0) {
                mOrderList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    QuerySimOrderBO item = new QuerySimOrderBO();
                    item.resolve(jsonObj.toJSONString());
                    mOrderList.add(item);
                }
            }
        }
    }
    
    
    /* ========================= 序列化逻辑 ========================= */

    public QuerySimOrderListBO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the order list is written. A null list is recorded as a null marker, and
        // createTypedArrayList returns null for it, so the difference between null and empty
        // survives the round trip.
        dest.writeTypedList(this.mOrderList);
    }

    protected QuerySimOrderListBO(Parcel in) {
        this.mOrderList = in.createTypedArrayList(QuerySimOrderBO.CREATOR);
    }

    public static final Creator<QuerySimOrderListBO> CREATOR = new Creator<QuerySimOrderListBO>() {
        @Override
        public QuerySimOrderListBO createFromParcel(Parcel source) {
            return new QuerySimOrderListBO(source);
        }

        @Override
        public QuerySimOrderListBO[] newArray(int size) {
            return new QuerySimOrderListBO[size];
        }
    };
}
