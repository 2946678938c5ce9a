package com.hikvision.at.dvr.h1.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;

/**
 * Records a Wi-Fi network used to reach a DVR: its SSID, its password, and the time of the last
 * login. Builder collects the values, and the private constructor rejects any that are still null.
 * The builder fills the time with the current time when it is created. The Parcelable methods
 * write and read the three fields in one fixed order, and CREATOR rebuilds the record from a
 * Parcel.
 */
public final class WifiRecord implements Parcelable {

    /**
     * The ssid of Wi-Fi.
     */
    private final String mSsid;

    /**
     * The password of Wi-Fi.
     */
    private final String mPassword;

    /**
     * The last datetime of logging to dvr.
     */
    private final LocalDateTime mDateTime;

    /**
     * SSID and password must be set or build throws; the time already has a default.
     */
    private WifiRecord(Builder builder) {
        mSsid = Objects.requireNonNull(builder.mSsid);
        mPassword = Objects.requireNonNull(builder.mPassword);
        mDateTime = Objects.requireNonNull(builder.mDateTime);
    }

    /**
     * The read order must match writeToParcel: SSID, then password, then time.
     */
    private WifiRecord(Parcel parcel) {
        ParcelReader pr = Parcels.readerOf(this, parcel);
        mSsid = pr.readStringValue();
        mPassword = pr.readStringValue();
        mDateTime = pr.readParcelableValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter pw = Parcels.writerOf(this, dest);
        pw.writeStringValue(mSsid);
        pw.writeStringValue(mPassword);
        pw.writeParcelableValue(mDateTime);
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    public LocalDateTime getDateTime() {
        return mDateTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder implements com.hikvision.lang.Builder<WifiRecord> {

        private String mSsid;

        private String mPassword;

        private LocalDateTime mDateTime;

        Builder() {
            // The default is taken when the builder is created, not when build runs; dateTime
            // replaces it.
            mDateTime = LocalDateTime.now();
        }

        @Override
        public WifiRecord build() {
            return new WifiRecord(this);
        }

        public Builder ssid(String ssid) {
            mSsid = ssid;
            return this;
        }

        public Builder password(String password) {
            mPassword = password;
            return this;
        }

        public Builder dateTime(LocalDateTime dateTime) {
            mDateTime = dateTime;
            return this;
        }
    }

    public static final Creator<WifiRecord> CREATOR = new Creator<WifiRecord>() {
        @Override
        public WifiRecord createFromParcel(Parcel source) {
            return new WifiRecord(source);
        }

        @Override
        public WifiRecord[] newArray(int size) {
            return new WifiRecord[size];
        }
    };
}
