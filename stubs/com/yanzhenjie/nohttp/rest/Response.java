// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

import java.util.List;
import java.util.Map;

public final class Response<T> {
    private final Request<T> mRequest;
    private final int mResponseCode;
    private final Map<String, List<String>> mHeaders;
    private final T mResult;
    private final Exception mException;

    Response(Request<T> request, int responseCode, Map<String, List<String>> headers, T result,
             Exception exception) {
        mRequest = request;
        mResponseCode = responseCode;
        mHeaders = headers;
        mResult = result;
        mException = exception;
    }

    public Request<T> request() {
        return mRequest;
    }

    /** @return True when a reply arrived, whatever its status code. */
    public boolean isSucceed() {
        return mException == null;
    }

    public int responseCode() {
        return mResponseCode;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
