// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): connecting or reading timed out.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
