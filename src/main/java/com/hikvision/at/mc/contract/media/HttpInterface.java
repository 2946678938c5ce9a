/*
 * Registry that ties each connection class to a server path and a prebuilt POST request. Each
 * constant builds its request once, when the enum is initialised, from the configured server url
 * and the connect and read timeouts. The static block then indexes the constants by provider
 * class, so that of can find the entry for a connection's runtime class.
 */
package com.hikvision.at.mc.contract.media;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.hikvision.at.contract.Configuration;
import com.hikvision.at.http.HttpMethod;
import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.idea.Url;
import com.hikvision.util.function.Supplier;

import java.util.Map;

enum HttpInterface {

    PHOTOS_ACCESSION("/app/social/getPhotoList", PhotosAccession.class),
    VIDEOS_ACCESSION("/app/social/getVideoList", VideosAccession.class),
    FILES_DELETION("/app/social/deleteFile", FilesDeletion.class),
    FILES_CREATION("/app/social/addFile", FilesCreation.class),
    /**
     * 图片分析接口
     */
    PHOTO_ANALYSIS_CREATION("/app/car/pictureAnalyse", ImageAnalysisCreation.class);

    @NonNull
    private static final Map<Class<?>, HttpInterface> MAP;

    static {
        // Static initialisers run after every constant has been constructed, so values() already
        // holds all five entries here.
        final HttpInterface[] httpInterfaces = values();
        final Map<Class<?>, HttpInterface> map = new ArrayMap<>(httpInterfaces.length);
        for (HttpInterface httpInterface : httpInterfaces) {
            final Class<?> providerClass = httpInterface.mProviderClass;
            // If two constants named the same class, the later one would replace the earlier one
            // in the map.
            if (providerClass != null) {
                map.put(providerClass, httpInterface);
            }
        }
        MAP = map;
    }

    @NonNull
    private final Class<?> mProviderClass;
    @NonNull
    private final Supplier<HttpRequest> mRequestSupplier;

    HttpInterface(@NonNull String file,
                  @NonNull Class<? extends AbsConnection<?>> providerClass) {
        // Configuration is read only here, at enum initialisation. Later changes to the server url
        // or timeouts do not reach these requests.
        final Url url = Configuration.serverUrl().file(file);
        final HttpRequest httpRequest = HttpRequest.builder().
                url(url).method(HttpMethod.POST).
                connectTimeout(Configuration.connectTimeout()).
                readTimeout(Configuration.readTimeout()).build();
        mProviderClass = providerClass;
        // Always returns the single request built above.
        mRequestSupplier = new Supplier<HttpRequest>() {
            @Override
            public HttpRequest get() {
                return httpRequest;
            }
        };
    }

    @NonNull
    Supplier<HttpRequest> toSupplyRequest() {
        return mRequestSupplier;
    }

    @NonNull
    static HttpInterface of(@NonNull AbsConnection<?> absConnection) {
        // Looks up the exact runtime class, so a subclass of a registered connection would not be
        // found and would throw.
        final HttpInterface httpInterface = MAP.get(absConnection.getClass());
        if (httpInterface == null) {
            throw new IllegalArgumentException("Unknown connection class:" +
                    absConnection.getClass());
        }
        return httpInterface;
    }

}
