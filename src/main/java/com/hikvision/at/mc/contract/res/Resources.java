package com.hikvision.at.mc.contract.res;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Url;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.util.JSONs;
import com.hikvision.lang.ByteLength;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@code Resources} provides APIs to access the resource of remote servers.
 */
public abstract class Resources {

    /**
     * Constructs a {@code Resources}. <em><strong>Visibility:</strong> Prohibits the constructor of this class for a instance creating.</em>
     *
     * @throws  UnsupportedInstantiationException
     *          if this class or its subclasses cannot be instantiated.
     */
    private Resources() throws UnsupportedInstantiationException {
        // Throws even when reached through reflection, so no instance ever exists.
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    /**
     * Returns the namespace of {@link ConnectionProvider ConnectionProvider} for accessing the resource on some remote servers.
     *
     * @return  the namespace of {@link ConnectionProvider ConnectionProvider} for accessing the resource on some remote servers.
     */
    @Nonnull
    public static ConnectionProvider connections() {
        // Returns the shared ConnectionProvider instance.
        return ConnectionProvider.getInstance();
    }

    /**
     * Returns a json format of the specified {@code RemoteRes}.
     *
     * @param   sourceRes
     *          the {@code RemoteRes} used to build jsonRes.
     * @return  a json format of the specified {@code RemoteRes}.
     * @throws  NullPointerException
     *          if {@code sourceRes} is {@code null}.
     */
    @Nonnull
    public static JSONObject asRemoteResToJSONObject(@Nonnull RemoteRes sourceRes) {
        Objects.requireNonNull(sourceRes, "sourceRes");

        final JSONObject jsonRes = new JSONObject();
        // These keys match those read by parseRemoteResFrom. "originalName" holds the resource
        // name and "name" holds the stored file.
        jsonRes.put("originalName", sourceRes.getName());
        jsonRes.put("name", signatureOf(sourceRes));
        jsonRes.put("sourceUrl", sourceRes.getUrl().asString());
        // Size is written as a plain byte count, matching ByteLength.ofBytes on the reading side.
        jsonRes.put("size", sourceRes.getFileLength().toBytes());

        return jsonRes;
    }

    /**
     * Parses the specified json string to {@link RemoteRes RemoteRes}.
     *
     * @param   jsonRemoteRes
     *          json string that represents a {@code RemoteRes}.
     * @return  the {@code RemoteRes} for the specified {@code jsonRemoteRes}.
     * @throws  NullPointerException
     *          if {@code jsonRemoteRes} is {@code null}.
     */
    @Nonnull
    public static RemoteRes parseRemoteResFrom(@Nonnull JSONObject jsonRemoteRes) {
        Objects.requireNonNull(jsonRemoteRes, "jsonRemoteRes");

        // Reads the keys written by asRemoteResToJSONObject. A round trip drops one leading slash
        // from the file: "/a/b.jpg" comes back as "a/b.jpg".
        final Url url = JSONs.optString(jsonRemoteRes, "sourceUrl").map(Url.toValueOfSpecification()).get();
        final String originalName = JSONs.getString(jsonRemoteRes, "originalName");
        final String file = JSONs.getString(jsonRemoteRes, "name");
        final ByteLength fileLength = ByteLength.ofBytes(JSONs.getLongValue(jsonRemoteRes, "size"));

        return RemoteRes.builder().url(url).name(originalName).file(file).fileLength(fileLength).build();
    }

    /**
     * Returns the {@code Mapper} which maps input {@link RemoteRes RemoteRes} to a json string that represents this.
     *
     * @return  the {@code Mapper} which maps input {@link RemoteRes RemoteRes} to a json string that represents this.
     */
    @Nonnull
    public static CompositeFunction<RemoteRes, JSONObject> toAsRemoteResToJSONObject() {
        return new DefaultFunction<RemoteRes, JSONObject>() {
            @Override
            public JSONObject apply(@Nullable RemoteRes sourceRes) {
                // A null RemoteRes maps to null instead of throwing.
                return sourceRes == null ? null : asRemoteResToJSONObject(sourceRes);
            }
        };
    }

    /**
     * Returns the signature of the specified {@code remoteRes}.
     *
     * @param   remoteRes
     *          the {@code RemoteRes} used to build signature.
     * @return  the signature of the specified {@code remoteRes}.
     */
    @Nonnull
    private static String signatureOf(@Nonnull RemoteRes remoteRes) {
        final String remoteFile = remoteRes.getFile();

        // Removes at most one leading slash: "/a/b.jpg" gives "a/b.jpg", "//x" gives "/x", and an
        // empty string is returned unchanged.
        return remoteFile.length() > 0 && remoteFile.charAt(0) == '/' ? new StringBuilder(remoteFile).deleteCharAt(0).toString() : remoteFile;
    }

}
