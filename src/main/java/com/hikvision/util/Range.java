/*
 * Immutable pair of lower and upper bounds, made only through the int, double and float factories,
 * which box their primitives, so neither bound is ever null.
 */
package com.hikvision.util;

public final class Range<T> {

    private final T mLower;
    private final T mUpper;

    private Range(T lower, T upper) {
        mLower = lower;
        mUpper = upper;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Range) {
            final Range<?> range = (Range<?>) obj;
            // A Range<Integer> never equals a Range<Double> with the same numbers, because
            // Integer.equals(Double) is false; for example, of(1, 2) is not equal to of(1.0, 2.0).
            return mLower.equals(range.mLower) && mUpper.equals(range.mUpper);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLower, mUpper);
    }

    public T getLower() {
        return mLower;
    }

    public T getUpper() {
        return mUpper;
    }

    /**
     * Bounds are stored as given, with no ordering check, so of(5, 1) keeps lower 5 and upper 1.
     */
    public static Range<Integer> of(int lower, int upper) {
        return new Range<Integer>(lower, upper);
    }

    public static Range<Double> of(double lower, double upper) {
        return new Range<Double>(lower, upper);
    }

    public static Range<Float> of(float lower, float upper) {
        return new Range<Float>(lower, upper);
    }
}
