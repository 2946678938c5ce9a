/*
 * Builds Accessor objects that send an HttpRequest through the NoHttp request queue and turn the
 * string response into a typed result through a ResultParser. typedResultAccessorOf chains
 * responseAccessorOf into typedResultAccessorCompose, which hands both pieces to
 * CompatResultAccessor. generalResultParserOf only forwards to the shared contract helper of the
 * same name. The class keeps no state and cannot be instantiated.
 */
package com.hikvision.at.mc.contract;

import android.support.annotation.NonNull;

import com.hikvision.at.contract.CompositeResultParser;
import com.hikvision.at.contract.DataParser;
import com.hikvision.at.contract.ResultParser;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.http.HttpResponse;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accession;
import com.hikvision.util.accessor.Accessor;
import com.yanzhenjie.nohttp.NoHttp;

public abstract class Contracts {

    /**
     * Throws even when reached through reflection, so no instance can ever exist and every member
     * must stay static.
     */
    private Contracts() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(
                getClass() + " cannot be instantiated.");
    }

    @NonNull
    public static <T> Accessor<T> typedResultAccessorOf(
            @NonNull final HttpRequest httpRequest,
            @NonNull final ResultParser<T> resultParser) {
        return typedResultAccessorCompose(responseAccessorOf(httpRequest), resultParser);
    }

    @NonNull
    public static <T> Accessor<T> typedResultAccessorCompose(
            @NonNull final Accessor<HttpResponse<String>> httpResponseAccessor,
            @NonNull final ResultParser<T> resultParser) {
        return CompatResultAccessor.of(httpResponseAccessor, resultParser);
    }

    @NonNull
    public static <T> CompositeResultParser<T> generalResultParserOf(
            @NonNull final DataParser<T> dataParser) {
        return com.hikvision.at.contract.Contracts.generalResultParserOf(dataParser);
    }

    /**
     * The request is checked once when the accessor is built. Each later call to access asks
     * CompatHttpAccession for a new accession on the global NoHttp queue, so one accessor can
     * issue the same request more than once.
     */
    @NonNull
    static Accessor<HttpResponse<String>> responseAccessorOf(
            @NonNull final HttpRequest httpRequest) {
        Objects.requireNonNull(httpRequest);
        return new Accessor<HttpResponse<String>>() {
            @Override
            public Accession access(@NonNull final Callback<HttpResponse<String>> callback) {
                Objects.requireNonNull(callback);
                // The wrapping callback passes results and exceptions to the caller's callback
                // unchanged.
                return CompatHttpAccession.of(
                        NoHttp.getRequestQueueInstance(), httpRequest,
                        new Callback<HttpResponse<String>>() {
                            @Override
                            public void onResult(HttpResponse<String> data) {
                                callback.onResult(data);
                            }

                            @Override
                            public void onException(Exception e) {
                                callback.onException(e);
                            }
                        });
            }
        };
    }

}
