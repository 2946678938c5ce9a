// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): callbacks of a queued request (main thread).
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
