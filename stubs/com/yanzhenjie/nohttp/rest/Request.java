// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): one HTTP request, sent with HttpURLConnection.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.tools.LinkedMultiValueMap;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class Request<T> {
    private final String mUrl;
    private final RequestMethod mMethod;
    private final MultiValueMap<String, Object> mParams = new LinkedMultiValueMap<>();
    private int mConnectTimeout = 10_000;
    private int mReadTimeout = 10_000;
    private SSLSocketFactory mSSLSocketFactory;
    private HostnameVerifier mHostnameVerifier;
    private String mBody;
    private String mBodyContentType;

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /** Turns the reply's bytes into the result. */
    public abstract T parseResponse(Map<String, List<String>> headers, byte[] body);

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        mSSLSocketFactory = socketFactory;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        mHostnameVerifier = hostnameVerifier;
    }

    public void setDefineRequestBodyForJson(String json) {
        mBody = json;
        mBodyContentType = "application/json; charset=utf-8";
    }

    public void add(String key, Object value) {
        mParams.add(key, value);
    }

    public void add(Map<String, ?> params) {
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            mParams.add(entry.getKey(), entry.getValue());
        }
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return mParams;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    /**
     * @return The address the request goes to: the parameters are in its query unless they go in
     * the body (a method with a body and no body of its own).
     */
    public String url() {
        if (mMethod.allowRequestBody() && mBody == null || mParams.isEmpty()) {
            return mUrl;
        }
        return mUrl + (mUrl.contains("?") ? "&" : "?") + encodedParams();
    }

    private String encodedParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (String key : mParams.keySet()) {
                for (Object value : mParams.getValues(key)) {
                    if (builder.length() > 0) builder.append('&');
                    // Every value is sent as the text of String.valueOf, so a File becomes its
                    // path in the form or query; NoHttp itself sends File parameters as a
                    // multipart/form-data upload.
                    builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return builder.toString();
    }

    /** Sends the request on the calling thread. */
    Response<T> execute() {
        HttpURLConnection connection = null;
        try {
            // NoHttp itself keeps cookies across requests and can answer from its cache; this stub
            // stores and sends no cookies and uses no cache, so each call goes to the network.
            connection = (HttpURLConnection) new URL(url()).openConnection();
            if (connection instanceof HttpsURLConnection) {
                if (mSSLSocketFactory != null) ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLSocketFactory);
                if (mHostnameVerifier != null) ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            connection.setRequestMethod(mMethod.name());
            connection.setInstanceFollowRedirects(true);
            byte[] body = null;
            if (mMethod.allowRequestBody()) {
                if (mBody != null) {
                    body = mBody.getBytes("UTF-8");
                    connection.setRequestProperty("Content-Type", mBodyContentType);
                } else {
                    body = encodedParams().getBytes("UTF-8");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=utf-8");
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) headers.put(entry.getKey(), entry.getValue());
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            return new Response<>(this, code, headers, parseResponse(headers, bytes), null);
        } catch (SocketTimeoutException e) {
            return failure(new TimeoutError("Timed out: " + mUrl, e));
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            return failure(new NetworkError("Cannot reach: " + mUrl, e));
        } catch (Exception e) {
            return failure(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private Response<T> failure(Exception e) {
        return new Response<>(this, -1, new TreeMap<String, List<String>>(), null, e);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public String toString() {
        return mMethod + " " + url();
    }
}
