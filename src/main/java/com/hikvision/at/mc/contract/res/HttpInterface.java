package com.hikvision.at.mc.contract.res;

import android.support.v4.util.ArrayMap;

import com.hikvision.at.contract.Configuration;
import com.hikvision.at.http.HttpMethod;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.idea.Url;
import com.hikvision.util.function.Supplier;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@code HttpInterface} defines Http interface to remote server.
 */
enum HttpInterface {

    /**
     * The Http interface to create the remote resource.
     */
    RESOURCE_CREATION("/app/common/getFileUploadInfo", ResourceCreation.class);

    /**
     * The mapping from provider class to instance.
     */
    private static final Map<Class<?>, HttpInterface> MAP;

    // Static Initializer
    static {
        // MAP is filled from values() after all constants are built. Lookups use the exact
        // connection class, and a constant with a null provider class is left out.
        final HttpInterface[] his = HttpInterface.values();
        final Map<Class<?>, HttpInterface> map = new ArrayMap<>(his.length);

        for(HttpInterface hi : his) {
            if(hi.mProviderClass != null) {
                map.put(hi.mProviderClass, hi);
            }
        }

        MAP = map;
    }

    /**
     * The description of class for the provider providing this instance.
     */
    private final Class<?> mProviderClass;

    /**
     * The {@code HttpRequest} supplier for the request of this interface.
     */
    private final Supplier<HttpRequest> mRequestSupplier;

    /**
     * Constructs a {@code HttpInterface} with the specified interface {@code path} and the class of provider.
     *
     * @param   path
     *          the detail interface path to remote server.
     * @param   providerClass
     *          the class of provider providing instance of this {@code HttpInterface}.
     */
    HttpInterface(String path, Class<? extends AbsConnection<?>> providerClass) {
        // The request is built once, when the enum class initializes. The server URL and timeouts
        // are those read from Configuration at that moment, and later changes to them are not seen
        // here.
        final Url url = Configuration.serverUrl().file(path);
        final HttpRequest request = HttpRequest
                                    .builder()
                                    .url(url)
                                    .method(HttpMethod.POST)
                                    .connectTimeout(Configuration.connectTimeout())
                                    .readTimeout(Configuration.readTimeout())
                                    .build();

        // assign initial component fields.
        this.mProviderClass = providerClass;
        // The supplier hands out the same HttpRequest object on every call.
        this.mRequestSupplier = new Supplier<HttpRequest>() {
            @Override
            public HttpRequest get() {
                return request;
            }
        };
    }

    /**
     * Returns the {@code Supplier} supplying the {@code HttpRequest} for the URL supplied by this {@code HttpInterface}.
     *
     * @return  the {@code Supplier} supplying the {@code HttpRequest} for the URL supplied by this {@code HttpInterface}.
     */
    @Nonnull
    Supplier<HttpRequest> toSupplyRequest() {
        return mRequestSupplier;
    }

    /**
     * Throws IllegalArgumentException for a connection class with no constant in this enum.
     */
    @Nonnull
    static HttpInterface of(@Nonnull AbsConnection<?> conn) {
        final HttpInterface hi = MAP.get(conn.getClass());

        if(hi == null) {
            throw new IllegalArgumentException("Unknown connection class:" + conn.getClass());
        }

        return hi;
    }

}
