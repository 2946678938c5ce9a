package com.hikvision.util.accessor;

import com.hikvision.util.Pair;
import com.hikvision.util.function.Function;

/**
 * Composite {@link com.hikvision.util.accessor.Accessor}.
 *
 * @param <T> Type of value.
 */
public interface CompositeAccessor<T> extends Accessor<T> {

    /**
     * Map the value of {@code T} to {@code U}. The mapping operation of {@link com.hikvision.util.function.Function}
     * will be fire only when the value of {@code T} is valid. And once the value of {@code T} is
     * invalid, the exception will be received in the exception handler.
     *
     * @param function Function to instance the new value of {@code U}.
     * @param <U>      The type which need to map.
     * @return The mapped Accessor.
     * @throws NullPointerException If the {@code function} argument is invalid.
     */
    <U> CompositeAccessor<U> map(Function<? super T, ? extends U> function);

    /**
     * Flat map the value of {@code T} to {@code Accessor<U>}.
     *
     * @param function Function to instance the new Accessor.
     * @param <U>      The type which need to map.
     * @return The mapped accessor.
     * @throws NullPointerException If the {@code function} argument is null.
     */
    <U> CompositeAccessor<U> flatMap(Function<? super T, Accessor<U>> function);

    /**
     * Accessing value of {@code T} and then accessing the value of {@code U}. In another words,
     * this method only return a {@link com.hikvision.util.Pair} value. One will receive the value
     * of {@code T} and then value of {@code U}.
     *
     * @param accessor Successor {@code Accessor}.
     * @param <U>      Second value of pair.
     * @return Composite accessor includes two accession.
     */
    <U> CompositeAccessor<Pair<T, U>> andThen(Accessor<U> accessor);

    /**
     * Accessing value of {@code U} and then accessing the value of {@code T}. In another words,
     * this method only returns a {@link com.hikvision.util.Pair} value. One will receive the value
     * of {@code U} and then the value of {@code T}.
     *
     * @param accessor Predecessor {@code Accessor}.
     * @param <U>      First value of pair.
     * @return Composite accessor includes two accession.
     */
    <U> CompositeAccessor<Pair<U, T>> compose(Accessor<U> accessor);
}
