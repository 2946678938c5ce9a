/*
 * Concrete media value that describes either an image or a video, distinguished by mType, and
 * serves as the common form into which Image and Video are converted. Instances come from Builder,
 * which requires a resource, creation time and type. They also come from Media.of(Image) and
 * Media.of(Video), which derive the extra fields from the source object. asImage and asVideo wrap
 * it back, and the static functions apply these conversions while passing null through. Parceling
 * writes the base fields, then type, thumbnail, start, end and duration, in that order.
 */
package com.hikvision.at.res.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Url;
import com.hikvision.lang.SignificantField;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.time.Duration;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 一个媒体资源。
 */
public final class Media extends AbsMedia implements Parcelable {

    // region #初始化

    final Type mType;
    /**
     * Optional thumbnail, which Image exposes through optThumbnail().
     */
    final Url mThumbnail;
    /**
     * Start, end and duration are left null for images; only the Video conversion and the builder
     * fill them.
     */
    final LocalDateTime mStartDateTime;
    final LocalDateTime mEndDateTime;
    final Duration mDuration;

    private Media(Builder builder) {
        // Resource and creation time are checked before the super constructor stores them; a
        // missing one throws NullPointerException naming the field.
        super(
                Objects.requireNonNull(builder.mResource, "resource"),
                Objects.requireNonNull(builder.mCreationTime, "creationTime")
        );

        // A missing type also throws, with the message given here.
        mType = Objects.requireNonNull(builder.mType, "Unknown type media.");
        mThumbnail = builder.mThumbnail;
        mStartDateTime = builder.mStartDateTime;
        mEndDateTime = builder.mEndDateTime;
        mDuration = builder.mDuration;
    }

    private Media(Image image) {
        // Copies the resource and creation time from the image. The type is forced to IMAGE,
        // whatever Media the image was built from.
        super(image);
        mType = Type.IMAGE;
        mThumbnail = image.optThumbnail().orNull();
        mStartDateTime = null; // image 不需要开始、结束时间
        mEndDateTime = null;
        mDuration = null; // image 没有字段 duration
    }

    private Media(Video video) {
        // Start and end come from the video's time bucket, and the duration comes from the video
        // itself; the thumbnail may be null.
        super(video);
        mType = Type.VIDEO;
        mThumbnail = video.optThumbnail().orNull();
        mStartDateTime = video.getTimeBucket().getStart();
        mEndDateTime = video.getTimeBucket().getEnd();
        mDuration = video.getDuration();
    }

    private Media(Parcel p) {
        super(p);

        // super(p) has already read the resource and creation time; the rest follows the order
        // that writeToParcel uses after its super call.
        final ParcelReader r = Parcels.readerOf(this, p);
        mType = r.readEnumValue();
        mThumbnail = r.readParcelable();
        mStartDateTime = r.readParcelable();
        mEndDateTime = r.readParcelable();
        mDuration = r.readParcelable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, then the type. The four nullable fields use
        // writeParcelable and are read back with readParcelable.
        super.writeToParcel(dest, flags);
        final ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeEnumValue(mType);
        writer.writeParcelable(mThumbnail);
        writer.writeParcelable(mStartDateTime);
        writer.writeParcelable(mEndDateTime);
        writer.writeParcelable(mDuration);
    }

    @Override
    SignificantField significantField() {
        // All seven fields take part in equality. For example, an image-converted Media and a
        // builder-made one with the same resource and time differ if only one has a thumbnail.
        return super.significantField()
                .append(mType, mThumbnail, mStartDateTime, mEndDateTime, mDuration);
    }

    // region ##类型

    /**
     * 媒体类型。
     */
    public enum Type {

        /**
         * 图片。
         */
        IMAGE,

        /**
         * 视频。
         */
        VIDEO;
    }

    /**
     * 获取媒体类型。
     *
     * @return 媒体类型。
     */
    public Type getType() {
        return mType;
    }

    /**
     * 是否是当前媒体资源是图片。
     *
     * @return true 表示是图片；否则，false。
     */
    public boolean isImage() {
        return (mType == Type.IMAGE);
    }

    /**
     * 是否是当前媒体资源是视频。
     *
     * @return true 表示是视频；否则，false。
     */
    public boolean isVideo() {
        return (mType == Type.VIDEO);
    }

    // endregion

    // region ##转换

    /**
     * 获取图片对象；执行该方法的前提是，你已经确定该对象的类型是图片类型，否则可能抛异常。
     *
     * @return 图片对象。
     *
     * @see #isImage()
     */
    public Image asImage() {
        // Wraps this Media in an Image without checking mType; the Image keeps this object for its
        // thumbnail.
        return Image.of(this);
    }

    /**
     * 获取视频对象；执行该方法的前提是，你已经确定该对象的类型是视频类型，否则可能抛异常。
     *
     * @return 视频对象。
     *
     * @see #isVideo()
     */
    public Video asVideo() {
        // Delegates to Video.of with no type check in this class.
        return Video.of(this);
    }

    // endregion

    // endregion

    // region #创建

    /**
     * 获取一个默认构造器。
     *
     * @return 默认构造器。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 获取一个用于构造指定媒体资源的构造器。
     *
     * @param src 被构造对象。
     *
     * @return 用于构造指定媒体资源的构造器。
     *
     * @throws NullPointerException if {@code src == null}.
     */
    public static Builder builder(Media src) {
        // Passes src straight to the Builder constructor, which dereferences it at once, so a null
        // src throws NullPointerException there.
        return new Builder(src);
    }

