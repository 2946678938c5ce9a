/*
 * Builds a request that deletes one session, identified by its id. Setters return a copy with the
 * id set, leaving the original builder unchanged. The reply carries no data that is used, so
 * Result is empty.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.user.idea.Session;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mappable;

import java.util.Map;

/**
 * 删除会话的Builder。
 *
 */
public final class SessionDeletion extends AbsConnection<SessionDeletion.Result>
    implements Mappable<SessionDeletion>, Session.IdMutator<SessionDeletion> {

    /**
     * Null until sessionId(...) or session(...) is called; asMap then sends a null "sessionId".
     */
    private Id mSessionId;

    private SessionDeletion() {
        super();
    }

    private SessionDeletion(SessionDeletion other) {
        mSessionId = other.mSessionId;
    }

    /**
     * 将当前构建结果传递到指定函数。
     *
     * @param function 转换函数
     * @param <U>      函数结果类型
     * @return 函数返回的结果
     */
    @Override
    public <U> U map(Function<? super SessionDeletion, ? extends U> function) {
        // Unlike the other builders, a null result from the function is returned as is.
        return function.apply(this);
    }

    @Override
    public SessionDeletion sessionId(Id sessionId) {
        Objects.requireNonNull(sessionId, "sessionId");
        SessionDeletion newBuilder = new SessionDeletion(this);
        newBuilder.mSessionId = sessionId;
        return newBuilder;
    }

    /**
     * 设置要删除的会话。
     *
     * @param session 会话
     * @return 构建器
     */
    public SessionDeletion session(Session session) {
        // Passes the session's own id through sessionId(...), so a session whose id is null is
        // rejected by the same check.
        return sessionId(session.getId());
    }

    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        return map;
    }

    @Override
    Result parse(JSONObject content) {
        // The reply content is ignored; success is signalled only by getting a Result.
        return new Result();
    }

    static SessionDeletion ofInit() {
        return new SessionDeletion();
    }

    public static final class Result {
        Result() {
        }
    }

}
