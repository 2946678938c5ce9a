package com.hikvision.lang;

import com.hikvision.util.Arrays;
import com.hikvision.util.Objects;

/**
 * Factory methods and skeletal implementations of {@link SignificantField}.
 *
 * @see java.util.Objects#hash(Object...)
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public abstract class SignificantFields {

    /**
     * Don't let anyone instantiate this class.
     */
    private SignificantFields() throws UnsupportedInstantiationException {
        // Always throws, even when reached through reflection.
        throw new UnsupportedInstantiationException(
                getClass() + " Cannot be instantiated.");
    }

    public static /*@NonNull*/
    SignificantField significantFieldOf(/*@NonNull*/ Object owner) {
        // An identity key: it equals only a key for the same owner instance.
        return new OwnerSignificantField(owner);
    }

    public static /*@NonNull*/
    SignificantField significantFieldWith(/*@Nullable*/ Object field) {
        // A single field becomes a one-element array with no previous link.
        return significantFieldWith(field, Arrays.EMPTY_OBJECT_ARRAY);
    }

    public static /*@NonNull*/
    SignificantField significantFieldWith(
            /*@Nullable*/ Object field1,
            /*@Nullable*/ Object... fields) {
        // field1 is placed at index 0 ahead of fields, so argument order is part of equality: (a,
        // b) does not equal (b, a).
        Object[] all = Arrays.insert(fields, 0, field1);
        return new MultiSignificantField(all);
    }

    public static boolean isEqual(
            /*@Nullable*/ SignificantFieldAccessor o1,
            /*@Nullable*/ Object o2) {
        // o2 is cast only after isSameType passes, and && stops the cast from running otherwise.
        return Objects.isSameType(o1, o2)
               && Objects.isEqual(o1.significantField(),
                                  ((SignificantFieldAccessor) o2)
                                          .significantField());
    }

    // Default key for an owner that defines no fields: equality is owner identity.
    static final class OwnerSignificantField extends PackageImplementer
            implements SignificantField {

        private final /*@NonNull*/ Object mOwner;

        OwnerSignificantField(/*@NonNull*/ Object owner) {
            mOwner = Objects.requireNonNull(owner);
        }

        @Override
        public int hashCode() {
            // Never calls the owner's own hashCode(). AbsObject.hashCode() asks this key for its
            // hash, so calling it would recurse without end.
            return mOwner instanceof AbsObject
                   ? ((AbsObject) mOwner).defaultHashCode()
                   : System.identityHashCode(mOwner);
        }

        @Override
        public boolean equals(Object obj) {
            // Uses == on the owners, not equals(), for the same reason: AbsObject.equals would
            // come back to this key.
            return Objects.isSameType(this, obj)
                   && mOwner ==
                      ((OwnerSignificantField) obj).mOwner;
        }

        @Override
        public /*@NonNull*/ SignificantField append(
                /*@Nullable*/ Object field) {
            return append(field, Arrays.EMPTY_OBJECT_ARRAY);
        }

        @Override
        public /*@NonNull*/ SignificantField append(
                /*@Nullable*/ Object field1,
                /*@Nullable*/ Object... fields) {
            // The owner is dropped from the result. significantFieldOf(a).append(1) equals
            // significantFieldOf(b).append(1), even when a and b are different objects.
            Object[] all = Arrays.insert(fields, 0, field1);
            return new MultiSignificantField(all);
        }

    }

    // append keeps this key as the previous link, so each call adds one more level to the chain.
    static abstract class AbsSignificantField extends PackageImplementer
            implements SignificantField {

        @Override
        public /*@NonNull*/ SignificantField append(
                /*@Nullable*/ Object field) {
            // Wraps a single field in a one-element array and links it after this key.
            return new MultiSignificantField(this, new Object[]{field});
        }

        @Override
        public /*@NonNull*/ SignificantField append(
                /*@Nullable*/ Object field1,
                /*@Nullable*/ Object... fields) {
            Object[] all = Arrays.insert(fields, 0, field1);
            return new MultiSignificantField(this, all);
        }

    }

    /**
     * A significant field made of fields, chained after a previous significant field.
     */
    static final class MultiSignificantField extends AbsSignificantField {

        /**
         * Null at the head of a chain.
         */
        private final /*@Nullable*/ SignificantField mLast;
        /**
         * Holds an Object[]; hashing and equality go through the deep helpers, so array contents
         * count, not array identity.
         */
        private final /*@NonNull*/ Object mFields;

        MultiSignificantField(/*@NonNull*/ Object[] fields) {
            this(null, fields);
        }

        private MultiSignificantField(
                /*@Nullable*/ SignificantField last,
                /*@NonNull*/ Object... fields) {
            mLast = last;
            mFields = Objects.requireNonNull(fields);
        }

        /**
         * Returns a hash code value for the object. This method is
         * supported for the benefit of hash tables such as those provided
         * by {@link java.util.HashMap}. <p> The general contract of
         * {@code hashCode} is:
         * <ul>
         * <li>Whenever it is invoked on the same object more than once during
         * an execution of a Java application, the {@code hashCode} method
         * must consistently return the same integer, provided no information
         * used in {@code equals} comparisons on the object is modified.
         * This integer need not remain consistent from one execution of an
         * application to another execution of the same application.
         * <li>If two objects are equal according to the
         * {@link #equals(Object) equals} method, then calling the
         * {@code hashCode} method on each of the two objects must produce the
         * same integer result.
         * <li>It is <em>not</em> required that if two objects are unequal
         * according to the {@link #equals(Object) equals} method, then
         * calling the {@code hashCode} method on each of the two objects
         * must produce distinct integer results.  However, the programmer
         * should be aware that producing distinct integer results for
         * unequal objects may improve the performance of hash tables.
         * </ul>
         * <p>
         * As much as is reasonably practical, the hashCode method defined by
         * class {@code Object} does return distinct integers for distinct
         * objects. (This is typically implemented by converting the internal
         * address of the object into an integer, but this implementation
         * technique is not required by the
         * Java<font size="-2"><sup>TM</sup></font> programming language.)
         *
         * @return a hash code value for this object.
         *
         * @see Object#equals(Object)
         */
        @Override
        public int hashCode() {
            // Combines the previous link with this level's fields, so the hash walks the whole
            // chain.
            return Objects.deepHash(mLast, mFields);
        }

        /**
         * Indicates whether some other object is "equal to" this one.
         * <p>
         * The {@code equals} method implements an equivalence relation on non-null object references:
         * <ul>
         * <li>It is <i>reflexive</i>: for any non-null reference value
         * {@code x}, {@code x.equals(x)} should return
         * {@code true}.
         * <li>It is <i>symmetric</i>: for any non-null reference values
         * {@code x} and {@code y}, {@code x.equals(y)}
         * should return {@code true} if and only if
         * {@code y.equals(x)} returns {@code true}.
         * <li>It is <i>transitive</i>: for any non-null reference values
         * {@code x}, {@code y}, and {@code z}, if
         * {@code x.equals(y)} returns {@code true} and
         * {@code y.equals(z)} returns {@code true}, then
         * {@code x.equals(z)} should return {@code true}.
         * <li>It is <i>consistent</i>: for any non-null reference values
         * {@code x} and {@code y}, multiple invocations of
         * {@code x.equals(y)} consistently return {@code true}
         * or consistently return {@code false}, provided no
         * information used in {@code equals} comparisons on the
         * objects is modified.
         * <li>For any non-null reference value {@code x},
         * {@code x.equals(null)} should return {@code false}.
         * </ul>
         * <p>
         * An equivalence relation partitions the elements it operates on
         * into <i>equivalence classes</i>; all the members of an
         * equivalence class are equal to each other. Members of an
         * equivalence class are substitutable for each other, at least
         * for some purposes.
         * <p>
         *
         * @param obj the reference object with which to compare.
         *
         * @return {@code true} if this object is the same as the obj argument;
         * {@code false} otherwise.
         *
         * @see SignificantFields#isEqual(SignificantFieldAccessor, Object)
         * @see java.util.HashMap
         */
        @Override
        public boolean equals(Object obj) {
            // Rejects any other class, including other SignificantField types.
            if (Objects.isNotSameType(this, obj)) {
                return false;
            }
            MultiSignificantField another = (MultiSignificantField) obj;
            // Chains compare link by link, so their shape matters.
            // significantFieldOf(o).append(x).append(y) is a two-level chain, while
            // significantFieldWith(x, y) is one level, so the two are not equal.
            return Objects.isEqual(mLast, another.mLast)
                   && Objects.isDeepEqual(mFields, another.mFields);
        }

    }

}
