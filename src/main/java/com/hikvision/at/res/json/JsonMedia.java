/*
 * Converts a media record between a fastjson JSONObject and the domain Media, Image and Video
 * types, keeping the fields in mutable state in between. Data comes in through a parse overload,
 * usually through the static of factories or CREATOR. It can be changed with setters and goes out
 * through asJSONObject, or through asMediaRes and its Image and Video shortcuts. Each parse
 * overload overwrites the shared fields, so one instance can be refilled, but only
 * parse(JSONObject) sets the id. On the wire, fileType is a number, times are epoch milliseconds
 * and the duration is whole seconds.
 */
package com.hikvision.at.res.json;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.res.idea.Image;
import com.hikvision.at.res.idea.Media;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.res.idea.Video;
import com.hikvision.at.util.JSONs;
import com.hikvision.at.util.JsonCaster;
import com.hikvision.lang.ByteLength;
import com.hikvision.math.BigDecimals;
import com.hikvision.time.Duration;
import com.hikvision.time.LocalDateTime;
import com.hikvision.time.Times;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;

public final class JsonMedia implements JsonCaster {

    /**
     * Factory that builds a filled instance from a JSON object through of(JSONObject).
     */
    public static final JsonCaster.DefaultCreator<JsonMedia> CREATOR =
            new JsonCaster.DefaultCreator<JsonMedia>() {

                @Override
                public JsonMedia createFrom(JSONObject json) {
                    return JsonMedia.of(json);
                }
            };

    private Id mId;
    /**
     * Held as the private enum so its ordinal can be written as the fileType code; getType and
     * setType translate to and from Media.Type by constant name.
     */
    private Type mType;
    private RemoteRes mResource;
    private Url mThumbnail;
    private LocalDateTime mCreationTime;
    private LocalDateTime mStartDateTime;
    private LocalDateTime mEndDateTime;
    private Duration mDuration;

    protected JsonMedia() {
    }

    @Override
    public JSONObject asJSONObject() {
        final JSONObject result = new JSONObject();

        // fileType is the ordinal of the private Type, so VIDEO is written as 2 and a missing type
        // as null.
        result.put("fileType", mType == null ? null : mType.code());

        result.put("id", Optionals.optional(mId)
                .map(Id.toAsLong())
                .orNull());

        // fileName is the stored file string with one leading slash removed, so "/a/b.jpg" is
        // written as "a/b.jpg".
        result.put("fileName", mResource != null ? signatureOf(mResource) : null);

        // The resource must be set before this call, since its URL, name and length are read here
        // without a null check.
        result.put("sourceUrl", mResource.getUrl().asString());

        result.put("originalFileName", mResource.getName());

        result.put("size", mResource.getFileLength().toBytes());

        result.put("thmUrl", Optionals.optional(mThumbnail)
                .map(Url.toAsString())
                .orNull());

        result.put("createTime", Optionals.optional(mCreationTime)
                .map(Times.toAsMillisSinceEpoch())
                .orNull());

        result.put("beginTime", Optionals.optional(mStartDateTime)
                .map(Times.toAsMillisSinceEpoch())
                .orNull());

        result.put("endTime", Optionals.optional(mEndDateTime)
                .map(Times.toAsMillisSinceEpoch())
                .orNull());

        // The duration is taken in seconds as a BigDecimal and then turned into a long, so the
        // JSON value is a whole number of seconds.
        result.put("timeLength", Optionals.optional(mDuration)
                .map(Duration.toAsSeconds().andThen(BigDecimals.toAsLong()))
                .orNull());

        return result;
    }

    public Id getId() {
        return mId;
    }

    public void setId(Id id) {
        mId = id;
    }

    public Media.Type getType() {
        return mType == null ? null : mType.asMediaType();
    }

    public void setType(Media.Type type) {
        mType = type == null ? null : Type.valueOf(type);
    }

    public RemoteRes getResource() {
        return mResource;
    }

    public void setResource(RemoteRes resource) {
        mResource = resource;
    }

