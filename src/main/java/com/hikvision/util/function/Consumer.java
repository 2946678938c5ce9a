package com.hikvision.util.function;

/**
 * 与Java 8 {@link java.util.function.Consumer}作用一致。
 *
 * @param <T> Type of consumed object.
 */
public interface Consumer<T> {
    /** the consumer accepts the given param. */
    void accept(T t);
}
