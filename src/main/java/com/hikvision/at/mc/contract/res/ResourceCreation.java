package com.hikvision.at.mc.contract.res;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Url;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.util.JSONs;
import com.hikvision.lang.ByteLength;
import com.hikvision.util.Objects;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@code ResourceCreation} is used to
 * create a remote resource.
 */
public final class ResourceCreation extends AbsConnection<ResourceCreation.Result> implements Mapper<ResourceCreation> {

    /**
     * Defines result of {@code ResourceCreation}.
     */
    public static final class Result {

        /**
         * Parses the specified json string to {@link RemoteRes RemoteRes}.
         *
         * @param   jsonRemoteRes
         *          json string that represents a {@code RemoteRes}.
         * @return  a {@link RemoteRes.Builder RemoteRes.Builder}.
         * @throws  NullPointerException
         *          if {@code jsonRemoteRes} is {@code null}.
         */
        @Nonnull
        public static RemoteRes.Builder parseRemoteRes(@Nonnull JSONObject jsonRemoteRes) {
            Objects.requireNonNull(jsonRemoteRes, "jsonRemoteRes");
            // The "host" field becomes the resource URL and "fileName" the stored file path.
            final Url url = JSONs.optString(jsonRemoteRes, "host").map(Url.toValueOfSpecification()).get();
            final String file = JSONs.getString(jsonRemoteRes, "fileName");
            JSONs.getJSONObject(jsonRemoteRes, "paramsMap");

            return RemoteRes.builder().url(url).file(file);
        }

        /**
         * The created remote resource.
         */
        private final RemoteRes mRemoteRes;

        /**
         * Constructs a {@code Result} with the specified parameter and {@code JSONObject jsonRes}.
         *
         * @param   para
         *          parameters used to represent detail remote resource parameter which will be built by {@code jsonRes}.
         * @param   jsonRes
         *          the jsonRes formated resource data returned from remote server.
         * @throws  NullPointerException
         *          if either {@code para} or {@code jsonRes} is {@code null}.
         */
        Result(ResourceCreation para, JSONObject jsonRes) {
            // The name and file length are never sent to the server but are required here. A
            // creation parsed without them throws NullPointerException, which AbsConnection
            // reports as ParseException.
            final String name = Objects.requireNonNull(para.mName, "name");
            final ByteLength fileLength = Objects.requireNonNull(para.mFileLength, "fileLength");
            // The URL and stored file come from the response, while the name and length come from
            // this request object.
            this.mRemoteRes = parseRemoteRes(jsonRes).name(name).fileLength(fileLength).build();
        }

        /**
         * Returns the created remote resource.
         *
         * @return  the created remote resource.
         */
        @Nonnull
        public RemoteRes getRemoteRes() {
            return mRemoteRes;
        }

    }

    /**
     * Returns the instance of {@code ResourceCreation} for the specified {@code usage}.
     *
     * @param   usage
     *          a descriptor used to describe what the created remote resource is used.
     * @return  the instance of {@code ResourceCreation} for the specified {@code usage}.
     * @throws  NullPointerException
     *          if {@code usage} is {@code null}.
     */
    @Nonnull
    static ResourceCreation of(@Nonnull ResourceUsage usage) {
        return new ResourceCreation(Objects.requireNonNull(usage, "usage"));
    }

    /**
     * Returns the integer code for the specified remote resource {@code usage}.
     *
     * @param   usage
     *          a descriptor used to describe what the remote resource is used.
     * @return  the integer code for the specified remote resource {@code usage}.
     */
    private static int codeOf(@Nonnull ResourceUsage usage) {
        // Codes follow the declaration order of ResourceUsage, starting at 1: AVATAR is 1,
        // ALBUM_PHOTO 2, ALBUM_VIDEO 3. Reordering or inserting constants changes the codes sent.
        return usage.ordinal() + 1;
    }

    /**
     * The remote resource usage.
     */
    private final ResourceUsage mUsage;

    /**
     * The original name of resource to create.
     */
    private String mName;

    /**
     * The size of resource to create.
     */
    private ByteLength mFileLength;

    /**
     * Constructs a {@code ResourceCreation} for the specified {@code usage}.
     *
     * @param   usage
     *          a descriptor used to describe what the created remote resource is used.
     */
    private ResourceCreation(@Nonnull ResourceUsage usage) {
        super();

        this.mUsage = usage;
    }

    /**
     * Constructs a {@code ResourceCreation} with the fields of specified {@code src} {@code ResourceCreation}.
     *
     * @param   src
     *          the {@code ResourceCreation} used to initialize the fields of constructed object.
     */
    private ResourceCreation(@Nonnull ResourceCreation src) {
        // Copies every field. A field added later must be copied here too, or the setters will
        // drop it.
        super();

        this.mUsage = src.mUsage;
        this.mName = src.mName;
        this.mFileLength = src.mFileLength;
    }

    @Override
    public <U> U map(@Nonnull Function<? super ResourceCreation, ? extends U> function) {
        return function.apply(this);
    }

    @Nonnull
    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();

        // Only the usage code is sent; the name and size stay local.
        map.put("businessType", codeOf(mUsage));

        return map;
    }

    @Nonnull
    @Override
    Result parse(@Nonnull JSONObject jsonRes) {
        // Passes this object so Result can read the name and file length set earlier.
        return new Result(this, jsonRes);
    }

    /**
     * Sets the original name of the remote resource to create.
     *
     * @param   name
     *          the source name of created remote resource.
     * @return  a new {@code ResourceCreation} which records the specified {@code name}.
     * @throws  NullPointerException
     *          if {@code name} is {@code null}.
     */
    @Nonnull
    public ResourceCreation name(@Nonnull String name) {
        // Setters change a copy, so an existing ResourceCreation is never altered and can serve as
        // a base for several requests.
        final ResourceCreation creation = new ResourceCreation(this);

        creation.mName = Objects.requireNonNull(name, "name");

        return creation;
    }

    /**
     * Sets the size of the remote resource to create.
     *
     * @param   fileLength
     *          the file length of remote resource to create.
     * @return  a new {@code ResourceCreation} which records the specified {@code fileLength}.
     * @throws  NullPointerException
     *          if {@code fileLength} is {@code null}.
     */
    @Nonnull
    public ResourceCreation fileLength(@Nonnull ByteLength fileLength) {
        final ResourceCreation creation = new ResourceCreation(this);

        creation.mFileLength = Objects.requireNonNull(fileLength, "fileLength");

        return creation;
    }

}
