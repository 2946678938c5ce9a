package com.hikvision.at.util;

// @formatter:off

/**
 * Formatter<T, U><p>
 * A interface who formats the giving object to a returned object.
 * e.g.
 * <blockquote>
 * <code>
 * public class HexStr2Number implements Formatter{@literal  <Object, Number>} {
 * &#64;Override
 * public Number format(Object obj) {
 * String hexstr = String.valueOf(obj);
 * // Translate hex string to integer with radix 16.
 * return Integer.parseInt(hexstr, 16);
 * }
 * }
 * <p>
 * This formatter is used to transfer from hex string to number.
 * </code></blockquote>
 *
 * @param <T> Source Class or Interface
 * @param <U> Target Class or Interface
 */
public interface Formatter<T, U> {
    // @formatter:on

    /**
     * Format the giving value to something by the method named format.
     *
     * @param value Input value of class parameterized by T(which may be Object).
     *
     * @return An instance parameterized by class U.
     */
    U format(T value);
}
