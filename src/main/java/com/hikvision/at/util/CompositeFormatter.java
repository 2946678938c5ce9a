package com.hikvision.at.util;

import com.hikvision.util.function.Function;

// @formatter:off
/**
 * CompositeFormatter
 * <p>
 * A sub-interface of {@link com.hikvision.at.util.Formatter} which can be combined with other
 * formatters and functions.
 * <p>
 * Using {@code Formatters#composite(Formatter)} to convert a normal Formatter to one with composite
 * functions.
 *
 * @param <T> The class or interface who need to be formatted.
 * @param <U> The result class or interface from formatted value.
 */
public interface CompositeFormatter<T, U> extends Formatter<T, U> {
    // @formatter:on

    /**
     * Returns a formatter that formats the input value with the given formatter if that one supports
     * the value, or with this formatter otherwise.
     *
     * @param formatter The other Formatter which is tried before this formatter.
     *
     * @return A composed Formatter.
     * @see #andThen(Formatter)
     */
    CompositeFormatter<T, U> compose(Formatter<T, U> formatter);

    /**
     * Returns a formatter that formats the input value with this formatter if it supports the value,
     * or with the given formatter otherwise.
     *
     * @param formatter The other Formatter which is tried after this formatter.
     *
     * @return A composed Formatter.
     * @see #compose(Formatter)
     */
    CompositeFormatter<T, U> andThen(Formatter<T, U> formatter);

    /**
     * Applies a Function on the value returned by this formatter.
     * Equivalent to {@code (value)-> f.apply(format(value))}.
     *
     * @param f   The other Function to which we apply on the returned value after execute the {@link
     *            Formatter#format(Object)}.
     * @param <R> The returned value.
     *
     * @return A composed CompositeFormatter.
     */
    <R> CompositeFormatter<T, R> afterFormat(Function<U, R> f);

    /**
     * Executes a Function before using this Formatter to format the input value.
     *
     * @param f   The other Function whose return type should be same as the input type of this Formatter.
     * @param <R> The Class of the input value of the returned formatter.
     *
     * @return A composed CompositeFormatter.
     */
    <R> CompositeFormatter<R, U> beforeFormat(Function<R, T> f);

    /**
     * Return whether the input value can be formatted by this formatter.
     *
     * @param value The input value.
     *
     * @return {@code true} if the value can be formatted,{@code false} otherwise.
     */
    boolean support(T value);
}
