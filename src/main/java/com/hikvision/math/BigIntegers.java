package com.hikvision.math;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigInteger;

/**
 * A utility class that provides operations related to {@link BigInteger} values and methods.
 *
 */
public final class BigIntegers {

    private BigIntegers() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * A Safe method of obtains a {@code BigInteger} instance with the specified <tt>val</tt>.
     *
     * @param val  a {@code BigInteger} value.
     *
     * @return     <tt>val</tt> itself if its class is exactly {@code BigInteger}; otherwise, for
     *             a {@code val} of a subclass of {@code BigInteger}, a safe instance like
     *             {@code new BigInteger(val.toByteArray())}, to avoid using inappropriate
     *             implementation methods to operate it
     *
     */
    public static BigInteger safeInstanceOf(BigInteger val) {
        Class<?> clazz = val.getClass();
        if (BigInteger.class == clazz) {
            return val;
        }
        // toByteArray() gives the two's-complement bytes, so the rebuilt plain BigInteger has the
        // same value, sign included.
        return new BigInteger(val.toByteArray());
    }

    /**
     * Same function as toValueOfNumber(), typed for Long input.
     */
    public static CompositeFunction<Long, BigInteger> toValueOfLong() {
        return toValueOfNumber();
    }

    public static <T extends Number> CompositeFunction<T, BigInteger> toValueOfNumber() {
        return new DefaultFunction<T, BigInteger>() {
            @Override
            public BigInteger apply(T input) {
                // Converts through longValue(), so fractions are dropped toward zero: 2.9 becomes
                // 2 and -2.9 becomes -2.
                return (input == null) ? null : BigInteger.valueOf(input.longValue());
            }
        };
    }

    public static CompositeFunction<BigInteger, Double> toAsDouble() {
        return Numbers.toAsDouble();
    }

    public static CompositeFunction<BigInteger, Integer> toAsInteger() {
        return Numbers.toAsInteger();
    }

    public static CompositeFunction<BigInteger, String> toAsString() {
        return Objects.toAsString();
    }

    public static CompositeFunction<BigInteger, BigInteger> toAsSafeInstanceOf() {
        return new DefaultFunction<BigInteger, BigInteger>() {
            @Override
            public BigInteger apply(BigInteger input) {
                // Null passes through as null instead of reaching safeInstanceOf, which would
                // throw on it.
                return (input == null) ? null : safeInstanceOf(input);
            }
        };
    }

}
