/*
 * Static entry point that sends HttpRequest objects through the NoHttp library's shared request
 * queue, initialising NoHttp with the application context the first time a queue is needed.
 * responseAccessorOf wraps a request in an Accessor. Each access call builds an HttpAccession over
 * that queue and request, then forwards its result or exception to the caller's callback. Whether
 * NoHttp is ready is cached in a static flag, and paramOfMap and responseOf only delegate to the
 * HttpParam and HttpResponse factories.
 */
package com.hikvision.at.http;

import android.content.Context;

import com.hikvision.app.Apps;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Condition;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accession;
import com.hikvision.util.accessor.Accessor;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.Map;

public final class Https {
    // Cannot be instantiated.
    private Https() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    private static final String TAG = "Https";

    /**
     * Once this becomes true it is never reset, so later checks skip the NoHttp query.
     */
    private static boolean sNoHttpInitialized;

    /**
     * Returns the cached true at once; otherwise asks NoHttp for its initialise config, and a
     * missing config or any Throwable from that query counts as not initialised.
     */
    private static boolean isNoHttpInitialized() {
        if (sNoHttpInitialized) {
            return true;
        }

        // Have to catch exception globally.
        try {
            // Check again.
            sNoHttpInitialized = NoHttp.getInitializeConfig() != null;
        } catch (Throwable t) {
            // The failure is logged and reported as not initialised, so primaryRequestQueue goes
            // on to call NoHttp.initialize instead of failing.
            Logger.w(TAG, t);
            sNoHttpInitialized = false;
        }
        return sNoHttpInitialized;
    }

    /**
     * Creates a immutable {@link HttpParam param} through the given {@code map}.
     * 
     * @param map
     *            The map.
     * @return The param.
     */
    public static HttpParam paramOfMap(final Map<String, Object> map) {
        return HttpParam.ofMap(map);
    }

    public static <T> HttpResponse<T> responseOf(final T body) {
        return HttpResponse.of(body);
    }

    static Context appContext() {
        return Apps.appContext();
    }

    private static RequestQueue primaryRequestQueue() {
        if (Condition.of(isNoHttpInitialized()).isInvalid()) {
            NoHttp.initialize(appContext());
        }
        // The queue is NoHttp's shared instance, so every accessor made here goes through the same
        // queue.
        return NoHttp.getRequestQueueInstance();
    }

    public static Accessor<HttpResponse<String>> responseAccessorOf(final HttpRequest request) {
        // A null request is rejected here, before primaryRequestQueue can start NoHttp
        // initialisation.
        Objects.requireNonNull(request);
        return responseAccessorOf(primaryRequestQueue(), request);
    }

    private static Accessor<HttpResponse<String>> responseAccessorOf(
            final RequestQueue requester,
            final HttpRequest request) {
        // Building the accessor sends nothing; each access call makes a new HttpAccession with the
        // same queue and request, so calling access twice handles the request twice.
        return new Accessor<HttpResponse<String>>() {

            @Override
            public Accession access(final Callback<HttpResponse<String>> callback) {
                Objects.requireNonNull(callback);
                // The caller's callback is not handed on directly; this wrapper passes each result
                // and exception to it unchanged.
                return HttpAccession.of(requester, request, new Callback<HttpResponse<String>>() {

                    @Override
                    public void onResult(final HttpResponse<String> result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onException(final Exception e) {
                        callback.onException(e);
                    }
                });
            }

        };
    }
}
