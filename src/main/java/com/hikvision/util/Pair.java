package com.hikvision.util;

/**
 * A pair of objects.
 *
 * @param <T1> The type of the first object.
 * @param <T2> The type of the second object.
 */
public final class Pair<T1, T2> {

    private final T1 mFirst;
    private final T2 mSecond;

    /**
     * Private, so instances come only from of().
     */
    private Pair(final T1 first, final T2 second) {
        mFirst = first;
        mSecond = second;
    }

    @Override
    public boolean equals(final Object obj) {
        // Type arguments are erased at runtime, so only the components are compared, never the
        // declared types.
        if (obj instanceof Pair) {
            final Pair<?, ?> pair = (Pair<?, ?>) obj;
            // Components of either pair may be null.
            return (mFirst == null ? pair.mFirst == null : mFirst.equals(pair.mFirst))
                    && (mSecond == null ? pair.mSecond == null : mSecond.equals(pair.mSecond));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFirst, mSecond);
    }

    /**
     * Return the first object of this pair.
     *
     * @return The first object.
     */
    public T1 getFirst() {
        return mFirst;
    }

    /**
     * Return the second object of this pair.
     *
     * @return The second object.
     */
    public T2 getSecond() {
        return mSecond;
    }

    /**
     * Return a pair from specified object.
     *
     * @param first  The first object.
     * @param second The second object.
     * @param <T1>   The type of the first object.
     * @param <T2>   The type of the second object.
     * @return A pair from specified object.
     */
    public static <T1, T2> Pair<T1, T2> of(final T1 first, final T2 second) {
        return new Pair<T1, T2>(first, second);
    }
}
