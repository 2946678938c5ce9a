/*
 * Sends one HttpRequest through a NoHttp RequestQueue and reports the outcome to an Accessor
 * callback. The constructor converts the request into a NoHttp string request and enqueues it
 * right away, so calling of starts the call. The listener maps success to an HttpResponse and maps
 * failure to a timeout, network or general accession exception. Conversion sets both timeouts, a
 * default TLS socket factory and a JSON body built from the parameters.
 */
package com.hikvision.at.http;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.AccessionException;
import com.hikvision.at.contract.Configuration;
import com.hikvision.at.contract.NetworkException;
import com.hikvision.at.contract.TimeoutException;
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
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

final class HttpAccession implements Accession {
    private static final String TAG = "HttpAccession";
    private static final boolean DEBUG = Configuration.debug();

    /**
     * Receives the result or the wrapped failure from the listener below.
     */
    private final Accessor.Callback<? super HttpResponse<String>> mCallback;

    private HttpAccession(RequestQueue requestQueue,
                          HttpRequest httpRequest,
                          Accessor.Callback<? super HttpResponse<String>> callback) {
        mCallback = callback;
        Request<String> request = parseRequestFrom(httpRequest);
        // The object's hashCode serves as the "what" tag NoHttp hands back to each listener
        // method; the listener here ignores it.
        requestQueue.add(hashCode(), request, onResponseListener());
    }

    private OnResponseListener<String> onResponseListener() {
        return new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                mCallback.onResult(HttpResponse.of(response));
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Optional<? extends Exception> wrappedException = Optionals.absent();
                try {
                    // Rethrowing the response's exception lets the catch clauses sort it by type.
                    // Socket or NoHttp timeouts become TimeoutException, connection or NoHttp
                    // network errors become NetworkException, and anything else becomes
                    // AccessionException. If getException returns null, the throw raises a
                    // NullPointerException, which lands in the last catch.
                    throw response.getException();
                } catch (SocketTimeoutException | TimeoutError e) {
                    wrappedException = Optionals.present(new TimeoutException(e));
                } catch (ConnectException | NetworkError e) {
                    wrappedException = Optionals.present(new NetworkException(e));
                } catch (Exception e) {
                    wrappedException = Optionals.present(new AccessionException(e));
                } finally {
                    // The finally block logs and forwards whichever wrapper a catch clause set.
                    Logger.d(TAG, "Response fail.", wrappedException.get());
                    mCallback.onException(wrappedException.get());
                }
            }

            @Override
            public void onFinish(int what) {
            }
        };
    }

    static HttpAccession of(RequestQueue queue,
                            HttpRequest httpRequest,
                            Accessor.Callback<? super HttpResponse<String>> callback) {
        return new HttpAccession(queue, httpRequest, callback);
    }

    private static Request<String> parseRequestFrom(HttpRequest request) {
        Request<String> httpRequest =
                NoHttp.createStringRequest(request.getUrl().asString(), parseMethodFrom(request));
        // Durations become int milliseconds for NoHttp's setters; a 15-second timeout becomes
        // 15000.
        httpRequest.setConnectTimeout((int) request.getConnectTimeout().toMillis());
        httpRequest.setReadTimeout((int) request.getReadTimeout().toMillis());
        defaultSSLApplyTo(httpRequest);

        Map<String, Object> requestParams = request.getParam().asMap();

        // The parameters are sent as a JSON request body.
        String requestBodyToJson = new JSONObject(requestParams).toJSONString();
        // The JSON body is set for every HTTP method, GET included.
        httpRequest.setDefineRequestBodyForJson(requestBodyToJson);

        if (DEBUG) {
            Logger.d(TAG, "A request add in request queue: " + httpRequest.url());
            Logger.d(TAG, "The request params: " + requestBodyToJson);
        }

        return httpRequest;
    }

    private static RequestMethod parseMethodFrom(HttpRequest request) {
        // The method is looked up in NoHttp's RequestMethod by name, so valueOf throws
        // IllegalArgumentException if no constant there has that name.
        HttpMethod method = Objects.requireNonNull(request.getMethod());
        return RequestMethod.valueOf(method.name());
    }

    private static void defaultSSLApplyTo(Request<?> request) {
        try {
            // Calling init with null managers and a null random source makes the context use the
            // platform's default key managers, trust managers and SecureRandom. The default
            // hostname verifier is applied alongside it.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            request.setSSLSocketFactory(sslContext.getSocketFactory());
            request.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Checked SSL setup failures become an unchecked RuntimeException, so parseRequestFrom
            // and the constructor declare no exceptions.
            throw new RuntimeException(e);
        }
    }

    private static String keyValueDescription(Request<?> request) {
        // Joins the request's parameter pairs as key=value, each followed by '&', then deletes
        // from the last '&' to the end. With no keys, lastIndexOf returns -1 and nothing is
        // deleted.
        StringBuilder builder = new StringBuilder();
        MultiValueMap<String, Object> map = request.getParamKeyValues();
        for (final String key : map.keySet()) {
            builder.append(key).append("=").append(map.getValue(key)).append("&");
        }
        int last = builder.lastIndexOf("&");
        if (last >= 0) builder.delete(last, builder.length());
        return builder.toString();
    }
}
