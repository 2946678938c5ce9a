/*
 * Models an immutable, Parcelable route from an origin Location to a destination Location, with an
 * optional non-negative length. Equality and hashing both go through one significant-field object
 * built from the same three fields, which keeps them consistent. Whether a length is present is
 * exposed as an Optional. getLength turns a missing length into an exception, and toString adds
 * the distance only when one is present.
 */
package com.hikvision.at.idea;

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
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;

/**
 * 描述一条路径，起始于原点终止于目的点，位置信息和距离信息。
 *
 * @see SignificantField
 * @deprecated
 */
@Deprecated
public final class Path implements Parcelable {

    /**
     * @see Parcelable#CREATOR
     */
    public static final Parcelable.Creator<Path> CREATOR = new Parcelable.Creator<Path>() {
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

    private Path(Parcel source) {
        // Reads origin, destination, then length, in the order writeToParcel writes them. The
        // length uses readParcelable to match writeParcelable on the write side.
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
    public boolean equals(Object o) {
        // The identity check avoids building two significant-field objects when an instance is
        // compared with itself.
        if (this == o) {
            return true;
        }
        if (o instanceof Path) {
            Path that = (Path) o;
            return this.significantField().equals(that.significantField());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return significantField().hashCode();
    }

    @Override
    public String toString() {
        // For a path with no length, optLength is empty and or supplies "", so the text ends after
        // the destination.
        return "origin="
                + mOrigin
                + " destination="
                + mDestination
                + optLength().map(toBuildDescriptionOfDistance()).or("");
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
        // A missing length raises the NullPointerException built by this supplier, whose message
        // includes this path's toString.
        return optLength().orThrowFrom(
                Exceptions.toSupplyNullPointerException("Distance is not present witch in path:" + this));
    }

    public Optional<Length> optLength() {
        return Optionals.optional(mLength);
    }

    private SignificantField significantField() {
        // These three fields define equality: a field left out here would be ignored by both
        // equals and hashCode.
        return SignificantFields.significantFieldWith(mOrigin, mDestination, mLength);
    }

    public static Path of(Location origin, Location destination) {
        return new Path(origin, destination, null);
    }

    public static Path of(Location origin, Location destination, Length distance) {
        // Only negative lengths are rejected, so zero is accepted. A null distance fails on the
        // makeComparison call, so callers whose distance may be missing should use ofUncertain.
        if (distance.makeComparison().isLessThan(Length.ZERO)) {
            throw new IllegalArgumentException("Length should not less than " + Length.ZERO);
        }
        return new Path(origin, destination, distance);
    }

    public static Path ofUncertain(Location origin, Location destination, Length distance) {
        // Sends null to the two-argument form, which stores no length, and sends anything else
        // through the negativity check.
        return distance == null ? of(origin, destination) : of(origin, destination, distance);
    }

    public static DefaultFunction<Path, Length> toGetLength() {
        return new DefaultFunction<Path, Length>() {
            @Override
            protected Length applyValue(Path path) {
                // Reads the field directly rather than through getLength, so a missing length is
                // not turned into the exception getLength throws.
                return path.mLength;
            }
        };
    }

    private static Function<Length, String> toBuildDescriptionOfDistance() {
        return new Function<Length, String>() {
            @Override
            public String apply(Length length) {
                if (length == null) {
                    return null;
                }
                return " distance=" + length;
            }
        };
    }
}
