package com.hikvision.util;

/**
 * The encapsulation implementation of {@code <T>}.
 *
 * @param <T> The type of value.
 */
interface Wrapper<T> {

    /**
     * Get the value of {@code T}.
     *
     * @return The value of {@code T}.
     */
    T get();
}
