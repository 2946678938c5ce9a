/*
 * Describes a place by a GPS coordinate plus a display name, a street address and an optional
 * altitude, and exposes it as ILatLng by passing latitude and longitude through to the coordinate.
 * Instances are immutable. The of factories make them without an altitude. Builder makes them
 * either from an existing instance or from empty strings, and checks for a coordinate at build
 * time. Parcel writing and reading use the same field order: name, address, coordinate, altitude.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.measure.ILatLng;
import com.hikvision.measure.Length;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 描述某个地址，综合了地导位置、地址及位置的名称
 *
 * @see GpsLatLng
 * @deprecated
 */
@Deprecated
public final class Location implements Parcelable, ILatLng {

    /**
     * Construct a {@link Location} with mutable({@link Builder}).
     */
    public static final class Builder implements com.hikvision.lang.Builder<Location> {

        private String mName;

        private String mAddress;

        private GpsLatLng mLatLng;

        private Length mAltitude;

        /**
         * Name and address start as empty strings, while coordinate and altitude stay null until
         * set. Build fails its coordinate check unless latLng is called first.
         */
        Builder() {
            mName = "";
            mAddress = "";
        }

        /**
         * Copies all four fields, so a built copy matches the source until a setter changes it.
         */
        Builder(Location source) {
            mName = source.mName;
            mAddress = source.mAddress;
            mLatLng = source.mLatLng;
            mAltitude = source.mAltitude;
        }

        @Override
        public Location build() {
            return new Location(this);
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder address(String address) {
            mAddress = address;
            return this;
        }

        public Builder latLng(GpsLatLng value) {
            mLatLng = value;
            return this;
        }

        public Builder altitude(Length altitude) {
            mAltitude = altitude;
            return this;
        }

        /**
         * The returned function changes the one builder it captures and returns that same builder,
         * so every call sets the altitude on shared state. Calling it twice keeps only the last
         * value.
         */
        public static CompositeFunction<Length, Builder> toMutateAltitude(final Builder builder) {
            return new DefaultFunction<Length, Location.Builder>() {
                @Override
                protected Builder applyValue(Length newValue) {
                    return builder.altitude(newValue);
                }
            };
        }
    }

    /**
     * @see Parcelable#CREATOR
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    private final String mName;

    private final String mAddress;

    private final GpsLatLng mLatLng;

    private final Length mAltitude;

    /**
     * Used by the of factories: it sets no altitude and, unlike the builder path, does no null
     * check on the coordinate.
     */
    private Location(String name, String address, GpsLatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
        mAltitude = null;
    }

    private Location(Builder builder) {
        mName = builder.mName;
        mAddress = builder.mAddress;
        // A coordinate is required because getLatitude and getLongitude dereference it.
        mLatLng = Objects.requireNonNull(builder.mLatLng);
        mAltitude = builder.mAltitude;
    }

    private Location(Parcel source) {
        // Fields are read in the order writeToParcel writes them, and each read call pairs with
        // the matching write call on the other side.
        ParcelReader reader = Parcels.readerOf(this, source);
        mName = reader.readStringValue();
        mAddress = reader.readStringValue();
        mLatLng = reader.readParcelableValue();
        mAltitude = reader.readParcelable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeStringValue(mName);
        writer.writeStringValue(mAddress);
        writer.writeParcelableValue(mLatLng);
        writer.writeParcelable(mAltitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double getLatitude() {
        return mLatLng.getLatitude();
    }

    @Override
    public double getLongitude() {
        return mLatLng.getLongitude();
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public GpsLatLng getLatLng() {
        return mLatLng;
    }

    public Length getAltitude() {
        // Passes through to the optional view, so the result when no altitude was set is decided
        // by Optional.get. Callers unsure whether an altitude is present should use optAltitude.
        return optAltitude().get();
    }

    public Optional<Length> optAltitude() {
        return Optionals.optional(mAltitude);
    }

    public static Creator<Location> getCREATOR() {
        return CREATOR;
    }

    public static Location of(GpsLatLng latLng) {
        // Uses empty strings for name and address.
        return of("", "", latLng);
    }

    public static Location of(String name, String address, GpsLatLng latLng) {
        return new Location(name, address, latLng);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Location source) {
        Objects.requireNonNull(source, "source");
        return new Builder(source);
    }

    public static CompositeFunction<Location, GpsLatLng> toGetLatLng() {
        return new DefaultFunction<Location, GpsLatLng>() {
            @Override
            protected GpsLatLng applyValue(Location location) {
                return location.getLatLng();
            }
        };
    }
}
