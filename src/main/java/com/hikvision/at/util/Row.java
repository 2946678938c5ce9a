package com.hikvision.at.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;

/**
 * Row<E>
 * <p>
 * A Row contains 2 objects of same class or interface, the left and the right.
 * <p>
 * Instances of Row are immutable.
 *
 * @param <E> Component class,which may be an interface.Anyone of <I>left</I> or <I>right</I>
 *            can not be null, or an exception may be thrown at runtime.
 * @see com.hikvision.util.Objects#requireNonNull(Object)
 */
public final class Row<E> implements Parcelable {

    /**
     * Both fields are non-null when built through of(); the Parcel constructor restores whatever
     * values were written.
     */
    private final E mLeft;
    private final E mRight;
    /**
     * Constructor with row components.
     *
     * @param left  Left component.
     * @param right Right component.
     */
    private Row(E left, E right) {
        mLeft = left;
        mRight = right;
    }

    /**
     * Constructor with Parcel.
     *
     * @param in Parcel.
     */
    private Row(Parcel in) {
        // This class's loader is given to readValue so Parcelable or Serializable component
        // classes can be resolved.
        final ClassLoader loader = getClass().getClassLoader();
        // Read order, left then right, must match the write order in writeToParcel.
        mLeft = (E)in.readValue(loader);
        mRight = (E)in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, left then right, must match the read order in Row(Parcel).
        dest.writeValue(mLeft);
        dest.writeValue(mRight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares this row to the specified object. The result is {@code true} if and only if the argument
     * is a Row object that represents the same components, left and right, as this row object.
     * <p>
     * Components are compared deeply.
     * <p>
     * Example:
     * <blockquote>
     *     Row<String> row1 = Row.of("abcd", "defg");<br>
     *     Row<String> row2 = Row.of("abcd", "defg");<br>
     *     Row<String> row3 = Row.of("defg", "abcd");<br>
     *     Row<String> row4 = Row.of("abcd", "defg");
     *     row1.equals(row1);     // true<br>
     *     row1.equals(row2);     // true<br>
     *     row2.equals(row3);     // false<br>
     *     row3.equals(row4);     // false<br>
     *     row2.equals(row4);     // true<br>
     * </blockquote>
     *
     * @param obj The object to compare this {@code Row} against.
     *
     * @return {@code true} if the given object represents a Row equivalent to this row,
     * {@code false} otherwise.
     *
     * @see #hashCode()
     * @see com.hikvision.util.Objects#isDeepEqual(Object, Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Row) {
            Row<?> objRow = (Row<?>)obj;
            // Plain & runs both comparisons every time, and the result is the same as with &&.
            return (Objects.isDeepEqual(mLeft, objRow.getLeft()) & Objects
                    .isDeepEqual(mRight, objRow.getRight()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLeft, mRight);
    }

    /**
     * <p>
     * Note:toString and equals are not same deep level,toString is a shallow method while equals applies
     * deeply.
     */
    @Override
    public String toString() {
        return new StringBuilder("left=").append(mLeft).append(" and right=").append(mRight).toString();
    }

    public E getLeft() {
        return mLeft;
    }

    public E getRight() {
        return mRight;
    }

    /**
     * Static factory that constructs an instance of {@code Row<Type>} with {@code left}
     * and {@code right}.
     *
     * @param left Left component of Row.
     * @param right Right component of Row.
     * @param <E>   Type of the components.
     *
     * @return Instance of {@code Row<Type>}.
     *
     * @throws NullPointerException If either left or right passed in is null.
     */
    public static <E> Row<E> of(E left, E right) {
        // Nulls are rejected only here. The private constructors do not check.
        Objects.requireNonNull(left, "left");
        Objects.requireNonNull(right, "right");
        return new Row<E>(left, right);
    }

    /**
     * This is a raw-typed Creator, so the component type is not known after unparceling and
     * callers must cast.
     */
    public static final Creator<Row> CREATOR = new Creator<Row>() {
        @Override
        public Row createFromParcel(Parcel in) {
            return new Row(in);
        }

        @Override
        public Row[] newArray(int size) {
            return new Row[size];
        }
    };
}
