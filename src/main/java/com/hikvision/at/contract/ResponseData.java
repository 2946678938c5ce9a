/*
 * Holds the data part of a response as raw text. It can be read as a string or parsed into a
 * fastjson JSONObject. Only this package can create it, through parse, and it is parceled as a
 * single string.
 */
package com.hikvision.at.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;

public final class ResponseData implements Parcelable {

    public static final Parcelable.Creator<ResponseData> CREATOR = new Parcelable.Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel source) {return new ResponseData(source);}

        @Override
        public ResponseData[] newArray(int size) {return new ResponseData[size];}
    };
    private final String mValue;

    private ResponseData(String value) {
        // Rejects null text; ResponseResult passes "null" instead when a reply has no data.
        mValue = Objects.requireNonNull(value);
    }

    private ResponseData(Parcel source) {
        mValue = Parcels.readStringValue(source);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeStringValue(dest, mValue);
    }

    @Override
    public String toString() {
        return asString();
    }

    public String asString() {
        return mValue;
    }

    /**
     * Parses the text again on every call; no result is cached.
     */
    public JSONObject asJSONObject() {
        return JSON.parseObject(mValue);
    }

    static ResponseData parse(String value) {
        return new ResponseData(value);
    }

}
