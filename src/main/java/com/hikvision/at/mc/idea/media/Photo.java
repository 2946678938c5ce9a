/*
 * Immutable, parcelable value for a photo stored remotely: the source resource and creation time
 * are required, while the id and thumbnail data are optional. Builder gathers the fields and its
 * build call runs the checking constructor; builder(Photo) copies an existing photo for editing.
 * Name, URL and file length are not stored separately but read through the source resource.
 * Equality, hashing and parcel layout all cover the same five fields.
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
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * 用于表示照片类型数据，
 * 其数据模型和 {@link Video} 对齐，
 * 两者具有相同的属性，且属性意义等价。
 */
public final class Photo implements Parcelable, Id.Getter {

    /**
     * Android recreates photos through this creator, which uses the parcel-reading constructor.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(final Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(final int size) {
            return new Photo[size];
        }
    };

    private final Id mId;
    private final RemoteRes mSourceRes;
    private final LocalDateTime mCreationTime;
    private final RemoteRes mThumbnailRes;
    private final Url mThumbnail;

    /**
     * Only the source resource and creation time are checked; the id may stay null, which makes
     * getId fail later.
     */
    private Photo(final Builder builder) {
        mId = builder.mId;
        mSourceRes = Objects.requireNonNull(
                builder.mSourceRes, "source");
        mCreationTime = Objects.requireNonNull(
                builder.mCreationTime, "uploadTime");
        mThumbnailRes = builder.mThumbnailRes;
        mThumbnail = builder.mThumbnail;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with the matching reader method
     * per field; reordering either side corrupts every field after the change.
     */
    private Photo(final Parcel source) {
        ParcelReader reader = Parcels.readerOf(
                this, source);
        mId = reader.readParcelable();
        mSourceRes = reader.readParcelableValue();
        mCreationTime = reader.readParcelableValue();
        mThumbnailRes = reader.readParcelable();
        mThumbnail = reader.readParcelable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelable(mId);
        // The required fields use the Value variants and the nullable ones the plain variants; the
        // reader must pair them the same way.
        writer.writeParcelableValue(mSourceRes);
        writer.writeParcelableValue(mCreationTime);
        writer.writeParcelable(mThumbnailRes);
        writer.writeParcelable(mThumbnail);
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares all five fields through significantField, so two photos differ if any one field
        // differs, including the thumbnail URL.
        if (obj instanceof Photo) {
            Photo that = (Photo) obj;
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
        // Throws when the photo was built without an id, even though the builder allows that.
        return Objects.requireNonNull(mId);
    }

    public LocalDateTime getCreationTime() {
        return mCreationTime;
    }

    public Url getSource() {
        return mSourceRes.getUrl();
    }

    public RemoteRes getSourceRes() {
        return mSourceRes;
    }

    public ByteLength getFileLength() {
        return mSourceRes.getFileLength();
    }

    public String getName() {
        return mSourceRes.getName();
    }

    @SuppressWarnings("unused")
    public Optional<ByteLength> optFileLength() {
        // Wraps the source resource's file length with Optionals.present rather than optional,
        // unlike the thumbnail accessors.
        return Optionals.present(getFileLength());
    }

    @SuppressWarnings("unused")
    public Optional<String> optName() {
        return Optionals.present(getName());
    }

    public Optional<RemoteRes> optThumbnailRes() {
        return Optionals.optional(mThumbnailRes);
    }

    public Optional<Url> optThumbnail() {
        // Prefers the URL of the thumbnail resource; when there is no thumbnail resource, falls
        // back to the plain thumbnail URL, which may itself be absent.
        return this.optThumbnailRes().map(RemoteRes.toGetUrl()).orOpt(mThumbnail);
    }

    /**
     * The field list here decides equals and hashCode, so a field added to the class must be added
     * here as well.
     */
    private SignificantField significantField() {
        return SignificantFields.significantFieldWith(
                mId, mSourceRes, mCreationTime, mThumbnailRes, mThumbnail);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(final Photo src) {
        return new Builder(src);
    }

    public static final class Builder implements com.hikvision.lang.Builder<Photo> {

        private Id mId;
        private RemoteRes mSourceRes;
        private LocalDateTime mCreationTime;
        private RemoteRes mThumbnailRes;
        private Url mThumbnail;

        Builder() {
        }

        /**
         * Starts from the given photo's values, so only the changed fields need setting before
         * build.
         */
        Builder(final Photo src) {
            mId = src.mId;
            mSourceRes = src.mSourceRes;
            mCreationTime = src.mCreationTime;
            mThumbnailRes = src.mThumbnailRes;
            mThumbnail = src.mThumbnail;
        }

        @Override
        public Photo build() {
            return new Photo(this);
        }

        public Builder id(final Id id) {
            mId = id;
            return this;
        }

        public Builder sourceRes(final RemoteRes source) {
            mSourceRes = source;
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

        /**
         * Always throws, as do name and fileLength below: source URL, name and file length come
         * from the RemoteRes passed to sourceRes, so set that instead.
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
