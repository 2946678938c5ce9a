/*
 * Wraps a paged JSON object holding "list", "lastId" and "total", and converts it into a typed
 * Link or a LinkResult. The constructor reads all three keys up front. asTypedLink maps each array
 * entry through a parser supplied by the caller and uses lastId as the tail node. asLinkResult
 * adds the caller's expectation and the total. The static to... methods return these conversions
 * as composable functions, and toParseLinkResult places CREATOR's JSONObject-to-JsonLink step in
 * front of them.
 */
package com.hikvision.at.contract.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.util.Link;
import com.hikvision.at.contract.util.LinkExpectation;
import com.hikvision.at.contract.util.LinkResult;
import com.hikvision.at.idea.Id;
import com.hikvision.at.util.JSONs;
import com.hikvision.at.util.JsonCaster;
import com.hikvision.math.BigIntegers;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;

import java.math.BigInteger;
import java.util.List;

public final class JsonLink {

    /**
     * Builds a JsonLink from a raw JSONObject; toParseLinkResult uses it as the first step of its
     * chain.
     */
    public static final JsonCaster.DefaultCreator<JsonLink> CREATOR = new JsonCaster.DefaultCreator<JsonLink>() {
        @Override
        public JsonLink createFrom(JSONObject jsonObject) {
            return new JsonLink(jsonObject);
        }
    };

    private final JSONArray mJSONArray;
    private final Id mLastId;
    private final BigInteger mTotalDataSize;

    /**
     * "total" is taken with get() and no presence check, so every input is expected to carry it;
     * the long is widened to a BigInteger.
     */
    private JsonLink(JSONObject jsonObject) {
        //noinspection OptionalGetWithoutIsPresent
        mTotalDataSize = JSONs.optLong(jsonObject, "total")
                .map(BigIntegers.toValueOfLong())
                .get();
        mJSONArray = JSONs.getJSONArray(jsonObject, "list");
        // lastId is read only for a non-empty list, which matches Link.ofUncertain's rule that
        // empty data has no tail. A non-empty list without lastId leaves this null, and
        // ofUncertain then fails its null check on the tail.
        mLastId = mJSONArray.isEmpty() ?
                null :
                JSONs.optLong(jsonObject, "lastId")
                        .map(Id.<Long>toValueOfLong())
                        .orNull();
    }

    public <E> Link<E> asTypedLink(
            Function<? super JSONObject, ? extends E> parser) {
        // The stored array is parsed again on every call, so one JsonLink can produce links of
        // different element types through different parsers.
        return Link.ofUncertain(
                //noinspection OptionalGetWithoutIsPresent
                Optionals.present(mJSONArray)
                        .map(JSONs.<E>toAsTypedList(parser))
                        .get(),
                Optionals.optional(mLastId)
                        .map(Link.<E>toBuildNodeOfId())
                        .orNull()
        );
    }

    public <E> LinkResult<E> asLinkResult(
            Function<? super JSONObject, ? extends E> parser,
            LinkExpectation<E> expectation) {
        // The expectation supplies the previous link and the expected page size; this page becomes
        // the additional part, and the total comes from the "total" key.
        return LinkResult.<E>builder()
                .expectation(expectation)
                .additional(asTypedLink(parser))
                .totalDataSize(mTotalDataSize)
                .build();
    }

    public static <E> CompositeFunction<JsonLink, Link<E>> toAsTypedLink(
            final Function<? super JSONObject, ? extends E> parser) {
        return new DefaultFunction<JsonLink, Link<E>>() {
            @Override
            protected Link<E> applyValue(JsonLink jsonLink) {
                return jsonLink.asTypedLink(parser);
            }
        };
    }

    public static <E> CompositeFunction<JSONObject, LinkResult<E>> toParseLinkResult(
            Function<JSONObject, E> parser, LinkExpectation<E> expectation) {
        // Composes two steps: JSONObject to JsonLink through CREATOR, then JsonLink to LinkResult
        // through toAsLinkResult.
        return CREATOR.asFunction().andThen(toAsLinkResult(parser, expectation));
    }

    public static <E> CompositeFunction<JsonLink, LinkResult<E>> toAsLinkResult(
            final Function<? super JSONObject, ? extends E> parser,
            final LinkExpectation<E> expectation) {
        return new DefaultFunction<JsonLink, LinkResult<E>>() {
            @Override
            protected LinkResult<E> applyValue(JsonLink jsonLink) {
                return jsonLink.asLinkResult(parser, expectation);
            }
        };
    }
}
