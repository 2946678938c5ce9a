/*
 * Describes an add-files call for photos and videos and holds a session id and the two expected
 * media lists. Every setter returns a changed copy and leaves the receiver as it was. asMap turns
 * this state into three form parameters: the session id as text, and each list as a JSON array
 * string. In those arrays each item becomes its source resource's JSON plus thumbnail fields, and
 * a video also gets a duration in seconds. Result keeps nothing from the response.
 */
package com.hikvision.at.mc.contract.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.res.Resources;
import com.hikvision.at.mc.idea.media.Photo;
import com.hikvision.at.mc.idea.media.Video;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.math.BigDecimals;
import com.hikvision.time.Duration;
import com.hikvision.util.Collections;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public final class FilesCreation extends AbsConnection<FilesCreation.Result> implements Session.IdMutator<FilesCreation>, Mapper<FilesCreation> {

    /**
     * May be null. asMap then sends null as sessionId.
     */
    private Id mSessionId;
    @NonNull
    private List<Photo> mExpectedPhotos = Collections.emptyList();
    @NonNull
    private List<Video> mExpectedVideos = Collections.emptyList();

    private FilesCreation() {
    }

    /**
     * Copies references only, so a copy shares its list objects with the instance it came from.
     */
    private FilesCreation(@NonNull FilesCreation filesCreation) {
        mSessionId = filesCreation.mSessionId;
        mExpectedPhotos = filesCreation.mExpectedPhotos;
        mExpectedVideos = filesCreation.mExpectedVideos;
    }

    @NonNull
    @Override
    public FilesCreation sessionId(Id sessionId) {
        final FilesCreation copied = new FilesCreation(this);
        copied.mSessionId = sessionId;
        return copied;
    }

    @NonNull
    @Override
    public <U> U map(@NonNull Function<? super FilesCreation, ? extends U> fn) {
        return fn.apply(this);
    }

    @NonNull
    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        // Both lists are serialised to JSON text, because the parameter map carries them as plain
        // strings.
        map.put("photoList", JSONs.jsonArrayOf(mExpectedPhotos,
                toAsPhotoToJSONObject()).toJSONString());
        map.put("videoList", JSONs.jsonArrayOf(mExpectedVideos,
                toAsVideoToJSONObject()).toJSONString());
        return map;
    }

    @NonNull
    @Override
    Result parse(JSONObject data) {
        return new Result(this, data);
    }

    @NonNull
    public FilesCreation expectedPhotos(@NonNull List<Photo> expectedPhotos) {
        final FilesCreation copied = new FilesCreation(this);
        // Stored as an unmodifiable view, so this instance cannot change the caller's list.
        // Changes the caller makes to its list still show through the view.
        copied.mExpectedPhotos = Collections.unmodifiableList(expectedPhotos);
        return copied;
    }

    @NonNull
    public FilesCreation expectedVideos(@NonNull List<Video> expectedVideos) {
        final FilesCreation copied = new FilesCreation(this);
        copied.mExpectedVideos = expectedVideos;
        return copied;
    }

    @NonNull
    static FilesCreation empty() {
        return new FilesCreation();
    }

    @NonNull
    private static CompositeFunction<Photo, JSONObject> toAsPhotoToJSONObject() {
        return new DefaultFunction<Photo, JSONObject>() {
            @Override
            public JSONObject apply(@Nullable Photo photo) {
                // A null item maps to null instead of failing.
                if (photo == null) {
                    return null;
                }
                // thmUrl holds the thumbnail Url itself. thmName holds its file part without a
                // leading slash, and both are null when there is no thumbnail.
                final JSONObject jsonObject = Resources.asRemoteResToJSONObject(photo.getSourceRes());
                jsonObject.put("thmUrl", photo.optThumbnail().orNull());
                jsonObject.put("thmName", photo.optThumbnail().
                        map(FilesCreation.toParseSignatureOfUrl()).orNull());
                return jsonObject;
            }
        };
    }

    @NonNull
    private static CompositeFunction<Video, JSONObject> toAsVideoToJSONObject() {
        return new DefaultFunction<Video, JSONObject>() {

            @Override
            public JSONObject apply(@Nullable Video video) {
                if (video == null) {
                    return null;
                }
                final JSONObject jsonObject = Resources.asRemoteResToJSONObject(video.getSourceRes());
                jsonObject.put("thmUrl", video.optThumbnail().orNull());
                jsonObject.put("thmName", video.optThumbnail().
                        map(FilesCreation.toParseSignatureOfUrl()).orNull());
                // 视频时长单位为秒：s
                jsonObject.put("timeLen", video.optDuration().
                        map(FilesCreation.toAsSeconds().
                                andThen(BigDecimals.<BigDecimal>toAsLong())).orNull());
                return jsonObject;
            }
        };
    }

    @NonNull
    private static CompositeFunction<Duration, BigDecimal> toAsSeconds() {
        return new DefaultFunction<Duration, BigDecimal>() {

            @Nullable
            @Override
            protected BigDecimal applyValue(@NonNull Duration duration) {
                return duration.toSeconds();
            }

        };
    }

    @NonNull
    private static CompositeFunction<Url, String> toParseSignatureOfUrl() {
        return new DefaultFunction<Url, String>() {

            @Override
            public String apply(@Nullable Url url) {
                if (url == null) {
                    return null;
                }
                // Removes exactly one leading slash and returns an empty file part unchanged. For
                // example, "/x/y.png" becomes "x/y.png" and "//a" becomes "/a".
                String file = url.getFile();
                final int length = file.length();
                if (length > 0 && file.charAt(0) == '/') {
                    file = new StringBuilder(file).deleteCharAt(0).toString();
                }
                return file;
            }
        };
    }

    /**
     * Holds no fields. The constructor ignores both of its arguments.
     */
    public static final class Result {

        Result(@NonNull FilesCreation request, @Nullable JSONObject data) {

        }

    }

}
