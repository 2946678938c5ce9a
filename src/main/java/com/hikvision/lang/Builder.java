/*
 * Single-method factory whose build() returns a value of type T.
 */
package com.hikvision.lang;

public interface Builder<T> {

    T build();

}
