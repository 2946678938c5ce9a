/*
 * Request object for changing a password when the current one is known. Each setter returns a copy
 * with one field changed and leaves the receiver untouched, so a partly filled request can be
 * shared and branched. asMap turns the session id, the old and new cipher text and the level code
 * into request fields. parse ignores the response body and returns an empty Result.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.user.idea.Password;
import com.hikvision.at.user.idea.PasswordLevel;
import com.hikvision.at.user.idea.Session;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mappable;

import java.util.Map;

public final class PasswordByCurrentMutation extends AbsConnection<PasswordByCurrentMutation.Result>
        implements Session.IdMutator<PasswordByCurrentMutation>,
        Mappable<PasswordByCurrentMutation> {

    public static final class Result {
        Result() {
        }
    }

    private Id mSessionId;

    private String mCipher;

    private String mNewCipher;

    private PasswordLevel mPasswordLevel;

    private PasswordByCurrentMutation() {
    }

    private PasswordByCurrentMutation(PasswordByCurrentMutation source) {
        this.mSessionId = source.mSessionId;
        this.mCipher = source.mCipher;
        this.mNewCipher = source.mNewCipher;
        this.mPasswordLevel = source.mPasswordLevel;
    }

    /**
     * Unlike the other setters, this one accepts null, and the request then sends a null sessionId
     * field.
     */
    @Override
    public PasswordByCurrentMutation sessionId(Id sessionId) {
        PasswordByCurrentMutation copy = new PasswordByCurrentMutation(this);
        copy.mSessionId = sessionId;
        return copy;
    }

    @Override
    public <U> U map(Function<? super PasswordByCurrentMutation, ? extends U> mapper) {
        return mapper.apply(this);
    }

    @Override
    Map<String, Object> asMap() {
        Map<String, Object> map = new ArrayMap<>();
        // An unset session id or level becomes a null value, not a missing key; ciphers that were
        // never set are also sent as null.
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        map.put("oldPassword", mCipher);
        map.put("newPassword", mNewCipher);
        // lopsCode is the level's enum position from Contracts.toCodeOfPasswordLevel; for example,
        // the second PasswordLevel constant sends 1.
        map.put("lopsCode", Optionals.optional(mPasswordLevel).map(Contracts.toCodeOfPasswordLevel()).orNull());
        return map;
    }

    @Override
    Result parse(JSONObject data) {
        return new Result();
    }

    /**
     * The Password overloads read cipherValue and delegate to the String forms, so both paths
     * reject null and return a copy.
     */
    public PasswordByCurrentMutation password(Password password) {
        Objects.requireNonNull(password, "password");
        return password(password.cipherValue());
    }

    public PasswordByCurrentMutation password(String cipher) {
        Objects.requireNonNull(cipher, "cipher");
        PasswordByCurrentMutation copy = new PasswordByCurrentMutation(this);
        copy.mCipher = cipher;
        return copy;
    }

    public PasswordByCurrentMutation newPassword(Password newPassword) {
        Objects.requireNonNull(newPassword, "password");
        return newPassword(newPassword.cipherValue());
    }

    public PasswordByCurrentMutation newPassword(String newCipher) {
        Objects.requireNonNull(newCipher, "newCipher");
        PasswordByCurrentMutation copy = new PasswordByCurrentMutation(this);
        copy.mNewCipher = newCipher;
        return copy;
    }

    public PasswordByCurrentMutation newPasswordLevel(PasswordLevel newPasswordLevel) {
        Objects.requireNonNull(newPasswordLevel, "passwordLevel");
        PasswordByCurrentMutation copy = new PasswordByCurrentMutation(this);
        copy.mPasswordLevel = newPasswordLevel;
        return copy;
    }

    static PasswordByCurrentMutation ofInit() {
        return new PasswordByCurrentMutation();
    }
}
