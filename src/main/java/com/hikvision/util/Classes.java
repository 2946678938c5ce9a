/*
 * Static helpers for types: the private constructor always throws, so the class is never
 * instantiated.
 */
package com.hikvision.util;

import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * 类型的工具方法。
 */
public abstract class Classes {

    private Classes() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 返回对象的运行时类型，类型参数与对象一致。
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> classOf(T object) {
        // A null object throws NullPointerException here; getClass is typed only by erasure, hence
        // the unchecked cast to Class<T>.
        return (Class<T>) object.getClass();
    }

}
