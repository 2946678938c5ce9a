/*
 * Immutable, parcelable value for a remotely stored video, with the same fields as Photo plus an
 * optional duration. The source resource and creation time are required when built; id, thumbnail
 * resource, thumbnail URL and duration may be null. Builder collects values and build runs the
 * checking constructor, while builder(Video) starts from an existing video. Name, URL and file
 * length are read through the source resource, and equality, hashing and parcel layout all cover
 * the same six fields.
 */
package com.hikvision.at.mc.idea.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.lang.ByteLength;
import com.hikvision.lang.SignificantField;
import com.hikvision.lang.SignificantFields;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.time.Duration;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * 用于表示视频类型数据。
 */
public final class Video implements Parcelable, Id.Getter {

    /**
     * Parcelable creator that rebuilds a video through the parcel-reading constructor.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(final Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(final int size) {
            return new Video[size];
        }
    };

    private final Id mId;
    private final RemoteRes mSourceRes;
    private final LocalDateTime mCreationTime;
    private final RemoteRes mThumbnailRes;
    private final Url mThumbnail;
    private final Duration mDuration;

    /**
     * Checks only the source resource and creation time; a null id is accepted here and fails only
     * when getId is called.
     */
    private Video(final Builder builder) {
        mId = builder.mId;
        mSourceRes = Objects.requireNonNull(
                builder.mSourceRes, "sourceRes");
        mCreationTime = Objects.requireNonNull(
                builder.mCreationTime, "creationTime");
        mThumbnailRes = builder.mThumbnailRes;
        mThumbnail = builder.mThumbnail;
        mDuration = builder.mDuration;
    }

    /**
     * Must read the six fields in the same order and with the same reader method as writeToParcel
     * writes them; duration is last on both sides.
     */
    private Video(final Parcel source) {
        ParcelReader reader = Parcels.readerOf(
                this, source);
        mId = reader.readParcelable();
        mSourceRes = reader.readParcelableValue();
        mCreationTime = reader.readParcelableValue();
        mThumbnailRes = reader.readParcelable();
        mThumbnail = reader.readParcelable();
        mDuration = reader.readParcelable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelable(mId);
        // Value variants carry the two required fields and plain variants the four nullable ones,
        // matching the reads in the parcel constructor.
        writer.writeParcelableValue(mSourceRes);
        writer.writeParcelableValue(mCreationTime);
        writer.writeParcelable(mThumbnailRes);
        writer.writeParcelable(mThumbnail);
        writer.writeParcelable(mDuration);
    }

    @Override
    public boolean equals(final Object obj) {
        // Two videos are equal only when all six fields match, duration included.
        if (obj instanceof Video) {
            Video that = (Video) obj;
            return significantField().equals(
                    that.significantField());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return significantField().hashCode();
    }

    @Override
    public Id getId() {
        // Fails for a video built without an id.
        return Objects.requireNonNull(mId);
    }

    public RemoteRes getSourceRes() {
        return mSourceRes;
    }

    public LocalDateTime getCreationTime() {
        return mCreationTime;
    }

    /**
     * Name, URL and length come from the source resource, so they change only when a different
     * RemoteRes is set.
     */
    public String getName() {
        return this.getSourceRes().getName();
    }

    public Url getSource() {
        return this.getSourceRes().getUrl();
    }

    public ByteLength getFileLength() {
        return this.getSourceRes().getFileLength();
    }

    public Optional<String> optName() {
        return Optionals.present(this.getName());
    }

    @SuppressWarnings("unused")
    public Optional<ByteLength> optFileLength() {
        // Uses Optionals.present, unlike optThumbnailRes and optDuration, which use
        // Optionals.optional on fields that may be null.
        return Optionals.present(this.getFileLength());
    }

    public Optional<RemoteRes> optThumbnailRes() {
        return Optionals.optional(this.mThumbnailRes);
    }

    public Optional<Url> optThumbnail() {
        // Uses the thumbnail resource's URL when that resource is set, and otherwise the separate
        // thumbnail URL; both may be missing.
        return this.optThumbnailRes().map(RemoteRes.toGetUrl()).orOpt(mThumbnail);
    }

    /**
     * Empty when no duration was given to the builder or read from the parcel.
     */
    public Optional<Duration> optDuration() {
        return Optionals.optional(mDuration);
    }

    /**
     * Defines identity for equals and hashCode; every field must appear here for them to stay
     * consistent.
     */
    private SignificantField significantField() {
        return SignificantFields.significantFieldWith(
                mId, mSourceRes, mCreationTime, mThumbnailRes, mThumbnail, mDuration);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(final Video src) {
        return new Builder(src);
    }

    public static final class Builder implements com.hikvision.lang.Builder<Video> {

        private Id mId;
        private RemoteRes mSourceRes;
        private LocalDateTime mCreationTime;
        private RemoteRes mThumbnailRes;
        private Url mThumbnail;
        private Duration mDuration;

        Builder() {
        }

        /**
         * Copies each of the six values so a changed video can be built from an existing one.
         */
        Builder(final Video src) {
            mId = src.mId;
            mSourceRes = src.mSourceRes;
            mCreationTime = src.mCreationTime;
            mThumbnailRes = src.mThumbnailRes;
            mThumbnail = src.mThumbnail;
            mDuration = src.mDuration;
        }

        @Override
        public Video build() {
            return new Video(this);
        }

        public Builder id(final Id id) {
            mId = id;
            return this;
        }

        public Builder sourceRes(final RemoteRes sourceRes) {
            mSourceRes = sourceRes;
            return this;
        }

        public Builder creationTime(final LocalDateTime creationTime) {
            mCreationTime = creationTime;
            return this;
        }

        public Builder thumbnailRes(final RemoteRes thumbnailRes) {
            mThumbnailRes = thumbnailRes;
            return this;
        }

        public Builder thumbnail(final Url thumbnail) {
            mThumbnail = thumbnail;
            return this;
        }

        public Builder duration(final Duration duration) {
            mDuration = duration;
            return this;
        }

        /**
         * Always throws UnsupportedOperationException, as do name and fileLength below; these
         * values are read from the RemoteRes given to sourceRes.
         */
        @Deprecated
        public Builder source(final Url source) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        public Builder name(final String name) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        public Builder fileLength(final ByteLength fileLength) {
            throw new UnsupportedOperationException();
        }
    }
}
