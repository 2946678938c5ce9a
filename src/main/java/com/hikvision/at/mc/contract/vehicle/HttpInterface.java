/*
 * Maps each vehicle connection class to a prebuilt POST request for its server path, and resolves
 * a connection object to its constant at call time.
 */
package com.hikvision.at.mc.contract.vehicle;

import android.support.v4.util.ArrayMap;

import com.hikvision.at.contract.Configuration;
import com.hikvision.at.http.HttpMethod;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.idea.Url;
import com.hikvision.util.function.Supplier;

import java.util.Map;

enum HttpInterface {

    VEHICLE_INFO_ACCESSION("/app/car/getDefaultCarInfo"
            , VehicleInfoAccession.class),

    PHOTO_SIGNALING_CREATION("/app/car/takePhoto"
            , PhotoSignalingCreation.class),

    ;

    private static final Map<Class<?>, HttpInterface> MAP;

    static {
        // Runs after all constants are constructed, so values() sees every entry; a constant with
        // a null provider class is left out and cannot be looked up.
        HttpInterface[] values = values();
        Map<Class<?>, HttpInterface> map = new ArrayMap<>(values.length);

        for (HttpInterface item : values) {
            Class<?> providerClass = item.mProviderClass;
            if (providerClass != null) {
                map.put(providerClass, item);
            }
        }
        MAP = map;
    }

    private final Supplier<HttpRequest> mRequestSupplier;
    private final Class<?> mProviderClass;

    HttpInterface(final String path
            , final Class<? extends AbsConnection<?>> providerClass) {

        // The URL and timeouts are read from Configuration once, when the enum class initialises;
        // later configuration changes do not reach these requests.
        Url url = Configuration.serverUrl().file(path);

        final HttpRequest request = HttpRequest.builder().url(url)
                .method(HttpMethod.POST)
                .connectTimeout(Configuration.connectTimeout())
                .readTimeout(Configuration.readTimeout())
                .build();

        mProviderClass = providerClass;
        // Each call to get returns the same request instance built above.
        mRequestSupplier = new Supplier<HttpRequest>() {
            @Override
            public HttpRequest get() {
                return request;
            }
        };
    }

    Supplier<HttpRequest> toSupplyRequest() {
        return mRequestSupplier;
    }

    static HttpInterface of(final AbsConnection<?> provider) {
        // Lookup is by exact runtime class, so only the classes named in the constants above
        // resolve.
        HttpInterface httpInterface = MAP.get(provider.getClass());
        if (httpInterface == null) {
            throw new IllegalArgumentException(
                    "Unknown connection class:" + provider.getClass());
        }
        return httpInterface;
    }
}
