package com.hikvision.math;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A utility class that provides operations related to {@link BigDecimal} values and methods.
 *
 */
public final class BigDecimals {

    private BigDecimals() throws UnsupportedInstantiationException {
        // The constructor is private, so this line is reached only through reflection; throwing
        // keeps the class from ever having an instance.
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Obtains a {@code BigDecimal} instance with the specified <tt>val</tt>.
     *
     * @param val     the number value
     *
     * @return        a {@code BigDecimal} whose value is <tt>val</tt>.
     *
     * @deprecated    Use the {@link #bigDecimalOf(Number)} instead.
     *
     */
    @Deprecated
    public static BigDecimal valueOf(Number val) {
        return bigDecimalOf(val);
    }

    /**
     * Obtains a {@code BigDecimal} instance with the specified <tt>number</tt>.
     *
     * @param number  the number value
     *
     * @return        a {@code BigDecimal} whose value is <tt>number</tt>.
     *
     */
    public static BigDecimal bigDecimalOf(Number number) {
        if (number instanceof BigDecimal) {
            return safeInstanceOf((BigDecimal) number);
        } else if (number instanceof BigInteger) {
            return new BigDecimal((BigInteger) number);
        } else if (number instanceof Long || number instanceof Integer
                || number instanceof Short || number instanceof Byte) {
            return BigDecimal.valueOf(number.longValue());
        } else {
            // Any other Number goes through doubleValue() and its shortest decimal form, so a
            // float 0.1f becomes 0.10000000149011612.
            // A null number throws NullPointerException here.
            return BigDecimal.valueOf(number.doubleValue());
        }
    }

    /**
     * A Safe method of obtains a {@code BigDecimal} instance with the specified <tt>val</tt>.
     *
     * @param val  a {@code BigDecimal} value.
     *
     * @return     <tt>val</tt> itself if its class is exactly {@code BigDecimal}; otherwise, for
     *             a {@code val} of a subclass of {@code BigDecimal}, a plain {@code BigDecimal}
     *             with the same unscaled value and scale, to avoid using
     *             inappropriate implementation methods to operate it
     *
     */
    public static BigDecimal safeInstanceOf(BigDecimal val) {
        Class<?> clazz = val.getClass();
        if (BigDecimal.class == clazz) {
            return val;
        }
        // A subclass is rebuilt from its unscaled value and scale, so its own overrides no longer
        // take part.
        return new BigDecimal(val.unscaledValue(), val.scale());
    }

    /**
     * Same function as toValueOfNumber(), typed for Double input.
     */
    public static CompositeFunction<Double, BigDecimal> toValueOfDouble() {
        return toValueOfNumber();
    }

    public static <T extends Number> CompositeFunction<T, BigDecimal> toValueOfNumber() {
        return new DefaultFunction<T, BigDecimal>() {
            @Override
            public BigDecimal apply(T input) {
                // Null maps to null; every other input follows bigDecimalOf.
                return (input == null) ? null : bigDecimalOf(input);
            }
        };
    }

    public static CompositeFunction<String, BigDecimal> toValueOfString() {
        return new DefaultFunction<String, BigDecimal>() {
            @Override
            public BigDecimal apply(String input) {
                // Keeps the scale written in the text, so "1.50" has scale 2; text that is not a
                // decimal number throws NumberFormatException.
                return (input == null) ? null : new BigDecimal(input);
            }
        };
    }

    public static CompositeFunction<BigDecimal, Double> toAsDouble() {
        return Numbers.toAsDouble();
    }

    public static CompositeFunction<BigDecimal, Long> toAsLong() {
        return Numbers.toAsLong();
    }

    public static CompositeFunction<BigDecimal, BigInteger> toAsBigInteger() {
        return new DefaultFunction<BigDecimal, BigInteger>() {
            @Override
            public BigInteger apply(BigDecimal input) {
                // toBigInteger() drops the fraction toward zero: -2.7 becomes -2.
                return (input == null) ? null : input.toBigInteger();
            }
        };
    }

    public static CompositeFunction<BigDecimal, String> toAsString() {
        return Objects.toAsString();
    }

    public static CompositeFunction<BigDecimal, BigDecimal> toAsSafeInstanceOf() {
        return new DefaultFunction<BigDecimal, BigDecimal>() {
            @Override
            public BigDecimal apply(BigDecimal input) {
                return (input == null) ? null : safeInstanceOf(input);
            }
        };
    }
}
