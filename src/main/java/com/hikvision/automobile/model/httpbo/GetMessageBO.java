/*
 * One message, parsed by resolve from a bare JSON object and able to travel in a Parcel. The
 * envelope fields are neither filled by resolve nor written to the Parcel, so only the six message
 * fields survive a round trip. GetMessageListBO builds these through resolve and rebuilds them
 * from a Parcel through CREATOR.
 */
package com.hikvision.automobile.model.httpbo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetMessageBO extends BaseHttpBO implements Parcelable {

    private long mMessageId;
    private String mTitle;
    private long mCreateTime;
    private String mContent;
    private int mMessageType;
    private int mReadStatus;

    public long getMessageId() {
        return mMessageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getContent() {
        return mContent;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public int getReadStatus() {
        return mReadStatus;
    }

    @Override
    public void resolve(String result){
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject != null) {
            // getLongValue and getIntValue give 0 for missing keys, so an absent id, create time,
            // type or read status reads as 0.
            mMessageId = jsonObject.getLongValue("messageId");
            mTitle = jsonObject.getString("title");
            mCreateTime = jsonObject.getLongValue("createTime");
            // The content field is filled from the JSON key messages, not content.
            mContent = jsonObject.getString("messages");
            mMessageType = jsonObject.getIntValue("messageType");
            mReadStatus = jsonObject.getIntValue("readStatus");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is long, String, long, String, int, int; the Parcel constructor must read in
     * exactly this order or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mMessageId);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mCreateTime);
        dest.writeString(this.mContent);
        dest.writeInt(this.mMessageType);
        dest.writeInt(this.mReadStatus);
    }

    /**
     * The public no-arg constructor is what GetMessageListBO uses before calling resolve on each
     * item.
     */
    public GetMessageBO() {
    }

    /**
     * Reads back in the same order writeToParcel used; code, msg, success and data are left at
     * their defaults.
     */
    protected GetMessageBO(Parcel in) {
        this.mMessageId = in.readLong();
        this.mTitle = in.readString();
        this.mCreateTime = in.readLong();
        this.mContent = in.readString();
        this.mMessageType = in.readInt();
        this.mReadStatus = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR, and GetMessageListBO also passes it to
     * createTypedArrayList to rebuild its items.
     */
    public static final Parcelable.Creator<GetMessageBO> CREATOR = new Parcelable.Creator<GetMessageBO>() {
        @Override
        public GetMessageBO createFromParcel(Parcel source) {
            return new GetMessageBO(source);
        }

        @Override
        public GetMessageBO[] newArray(int size) {
            return new GetMessageBO[size];
        }
    };

}
