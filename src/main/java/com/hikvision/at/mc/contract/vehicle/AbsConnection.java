/*
 * Base for the vehicle HTTP calls: a subclass supplies request parameters through asMap and a
 * JSON-to-result conversion through parse(JSONObject). This class joins them with the POST request
 * that HttpInterface registers for the subclass's class, producing an Accessor whose parser routes
 * response data back into parse.
 */
package com.hikvision.at.mc.contract.vehicle;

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

    @Override
    public HttpRequest asRequest() {
        // Looks up the enum constant by this object's runtime class, so a subclass without an
        // HttpInterface entry fails here with IllegalArgumentException.
        return HttpInterface.of(this).toSupplyRequest()
                .get().param(asParam());
    }

    @Override
    public Accessor<T> asAccessor() {
        return Contracts.typedResultAccessorOf(asRequest(),
                Contracts.generalResultParserOf(dataParser()));
    }

    abstract Map<String, Object> asMap();

    abstract T parse(JSONObject jo);

    T parse(final ResponseData data) {
        // Null data, or any RuntimeException from the subclass parse, is reported as a
        // ParseException carrying the raw data text.
        try {
            return parse(Objects.requireNonNull(data).asJSONObject());
        } catch (final RuntimeException e) {
            throw new ParseException(
                    "Cannot parse response data:" + data, e);
        }
    }

    private HttpParam asParam() {
        return Https.paramOfMap(asMap());
    }

    private DataParser<T> dataParser() {
        return new DataParser<T>() {
            @Override
            public T parse(final ResponseData data) {
                return AbsConnection.this.parse(data);
            }
        };
    }
}
