/*
 * Turns a whole response result into a value, or throws ContractException.
 */
package com.hikvision.at.contract;

public interface ResultParser<T> {

    T parse(ResponseResult result) throws ContractException;

}
