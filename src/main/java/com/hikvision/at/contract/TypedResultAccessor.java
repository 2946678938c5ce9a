/*
 * Turns an accessor that yields raw HTTP string responses into one that yields typed values. For
 * each response, the body is logged when debugging is on, wrapped with ResponseResult.parse and
 * passed to the ResultParser, and the result goes to the caller's callback. Parse failures,
 * runtime failures and failures reported by the underlying accessor are all logged as warnings and
 * then passed to the caller's onException.
 */
package com.hikvision.at.contract;

import com.hikvision.at.http.HttpResponse;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accession;
import com.hikvision.util.accessor.Accessor;

final class TypedResultAccessor<T> implements Accessor<T> {

    private static final String TAG = "TypedResultAccessor";

    private static final boolean DEBUG = Configuration.debug();

    private final Accessor<HttpResponse<String>> mResponseAccessor;
    private final ResultParser<T> mParser;

    private TypedResultAccessor(
            Accessor<HttpResponse<String>> accessor,
            ResultParser<T> parser) {
        mResponseAccessor = accessor;
        mParser = parser;
    }

    @Override
    public Accession access(final Callback<T> callback) {
        return mResponseAccessor.access(
                new Accessor.Callback<HttpResponse<String>>() {
                    @Override
                    public void onResult(HttpResponse<String> response) {
                        final T t;
                        try {
                            final String content = response.getResult();
                            if (DEBUG) Logger.d(TAG, "Response content:" + content);
                            // requireNonNull turns a null parse result into a RuntimeException, so
                            // a parser returning null is reported as a failure rather than
                            // delivered as a null value.
                            t = Objects.requireNonNull(mParser.parse(ResponseResult.parse(content)));
                        } catch (ContractException | RuntimeException e) {
                            // Failures go through this wrapper's own onException so they are
                            // logged the same way as transport failures. The return keeps onResult
                            // from also being called.
                            onException(e);
                            return;
                        }
                        // Kept outside the try, so an exception thrown by the caller's own
                        // onResult is not caught and reported back to the same caller as a second,
                        // failure callback.
                        callback.onResult(t);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.w(TAG, e);
                        callback.onException(e);
                    }
                }
        );
    }

    static <T> TypedResultAccessor<T> of(
            Accessor<HttpResponse<String>> accessor,
            ResultParser<T> parser) {
        return new TypedResultAccessor<T>(accessor, parser);
    }
}
