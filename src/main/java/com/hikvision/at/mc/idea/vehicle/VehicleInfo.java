/*
 * Immutable vehicle record that is built through Builder and implements Parcelable, so it can be
 * written to and read back from an Android Parcel. The builder-side constructor demands an id, VIN
 * and license plate. The model, brand and color descriptions stay optional and are returned as
 * Optional values. Serialization goes through the ParcelReader and ParcelWriter that Parcels
 * supplies, and the reads in the parcel constructor match the writes in writeToParcel one to one.
 */
package com.hikvision.at.mc.idea.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Id;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * 车辆信息。
 *
 */
public final class VehicleInfo implements Parcelable {

    private final Id mId;
    private final String mVin;
    private final String mLicensePlate;
    private final String mModelDescription;
    private final String mBrandDescription;
    private final String mColorDescription;

    private VehicleInfo(Builder builder) {
        // build() throws if the id, VIN or license plate was never set; the three descriptions may
        // stay null.
        mId = Objects.requireNonNull(builder.mId);
        mVin = Objects.requireNonNull(builder.mVin);
        mLicensePlate = Objects.requireNonNull(builder.mLicensePlate);
        mModelDescription = builder.mModelDescription;

        mBrandDescription = builder.mBrandDescription;

        mColorDescription = builder.mColorDescription;
    }

    /**
     * Fields are read in write order: id, VIN, plate, then the three descriptions. Swapping any
     * two on one side would assign values to the wrong fields.
     */
    private VehicleInfo(Parcel parcel) {
        final ParcelReader reader = Parcels.readerOf(this, parcel);
        mId = reader.readParcelableValue();
        mVin = reader.readStringValue();
        mLicensePlate = reader.readStringValue();
        mModelDescription = reader.readString();
        mBrandDescription = reader.readString();
        mColorDescription = reader.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Required fields use the *Value methods and the nullable descriptions use the plain ones,
        // matching the reader calls in the parcel constructor.
        final ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelableValue(mId);
        writer.writeStringValue(mVin);
        writer.writeStringValue(mLicensePlate);
        writer.writeString(mModelDescription);
        writer.writeString(mBrandDescription);
        writer.writeString(mColorDescription);
    }

    /**
     * 全系统唯一的车辆ID。
     *
     * @return 全系统唯一的车辆ID
     */
    public Id getId() {
        return mId;
    }

    /**
     * 车辆的vin码。
     *
     * @return 车辆的vin码
     */
    public String getVin() {
        return mVin;
    }

    /**
     * 车牌。
     *
     * @return 车牌
     */
    public String getLicensePlate() {
        return mLicensePlate;
    }

    /**
     * 可选的车型描述。
     *
     * @return 可选的车型描述
     */
    public Optional<String> optModelDescription() {
        // The description may be null, since the builder does not require it, so it is returned
        // wrapped in an Optional.
        return Optionals.optional(mModelDescription);
    }

    /**
     * 可选的品牌描述。
     *
     * @return 可选的品牌描述
     */
    public Optional<String> optBrandDescription() {
        return Optionals.optional(mBrandDescription);
    }

    /**
     * 可选的颜色描述。
     *
     * @return 可选的颜色描述
     */
    public Optional<String> optColorDescription() {
        return Optionals.optional(mColorDescription);
    }

    /**
     * 获取默认构造器。
     *
     * @return 返回默认的构造器。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 获取用户构造给定的 {@link VehicleInfo} 实例的构造器。
     *
     * @param source 必填，用于构造该 {@link Builder} 实例的 {@link VehicleInfo}
     *
     * @return 用户构造给定的 {@link VehicleInfo} 实例的构造器
     */
    public static Builder builder(VehicleInfo source) {
        // Copies every field of source, so a single setter call followed by build() produces an
        // edited copy; the required checks run again at build().
        return new Builder(source);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    public static final class Builder implements com.hikvision.lang.Builder<VehicleInfo> {
        private Id mId;
        private String mVin;
        private String mLicensePlate;
        private String mModelDescription;
        private String mBrandDescription;
        private String mColorDescription;

        Builder() {
        }

        /**
         * Copies fields directly, bypassing the setters; a null source throws NullPointerException
         * at the first field access.
         */
        Builder(VehicleInfo source) {
            this.mId = source.mId;
            this.mVin = source.mVin;
            this.mLicensePlate = source.mLicensePlate;
            this.mModelDescription = source.mModelDescription;
            this.mBrandDescription = source.mBrandDescription;
            this.mColorDescription = source.mColorDescription;
        }

        @Override
        public VehicleInfo build() {
            // All validation happens in the private constructor, so each build() call produces a
            // new, checked instance from the builder's current values.
            return new VehicleInfo(this);
        }

        /**
         * 全系统唯一车辆ID。
         *
         * @param id 必填，全系统唯一车辆ID
         *
         * @return 本构造器
         */
        public Builder id(Id id) {
            this.mId = id;
            return this;
        }

        /**
         * 车辆的vin码。
         *
         * @param vin 必填，车辆的vin码
         *
         * @return 本构造器
         */
        public Builder vin(String vin) {
            // Needed for build(); if it is null or unset, the constructor throws.
            this.mVin = vin;
            return this;
        }

        /**
         * 车辆车牌。
         *
         * @param licensePlate 车辆车牌
         *
         * @return 本构造器
         */
        public Builder licensePlate(String licensePlate) {
            // A plate is needed for build() to succeed.
            this.mLicensePlate = licensePlate;
            return this;
        }

        /**
         * 车型描述。
         *
         * @param modelDescription 车型描述
         *
         * @return 本构造器
         */
        public Builder modelDescription(String modelDescription) {
            this.mModelDescription = modelDescription;
            return this;
        }

        /**
         * 品牌描述。
         *
         * @param brandDescription 品牌描述
         *
         * @return 本构造器
         */
        public Builder brandDescription(String brandDescription) {
            this.mBrandDescription = brandDescription;
            return this;
        }

        /**
         * 颜色描述。
         *
         * @param colorDescription 颜色描述
         *
         * @return 本构造器
         */
        public Builder colorDescription(String colorDescription) {
            this.mColorDescription = colorDescription;
            return this;
        }
    }

    /**
     * Android finds CREATOR by name to rebuild instances from a parcel.
     */
    public static final Creator<VehicleInfo> CREATOR = new Creator<VehicleInfo>() {
        @Override
        public VehicleInfo createFromParcel(Parcel source) {
            return new VehicleInfo(source);
        }

        @Override
        public VehicleInfo[] newArray(int size) {
            return new VehicleInfo[size];
        }
    };
}
