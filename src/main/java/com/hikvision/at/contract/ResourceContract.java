/*
 * Pairs an HTTP request with the parser for its result; the default Connector reads both to build
 * an Accessor.
 */
package com.hikvision.at.contract;

import com.hikvision.at.http.HttpRequest;

public final class ResourceContract<T> {

    private final HttpRequest mHttpRequest;
    private final ResultParser<T> mResultParser;

    private ResourceContract(HttpRequest httpRequest, ResultParser<T> resultParser) {
        mHttpRequest = httpRequest;
        mResultParser = resultParser;
    }

    public HttpRequest getHttpRequest() {
        return mHttpRequest;
    }

    public ResultParser<T> getResultParser() {
        return mResultParser;
    }

    /**
     * Stores both values as given, without null checks.
     */
    public static <T> ResourceContract<T> of(HttpRequest httpRequest, ResultParser<T> resultParser) {
        return new ResourceContract<>(httpRequest, resultParser);
    }
}
