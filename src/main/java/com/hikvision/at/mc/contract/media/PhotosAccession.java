/*
 * Builds an immutable paged request for photos and parses each reply page into a link of Photo
 * items. Each setter copies the instance through the copy constructor and changes one field, so a
 * caller can keep a base request and derive page requests from it. The paging state is the page
 * size, which defaults to the Configuration value, and the previous link, whose tail id is sent as
 * lastId. Result gives this request to Media.parseLinkDataResult as the expectation and parses
 * each element with parsePhoto.
 */
package com.hikvision.at.mc.contract.media;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.contract.util.Link;
import com.hikvision.at.contract.util.LinkExpectation;
import com.hikvision.at.contract.util.LinkResult;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.Configuration;
import com.hikvision.at.mc.contract.res.Resources;
import com.hikvision.at.mc.idea.media.Photo;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.time.LocalDateTime;
import com.hikvision.time.TimeBucket;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.math.BigInteger;
import java.util.Map;

@SuppressWarnings({"unused"})
public final class PhotosAccession extends AbsConnection<PhotosAccession.Result> implements Mapper<PhotosAccession>, Session.IdMutator<PhotosAccession>, LinkExpectation<Photo> {
    // Sent as lastId 0 when there is no previous link, which marks a request for the first page.
    private static final Id INVALID_ID = Id.of(0);
    private Id mSessionId;
    private int mExpectDataSize;
    private Link<Photo> mPrevious;
    private TimeBucket mFilterTimeBucket;

    // Starts on the first page with the configured page size; the session and the filter stay
    // null.
    private PhotosAccession() {
        mExpectDataSize = Configuration.getExpectedDataSize();
        mPrevious = Link.empty();
    }

    // Shallow copy: the new instance shares the same Link and TimeBucket references as the source.
    private PhotosAccession(PhotosAccession identity) {
        mSessionId = identity.mSessionId;
        mExpectDataSize = identity.mExpectDataSize;
        mPrevious = identity.mPrevious;
        mFilterTimeBucket = identity.mFilterTimeBucket;
    }

    @Override
    public <U> U map(Function<? super PhotosAccession, ? extends U> mapper) {
        return mapper.apply(this);
    }

    @Override
    public PhotosAccession sessionId(Id sessionId) {
        PhotosAccession another = new PhotosAccession(this);
        another.mSessionId = sessionId;
        return another;
    }

    @Override
    public int getExpectedDataSize() {
        return mExpectDataSize;
    }

    @Override
    public Link<Photo> getExpectedPrevious() {
        return mPrevious;
    }

    @Override
    public PhotosAccession expectDataSize(int dataSize) {
        PhotosAccession another = new PhotosAccession(this);
        another.mExpectDataSize = dataSize;
        return another;
    }

    @Override
    public PhotosAccession expectFirstLink() {
        PhotosAccession another = new PhotosAccession(this);
        another.mPrevious = Link.empty();
        return another;
    }

    @Override
    public PhotosAccession expectLinkAfter(Link<Photo> head) {
        PhotosAccession another = new PhotosAccession(this);
        another.mPrevious = head;
        return another;
    }

    public Link<Photo> getPrevious() {
        return mPrevious;
    }

    @Override
    Map<String, Object> asMap() {
        // Besides sessionId, pageSize and lastId, the map gets startTime and endTime only when a
        // filter bucket is set.
        Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        map.put("pageSize", mExpectDataSize);
        // isEmpty is checked first because an empty link has no tail to read.
        Id lastId = mPrevious.isEmpty() ? INVALID_ID : mPrevious.getTail().getId();
        map.put("lastId", lastId.asLong());
        Optionals.optional(mFilterTimeBucket).ifPresent(Media.toPutFilterTimeBucketInto(map));
        return map;
    }

    @Override
    Result parse(JSONObject root) {
        return new Result(this, root);
    }

    /**
     * @param timeBucket the time bucket on which the filter might be applied
     * @return a new instance with the specified filter be set
     */
    public PhotosAccession filterTimeBucket(TimeBucket timeBucket) {
        PhotosAccession another = new PhotosAccession(this);
        another.mFilterTimeBucket = timeBucket;
        return another;
    }

    static PhotosAccession empty() {
        return new PhotosAccession();
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Result implements LinkExpectation.Result<Photo> {
        private final LinkResult<Photo> mResult;

        /**
         * Passes this request as the LinkExpectation so the page result is built relative to the
         * page size and previous link that were sent.
         */
        Result(PhotosAccession identity, JSONObject root) {
            mResult = Media.parseLinkDataResult(identity, root, toParsePhoto());
        }

        @Override
        public Link<Photo> getDataLink() {
            return mResult.getDataLink();
        }

        @Override
        public int getAdditionalDataSize() {
            return mResult.getAdditionalDataSize();
        }

        @Override
        public boolean isThereMoreData() {
            return mResult.isThereMoreData();
        }

        @Override
        public BigInteger getTotalDataSize() {
            return mResult.getTotalDataSize();
        }

        static Photo parsePhoto(JSONObject root) {
            // id and time are read with get(), which has no null fallback, while thmUrl falls back
            // to null through orNull.
            Id id = JSONs.optLong(root, "id").map(Id.toValueOfLong()).get();
            Photo.Builder builder = Photo.builder();
            // The source resource is read from the same item object through the shared Resources
            // parser.
            RemoteRes sourceRes = Resources.parseRemoteResFrom(root);
            LocalDateTime time = JSONs.optLong(root, "time").map(LocalDateTime.toValueOfMillisSinceEpoch()).get();
            Url thumbnailUrl = JSONs.optString(root, "thmUrl").map(Url.toValueOfSpecification()).orNull();
            return builder.id(id)
                    .sourceRes(sourceRes)
                    .creationTime(time)
                    .thumbnail(thumbnailUrl)
                    .build();
        }

        /**
         * Adapts parsePhoto to the Function that the link parser expects, passing each element
         * through Objects.requireNonNull before parsing it.
         */
        static Function<JSONObject, Photo> toParsePhoto() {
            return new Function<JSONObject, Photo>() {
                @Override
                public Photo apply(JSONObject value) {
                    return parsePhoto(Objects.requireNonNull(value));
                }
            };
        }
    }
}
