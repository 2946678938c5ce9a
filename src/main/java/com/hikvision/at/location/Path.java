/*
 * Represents a route between two Locations, with an optional non-negative Length. Paths are
 * created only through the of() factories. The two-argument form leaves the length unset, and the
 * three-argument form rejects negative lengths. Equality and hashing go through one
 * SignificantField built from origin, destination and length, so two paths differing only in
 * whether a length is set are not equal. The object round-trips through a Parcel in a fixed field
 * order.
 */
package com.hikvision.at.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.SignificantField;
import com.hikvision.lang.SignificantFields;
import com.hikvision.measure.Length;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

public final class Path implements Parcelable {

    /**
     * Creator that creates {@link Path} from {@link Parcel}.
     */
    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel source) {
            return new Path(source);
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };

    private final Location mOrigin;
    private final Location mDestination;
    private final Length mLength;

    private Path(Location origin, Location destination, Length length) {
        mOrigin = origin;
        mDestination = destination;
        mLength = length;
    }

    /**
     * Reads origin, destination, then length, the order writeToParcel writes them. Length uses the
     * plain readParcelable/writeParcelable pair because it may be unset.
     */
    private Path(Parcel source) {
        ParcelReader reader = Parcels.readerOf(this, source);
        mOrigin = reader.readParcelableValue();
        mDestination = reader.readParcelableValue();
        mLength = reader.readParcelable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelableValue(mOrigin);
        writer.writeParcelableValue(mDestination);
        writer.writeParcelable(mLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Path) {
            Path other = (Path) obj;
            return this.significantField().equals(other.significantField());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return significantField().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("origin=").append(mOrigin);
        builder.append("destination=").append(mDestination);
        // The length is appended only when one is set. No separators are placed between the parts.
        for (Length length : optLength().ifPresent()) {
            builder.append("length=").append(length);
        }
        return builder.toString();
    }

    public Location getOrigin() {
        return mOrigin;
    }

    public GpsLatLng getOriginLatLng() {
        return mOrigin.getLatLng();
    }

    public Location getDestination() {
        return mDestination;
    }

    public GpsLatLng getDestinationLatLng() {
        return mDestination.getLatLng();
    }

    public Length getLength() {
        // Builds the error message eagerly, including this path's toString. Use optLength when the
        // length may be unset.
        return optLength().orThrowFrom(Exceptions.toSupplyNullPointerException("Distance is not present witch in path:" + this));
    }

    public Optional<Length> optLength() {
        return Optionals.optional(mLength);
    }


    private SignificantField significantField() {
        // Includes the possibly null length, so both equals and hashCode treat an unset length as
        // a distinct value.
        return SignificantFields.significantFieldWith(mOrigin, mDestination, mLength);
    }

    public static Path of(Location origin, Location destination) {
        return new Path(origin, destination, null);
    }

    public static Path of(Location origin, Location destination, Length length) {
        // Length must not be null here, because the comparison is called on it. For example,
        // Length.ZERO is accepted and anything below it throws. Use the two-argument of for a path
        // without length.
        if (length.makeComparison().isLessThan(Length.ZERO)) {
            throw new IllegalArgumentException("Length should not less than " + Length.ZERO);
        }
        return new Path(origin, destination, length);
    }

    public static CompositeFunction<Path, Length> toGetLength() {
        return new DefaultFunction<Path, Length>() {
            @Override
            protected Length applyValue(Path left) {
                // Returns the raw field, which is null for paths made without a length, rather
                // than throwing as getLength does.
                return left.mLength;
            }
        };
    }
}
