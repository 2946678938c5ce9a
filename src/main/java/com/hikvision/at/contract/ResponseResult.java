/*
 * Models a server reply with a success flag, code, message and data, parsed from JSON text and
 * Parcelable. GeneralResultParser reads the flag and the code to decide whether to throw or to
 * pass the data on. Fields go to and from a parcel in the same order: success, code, message,
 * data.
 */
package com.hikvision.at.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.util.JSONs;
import com.hikvision.os.Parcels;
import com.hikvision.res.Text;

public final class ResponseResult implements Parcelable {

    public static final Parcelable.Creator<ResponseResult> CREATOR = new Parcelable.Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel source) {return new ResponseResult(source);}

        @Override
        public ResponseResult[] newArray(int size) {return new ResponseResult[size];}
    };
    private final boolean mSuccess;
    private final ResponseCode mCode;
    private final Text mMessage;
    private final ResponseData mData;

    private ResponseResult(boolean success, ResponseCode code, Text message, ResponseData data) {
        mSuccess = success;
        mCode = code;
        mMessage = message;
        mData = data;
    }

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    private ResponseResult(Parcel source) {
        mSuccess = Parcels.readBooleanValue(source);
        mCode = source.readParcelable(ResponseCode.class.getClassLoader());
        mMessage = source.readParcelable(Text.class.getClassLoader());
        mData = source.readParcelable(ResponseData.class.getClassLoader());
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeBooleanValue(dest, mSuccess);
        dest.writeParcelable(mCode, flags);
        dest.writeParcelable(mMessage, flags);
        dest.writeParcelable(mData, flags);
    }

    @Override
    public String toString() {
        // Leaves out the success flag, so two results that differ only in success print alike.
        final JSONObject object = new JSONObject();
        object.put("code", mCode.toString());
        object.put("msg", mMessage.toString());
        object.put("data", mData.toString());
        return object.toString();
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public ResponseCode getCode() {
        return mCode;
    }

    public Text getMessage() {
        return mMessage;
    }

    public ResponseData getData() {
        return mData;
    }

    /**
     * Example: {"success":true,"code":"success","msg":"ok","data":{"id":1}} gives isSuccess true,
     * code success, message ok, and the data field as text.
     */
    public static ResponseResult parse(String text) {
        final JSONObject object = JSON.parseObject(text);
        // An absent data field becomes the text "null", because ResponseData rejects null.
        final String data = JSONs.optString(object, "data").orNull();
        return new ResponseResult(JSONs.getBooleanValue(object, "success"),
                ResponseCode.of(JSONs.getString(object, "code")),
                Text.of(JSONs.getString(object, "msg")),
                ResponseData.parse(data != null ? data : "null"));
    }

}
