// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): entry point; requests run on HttpURLConnection.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public final class NoHttp {
    private static InitializationConfig sConfig;
    private static RequestQueue sRequestQueue;

    private NoHttp() {
    }

    public static synchronized void initialize(Context context) {
        sConfig = new InitializationConfig(context);
    }

    /** @return The settings given to {@link #initialize}, or null before it. */
    public static synchronized InitializationConfig getInitializeConfig() {
        // NoHttp itself throws here when initialize has not been called; this stub returns null,
        // and its request queues run without initialize at all.
        return sConfig;
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null) {
            sRequestQueue = newRequestQueue();
        }
        return sRequestQueue;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }
}
