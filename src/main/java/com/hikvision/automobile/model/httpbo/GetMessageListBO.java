/*
 * Reads the envelope, then takes a total, a lastId and GetMessageBO items from data, and can be
 * carried in a Parcel. Only total, lastId and the message list are parcelled; the envelope fields
 * are not, so a rebuilt object reports isSuccess false.
 */
package com.hikvision.automobile.model.httpbo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetMessageListBO extends BaseHttpBO implements Parcelable {

    private int mTotal;
    private long mLastId;
    private List<GetMessageBO> mMessageList;

    public int getTotal() {
        return mTotal;
    }

    public long getLastId() {
        return mLastId;
    }

    public List<GetMessageBO> getMessageList() {
        return mMessageList;
    }

    @Override
    public void resolve(String result){
        super.resolve(result);
        if (isSuccess && mData != null) {
            mTotal = mData.getInteger("total");
            // lastId falls back to 0 when the key is missing.
            mLastId = mData.getLongValue("lastId");
            JSONArray jsonArray = mData.getJSONArray("list");
            // A missing or empty array leaves mMessageList null, not empty.
            if (jsonArray != null && jsonArray.size() > 0) {
                mMessageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    GetMessageBO getMessageBO = new GetMessageBO();
                    // Each element is turned back into a JSON string for the item's text-based
                    // resolve.
                    getMessageBO.resolve(jsonArray.getJSONObject(i).toJSONString());
                    mMessageList.add(getMessageBO);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is int, long, list, and must match the Parcel constructor. writeTypedList writes a
     * null list as a -1 marker, which createTypedArrayList reads back as null, so a null list
     * survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mTotal);
        dest.writeLong(this.mLastId);
        dest.writeTypedList(this.mMessageList);
    }

    public GetMessageListBO() {
    }

    /**
     * Reads total, lastId, then the list in write order, using the item CREATOR to rebuild each
     * GetMessageBO.
     */
    protected GetMessageListBO(Parcel in) {
        this.mTotal = in.readInt();
        this.mLastId = in.readLong();
        this.mMessageList = in.createTypedArrayList(GetMessageBO.CREATOR);
    }

    public static final Parcelable.Creator<GetMessageListBO> CREATOR = new Parcelable.Creator<GetMessageListBO>() {
        @Override
        public GetMessageListBO createFromParcel(Parcel source) {
            return new GetMessageListBO(source);
        }

        @Override
        public GetMessageListBO[] newArray(int size) {
            return new GetMessageListBO[size];
        }
    };
}
