package com.hikvision.at.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;

import java.util.Arrays;
import java.util.Collection;

/**
 * Use this class when arrange four data in the specify order which based on the physical position.
 * <p>
 * Note:<br>
 * {@code null} elements are not permitted, and attempts to add them result in an exception.
 *<p>
 *     FrontLeft     FrontRight<br>
 *     BackLeft     BackRight<br>
 */
public final class DoubleRow<E> implements Parcelable{
    /**
     * Always four elements, stored as front left, front right, back left, back right, which are
     * indexes 0 to 3 for the getters.
     */
    private final Object[] mValues;

    private DoubleRow(Object[] values) {
        mValues = values;
    }

    private DoubleRow(Parcel in) {
        // The array length comes from the parcel. The loader resolves the element classes.
        mValues = in.readArray(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(mValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoubleRow> CREATOR = new Creator<DoubleRow>() {
        @Override
        public DoubleRow createFromParcel(Parcel in) {
            return new DoubleRow(in);
        }

        @Override
        public DoubleRow[] newArray(int size) {
            return new DoubleRow[size];
        }
    };

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (obj instanceof DoubleRow) {
            DoubleRow userRow = (DoubleRow)obj;
            // The two arrays are compared slot by slot, so the same elements in different
            // positions are not equal.
            return Objects.isDeepEqual(mValues, userRow.mValues);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(mValues);
    }

    public E getFrontLeft() {
        return element(0);
    }

    public E getFrontRight() {
        return element(1);
    }

    public E getBackLeft() {
        return element(2);
    }

    public E getBackRight() {
        return element(3);
    }

    private E element(int index) {
        return (E)mValues[index];
    }

    /**
     * Create a {@code DoubleRow<E>} whose elements are taken in the order front left, front right,
     * back left, back right.
     *
     * @param source A Collection of {@code E}, whose size must equal 4 and
     *               none of its elements can be {@code null}.
     * @param <E>    Any kind of Class or Interface.
     *
     * @return Instance of {@link DoubleRow}
     *
     * @throws IllegalArgumentException If the size of source is not 4.
     * @throws NullPointerException     If source contains {@code null}.
     */
    public static <E> DoubleRow<E> frontInTurn(Collection<? extends E> source) {
        // Size is checked before nulls, so a wrong-sized collection reports its size rather than a
        // null.
        if (source.size() != 4) {
            throw new IllegalArgumentException("Size of source must be 4,but actually it is "
                    + source.size() + " of collection:" + source);
        }
        // A collection that forbids nulls may throw NullPointerException from contains(null)
        // itself. Either way the caller gets an NPE.
        if (source.contains(null)) {
            throw new NullPointerException("Collection should not contains null value.");
        }
        // Positions follow the collection's iteration order. With exactly four elements, toArray
        // fills the given array.
        Object[] points = source.toArray(new Object[4]);
        return new DoubleRow(points);
    }

    public static <E> DoubleRow<E> frontInTurn(E... values) {
        return frontInTurn(Arrays.asList(values));
    }

    /**
     * Create a {@code DoubleRow<E>} whose elements are taken clockwise: front left, front right,
     * back right, back left.
     *
     * @param source A Collection of {@code E}, whose size must equal 4 and
     *               none of its elements can be {@code null}.
     * @param <E>    Any kind of Class or Interface.
     *
     * @return Instance of {@link DoubleRow}
     */
    public static <E> DoubleRow<E> clockwise(Collection<? extends E> source) {
        if (source.size() != 4) {
            throw new IllegalArgumentException("Size of source must be 4,but actually it is "
                    + source.size() + " of collection:" + source);
        }
        if (source.contains(null)) {
            throw new NullPointerException("Collection should not contains null value.");
        }
        Object[] points = source.toArray(new Object[4]);
        // Slots 2 and 3 are swapped because clockwise input ends with back right, then back left.
        // For example, (a, b, c, d) gives getBackRight() c and getBackLeft() d.
        Object tmp = points[3];
        points[3] = points[2];
        points[2] = tmp;
        return new DoubleRow(points);
    }

    public static <E> DoubleRow<E> clockwise(E... values) {
        return clockwise(Arrays.asList(values));
    }

    public static final class Builder<E> implements com.hikvision.lang.Builder<DoubleRow<E>> {
        /**
         * Unset slots stay null, so build() throws NullPointerException until all four setters
         * have been called. A setter may be called again to overwrite its slot.
         */
        private final Object[] values = new Object[4];

        @Override
        public DoubleRow<E> build() {
            // build() repeats the size and null checks of frontInTurn. toArray copies into a new
            // array, so later setter calls do not change a row that is already built.
            return (DoubleRow<E>) frontInTurn(Arrays.asList(values));
        }

        public Builder frontLeft(E value) {
            values[0] = value;
            return this;
        }

        public Builder frontRight(E value) {
            values[1] = value;
            return this;
        }

        public Builder backLeft(E value) {
            values[2] = value;
            return this;
        }

        public Builder backRight(E value) {
            values[3] = value;
            return this;
        }
    }
}
