/*
 * Builds a request that derives a new session from an earlier one, and turns the reply into that
 * new session. Each setter copies the builder and sets one field on the copy, so the builder it
 * was called on is never changed and earlier builders can be reused. asMap draws the request
 * fields from the previous session, the configured server URL and the notification id. parse hands
 * the reply JSON to Result, which reads "sessionId" and applies it to the previous session, so a
 * previous session must have been set before a reply is parsed.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.Configuration;
import com.hikvision.at.idea.Id;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Consumer;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mappable;

import java.util.Map;

/**
 * 根据前一会话创建当前会话的Builder。
 *
 */
public final class SessionByPreviousCreation extends AbsConnection<SessionByPreviousCreation.Result> implements Mappable<SessionByPreviousCreation> {

    /**
     * Stays null until previous(...) is called; while null, asMap leaves out the phone number,
     * auto-login token and client fields.
     */
    private Session mPrevious;
    /**
     * May be null, because notificationId(...) does not check its argument.
     */
    private Id mNotificationId;

    private SessionByPreviousCreation() {
    }

    /**
     * Copy constructor used by every setter, so a new field must be copied here too or setters
     * will silently drop it.
     */
    private SessionByPreviousCreation(SessionByPreviousCreation other) {
        mPrevious = other.mPrevious;
        mNotificationId = other.mNotificationId;
    }

    /**
     * 将当前构建结果传递到指定函数。
     *
     * @param function 转换函数
     * @param <U>      函数结果类型
     * @return 函数返回的结果
     */
    @Override
    public <U> U map(Function<? super SessionByPreviousCreation, ? extends U> function) {
        // A null result from the function is rejected rather than returned.
        return Objects.requireNonNull(function.apply(this));
    }

    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        // The username, token and client fields are added only when a previous session is present,
        // so an unset builder sends just the server and notification fields.
        Objects.optional(mPrevious).ifPresent(new Consumer<Session>() {

            @Override
            public void accept(Session previous) {
                map.put("phoneNo", previous.getUsername());
                map.put("autoLoginToken", previous.getToken());
                Contracts.putInto(map, previous.getClient());
            }

        });
        // Read from Configuration each time the map is built, not when the builder is created.
        map.put("appServerIp", Configuration.serverUrl().asString());
        // A missing notification id is sent as the literal string "unknown", not as null.
        map.put("notifyClientId", Objects.optional(mNotificationId)
            .map(Id.toAsString()).or("unknown"));
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        return new Result(this, content);
    }

    /**
     * 设置前一会话。
     *
     * @param previous 前一会话
     * @return 新的构建器
     */
    public SessionByPreviousCreation previous(Session previous) {
        Objects.requireNonNull(previous, "previous");
        SessionByPreviousCreation newBuilder = new SessionByPreviousCreation(this);
        newBuilder.mPrevious = previous;
        return newBuilder;
    }

    /**
     * 设置通知ID。
     *
     * @param notiId 通知ID
     * @return 新的构建器
     */
    public SessionByPreviousCreation notificationId(Id notiId) {
        SessionByPreviousCreation newBuilder = new SessionByPreviousCreation(this);
        newBuilder.mNotificationId = notiId;
        return newBuilder;
    }

    static SessionByPreviousCreation ofInit() {
        return new SessionByPreviousCreation();
    }

    public static final class Result implements Session.Getter {

        Result(SessionByPreviousCreation builder, JSONObject content) {
            // The new id comes from the reply's "sessionId" string, and the new session is derived
            // from the previous one through its id(...) method, so the previous session must not
            // be null here.
            Id id = JSONs.optString(content, "sessionId").map(Id.toValueOfString()).get();
            mSession = Objects.requireNonNull(builder.mPrevious).id(id);
        }

        private final Session mSession;

        /**
         * 获取新会话。
         *
         * @return Session
         */
        @Override
        public Session getSession() {
            return mSession;
        }

    }

}
