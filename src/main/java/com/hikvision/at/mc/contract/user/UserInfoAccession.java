package com.hikvision.at.mc.contract.user;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.IdCard;
import com.hikvision.at.idea.MobileNumber;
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
 * {@code UserInfoAccession} is used to access some fields of a resident user.
 */
public final class UserInfoAccession extends AbsConnection<UserInfoAccession.Result>
                                     implements Mapper<UserInfoAccession>, Session.IdMutator<UserInfoAccession> {

    /**
     * Defines result of {@code UserInfoAccession}.
     */
    public static final class Result {

        /**
         * Returns the {@code Mapper} which maps input {@code JSONObject jsonRes} to {@link UserInfo UserInfo}.
         *
         * @return  the {@code Mapper} which maps input {@code JSONObject jsonRes} to {@link UserInfo UserInfo}.
         */
        @Nonnull
        static CompositeFunction<JSONObject, UserInfo> toParseUserInfo() {
            return new DefaultFunction<JSONObject, UserInfo>() {
                @Override
                public UserInfo apply(@Nullable JSONObject jsonUserInfo) {
                    // A null JSON object maps to null, and a non-null one is parsed by
                    // parseUserInfo.
                    return jsonUserInfo == null ? null : parseUserInfo(jsonUserInfo);
                }
            };
        }

        /**
         * Returns the specified json resource data received from remote server as {@code UserInfo}.
         *
         * @param   jsonUserInfo
         *          json resource data to get name.
         * @return  the specified json resource data received from remote server as {@code UserInfo}.
         */
        @Nonnull
        static UserInfo parseUserInfo(@Nonnull JSONObject jsonUserInfo) {
            // Avatar URL and ID card are optional and become null when absent. Nickname uses the
            // strict getter, while name uses fastjson's plain getString, which yields null for a
            // missing key.
            final Url headImageUrl = JSONs.optString(jsonUserInfo, "headImageUrl").map(Url.toValueOfSpecification()).orNull();
            final String nickname = JSONs.getString(jsonUserInfo, "nickname");
            final MobileNumber mobileNumber = JSONs.optString(jsonUserInfo, "phoneNo").map(MobileNumber.toValueOfString()).get();
            final String name = jsonUserInfo.getString("name");
            final Sex sex = JSONs.optInteger(jsonUserInfo, "sex").map(toAsSex()).get();
            final IdCard idCard = JSONs.optString(jsonUserInfo, "idNum").map(IdCard.toValueOfString()).orNull();

            return UserInfo.builder()
                           .avatarUrl(headImageUrl)
                           .nickname(nickname)
                           .mobileNumber(mobileNumber)
                           .name(name)
                           .sex(sex)
                           .idCard(idCard)
                           .build();
        }

        /**
         * Returns the {@code Mapper} which maps input code to {@link Sex Sex}.
         *
         * @return  the {@code Mapper} which maps input code to {@link Sex Sex}.
         */
        @Nonnull
        private static CompositeFunction<Integer, Sex> toAsSex() {
            return new DefaultFunction<Integer, Sex>() {
                @Override
                public Sex apply(@Nullable Integer code) {
                    // A missing sex code is treated as undisclosed rather than failing.
                    if(code == null) {
                        return Sex.SECRECY;
                    }

                    // Server codes are 1 for MALE and 0 for FEMALE, and any other value, such as
                    // 2, is SECRECY. UserInfoMutation.codeOf writes the same codes back.
                    switch (code) {
                        case 1:
                            return Sex.MALE;

                        case 0:
                            return Sex.FEMALE;

                        default:
                            return Sex.SECRECY;
                    }
                }
            };
        }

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

            // The user fields sit in a nested "userInfo" object of the response, not at its top
            // level.
            this.mUserInfo = JSONs.optJSONObject(jsonRes, "userInfo").map(toParseUserInfo()).get();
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
     * Returns an empty instance of {@code UserInfoAccession}.
     *
     * @return  an empty instance of {@code UserInfoAccession}.
     */
    @Nonnull
    static UserInfoAccession empty() {
        // Starts without a session id.
        return new UserInfoAccession();
    }

    /**
     * The session identifier of user to access.
     */
    private Id mSessionId;

    /**
     * Constructs a {@code Accessor} to access some fields of resident user.
     */
    private UserInfoAccession() {
        super();
    }

    /**
     * Constructs a {@code UserInfoAccession} with the field of specified {@code src} {@code UserInfoAccession}.
     *
     * @param   src
     *          the {@code UserInfoAccession} used to initialize the fields of constructed object.
     */
    private UserInfoAccession(@Nonnull UserInfoAccession src) {
        // Copies every field. A field added later must be copied here too, or sessionId() will
        // drop it.
        super();

        this.mSessionId = src.mSessionId;
    }

    @Override
    public <U> U map(@Nonnull Function<? super UserInfoAccession, ? extends U> function) {
        return function.apply(this);
    }

    @Override
    public UserInfoAccession sessionId(Id sessionId) {
        // Returns a copy carrying sessionId and leaves this object unchanged. null is accepted and
        // stored as given.
        final UserInfoAccession accession = new UserInfoAccession(this);

        accession.mSessionId = sessionId;

        return accession;
    }

    @Nonnull
    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();

        // This is the only request parameter. mSessionId stays null until a copy is made with
        // sessionId().
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());

        return map;
    }

    @Nonnull
    @Override
    Result parse(@Nonnull JSONObject jsonRes) {
        return new Result(jsonRes);
    }

}
