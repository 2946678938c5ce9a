/*
 * Builds an immutable paged request for videos and parses each reply page into a link of Video
 * items. Every mutator copies the current instance and changes a single field, so earlier requests
 * stay reusable for later pages. asMap sends the session, the page size, the id at the tail of the
 * previous link as lastId (0 when the link is empty), and optional startTime and endTime bounds.
 * Result passes this request as the expectation to Media.parseLinkDataResult, which parses each
 * element with parseVideo and exposes the paging figures.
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
import com.hikvision.at.mc.idea.media.Video;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.time.Duration;
import com.hikvision.time.LocalDateTime;
import com.hikvision.time.TimeBucket;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.math.BigInteger;
import java.util.Map;

@SuppressWarnings({"unused"})
public final class VideosAccession extends AbsConnection<VideosAccession.Result> implements Mapper<VideosAccession>, Session.IdMutator<VideosAccession>, LinkExpectation<Video> {
    // Its long value 0 is sent as lastId when no earlier page is known.
    private static final Id INVALID_ID = Id.of(0);
    private Id mSessionId;
    private int mExpectDataSize;
    private Link<Video> mPrevious;
    private TimeBucket mFilterTimeBucket;

    // Defaults to the configured page size and an empty previous link, so a fresh request asks for
    // the first page.
    private VideosAccession() {
        mExpectDataSize = Configuration.getExpectedDataSize();
        mPrevious = Link.empty();
    }

    // Copies references only, so the copy shares its Link and TimeBucket with the source.
    private VideosAccession(VideosAccession identity) {
        mSessionId = identity.mSessionId;
        mExpectDataSize = identity.mExpectDataSize;
        mPrevious = identity.mPrevious;
        mFilterTimeBucket = identity.mFilterTimeBucket;
    }

    @Override
    public <U> U map(Function<? super VideosAccession, ? extends U> mapper) {
        return mapper.apply(this);
    }

    @Override
    public VideosAccession sessionId(Id sessionId) {
        VideosAccession another = new VideosAccession(this);
        another.mSessionId = sessionId;
        return another;
    }

    @Override
    public int getExpectedDataSize() {
        return mExpectDataSize;
    }

    @Override
    public VideosAccession expectLinkAfter(Link<Video> link) {
        VideosAccession another = new VideosAccession(this);
        another.mPrevious = link;
        return another;
    }

    @Override
    public VideosAccession expectDataSize(int dataSize) {
        VideosAccession another = new VideosAccession(this);
        another.mExpectDataSize = dataSize;
        return another;
    }

    @Override
    public VideosAccession expectFirstLink() {
        VideosAccession another = new VideosAccession(this);
        another.mPrevious = Link.empty();
        return another;
    }

    @Override
    Map<String, Object> asMap() {
        Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        map.put("pageSize", mExpectDataSize);
        // The empty check guards getTail, which has nothing to return on an empty link.
        Id lastId = mPrevious.isEmpty() ? INVALID_ID : mPrevious.getTail().getId();
        map.put("lastId", lastId.asLong());
        // The time keys are added only when a filter bucket has been set.
        Optionals.optional(mFilterTimeBucket).ifPresent(Media.toPutFilterTimeBucketInto(map));
        return map;
    }

    @Override
    public Link<Video> getExpectedPrevious() {
        return mPrevious;
    }

    @Override
    Result parse(JSONObject root) {
        return new Result(this, root);
    }

    /**
     * @param timeBucket the time bucket on which the filter might be applied
     * @return a new instance with the specified filter be set
     */
    public VideosAccession filterTimeBucket(TimeBucket timeBucket) {
        VideosAccession another = new VideosAccession(this);
        another.mFilterTimeBucket = timeBucket;
        return another;
    }

    static VideosAccession empty() {
        return new VideosAccession();
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Result implements LinkExpectation.Result<Video> {
        private final LinkResult<Video> mResult;

        /**
         * This request is the expectation, so the result is interpreted against the page size and
         * previous link that were sent.
         */
        Result(VideosAccession identity, JSONObject root) {
            mResult = Media.parseLinkDataResult(identity, root, toParseVideo());
        }

        @Override
        public Link<Video> getDataLink() {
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

        static Video parseVideo(JSONObject root) {
            Video.Builder builder = Video.builder();
            // As in the photo parser, id and time use get() with no null fallback.
            Id id = JSONs.optLong(root, "id").map(Id.toValueOfLong()).get();
            RemoteRes sourceRes = Resources.parseRemoteResFrom(root);
            // timeLen is read as a count of seconds, so 90 gives a 90-second Duration; an absent
            // value leaves duration null.
            Duration duration = JSONs.optLong(root, "timeLen").map(Duration.toValueOfSeconds()).orNull();
            LocalDateTime time = JSONs.optLong(root, "time").map(LocalDateTime.toValueOfMillisSinceEpoch()).get();
            // The thumbnail is optional and falls back to null through orNull.
            Url thumbnailUrl = JSONs.optString(root, "thmUrl").map(Url.toValueOfSpecification()).orNull();
            return builder.id(id)
                    .sourceRes(sourceRes)
                    .duration(duration)
                    .creationTime(time)
                    .thumbnail(thumbnailUrl)
                    .build();
        }

        /**
         * Wraps parseVideo as the item Function for the link parser, passing each element through
         * Objects.requireNonNull first.
         */
        static Function<JSONObject, Video> toParseVideo() {
            return new Function<JSONObject, Video>() {
                @Override
                public Video apply(JSONObject value) {
                    return parseVideo(Objects.requireNonNull(value));
                }
            };
        }
    }
}
