/*
 * Links each user-service call class to its server path and a prebuilt POST request. Each constant
 * builds its request once in its constructor from the configured server URL and timeouts. A static
 * map keyed by call class lets of() find the constant for a given connection.
 * AbsConnection.asRequest reads the request through toSupplyRequest, so every call of one type
 * starts from the same base request.
 */
package com.hikvision.at.user.contract;

import android.support.v4.util.ArrayMap;

import com.hikvision.at.contract.Configuration;
import com.hikvision.at.http.HttpMethod;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.idea.Url;
import com.hikvision.util.function.Supplier;

import java.util.Map;

enum HttpInterface {

    PASSWORD_LEVEL_THRESHOLD_ACCESSION(
            "/app/user/getLowestLevelOfPassSecurity", PasswordLevelThresholdAccession.class),
    SMS_AUTH_CODE_CREATION(
            "/app/user/getSMSVerificationCode", SmsAuthCodeCreation.class),
    USER_CREATION(
            "/app/user/registerUser", UserCreation.class),
    SESSION_CREATION(
            "/app/user/userLogin", SessionCreation.class),
    SESSION_BY_PREVIOUS_CREATION(
            "/app/user/userTokenLogin", SessionByPreviousCreation.class),
    SESSION_DELETION(
            "/app/user/logout", SessionDeletion.class),
    TOKEN_LOCK_STATE_MUTATION(
            "/app/user/unlockUser", TokenLockStateMutation.class),
    PASSWORD_BY_SMS_AUTH_CODE_MUTATION(
            "/app/user/resetPassword", PasswordBySmsAuthCodeMutation.class),
    PASSWORD_BY_CURRENT_MUTATION(
            "/app/user/modifyPassword", PasswordByCurrentMutation.class);

    private static final Map<Class<?>, HttpInterface> MAP;

    static {
        // Enum constants are constructed before this static block runs, so values() is complete
        // here; a class listed by two constants would keep the later one.
        HttpInterface[] values = values();
        Map<Class<?>, HttpInterface> map = new ArrayMap<>(values.length);
        for (HttpInterface httpInterface : values) {
            Class<?> providerClass = httpInterface.mProviderClass;
            if (providerClass != null) {
                map.put(providerClass, httpInterface);
            }
        }
        MAP = map;
    }

    private final Supplier<HttpRequest> mRequestSupplier;

    private final Class<?> mProviderClass;

    HttpInterface(String asciiPath, Class<? extends AbsConnection<?>> asProvider) {
        // Configuration is read while the enum class initializes, so the server URL and timeouts
        // in force at that moment are fixed for every later request.
        Url url = Configuration.serverUrl().file(asciiPath);
        HttpRequest request = HttpRequest.builder()
                .url(url)
                .method(HttpMethod.POST)
                .connectTimeout(Configuration.connectTimeout())
                .readTimeout(Configuration.readTimeout())
                .build();
        this.mProviderClass = asProvider;
        this.mRequestSupplier = new Supplier<HttpRequest>() {
            @Override
            public HttpRequest get() {
                return request;
            }
        };
    }

    Supplier<HttpRequest> toSupplyRequest() {
        return mRequestSupplier;
    }

    static HttpInterface of(AbsConnection<?> provider) {
        // Lookup uses the exact runtime class; a connection type with no constant here fails with
        // IllegalArgumentException.
        HttpInterface httpInterface = MAP.get(provider.getClass());
        if (httpInterface == null) {
            throw new IllegalArgumentException("Unknown connection class:" + provider.getClass());
        }
        return httpInterface;
    }
}
