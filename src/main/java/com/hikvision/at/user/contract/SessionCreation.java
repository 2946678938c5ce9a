/*
 * Builds a login request from a username, cipher password, client and notification id, and builds
 * a complete Session from the server's reply. Each setter copies the builder and assigns one field
 * on the copy, leaving the original untouched. asMap produces the request fields; parse passes the
 * reply to Result. Result combines the reply's "sessionId" and "autoLoginToken" with the username,
 * client and server URL stored on the builder, so username and client must be set before a reply
 * is parsed.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.Configuration;
import com.hikvision.at.idea.Client;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mappable;

import java.util.Map;

/**
 * 会话创建的Builder。
 *
 */
public final class SessionCreation extends AbsConnection<SessionCreation.Result> implements Mappable<SessionCreation> {

    private Id mNotificationId;
    /**
     * Evaluated on every construction, including the copies made by setters, because the copy
     * constructor does not copy it; the same value is sent as "appServerIp" and later stored in
     * the resulting session.
     */
    private final String mServerUrl = Configuration.serverUrl().asString();
    private String mUsername;
    private String mCipher;
    private Client mClient;

    private SessionCreation() {
    }

    /**
     * Copies the four settable fields; mServerUrl is read again from Configuration by its
     * initializer instead.
     */
    private SessionCreation(SessionCreation other) {
        mUsername = other.mUsername;
        mCipher = other.mCipher;
        mClient = other.mClient;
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
    public <U> U map(Function<? super SessionCreation, ? extends U> function) {
        // A null result from the function is rejected rather than returned.
        return Objects.requireNonNull(function.apply(this));
    }

    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        // Unset username or password values go into the map as null entries, not omitted keys.
        map.put("phoneNo", mUsername);
        map.put("password", mCipher);
        // Client fields are added only when a client has been set.
        Objects.optional(mClient).ifPresent(Contracts.toPutClientInto(map));
        map.put("appServerIp", mServerUrl);
        // With no notification id, the literal "unknown" is sent.
        map.put("notifyClientId", Objects.optional(mNotificationId)
            .map(Id.toAsString()).or("unknown"));
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        return new Result(this, content);
    }

    /**
     * 设置用户名、电话号码。
     *
     * @param phoneNo 用户名、电话号码
     * @return 构建器
     */
    public SessionCreation username(String phoneNo) {
        Objects.requireNonNull(phoneNo, "username");
        SessionCreation newBuilder = new SessionCreation(this);
        newBuilder.mUsername = phoneNo;
        return newBuilder;
    }

    /**
     * 设置会话登录用密码。
     *
     * @param password 密码
     * @return 构建器
     * @see Password
     */
    public SessionCreation password(Password password) {
        Objects.requireNonNull(password, "password");
        // Delegates through cipherValue(), so both overloads store the same cipher form in
        // mCipher.
        return this.password(password.cipherValue());
    }

    /**
     * {@link #password(Password)}的重载。
     *
     * @param cipher 密文口令
     * @return 构建器
     */
    public SessionCreation password(String cipher) {
        Objects.requireNonNull(cipher, "cipher");
        SessionCreation newBuilder = new SessionCreation(this);
        newBuilder.mCipher = cipher;
        return newBuilder;
    }

    /**
     * 设置会话客户端。
     *
     * @param client 客户端
     * @return 构建器
     * @see Session#getClient()
     */
    public SessionCreation client(Client client) {
        Objects.requireNonNull(client, "client");
        SessionCreation newBuilder = new SessionCreation(this);
        newBuilder.mClient = client;
        return newBuilder;
    }

    /**
     * 设置通知ID。
     *
     * @param notiId 通知ID
     * @return 构建器
     */
    public SessionCreation notificationId(Id notiId) {
        SessionCreation newBuilder = new SessionCreation(this);
        newBuilder.mNotificationId = notiId;
        return newBuilder;
    }

    static SessionCreation ofInit() {
        return new SessionCreation();
    }

    public static final class Result {

        Result(SessionCreation builder, JSONObject content) {
            // Id and token come from the reply; username and client come from the builder and must
            // be non-null.
            Id id = JSONs.optString(content, "sessionId").map(Id.toValueOfString()).get();
            String token = JSONs.getString(content, "autoLoginToken");
            String username = Objects.requireNonNull(builder.mUsername);
            Client client = Objects.requireNonNull(builder.mClient);
            // Uses the builder's stored URL, so the session records the same server that the
            // request named.
            Url serverUrl = Url.of(builder.mServerUrl);
            mSession = Session.builder().id(id).token(token).username(username)
                .client(client).serverUrl(serverUrl).build();
        }

        private final Session mSession;

        /**
         * 获取会话。
         *
         * @return Session
         */
        public Session getSession() {
            return mSession;
        }

    }

}
