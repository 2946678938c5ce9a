/*
 * Represents an immutable three-dimensional point with double coordinates that can be sent as a
 * Parcelable. The factories accept any Number and fill missing axes with zero. The arithmetic
 * methods return new points built through the same factory, so every result passes through the
 * constructor's normalisation.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;

/**
 * 定位点
 *
 */
public final class Point implements Parcelable {

    public static final Point ZERO = of(0, 0, 0);

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {

        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    private final double mX;

    private final double mY;

    private final double mZ;

    private Point(double x, double y, double z) {
        // Each axis goes through com.hikvision.math.Math.normal before it is stored. The parcel
        // constructor skips this step, because it reads values that were already stored by this
        // constructor.
        mX = com.hikvision.math.Math.normal(x);
        mY = com.hikvision.math.Math.normal(y);
        mZ = com.hikvision.math.Math.normal(z);
    }

    private Point(Parcel source) {
        // The order x, y, z must match writeToParcel.
        mX = source.readDouble();
        mY = source.readDouble();
        mZ = source.readDouble();
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a Point, including null, gives false before the private
        // overload is reached.
        return (obj instanceof Point) && equals((Point) obj);
    }

    private boolean equals(Point coordinate) {
        return com.hikvision.math.Math.isEqual(mX, coordinate.mX)
                && com.hikvision.math.Math.isEqual(mY, coordinate.mY)
                && com.hikvision.math.Math.isEqual(mZ, coordinate.mZ);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mX, mY, mZ);
    }

    @Override
    public String toString() {
        return "[" + mX + ", " + mY + ", " + mZ + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeDouble(mZ);
    }

    public int intX() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values beyond the int
        // range clamp to its limits.
        return (int) mX;
    }

    public int intY() {
        return (int) mY;
    }

    public int intZ() {
        return (int) mZ;
    }

    public double doubleX() {
        return mX;
    }

    public double doubleY() {
        return mY;
    }

    public double doubleZ() {
        return mZ;
    }

    public Point multiply(Number rate) {
        // The rate is read as a double, so (1, 2, 3) multiplied by 2 gives (2, 4, 6).
        double multiplier = rate.doubleValue();
        double x = this.mX * multiplier;
        double y = this.mY * multiplier;
        double z = this.mZ * multiplier;
        return of(x, y, z);
    }

    public Point offset(Point offset) {
        // Adds axis by axis: (1, 2, 3) offset by (4, -2, 0) gives (5, 0, 3).
        double x = this.mX + offset.mX;
        double y = this.mY + offset.mY;
        double z = this.mZ + offset.mZ;
        return of(x, y, z);
    }

    public Point negate() {
        double x = -this.mX;
        double y = -this.mY;
        double z = -this.mZ;
        return of(x, y, z);
    }

    public static Point of(Number x) {
        // For example, of(5) gives (5, 0, 0).
        return of(x, 0);
    }

    public static Point of(Number x, Number y) {
        return of(x, y, 0);
    }

    public static Point of(Number x, Number y, Number z) {
        return new Point(x.doubleValue(), y.doubleValue(), z.doubleValue());
    }
}
