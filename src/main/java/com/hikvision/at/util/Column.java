package com.hikvision.at.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;

/**
 * Column<E>
 * <p>
 * A Column contains 2 objects of same class or interface, the front and the back.
 * <p>
 * Instances of Column are immutable.
 *
 * @param <E> Component class,which may be an interface.Anyone of <I>front</I> or <I>back</I>
 *            can not be null, or an exception may be thrown at runtime.
 * @see com.hikvision.util.Objects#requireNonNull(Object)
 */
public final class Column<E> implements Parcelable {

    /**
     * Both fields are non-null when built through of(); the Parcel constructor restores whatever
     * values were written.
     */
    private final E mFront;
    private final E mBack;

    /**
     * Constructor with column components.
     *
     * @param frontComponent Front component.
     * @param backComponent  Back component.
     */
    private Column(E frontComponent, E backComponent) {
        mFront = frontComponent;
        mBack = backComponent;
    }

    /**
     * Constructor with Parcel.
     *
     * @param in Parcel.
     */
    private Column(Parcel in) {
        // This class's loader is given to readValue so Parcelable or Serializable component
        // classes can be resolved.
        final ClassLoader loader = getClass().getClassLoader();
        // Read order, front then back, must match the write order in writeToParcel.
        mFront = (E)in.readValue(loader);
        mBack = (E)in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, front then back, must match the read order in Column(Parcel).
        dest.writeValue(mFront);
        dest.writeValue(mBack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares this column to the specified object. The result is {@code true} if and only if the argument
     * is a Column object that represents the same components, front and back, as this column object.
     * <p>
     * Components are compared deeply.
     * <p>
     * Example:
     * <blockquote>
     *     Column<String> column1 = Column.of("abcd", "defg");<br>
     *     Column<String> column2 = Column.of("abcd", "defg");<br>
     *     Column<String> column3 = Column.of("defg", "abcd");<br>
     *     Column<String> column4 = Column.of("abcd", "defg");
     *     column1.equals(column1);     // true<br>
     *     column1.equals(column2);     // true<br>
     *     column2.equals(column3);     // false<br>
     *     column3.equals(column4);     // false<br>
     *     column2.equals(column4);     // true<br>
     * </blockquote>
     *
     * @param obj The object to compare this {@code Column} against.
     *
     * @return {@code true} if the given object represents a Column equivalent to this column,
     * {@code false} otherwise.
     *
     * @see #hashCode()
     * @see com.hikvision.util.Objects#isDeepEqual(Object, Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Column) {
            Column<?> objCol = (Column<?>)obj;
            // Plain & runs both comparisons every time, and the result is the same as with &&.
            return (Objects.isDeepEqual(mFront, objCol.mFront)
                    & Objects.isDeepEqual(mBack, objCol.mBack));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFront, mBack);
    }

    /**
     * <p>
     * Note:toString and equals are not same deep level,toString is a shallow method while equals applies
     * deeply.
     */
    @Override
    public String toString() {
        return new StringBuilder("front=").append(mFront).append(" and back=").append(mBack).toString();
    }

    public E getFront() {
        return mFront;
    }

    public E getBack() {
        return mBack;
    }

    /**
     * Static factory that constructs an instance of {@code Column<Type>} with {@code front}
     * and {@code back}.
     *
     * @param front Front component of Column.
     * @param back  Back component of Column.
     * @param <E>   Type of the components.
     *
     * @return Instance of {@code Column<Type>}.
     *
     * @throws NullPointerException If either front or back passed in is null.
     */
    public static <E> Column<E> of(E front, E back) {
        // Nulls are rejected only here. The private constructors do not check.
        Objects.requireNonNull(front, "front");
        Objects.requireNonNull(back, "back");
        return new Column<E>(front, back);
    }

    /**
     * This is a raw-typed Creator, so the component type is not known after unparceling and
     * callers must cast.
     */
    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel in) {
            return new Column(in);
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };
}
