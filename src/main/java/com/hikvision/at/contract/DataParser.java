/*
 * Turns the data part of a response into a value of type T.
 */
package com.hikvision.at.contract;

public interface DataParser<T> {

    T parse(ResponseData data);

}
