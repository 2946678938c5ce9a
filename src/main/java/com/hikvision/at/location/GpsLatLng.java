/*
 * Holds one latitude/longitude pair as two final doubles. It is built either through of(), which
 * passes each value through Math.normal, or rebuilt from a Parcel by CREATOR. The parcel holds
 * only the two doubles in sequence, so writeToParcel and the Parcel constructor must both use
 * latitude-then-longitude order. Equality compares each coordinate with Math.isEqual, and the
 * ILatLng getters return the stored values unchanged.
 */
package com.hikvision.at.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.math.Math;
import com.hikvision.measure.ILatLng;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;

/**
 * Immutable object that represents a latitude/longitude pair.
 */
public final class GpsLatLng implements Parcelable, ILatLng {
    private static final double MIN_LATITUDE = -90;
    private static final double MIN_LONGITUDE = -180;
    private static final double MAX_LATITUDE = 90;
    private static final double MAX_LONGITUDE = 180;

    /**
     * Creator that creates {@link GpsLatLng} from {@link Parcel}.
     */
    public static final Creator<GpsLatLng> CREATOR = new Creator<GpsLatLng>() {
        @Override
        public GpsLatLng createFromParcel(Parcel source) {
            return new GpsLatLng(source);
        }

        @Override
        public GpsLatLng[] newArray(int size) {
            return new GpsLatLng[size];
        }
    };

    private final double mLatitude;
    private final double mLongitude;

    private GpsLatLng(double latitude, double longitude) {
        mLatitude = Math.normal(latitude);
        mLongitude = Math.normal(longitude);
    }

    /**
     * Reads in the same order writeToParcel writes. The values are stored exactly as read and are
     * not passed through Math.normal again.
     */
    private GpsLatLng(Parcel source) {
        mLatitude = Parcels.readDoubleValue(source);
        mLongitude = Parcels.readDoubleValue(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeDoubleValue(dest, mLatitude);
        Parcels.writeDoubleValue(dest, mLongitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof GpsLatLng) {
            GpsLatLng other = (GpsLatLng) obj;
            return Math.isEqual(mLatitude, other.mLatitude) && Math.isEqual(mLongitude, other.mLongitude);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 17 and adds each coordinate's hash. Because it is a plain sum, swapped pairs
        // such as (10, 20) and (20, 10) get the same hash, while equals still tells them apart.
        return 17 + Objects.hashCode(mLatitude) + Objects.hashCode(mLongitude);
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public static GpsLatLng of(double latitude, double longitude) {
        return new GpsLatLng(latitude, longitude);
    }
}
