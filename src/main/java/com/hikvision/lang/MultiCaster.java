package com.hikvision.lang;

/**
 * A class can be casted to other type.
 */
interface MultiCaster {

    /**
     * Whether the takes can be cast to another one.
     *
     * @param dest The destination type to cast.
     *
     * @return {@code true} if can be cast to the target, else {@code false}.
     */
    boolean is(/*@NonNull*/ Class<?> dest);

    /**
     * Cast this to an object with the target.
     *
     * @param dest The destination type to cast.
     * @param <T>  The destination type to cast.
     *
     * @return A {@code T} instance.
     */
    <T> T as(/*@NonNull*/ Class<T> dest);

    /**
     * Whether this may be cast to the destination.
     *
     * @param dest The destination type to cast.
     *
     * @return {@code true} if this may be cast to the target, else {@code false}.
     *
     * @see #as(Class)
     */
    boolean mayAs(Class<?> dest);

}
