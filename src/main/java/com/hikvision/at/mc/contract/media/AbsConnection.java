/*
 * Base for connection objects that describe a POST call and can be run as an Accessor. asRequest
 * finds the HttpInterface registered for the concrete class, takes its prebuilt request and adds
 * the subclass's asMap entries as parameters. asAccessor wraps that request with a general result
 * parser whose data step calls back into the subclass's parse(JSONObject).
 */
package com.hikvision.at.mc.contract.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.Connection;
import com.hikvision.at.contract.DataParser;
import com.hikvision.at.contract.ParseException;
import com.hikvision.at.contract.ResponseData;
import com.hikvision.at.http.HttpParam;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.http.Https;
import com.hikvision.at.mc.contract.Contracts;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accessor;

import java.util.Map;

abstract class AbsConnection<T> implements Connection<T> {

    @NonNull
    @Override
    public HttpRequest asRequest() {
        // Throws IllegalArgumentException when the runtime class has no entry in HttpInterface.
        return HttpInterface.of(this).toSupplyRequest().get().param(asParam());
    }

    @NonNull
    @Override
    public Accessor<T> asAccessor() {
        return Contracts.typedResultAccessorOf(asRequest(),
                Contracts.generalResultParserOf(dataParser()));
    }

    @NonNull
    abstract Map<String, Object> asMap();

    @NonNull
    abstract T parse(@Nullable JSONObject data);

    /**
     * A null data or any RuntimeException from the subclass's parsing is rethrown as
     * ParseException. For a null input the message ends in "data:null".
     */
    @NonNull
    T parse(@NonNull ResponseData data) {
        try {
            return parse(Objects.requireNonNull(data).asJSONObject());
        } catch (RuntimeException e) {
            throw new ParseException("Cannot parse response data:" + data, e);
        }
    }

    @NonNull
    private HttpParam asParam() {
        return Https.paramOfMap(asMap());
    }

    @NonNull
    private DataParser<T> dataParser() {
        return new DataParser<T>() {

            @NonNull
            @Override
            public T parse(@NonNull ResponseData data) {
                return AbsConnection.this.parse(data);
            }
        };
    }

}
