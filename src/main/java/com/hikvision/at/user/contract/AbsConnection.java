/*
 * Base for every user-service call: a subclass supplies its request fields as a map and turns a
 * response JSON object into its result. asRequest finds the POST request fixed for the subclass in
 * HttpInterface and attaches the map as parameters. asAccessor pairs that request with a general
 * result parser that wraps parse. It then passes both to the configured connector, which returns
 * the accessor callers use to run the call.
 */
package com.hikvision.at.user.contract;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.CompositeResultParser;
import com.hikvision.at.contract.Configuration;
import com.hikvision.at.contract.Connection;
import com.hikvision.at.contract.DataParser;
import com.hikvision.at.contract.ParseException;
import com.hikvision.at.contract.ResourceContract;
import com.hikvision.at.contract.ResponseData;
import com.hikvision.at.http.HttpParam;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.http.Https;
import com.hikvision.util.Objects;
import com.hikvision.util.accessor.Accessor;

import java.util.Map;

abstract class AbsConnection<T> implements Connection<T> {

    @Override
    public HttpRequest asRequest() {
        return HttpInterface.of(this).toSupplyRequest().get().param(asParam());
    }

    @Override
    public Accessor<T> asAccessor() {
        HttpRequest request = asRequest();
        CompositeResultParser parser = com.hikvision.at.contract.Contracts.generalResultParserOf(dataParser());
        return Configuration.connector().connect(ResourceContract.of(request, parser));
    }

    T parse(ResponseData data) {
        // Any runtime failure, including a null data or an error thrown in a subclass parse, is
        // rethrown as ParseException with the data text in the message.
        try {
            return parse(Objects.requireNonNull(data).asJSONObject());
        } catch (RuntimeException e) {
            throw new ParseException("Cannot parse response data:" + data, e);
        }
    }

    abstract Map<String, Object> asMap();

    abstract T parse(JSONObject data);

    private HttpParam asParam() {
        return Https.paramOfMap(asMap());
    }

    private DataParser<T> dataParser() {
        return new DataParser<T>() {
            @Override
            public T parse(ResponseData data) {
                return AbsConnection.this.parse(data);
            }
        };
    }
}