    /**
     * {@link Media} 构造器。
     */
    public static final class Builder implements com.hikvision.lang.Builder<Media> {

        private Type mType;
        private RemoteRes mResource;
        private LocalDateTime mCreationTime;
        private Url mThumbnail;
        private LocalDateTime mStartDateTime;
        private LocalDateTime mEndDateTime;
        private Duration mDuration;

        /**
         * Empty builder; build() throws until the type, resource and creation time are set.
         */
        Builder() {
        }

        /**
         * Copies all seven fields, including the base ones, which are read directly from src.
         */
        Builder(Media src) {
            mType = src.mType;
            mResource = src.mResource;
            mCreationTime = src.mCreationTime;
            mThumbnail = src.mThumbnail;
            mStartDateTime = src.mStartDateTime;
            mEndDateTime = src.mEndDateTime;
            mDuration = src.mDuration;
        }

        /**
         * 构建媒体资源。
         *
         * @return 媒体资源。
         */
        @Override
        public Media build() {
            // The private constructor validates the required fields, so this throws if any of them
            // is missing.
            return new Media(this);
        }

        /**
         * 媒体类型。
         *
         * @param type 媒体类型；必填。
         *
         * @return 当前构造器。
         */
        public Builder type(Type type) {
            mType = type;
            return this;
        }

        /**
         * 获取静态性质的远程资源描述。
         *
         * @param res 静态性质的远程资源描述；必填。
         *
         * @return 当前构造器。
         *
         * @see RemoteRes
         */
        public Builder resource(RemoteRes res) {
            mResource = res;
            return this;
        }

        /**
         * 创建时间。
         *
         * @param creationTime 创建时间；必填。
         *
         * @return 当前构造器。
         */
        public Builder creationTime(LocalDateTime creationTime) {
            mCreationTime = creationTime;
            return this;
        }

        /**
         * 视频缩略图。
         *
         * @param thumbnail 视频缩略图；选填。
         *
         * @return 当前构造器。
         */
        public Builder thumbnail(Url thumbnail) {
            this.mThumbnail = thumbnail;
            return this;
        }

        /**
         * 开始时间。
         *
         * @param startDateTime 当前资源开始时间
         *
         * @return 当前构造器
         */
        public Builder startDateTime(LocalDateTime startDateTime) {
            this.mStartDateTime = startDateTime;
            return this;
        }

        /**
         * 结束时间。
         *
         * @param endDateTime 当前资源结束时间
         *
         * @return 当前构造器
         */
        public Builder endDateTime(LocalDateTime endDateTime) {
            this.mEndDateTime = endDateTime;
            return this;
        }

        /**
         * 时长。
         *
         * @param duration 时长
         *
         * @return 当前构造器
         */
        public Builder duration(Duration duration) {
            this.mDuration = duration;
            return this;
        }
    }

    // endregion

    /**
     * 获取将目标转化为 {@link Image} 的函数。
     */
    public static CompositeFunction<Media, Image> toAsImage() {
        return new DefaultFunction<Media, Image>() {
            @Override
            public Image apply(Media media) {
                // A null input passes through as null; any other Media is wrapped as an Image.
                return media == null ? null : media.asImage();
            }
        };
    }

    /**
     * 获取将目标转化为 {@link Video} 的函数。
     */
    public static CompositeFunction<Media, Video> toAsVideo() {
        return new DefaultFunction<Media, Video>() {
            @Override
            public Video apply(Media media) {
                // A null input passes through as null; otherwise this performs the same conversion
                // as asVideo().
                return media == null ? null : media.asVideo();
            }
        };
    }

    /**
     * 构造一个 {@link Media} 为照片类型的媒体对象。
     *
     * @param image 图片对象
     *
     * @return 照片类型的媒体对象
     */
    public static Media of(Image image) {
        // Derives the extra fields from the image: type IMAGE, its thumbnail, and null times and
        // duration.
        return new Media(image);
    }

    /**
     * 构造一个 {@link Media} 为视频类型的媒体对象。
     *
     * @param video 视频对象
     */
    public static Media of(Video video) {
        // Derives type VIDEO plus the thumbnail, start, end and duration from the video.
        return new Media(video);
    }

    /**
     * 获取将目标转化为 {@link Media} 的函数。默认会执行 {@link #of(Image)} 的方法。
     */
    public static CompositeFunction<Image, Media> toValueOfImage() {
        return new DefaultFunction<Image, Media>() {
            @Override
            public Media apply(Image image) {
                // Null-safe wrapper around of(Image), usable as a mapping function.
                return image == null ? null : Media.of(image);
            }
        };
    }

    /**
     * 获取将目标转化为 {@link Media} 的函数。默认会执行 {@link #of(Video)} 的方法。
     */
    public static CompositeFunction<Video, Media> toValueOfVideo() {
        return new DefaultFunction<Video, Media>() {
            @Override
            public Media apply(Video video) {
                // Null-safe wrapper around of(Video).
                return video == null ? null : Media.of(video);
            }
        };
    }

    // endregion

    // region #Parcelable 实现

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates CREATOR by name to rebuild a Media from a parcel.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    // endregion
}