    public Url getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Url thumbnail) {
        mThumbnail = thumbnail;
    }

    public LocalDateTime getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(LocalDateTime creationTime) {
        mCreationTime = creationTime;
    }

    public LocalDateTime getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(LocalDateTime startDateTime) {
        mStartDateTime = startDateTime;
    }

    public LocalDateTime getEndDateTime() {
        return mEndDateTime;
    }

    public void setEndDateTime(LocalDateTime endDateTime) {
        mEndDateTime = endDateTime;
    }

    public Duration getDuration() {
        return mDuration;
    }

    public void setDuration(Duration timeLength) {
        mDuration = timeLength;
    }

    /**
     * Builds a domain Media from the fields. The type must be set or requireNonNull rejects it,
     * and the id is not passed to the builder.
     */
    public Media asMediaRes() {
        return Media.builder()
                .type(Objects.requireNonNull(mType).asMediaType())
                .resource(mResource)
                .creationTime(mCreationTime)
                .thumbnail(mThumbnail)
                .startDateTime(mStartDateTime)
                .endDateTime(mEndDateTime)
                .duration(mDuration)
                .build();
    }

    public Image asImage() {
        return asMediaRes().asImage();
    }

    public Video asVideo() {
        return asMediaRes().asVideo();
    }

    /**
     * Replaces every field with values from the JSON object; an absent optional key leaves its
     * field null. Returns this for chaining.
     */
    public JsonMedia parse(JSONObject json) {
        mId = JSONs.optLong(json, "id")
                .map(Id.toValueOfLong())
                .orNull();

        // The integer is used directly as an index into Type, so 1 gives IMAGE and a value outside
        // 0 to 3 throws ArrayIndexOutOfBoundsException.
        mType = Type.valueOf(JSONs.getIntValue(json, "fileType"));

        mResource = parseResource(json);

        mThumbnail = JSONs.optString(json, "thmUrl")
                .map(Url.toValueOfSpecification())
                .orNull();

        mCreationTime = JSONs.optLong(json, "createTime")
                .map(LocalDateTime.toValueOfMillisSinceEpoch())
                .orNull();

        mStartDateTime = JSONs.optLong(json, "beginTime")
                .map(LocalDateTime.toValueOfMillisSinceEpoch())
                .orNull();

        mEndDateTime = JSONs.optLong(json, "endTime")
                .map(LocalDateTime.toValueOfMillisSinceEpoch())
                .orNull();

        mDuration = JSONs.optLong(json, "timeLength")
                .map(Duration.toValueOfSeconds())
                .orNull();

        return this;
    }

    /**
     * Dispatches on the media type to the Image or Video overload; UNKNOWN and AUDIO have no
     * branch and end in IllegalArgumentException. The id is left as it was.
     */
    public JsonMedia parse(Media media) {
        switch (media.getType()) {
            case IMAGE: {
                return parse(media.asImage());
            }
            case VIDEO: {
                return parse(media.asVideo());
            }
            default: {
                throw new IllegalArgumentException("Unknown media resource type:" + media.getType());
            }
        }
    }

    /**
     * The time bucket and duration are cleared so that a reused instance does not keep values from
     * an earlier video.
     */
    public JsonMedia parse(Image image) {
        mType = Type.IMAGE;
        mResource = image.asResource();
        mCreationTime = image.getCreationTime();
        mThumbnail = image.optThumbnail().orNull();
        mStartDateTime = null;
        mEndDateTime = null;
        mDuration = null;
        return this;
    }

    public JsonMedia parse(Video video) {
        mType = Type.VIDEO;
        mResource = video.asResource();
        mCreationTime = video.getCreationTime();
        mThumbnail = video.optThumbnail().orNull();
        mStartDateTime = video.getTimeBucket().getStart();
        mEndDateTime = video.getTimeBucket().getEnd();
        mDuration = video.getDuration();
        return this;
    }

    public static JsonMedia of(JSONObject json) {
        return new JsonMedia().parse(json);
    }

    public static JsonMedia of(Media media) {
        return new JsonMedia().parse(media);
    }

    public static JsonMedia of(Image image) {
        return new JsonMedia().parse(image);
    }

    public static JsonMedia of(Video video) {
        return new JsonMedia().parse(video);
    }

    /**
     * sourceUrl is taken with get(), so it is treated as required; originalFileName falls back to
     * "" and size to ByteLength.ZERO. fileName is stored as read, with no stripping of the leading
     * slash that asJSONObject removes.
     */
    private static RemoteRes parseResource(JSONObject json) {
        final Url url = JSONs.optString(json, "sourceUrl")
                .map(Url.toValueOfSpecification())
                .get();

        final String name = JSONs.optString(json, "originalFileName").or("");

        final String signature = JSONs.getString(json, "fileName");

        final ByteLength length = JSONs.optLong(json, "size")
                .map(ByteLength.toValueOfBytes())
                .or(ByteLength.ZERO);

        return RemoteRes.builder()
                .url(url)
                .name(name)
                .file(signature)
                .fileLength(length)
                .build();
    }

    /**
     * Removes exactly one leading '/', so "//x" becomes "/x" and an empty string is returned
     * unchanged.
     */
    private static String signatureOf(/* @Nonnull */ RemoteRes resource) {
        final String signature = resource.getFile();

        return signature.length() > 0 && signature.charAt(0) == '/' ?
                new StringBuilder(signature).deleteCharAt(0).toString() : signature;
    }

    /**
     * Constant order is the wire code: UNKNOWN 0, IMAGE 1, VIDEO 2, AUDIO 3. Reordering or
     * inserting constants changes the JSON format. Conversion to Media.Type goes by name, so
     * Media.Type needs a constant of the same name.
     */
    private enum Type {
        UNKNOWN, IMAGE, VIDEO, AUDIO;

        Media.Type asMediaType() {
            return Media.Type.valueOf(name());
        }

        int code() {
            return ordinal();
        }

        static Type valueOf(Media.Type type) {
            return valueOf(type.name());
        }

        static Type valueOf(int ordinal) {
            return values()[ordinal];
        }
    }
}
