/*
 * Gathers static helpers that the media connections share. It provides an accessor for the
 * ConnectionProvider singleton and a pass-through to Utils.parseLinkDataResult. It also makes a
 * consumer that writes a time-bucket filter into a request map.
 */
package com.hikvision.at.mc.contract.media;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.util.LinkExpectation;
import com.hikvision.at.contract.util.LinkResult;
import com.hikvision.at.contract.util.Utils;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.time.TimeBucket;
import com.hikvision.time.Times;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.Function;

import java.util.Map;

/**
 * Media contract util tool kit
 */
@SuppressWarnings("WeakerAccess")
public final class Media {
    /**
     * Throws even when called through reflection, so the class stays a pure holder of static
     * helpers.
     */
    private Media() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static ConnectionProvider connections() {
        return ConnectionProvider.getInstance();
    }

    /**
     * Kept package-level so the accession Result classes parse pages through one shared routine.
     */
    static <E> LinkResult<E> parseLinkDataResult(LinkExpectation<E> expectation, JSONObject root, Function<? super JSONObject, ? extends E> parseItem) {
        return Utils.parseLinkDataResult(expectation, root, parseItem);
    }

    /**
     * The returned consumer writes into the captured map itself, so it must be built for the very
     * map that will be sent. Callers apply it only through ifPresent, so the startTime and endTime
     * keys are absent when no filter is set.
     */
    static Consumer<TimeBucket> toPutFilterTimeBucketInto(final Map<String, Object> map) {
        return new Consumer<TimeBucket>() {
            @Override
            public void accept(TimeBucket value) {
                // Both bounds are converted to epoch milliseconds.
                map.put("startTime", Times.millisSinceEpoch(value.getStart()));
                map.put("endTime", Times.millisSinceEpoch(value.getEnd()));
            }
        };
    }
}
