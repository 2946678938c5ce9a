/*
 * Request that fetches the lowest password level the server accepts; it sends no parameters and
 * reads that level from the response as a code.
 */
package com.hikvision.at.user.contract;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Collections;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;

import java.util.Map;

public final class PasswordLevelThresholdAccession
        extends AbsConnection<PasswordLevelThresholdAccession.Result> {

    public static final class Result {

        private final PasswordLevel mThreshold;

        Result(JSONObject data) {
            String datumKey = "llopsCode";
            // Any runtime exception thrown while reading or converting this code reaches
            // AbsConnection.parse, which rethrows it as a ParseException.
            mThreshold = JSONs.optInteger(data, datumKey).map(toAsPasswordLevel()).get();
        }

        public PasswordLevel getThreshold() {
            return mThreshold;
        }

        private static Function<Integer, PasswordLevel> toAsPasswordLevel() {
            return new Function<Integer, PasswordLevel>() {
                @Override
                public PasswordLevel apply(Integer code) {
                    // A null code is rejected by requireNonNull before the enum lookup.
                    return Objects.enumOf(PasswordLevel.class, Objects.requireNonNull(code).intValue());
                }
            };
        }

    }

    private PasswordLevelThresholdAccession() {
    }

    @Override
    Map<String, Object> asMap() {
        // The call needs no request fields, so the parameter map is empty.
        return Collections.emptyMap();
    }

    @Override
    Result parse(JSONObject data) {
        return new Result(data);
    }

    static PasswordLevelThresholdAccession ofInit() {
        return new PasswordLevelThresholdAccession();
    }
}
