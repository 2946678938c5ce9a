// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the server could not be reached.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
