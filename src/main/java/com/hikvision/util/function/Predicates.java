/*
 * Static factories for DefaultPredicate instances that compare a tested value with a fixed t. Each
 * overrides only testValue, so DefaultPredicate.test returns false for a null input before any
 * comparison runs. The or-equal variants combine two such predicates with or.
 */
package com.hikvision.util.function;

import com.hikvision.lang.UnsupportedInstantiationException;

public abstract class Predicates {

    private Predicates() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /** equals {@code t}, tested by {@link Object#equals(Object)}. */
    public static <T> CompositePredicate<T> ifIs(final T t) {
        return new DefaultPredicate<T>() {
            @Override
            protected boolean testValue(T o) {
                // Calls equals on the tested value, not on t, so a null t gives o.equals(null).
                return o.equals(t);
            }
        };
    }

    /** less than {@code t}. */
    public static <T extends Comparable<T>> CompositePredicate<T> ifIsLessThan(final T t) {
        return new DefaultPredicate<T>() {
            @Override
            protected boolean testValue(T o) {
                // For example, t = 5 and o = 3 make compareTo negative, so the result is true.
                return o.compareTo(t) < 0;
            }
        };
    }

    /** greater than {@code t}. */
    public static <T extends Comparable<T>> CompositePredicate<T> ifIsGreaterThan(final T t) {
        return new DefaultPredicate<T>() {
            @Override
            protected boolean testValue(T o) {
                return o.compareTo(t) > 0;
            }
        };
    }

    /** equal to {@code t}. */
    public static <T extends Comparable<T>> CompositePredicate<T> ifIsEqualTo(final T t) {
        return new DefaultPredicate<T>() {
            @Override
            protected boolean testValue(T o) {
                return o.compareTo(t) == 0;
            }
        };
    }

    /** @return <code>{@link #ifIsGreaterThan(Comparable) ifIsGreaterThan}.or({@link #ifIsEqualTo(Comparable) ifIsEqualTo})</code> */
    public static <T extends Comparable<T>> CompositePredicate<T> ifIsGreaterThanOrEqualTo(final T t) {
        // For t = 5: 7 passes the first predicate, 5 fails it but passes the second through or,
        // and 3 fails both.
        return ifIsGreaterThan(t).or(ifIsEqualTo(t));
    }

    /** @return <code>{@link #ifIsLessThan(Comparable) ifIsLessThan}.or({@link #ifIsEqualTo(Comparable) ifIsEqualTo})</code> */
    public static <T extends Comparable<T>> CompositePredicate<T> ifIsLessThanOrEqualTo(final T t) {
        return ifIsLessThan(t).or(ifIsEqualTo(t));
    }

}
