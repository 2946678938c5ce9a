/*
 * Turns a subclass's parameters into an HTTP request and the server's reply into a typed result.
 * asRequest looks up the HttpInterface registered for the concrete subclass and adds the entries
 * from asMap as parameters. asAccessor pairs that request with a parser that sends response data
 * back into parse(ResponseData). That method unwraps the JSON and hands it to the subclass's
 * parse(JSONObject).
 */
package com.hikvision.at.mc.contract.res;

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

import javax.annotation.Nonnull;

abstract class AbsConnection<T> implements Connection<T> {

    /**
     * Constructs a {@code AbsConnection}.
     */
    AbsConnection() {

    }

    @Nonnull
    @Override
    public HttpRequest asRequest() {
        // of throws IllegalArgumentException unless the concrete class, such as ResourceCreation,
        // is registered in HttpInterface; the request starts from the template that interface
        // built once.
        return HttpInterface.of(this).toSupplyRequest().get().param(asParam());
    }

    @Nonnull
    @Override
    public Accessor<T> asAccessor() {
        return Contracts.typedResultAccessorOf(asRequest(), Contracts.generalResultParserOf(dataParser()));
    }

    @Nonnull
    T parse(ResponseData data) {
        final T result;

        try {
            // Any RuntimeException becomes a ParseException with the data's text and the cause,
            // including a NullPointerException on null data or a failure in the subclass parse.
            result = parse(Objects.requireNonNull(data).asJSONObject());
        } catch (RuntimeException e) {
            throw new ParseException("Cannot parse response data:" + data, e);
        }

        return result;
    }

    @Nonnull
    abstract Map<String, Object> asMap();

    @Nonnull
    abstract T parse(@Nonnull JSONObject jsonRes);

    @Nonnull
    private HttpParam asParam() {
        return Https.paramOfMap(asMap());
    }

    @Nonnull
    private DataParser<T> dataParser() {
        return new DataParser<T>() {
            @Nonnull
            @Override
            public T parse(@Nonnull ResponseData data) {
                // The qualified call reaches the outer parse(ResponseData), not this anonymous
                // method, which would recurse.
                return AbsConnection.this.parse(data);
            }
        };
    }

}
