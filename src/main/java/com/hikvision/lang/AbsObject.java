package com.hikvision.lang;

import com.hikvision.util.Objects;

/**
 * The abstract implementation of {@link java.lang.Object Object}.
 */
public abstract class AbsObject {

    /**
     * Built on the first call to significantField() and then reused, so the key object is created
     * once per instance.
     */
    private SignificantField mOwn = null;

    protected AbsObject() {
    }

    protected AbsObject(/*@NonNull*/ AbsObject orig) {
    }

    @Override
    public int hashCode() {
        // With the default key this is defaultHashCode(), i.e. Object's hash, unless a subclass
        // overrides significantField() or defaultHashCode().
        return significantField().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return isEqual(this, obj);
    }

    @Override
    protected AbsObject clone() {
        return defaultClone(this);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Object.clone() only works if the runtime class implements java.lang.Cloneable; otherwise the
     * checked error becomes an unchecked CloneException.
     */
    final /*@NonNull*/ Object cloneInternally() {
        try {
            AbsObject copy = (AbsObject) super.clone();
            copy.mOwn = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CloneException(
                    "Class " + getClass().getName() + " doesn't implement java.lang.Cloneable");
        }
    }

    /**
     * Override this to get a type-specific {@code hashCode} that doesn't depend on the {@link
     * SignificantField SignificantField}.
     *
     * @return The default {@code hashCode()}.
     */
    int defaultHashCode() {
        return super.hashCode();
    }

    /**
     * Override this method to customize the key that needs to be compared.
     *
     * @return The significant field that describes the object whether is equal to another.
     */
    protected /*@NonNull*/ SignificantField significantField() {
        if (mOwn == null) {
            mOwn = SignificantFields.significantFieldOf(this);
        }
        return mOwn;
    }

    /**
     * o2 is cast only after isSameType passes, and && stops the cast from running otherwise.
     */
    protected static boolean isEqual(/*@Nullable*/ AbsObject o1, /*@Nullable*/ Object o2) {
        return Objects.isSameType(o1, o2)
               && Objects.isEqual(o1.significantField(),
                                  ((AbsObject) o2).significantField());
    }

    protected static /*@NonNull*/
    <T extends AbsObject> T defaultClone(/*@NonNull*/ T o) throws CloneException {
        // Unchecked cast; Object.clone() returns an object of o's runtime class, so T holds.
        return (T) o.cloneInternally();
    }

}
