/*
 * Static helpers that read any Number as a boolean, double, int or long, test its sign or order,
 * and shift an Integer by a fixed amount. Each factory wraps its rule in a new DefaultFunction or
 * DefaultPredicate so it can be composed. The converters pass a null input through as null, and
 * every predicate answers false for null. The sign tests and the boolean reading go through
 * intValue, so fractions are truncated toward zero before they are judged.
 */
package com.hikvision.math;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.CompositePredicate;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.DefaultPredicate;

public final class Numbers {

    /**
     * Throws on any call, including one made by reflection, so the class only serves its static
     * members.
     */
    private Numbers() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * A value counts as true when it is nonzero after narrowing to int: 2 gives true, while 0.7
     * narrows to 0 and gives false. A null val throws NullPointerException.
     */
    public static boolean booleanValueOf(Number val) {
        return val.intValue() != 0;
    }

    public static <T extends Number> CompositeFunction<T, Double> toAsDouble() {
        return new DefaultFunction<T, Double>() {
            @Override
            public Double apply(T input) {
                return (input == null) ? null : input.doubleValue();
            }
        };
    }

    public static <T extends Number> CompositeFunction<T, Integer> toAsInteger() {
        return new DefaultFunction<T, Integer>() {
            @Override
            public Integer apply(T input) {
                return (input == null) ? null : input.intValue();
            }
        };
    }

    public static <T extends Number> CompositeFunction<T, Long> toAsLong() {
        return new DefaultFunction<T, Long>() {
            @Override
            public Long apply(T input) {
                return (input == null) ? null : input.longValue();
            }
        };
    }

    /**
     * Compares intValue, so a Double of 0.4 narrows to 0 and counts as zero.
     */
    public static CompositePredicate<Number> ifIsEqualZero() {
        return new DefaultPredicate<Number>() {
            @Override
            public boolean test(Number input) {
                return (input != null) && (input.intValue() == 0);
            }
        };
    }

    /**
     * The sign is read after int narrowing: 0.9 narrows to 0 and fails this test.
     */
    public static CompositePredicate<Number> ifIsPositive() {
        return new DefaultPredicate<Number>() {
            @Override
            public boolean test(Number input) {
                return (input != null) && (input.intValue() > 0);
            }
        };
    }

    public static CompositePredicate<Number> ifIsNegative() {
        return new DefaultPredicate<Number>() {
            @Override
            public boolean test(Number input) {
                return (input != null) && (input.intValue() < 0);
            }
        };
    }

    /**
     * A Comparable input uses its own compareTo, so other must be of the same class; an Integer
     * input against a Long other throws ClassCastException. Any other input falls back to
     * comparing intValue.
     */
    public static <T extends Number> CompositePredicate<T> ifIsGreaterThan(final T other) {
        return new DefaultPredicate<T>() {
            @Override
            public boolean test(T input) {
                if (input == null) {
                    return false;
                } else if (input instanceof Comparable) {
                    return ((Comparable) input).compareTo(other) > 0;
                } else {
                    return input.intValue() > other.intValue();
                }
            }
        };
    }

    /**
     * Mirrors ifIsGreaterThan with the comparison flipped; a null input is never less than
     * anything.
     */
    public static <T extends Number> CompositePredicate<T> ifIsLessThan(final T other) {
        return new DefaultPredicate<T>() {
            @Override
            public boolean test(T input) {
                if (input == null) {
                    return false;
                } else if (input instanceof Comparable) {
                    return ((Comparable) input).compareTo(other) < 0;
                } else {
                    return input.intValue() < other.intValue();
                }
            }
        };
    }

    /**
     * Int addition wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
     */
    public static CompositeFunction<Integer, Integer> toAdd(final int value) {
        return new DefaultFunction<Integer, Integer>() {
            @Override
            protected Integer applyValue(Integer input) {
                return input + value;
            }
        };
    }

    public static CompositeFunction<Integer, Integer> toMinus(final int value) {
        return new DefaultFunction<Integer, Integer>() {
            @Override
            protected Integer applyValue(Integer input) {
                return input - value;
            }
        };
    }

    /**
     * Inverse of booleanValueOf for the values 0 and 1.
     */
    public static int intValueOf(boolean b) {
        return b ? 1 : 0;
    }

}
