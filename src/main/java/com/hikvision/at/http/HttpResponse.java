/*
 * Wraps the result of a completed HTTP request, built either from a NoHttp Response's value or
 * directly from a result.
 */
package com.hikvision.at.http;

import com.yanzhenjie.nohttp.rest.Response;

public final class HttpResponse<T> {
    private final T mResult;

    private HttpResponse(T result) {
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    static <T> HttpResponse<T> of(Response<T> response) {
        return new HttpResponse<>(response.get());
    }

    static <T> HttpResponse<T> of(T result) {
        return new HttpResponse<>(result);
    }
}
