/*
 * Sends one HttpRequest through a NoHttp RequestQueue and reports the outcome to an
 * Accessor.Callback. The constructor converts the request into a NoHttp string request, with the
 * URL, method, timeouts, parameters and default SSL settings, and enqueues it right away. The
 * returned object exists only as the Accession handle. The listener then delivers either the
 * response body wrapped by Https.responseOf, or the failure mapped to TimeoutException,
 * NetworkException or AccessionException. Exactly one callback method is called per outcome.
 */
package com.hikvision.at.mc.contract;

import com.hikvision.at.contract.AccessionException;
import com.hikvision.at.contract.NetworkException;
import com.hikvision.at.contract.TimeoutException;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.http.HttpResponse;
import com.hikvision.at.http.Https;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.accessor.Accession;
import com.hikvision.util.accessor.Accessor;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

final class CompatHttpAccession implements Accession {
    private static final String TAG = CompatHttpAccession.class.getSimpleName();
    /**
     * Read once when the class loads. This calls Configuration.getInstance(), which builds the
     * shared Configuration from its Editor and closes further editing. The server URL must
     * therefore be configured before this class is first used.
     */
    private static final boolean DEBUG = Configuration.isDebug();

    private final Accessor.Callback<? super HttpResponse<String>> mCallback;

    private CompatHttpAccession(RequestQueue queue, HttpRequest request,
                                Accessor.Callback<? super HttpResponse<String>> callback) {
        mCallback = callback;
        Request<String> sourceRequest = parseRequestFrom(request);
        // The request is queued from inside the constructor, using this object's hash code as the
        // NoHttp "what" id. The listener ignores that id.
        queue.add(hashCode(), sourceRequest, onResponseListener());
        if (DEBUG) {
            Logger.d(TAG, "A request add to queue:" + sourceRequest);
            Logger.d(TAG, "Url of Request is:" + request.getUrl());
            Logger.d(TAG, "Params of Request is: " + keyValueDescription(sourceRequest));
        }
    }

    private OnResponseListener<String> onResponseListener() {
        return new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                // empty
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                mCallback.onResult(Https.responseOf(response.get()));
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Optional<? extends Exception> failure = Optionals.absent();
                try {
                    // Rethrows the stored exception so the catch clauses can sort it by type. If
                    // getException returned null, throw null raises NullPointerException, which
                    // falls into the general branch as an AccessionException.
                    throw response.getException();
                } catch (TimeoutError | SocketTimeoutException cause) {
                    failure = Optionals.present(new TimeoutException(cause));
                } catch (NetworkError | ConnectException cause) {
                    failure = Optionals.present(new NetworkException(cause));
                } catch (Exception cause) {
                    failure = Optionals.present(new AccessionException(cause));
                } finally {
                    // Every branch sets failure, so get() here has a value. The failure is logged
                    // on each call regardless of DEBUG, then forwarded to the callback.
                    Logger.d(TAG, "Response fail.", failure.get());
                    mCallback.onException(failure.get());
                }
            }

            @Override
            public void onFinish(int what) {
                // empty
            }
        };
    }

    static CompatHttpAccession of(RequestQueue queue, HttpRequest request, Accessor.Callback<? super HttpResponse<String>> callback) {
        return new CompatHttpAccession(queue, request, callback);
    }

    private static Request<String> parseRequestFrom(HttpRequest request) {
        Request<String> result = NoHttp.createStringRequest(request.getUrl().asString(), parseMethodFrom(request));
        // Converts Duration timeouts to int milliseconds by casting. For example, the default 30
        // seconds becomes 30000.
        result.setConnectTimeout((int) request.getConnectTimeout().toMillis());
        result.setReadTimeout((int) request.getReadTimeout().toMillis());
        result.add(request.getParam().asMap());
        defaultSSLApplyTo(result);
        return result;
    }

    private static RequestMethod parseMethodFrom(HttpRequest request) {
        // Maps the request's method enum by constant name. A null method fails at requireNonNull,
        // and a name with no RequestMethod constant makes valueOf throw IllegalArgumentException.
        return RequestMethod.valueOf(Objects.requireNonNull(request.getMethod()).name());
    }

    private static void defaultSSLApplyTo(Request<?> defaultRequest) {
        defaultRequest.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        defaultRequest.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /**
     * Joins the parameters as key=value pairs separated by "&" and then removes the trailing "&".
     * For example, a=1 and b=2 give "a=1&b=2&", which becomes "a=1&b=2". With no parameters,
     * lastIndexOf returns -1 and the empty string is returned.
     */
    private static String keyValueDescription(Request<?> request) {
        StringBuilder result = new StringBuilder();
        MultiValueMap<String, Object> paramKeyValues = request.getParamKeyValues();
        for (String key : paramKeyValues.keySet()) {
            result.append(key);
            result.append("=");
            result.append(paramKeyValues.getValue(key));
            result.append("&");
        }
        int lastIndex = result.lastIndexOf("&");
        if (lastIndex >= 0) {
            result.delete(lastIndex, result.length());
        }
        return result.toString();
    }
}
