/*
 * Static helper that parses a paged JSON object with "list", "lastId" and "total" into a
 * LinkResult, using the builder's legacy data and tail setters. The private constructor throws, so
 * the class cannot be instantiated.
 */
package com.hikvision.at.contract.util;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.util.JSONs;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.math.BigIntegers;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;

import java.math.BigInteger;
import java.util.List;

public abstract class Utils {

    private Utils() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(
                getClass() + " cannot be instantiated.");
    }

    public static <E> LinkResult<E> parseLinkDataResult(
            LinkExpectation<E> expectation,
            JSONObject jsonObject,
            Function<? super JSONObject, ? extends E> parser) {
        Objects.requireNonNull(expectation, /* Param name */ "expectation");
        Objects.requireNonNull(jsonObject, /* Param name */ "jsonObject");
        Objects.requireNonNull(parser, /* Param name */ "parser");

        //noinspection OptionalGetWithoutIsPresent
        final List<E> list = JSONs.optJSONArray(jsonObject, "list")
                .map(JSONs.<E>toAsTypedList(parser))
                .get();
        // lastId is read only for a non-empty list and becomes an IdNode tail. For a non-empty
        // list, lastId is expected to be present, because it is taken with get().
        final Link.Node<E> tail = list.isEmpty() ?
                null :
                //noinspection OptionalGetWithoutIsPresent
                JSONs.optLong(jsonObject, "lastId")
                        .map(Id.<Long>toValueOfLong().andThen(Link.<E>toBuildNodeOfId()))
                        .get();
        //noinspection OptionalGetWithoutIsPresent
        final BigInteger totalDataSize = JSONs.optLong(jsonObject, "total")
                .map(BigIntegers.toValueOfLong())
                .get();
        // build() turns the data and tail into the additional link through Link.of.
        return LinkResult.<E>builder()
                .expectation(expectation)
                .data(list)
                .tail(tail)
                .totalDataSize(totalDataSize)
                .build();
    }
}
