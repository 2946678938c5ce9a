/*
 * Turns a raw HTTP string response from another Accessor into a typed result. It parses the body
 * as JSON, normalizes its shape with compatJSONResult, and hands it to a ResultParser through
 * ResponseResult. Parse errors, contract errors and a null parse result all reach the caller's
 * onException. Failures from the underlying accessor are passed on unchanged.
 */
package com.hikvision.at.mc.contract;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.ContractException;
import com.hikvision.at.contract.ResponseResult;
import com.hikvision.at.contract.ResultParser;
import com.hikvision.at.http.HttpResponse;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Condition;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accession;
import com.hikvision.util.accessor.Accessor;

final class CompatResultAccessor<T> implements Accessor<T> {
    private static final String TAG = CompatResultAccessor.class.getSimpleName();
    /**
     * Off, so response bodies are not written to the log.
     */
    private static final boolean DEBUG = false;

    private final Accessor<HttpResponse<String>> mResponseAccessor;
    private final ResultParser<T> mParser;

    private CompatResultAccessor(Accessor<HttpResponse<String>> responseAccessor, ResultParser<T> parser) {
        mResponseAccessor = responseAccessor;
        mParser = parser;
    }

    @Override
    public Accession access(final Accessor.Callback<T> resultCallback) {
        return mResponseAccessor.access(new Accessor.Callback<HttpResponse<String>>() {

            @Override
            public void onResult(HttpResponse<String> value) {
                Exception failure = null;
                T result = null;
                try {
                    String responseContent = value.getResult();
                    if (DEBUG) {
                        Logger.d(TAG, "Response content:" + responseContent);
                    }
                    JSONObject responseFormat = JSONObject.parseObject(responseContent);
                    responseFormat = compatJSONResult(responseFormat);
                    result = mParser.parse(ResponseResult.parse(responseFormat.toJSONString()));
                    // A null parse result throws here, leaving result null, so the finally block
                    // reports it as a failure.
                    Objects.requireNonNull(result);
                } catch (RuntimeException | ContractException cause) {
                    failure = cause;
                } finally {
                    // Decides by result rather than by failure. Any path that leaves result null,
                    // including the requireNonNull check, goes to onException.
                    if (result == null) {
                        onException(failure);
                    } else {
                        resultCallback.onResult(result);
                    }
                }
            }

            @Override
            public void onException(Exception reason) {
                resultCallback.onException(reason);
            }
        });
    }

    static <T> CompatResultAccessor<T> of(Accessor<HttpResponse<String>> responseAccessor, ResultParser<T> parser) {
        return new CompatResultAccessor<>(responseAccessor, parser);
    }

    private static JSONObject compatJSONResult(JSONObject source) {
        // Uses the nested "result" object when present, otherwise the root. Edits below therefore
        // change that nested object in place.
        JSONObject result = JSONs.optJSONObject(source, "result").or(source);
        if (Condition.of(result.containsKey("success")).isInvalid()) {
            // When the object has no success key, success is derived from code. A code of "200"
            // gives true; any other code gives false.
            result.put("success", JSONs.getString(result, "code").equals("200"));
        }
        try {
            // A missing, null or non-object "data" is replaced by an empty object and a warning is
            // logged. For example, {"code":"200","data":null} becomes
            // {"code":"200","data":{},"success":true}.
            Objects.requireNonNull(result.getJSONObject("data"));
        } catch (Exception cause) {
            Logger.w(TAG, cause);
            result.put("data", new JSONObject());
        }
        return result;
    }
}
