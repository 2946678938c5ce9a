/*
 * Immutable, parcelable latitude and longitude pair used as an ILatLng. The public constructor
 * passes each coordinate through com.hikvision.math.Math.normal before storing it. The parcel
 * constructor restores the stored values as written, and equality compares each coordinate with
 * Math.isEqual.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.measure.ILatLng;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;

/**
 * The implement of ILatLng. Actually: GPS-latitude, GPS-longitude.<br>
 * 
 * @see com.hikvision.math.Math
 * 
 */
@Deprecated
public final class GpsLatLng implements Parcelable, ILatLng {

    private static final double MIN_LATITUDE = -90;
    private static final double MIN_LONGITUDE = -180;

    private static final double MAX_LATITUDE = 90;
    private static final double MAX_LONGITUDE = 180;

    private final double mLatitude;

    private final double mLongitude;

    /**
     * Must private modifier.
     */
    private GpsLatLng(final double latitude, final double longitude) {
        // Both coordinates are stored only after Math.normal, so the getters return the processed
        // values, not the raw inputs.
        this.mLatitude = com.hikvision.math.Math.normal(latitude);
        this.mLongitude = com.hikvision.math.Math.normal(longitude);
    }

    private GpsLatLng(Parcel src) {
        // Reads latitude and then longitude, the same order writeToParcel writes them.
        this.mLatitude = Parcels.readDoubleValue(src);
        this.mLongitude = Parcels.readDoubleValue(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeDoubleValue(dest, mLatitude);
        Parcels.writeDoubleValue(dest, mLongitude);
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public static GpsLatLng of(final double latitude, final double longitude) {
        return new GpsLatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof GpsLatLng) {
            final GpsLatLng another = (GpsLatLng) obj;
            // The coordinates are compared with Math.isEqual rather than ==.
            return com.hikvision.math.Math.isEqual(mLatitude, another.mLatitude)
                    && com.hikvision.math.Math.isEqual(mLongitude, another.mLongitude);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is 17 plus the two coordinate hashes, so swapped pairs such as (10, 20) and
        // (20, 10) get the same hash, though equals tells them apart.
        int h = 17;

        h += Objects.hashCode(mLatitude);

        h += Objects.hashCode(mLongitude);

        return h;
    }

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
}
