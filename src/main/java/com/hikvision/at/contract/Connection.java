/*
 * Gives a request both as its HTTP request and as an Accessor of results.
 */
package com.hikvision.at.contract;

import com.hikvision.at.http.HttpRequest;
import com.hikvision.util.accessor.Accessor;

public interface Connection<T> {

    HttpRequest asRequest();

    Accessor<T> asAccessor();

}
