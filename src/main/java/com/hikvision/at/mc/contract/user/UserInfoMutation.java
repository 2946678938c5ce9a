package com.hikvision.at.mc.contract.user;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.IdCard;
import com.hikvision.at.idea.Sex;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@code UserInfoMutation} is used to modify some information of a resident user.
 */
public final class UserInfoMutation extends AbsConnection<UserInfoMutation.Result>
                                    implements Mapper<UserInfoMutation>, Session.IdMutator<UserInfoMutation> {

    /**
     * Defines result of {@code UserInfoMutation}.
     */
    public static final class Result {

        /**
         * The some fields of resident user to access.
         */
        private final UserInfo mUserInfo;

        /**
         * Constructs a {@code Result} with the specified json resource data received from remote server.
         *
         * @param   jsonRes
         *          json resource data received from remote server.
         */
        Result(JSONObject jsonRes) {
            super();

            // Reads the response with the same parser as UserInfoAccession, so the reply must
            // carry a "userInfo" object of the same shape.
            this.mUserInfo = JSONs.optJSONObject(jsonRes, "userInfo").map(UserInfoAccession.Result.toParseUserInfo()).get();
        }

        /**
         * Returns some fields of resident user to access.
         *
         * @return  some fields of resident user to access.
         */
        @Nonnull
        public UserInfo getUserInfo() {
            return mUserInfo;
        }

    }

    /**
     * Returns an empty {@code UserInfoMutation}.
     *
     * @return  an empty {@code UserInfoMutation}.
     */
    @Nonnull
    static UserInfoMutation empty() {
        return new UserInfoMutation();
    }

    /**
     * Returns the {@code Mapper} which maps some information of resident user to the resource data represents this.
     *
     * @return  the {@code Mapper} which maps some information of resident user to the resource data represents this.
     */
    @Nonnull
    private static CompositeFunction<UserInfo, JSONObject> toAsJSONObject() {
        return new DefaultFunction<UserInfo, JSONObject>() {
            @Override
            public JSONObject apply(@Nullable UserInfo userInfo) {
                // A null UserInfo maps to null, so no "userInfo" object is built.
                if(userInfo == null) {
                    return null;
                }

                final JSONObject jsonRes = new JSONObject();

                // Optional fields are put as null when empty, so their keys are always present in
                // the object.
                jsonRes.put("headImageUrl", userInfo.optAvatarUrl().map(Url.toAsString()).orNull());
                jsonRes.put("nickname", userInfo.getNickname());
                jsonRes.put("name", userInfo.optName().orNull());
                // The mobile number is not written. Only avatar, nickname, name, sex and ID card
                // go into the body.
                jsonRes.put("sex", codeOf(userInfo.getSex()));
                jsonRes.put("idNum", userInfo.optIdCard().map(IdCard.toAsString()).orNull());

                return jsonRes;
            }
        };
    }

    /**
     * Returns the integer code for the specified {@code Sex sex}.
     *
     * @param   sex
     *          a descriptor used to describe the sex of user.
     * @return  the integer code for the specified {@code Sex sex}.
     */
    private static int codeOf(@Nonnull Sex sex) {
        // This is the inverse of the sex mapping in UserInfoAccession: MALE is 1 and FEMALE is 0.
        // Anything else is 2, which reads back as SECRECY.
        switch (sex) {
            case MALE:
                return 1;

            case FEMALE:
                return 0;

            default:
                return 2;
        }
    }

    /**
     * The session identifier of user to modify.
     */
    private Id mSessionId;

    /**
     * The expected information of user to modify.
     */
    private UserInfo mExpected;

    /**
     * Constructs a {@code UserInfoMutation}.
     */
    private UserInfoMutation() {
        super();
    }

    /**
     * Constructs a {@code UserInfoMutation} with the fields of specified {@code src} {@code UserInfoMutation}.
     *
     * @param   src
     *          the {@code UserInfoMutation} used to initialize the fields of constructed object.
     */
    private UserInfoMutation(@Nonnull UserInfoMutation src) {
        super();

        // Copies both fields. A field added later must be copied here too, or the setters will
        // drop it.
        this.mSessionId = src.mSessionId;
        this.mExpected = src.mExpected;
    }

    @Override
    public <U> U map(@Nonnull Function<? super UserInfoMutation, ? extends U> function) {
        return function.apply(this);
    }

    @Override
    public UserInfoMutation sessionId(Id sessionId) {
        // Returns a modified copy and leaves this object unchanged. null is accepted and stored as
        // given.
        final UserInfoMutation mutation = new UserInfoMutation(this);

        mutation.mSessionId = sessionId;

        return mutation;
    }

    @Nonnull
    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        // The expected info goes as a nested JSON object under "userInfo". When none is set, the
        // entry holds no object.
        map.put("userInfo", Optionals.optional(mExpected).map(toAsJSONObject()).orNull());

        return map;
    }

    @Nonnull
    @Override
    Result parse(@Nonnull JSONObject jsonRes) {
        return new Result(jsonRes);
    }

    /**
     * Sets the expected information of user to modify.
     *
     * @param   userInfo
     *          the expected information of user to modify.
     * @return  a new {@code UserInfoMutation} which records the specified {@code userInfo} as the expected information of user to modify.
     * @deprecated
     *          use {@link #expected(UserInfo)} instead.
     */
    @Nonnull
    @Deprecated
    public UserInfoMutation userInfo(UserInfo userInfo) {
        // Same effect as expected(UserInfo).
        final UserInfoMutation mutation = new UserInfoMutation(this);

        mutation.mExpected = userInfo;

        return mutation;
    }

    /**
     * Sets the expected information of user to modify.
     *
     * @param   expected
     *          the expected information of user to modify.
     * @return  a new {@code UserInfoMutation} which records the specified {@code expected} as the expected information of user to modify.
     */
    @Nonnull
    public UserInfoMutation expected(UserInfo expected) {
        // null is accepted and clears the expected info on the copy.
        final UserInfoMutation mutation = new UserInfoMutation(this);

        mutation.mExpected = expected;

        return mutation;
    }

}
