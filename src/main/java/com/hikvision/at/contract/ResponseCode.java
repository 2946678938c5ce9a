/*
 * Wraps a Code value as a response code with value equality and Parcelable support. isOk compares
 * against a shared code built from "success", and GeneralResultParser uses that check to tell good
 * replies from bad ones.
 */
package com.hikvision.at.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Code;
import com.hikvision.util.Objects;

public final class ResponseCode implements Parcelable {

    private static final ResponseCode OK = ResponseCode.of("success");

    public static final Parcelable.Creator<ResponseCode> CREATOR = new Parcelable.Creator<ResponseCode>() {
        @Override
        public ResponseCode createFromParcel(Parcel source) {return new ResponseCode(source);}

        @Override
        public ResponseCode[] newArray(int size) {return new ResponseCode[size];}
    };
    private final Code mValue;

    private ResponseCode(Code value) {
        mValue = Objects.requireNonNull(value);
    }

    /**
     * Reads back the Code that writeToParcel writes.
     */
    private ResponseCode(Parcel source) {
        mValue = source.readParcelable(Code.class.getClassLoader());
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public boolean equals(Object o) {
        // Equality and hashing both come from the wrapped Code, so equal codes give equal hashes.
        return o instanceof ResponseCode && mValue.equals(((ResponseCode) o).mValue);
    }

    @Override
    public int hashCode() {
        // Example: a Code whose hash is 3 gives 20.
        return mValue.hashCode() + 17;
    }

    @Override
    public String toString() {return mValue.toString();}

    @Override
    public void writeToParcel(Parcel dest, int flags) {dest.writeParcelable(mValue, flags);}

    public boolean isOk() {
        return equals(OK);
    }

    public static ResponseCode of(Code value) {
        return new ResponseCode(value);
    }

    public static ResponseCode of(String value) {
        return of(Code.of(value));
    }

}
