/*
 * Describes a delete-files call that sends only ids, and uses the same copying setters as the
 * add-files connection. asMap writes the session id as text and two JSON array strings,
 * photoIdList and videoIdList. Each array is built by taking every item's feature id and
 * converting it to a long. Result reads nothing from the response.
 */
package com.hikvision.at.mc.contract.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.idea.media.Photo;
import com.hikvision.at.mc.idea.media.Video;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Collections;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.List;
import java.util.Map;

public final class FilesDeletion extends AbsConnection<FilesDeletion.Result> implements Session.IdMutator<FilesDeletion>, Mapper<FilesDeletion> {

    private Id mSessionId;
    @NonNull
    private List<Photo> mExpectedPhotos = Collections.emptyList();
    @NonNull
    private List<Video> mExpectedVideos = Collections.emptyList();

    private FilesDeletion() {
    }

    /**
     * Copies references only, so a copy shares its list objects with its source.
     */
    private FilesDeletion(@NonNull FilesDeletion filesDeletion) {
        mSessionId = filesDeletion.mSessionId;
        mExpectedPhotos = filesDeletion.mExpectedPhotos;
        mExpectedVideos = filesDeletion.mExpectedVideos;
    }

    @NonNull
    @Override
    public FilesDeletion sessionId(Id sessionId) {
        final FilesDeletion copied = new FilesDeletion(this);
        copied.mSessionId = sessionId;
        return copied;
    }

    @NonNull
    @Override
    public <U> U map(@NonNull Function<? super FilesDeletion, ? extends U> fn) {
        return fn.apply(this);
    }

    @NonNull
    @Override
    Map<String, Object> asMap() {
        final Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        // For example, photos whose feature ids are 5 and 9 produce the photoIdList "[5,9]", and
        // an empty list produces "[]".
        final JSONArray jsonForPhotos = JSONs.jsonArrayOf(mExpectedPhotos,
                Id.Getter.FEATURE_ID.andThen(Id.toAsLong()));
        final JSONArray jsonForVideos = JSONs.jsonArrayOf(mExpectedVideos,
                Id.Getter.FEATURE_ID.andThen(Id.toAsLong()));
        map.put("photoIdList", jsonForPhotos.toJSONString());
        map.put("videoIdList", jsonForVideos.toJSONString());
        return map;
    }

    @NonNull
    @Override
    Result parse(JSONObject data) {
        return new Result(this, data);
    }

    @NonNull
    public FilesDeletion expectedPhotos(@NonNull List<Photo> expectedPhotos) {
        final FilesDeletion copied = new FilesDeletion(this);
        // Stored as an unmodifiable view, so this instance cannot change the caller's list.
        copied.mExpectedPhotos = Collections.unmodifiableList(expectedPhotos);
        return copied;
    }

    @NonNull
    public FilesDeletion expectedVideos(@NonNull List<Video> expectedVideos) {
        final FilesDeletion copied = new FilesDeletion(this);
        copied.mExpectedVideos = expectedVideos;
        return copied;
    }

    @NonNull
    static FilesDeletion empty() {
        return new FilesDeletion();
    }

    public static final class Result {

        /**
         * Holds no fields. The constructor ignores both of its arguments.
         */
        Result(@NonNull FilesDeletion request, @Nullable JSONObject data) {

        }

    }

}
