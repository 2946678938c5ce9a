/*
 * Holds the fixed description of a DVR: name, serial number, model, version and language. It also
 * carries an optional saved Wi-Fi record and an optional host series. Instances are made through
 * Builder, either fresh or copied from an existing Dvr; mutateHostSeries copies one with a new
 * series. The Parcelable methods write and read the fields in the same fixed order, and CREATOR
 * rebuilds them for passing between components.
 */
package com.hikvision.at.dvr.h1.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.dvr.h1.vehicle.idea.Series;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;

public class Dvr implements Parcelable {

    private final String mName;

    private final String mSerialNumber;

    private final String mModel;

    private final String mVersion;

    private final String mLanguage;

    private final WifiRecord mWifiRecord;

    private final Series mHostSeries;

    /**
     * The five string fields must be set or build throws. The Wi-Fi record and host series may
     * stay null, but their getters throw in that case.
     */
    private Dvr(Builder builder) {
        mName = Objects.requireNonNull(builder.mName);
        mSerialNumber = Objects.requireNonNull(builder.mSerialNumber);
        mModel = Objects.requireNonNull(builder.mModel);
        mVersion = Objects.requireNonNull(builder.mVersion);
        mLanguage = Objects.requireNonNull(builder.mLanguage);
        mWifiRecord = builder.mWifiRecord;
        mHostSeries = builder.mHostSeries;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either method breaks
     * every Dvr passed through a Parcel.
     */
    private Dvr(Parcel parcel) {
        ParcelReader pr = Parcels.readerOf(this, parcel);
        mName = pr.readStringValue();
        mSerialNumber = pr.readStringValue();
        mModel = pr.readStringValue();
        mVersion = pr.readStringValue();
        mLanguage = pr.readStringValue();
        mWifiRecord = pr.readParcelableValue();
        // The host series goes through writeValue/readValue with the Series class loader, rather
        // than the ParcelReader, so it may be null.
        mHostSeries = (Series) parcel.readValue(Series.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter pw = Parcels.writerOf(this, dest);
        pw.writeStringValue(mName);
        pw.writeStringValue(mSerialNumber);
        pw.writeStringValue(mModel);
        pw.writeStringValue(mVersion);
        pw.writeStringValue(mLanguage);
        pw.writeParcelable(mWifiRecord);
        dest.writeValue(mHostSeries);
    }

    public String getName() {
        return mName;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Throws when the Dvr was built without a Wi-Fi record.
     */
    public WifiRecord getWifiRecord() {
        return Objects.requireNonNull(mWifiRecord);
    }

    public String getModel() {
        return mModel;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Throws when no host series was set.
     */
    public Series getHostSeries() {
        return Objects.requireNonNull(mHostSeries);
    }

    /**
     * Returns a new Dvr and leaves this one unchanged, with every other field copied.
     */
    public Dvr mutateHostSeries(Series series) {
        return builder(this).hostSeries(series).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Dvr source) {
        Objects.requireNonNull(source, "source");
        return new Builder(source);
    }

    public static final class Builder implements com.hikvision.lang.Builder<Dvr> {

        private String mName;

        private String mSerialNumber;

        private String mModel;

        private String mVersion;

        private String mLanguage;

        private WifiRecord mWifiRecord;

        private Series mHostSeries;

        /**
         * Only the name gets a non-null default; serial number, model, version and language must
         * still be set before build.
         */
        Builder() {
            mName = "";
        }

        /**
         * Copies every field, so a rebuilt Dvr equals the source apart from the fields changed
         * afterwards.
         */
        Builder(Dvr source) {
            mName = source.mName;
            mSerialNumber = source.mSerialNumber;
            mModel = source.mModel;
            mVersion = source.mVersion;
            mLanguage = source.mLanguage;
            mWifiRecord = source.mWifiRecord;
            mHostSeries = source.mHostSeries;
        }

        @Override
        public Dvr build() {
            return new Dvr(this);
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder serialNumber(String sn) {
            mSerialNumber = sn;
            return this;
        }

        public Builder wifiRecord(WifiRecord record) {
            mWifiRecord = record;
            return this;
        }

        public Builder model(String model) {
            mModel = model;
            return this;
        }

        public Builder language(String language) {
            mLanguage = language;
            return this;
        }

        public Builder version(String version) {
            mVersion = version;
            return this;
        }

        public Builder hostSeries(Series series) {
            mHostSeries = series;
            return this;
        }
    }

    public static final Creator<Dvr> CREATOR = new Creator<Dvr>() {
        @Override
        public Dvr createFromParcel(Parcel source) {
            return new Dvr(source);
        }

        @Override
        public Dvr[] newArray(int size) {
            return new Dvr[size];
        }
    };
}
