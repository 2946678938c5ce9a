/*
 * Describes a place by name, address, GpsLatLng and an optional altitude Length, and reports its
 * coordinates through ILatLng by delegating to the GpsLatLng. There are two ways to build one.
 * of() sets name, address and position with no altitude. The Builder starts from empty name and
 * address, or copies an existing Location, and demands a position at build(). Instances round-trip
 * through a Parcel, with the writer and reader visiting the four fields in the same order.
 */
package com.hikvision.at.location;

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

public final class Location implements Parcelable, ILatLng {

    /**
     * Creator that creates {@link Location} from {@link Parcel}.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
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
     * Used only by of(). Altitude is always left unset here, and latLng is not null-checked,
     * unlike the Builder path.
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
        // A builder whose latLng was never set fails here. Name and address keep their
        // empty-string defaults unless changed, and altitude may stay null.
        mLatLng = Objects.requireNonNull(builder.mLatLng);
        mAltitude = builder.mAltitude;
    }

    /**
     * Field order must match writeToParcel: name, address, latLng, altitude. Only altitude uses
     * the plain readParcelable/writeParcelable pair, because it is the field left null by of().
     */
    private Location(Parcel source) {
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

    /**
     * Delegates to optAltitude(). Callers that may receive a Location without altitude, such as
     * any made by of(), should call optAltitude directly.
     */
    public Length getAltitude() {
        return optAltitude().get();
    }

    public Optional<Length> optAltitude() {
        return Optionals.optional(mAltitude);
    }

    public static Parcelable.Creator<Location> getCREATOR() {
        return CREATOR;
    }

    public static Location of(GpsLatLng latLng) {
        // Name and address become empty strings, the same defaults a fresh Builder starts with.
        return of("", "", latLng);
    }

    public static Location of(String name, String address, GpsLatLng latLng) {
        return new Location(name, address, latLng);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Location source) {
        return new Builder(Objects.requireNonNull(source, "source"));
    }

    /**
     * Returns a function that maps a Location to its GpsLatLng, for chains that expect a
     * CompositeFunction.
     */
    public static CompositeFunction<Location, GpsLatLng> toGetLatLng() {
        return new DefaultFunction<Location, GpsLatLng>() {
            @Override
            protected GpsLatLng applyValue(Location left) {
                return left.getLatLng();
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder implements com.hikvision.lang.Builder<Location> {
        private String mName;
        private String mAddress;
        private GpsLatLng mLatLng;
        private Length mAltitude;

        Builder() {
            mName = "";
            mAddress = "";
        }

        /**
         * Copies all four fields, so calling build() on an unchanged copy yields a Location with
         * the same values as source.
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

        public Builder latLng(GpsLatLng latLng) {
            mLatLng = latLng;
            return this;
        }

        public Builder altitude(Length altitude) {
            mAltitude = altitude;
            return this;
        }

        /**
         * Returns a function that stores its Length argument as the given builder's altitude and
         * returns that same builder. This lets an altitude be fed in from a function chain.
         */
        public static CompositeFunction<Length, Builder> toMutateAltitude(final Builder self) {
            return new DefaultFunction<Length, Builder>() {
                @Override
                protected Builder applyValue(Length left) {
                    return self.altitude(left);
                }
            };
        }

    }
}
