/*
 * Result parser that says which results it handles and chains with other parsers.
 */
package com.hikvision.at.contract;

public interface CompositeResultParser<T> extends ResultParser<T> {

    boolean support(ResponseResult result);

    CompositeResultParser<T> compose(ResultParser<T> before);

    CompositeResultParser<T> andThen(ResultParser<T> after);

}
