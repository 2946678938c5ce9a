package com.hikvision.util.function;

/**
 * 与Java {@link java.util.function.Function}作用一致。<br/>
 *
 * @param <T> the type of the params for implementation.
 * @param <R> the type of result for implementation.
 */
@SuppressWarnings("JavadocReference")
public interface Function<T, R> {
    /**
     * @param t the input parameter.
     * @return function will return a result of it implements by {@code t}.
     */
    R apply(T t);

    /**
     * 继承自{@link Object#equals(Object)}的方法.<br/>
     * @param object any object.
     * @return equality.
     */
    @Override
    boolean equals(Object object);
}
