package com.hikvision.util.function;

/**
 * 作用与Java 8的{@link java.util.function.Supplier}一致。
 *
 * @param <T> the type that {@code this#get} implement
 */
public interface Supplier<T> {
    /** @see Supplier */
    T get();
}
