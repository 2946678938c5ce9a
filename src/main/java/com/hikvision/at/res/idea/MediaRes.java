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
 * {@code MediaRes} is an abstract representation of resource object, which
 * collects and abstracts the characteristics of image and video. For image
 * representation or video representation, use {@link #asImage()} or
 * {@link #asVideo()}. The image or video is also distinct by different
 * {@link Type}.
 * 
 */
@Deprecated
public final class MediaRes extends AbsMedia implements Parcelable {

	/**
	 * asMedia maps these constants by name through Media.Type.valueOf, so each name here must also
	 * exist in Media.Type. A constant with no counterpart makes asMedia throw
	 * IllegalArgumentException.
	 */
	public enum Type {
		IMAGE, VIDEO
	}

	/**
	 * This is never null when built through the builder or from an Image or Video. The builder
	 * rejects a missing type, and the other two constructors set it directly.
	 */
	final Type mType;
	final Url mThumbnail;

	/**
	 * The start, end and duration stay null for images. For videos all three come from the same
	 * time bucket, so they agree with each other.
	 */
	final LocalDateTime mStartDateTime;
	final LocalDateTime mEndDateTime;
	final Duration mDuration;

	@Deprecated
	public static final class Builder implements com.hikvision.lang.Builder<MediaRes> {

		private Type mType;
		private RemoteRes mResource;
		private LocalDateTime mCreationTime;
		private Url mThumbnail;
		private LocalDateTime mStartDateTime;
		private LocalDateTime mEndDateTime;
		private Duration mDuration;

		Builder() {

		}

		/**
		 * This copies references only. A null parent throws NullPointerException on the first
		 * field read.
		 */
		Builder(MediaRes parent) {

			this.mType = parent.mType;
			this.mResource = parent.mResource;
			this.mCreationTime = parent.mCreationTime;
			this.mThumbnail = parent.mThumbnail;
			this.mStartDateTime = parent.mStartDateTime;
			this.mEndDateTime = parent.mEndDateTime;
			this.mDuration = parent.mDuration;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public MediaRes build() {

			return new MediaRes(this);
		}

		/**
		 * Sets {@link #mType}.
		 * 
		 * @param val
		 *            {@link #mType}
		 * @return A reference to this Builder.
		 */
		public Builder type(final Type val) {

			this.mType = val;
			return this;
		}

		/**
		 * Sets {@link #mResource}.
		 * 
		 * @param val
		 *            {@link #mResource}
		 * @return A reference to this Builder.
		 */
		public Builder resource(final RemoteRes val) {

			this.mResource = val;
			return this;
		}

		/**
		 * Sets {@link #mCreationTime}.
		 * 
		 * @param val
		 *            {@link #mCreationTime}
		 * @return A reference to this Builder.
		 */
		public Builder creationTime(final LocalDateTime val) {

			this.mCreationTime = val;
			return this;
		}

		/**
		 * Sets {@link #mThumbnail}.
		 * 
		 * @param val
		 *            {@link #mThumbnail}
		 * @return A reference to this Builder.
		 */
		public Builder thumbnail(final Url val) {

			this.mThumbnail = val;
			return this;
		}

		/**
		 * Sets {@link #mStartDateTime}.
		 * 
		 * @param val
		 *            {@link #mStartDateTime}
		 * @return A reference to this Builder.
		 */
		public Builder startDateTime(final LocalDateTime val) {

			this.mStartDateTime = val;
			return this;
		}

		/**
		 * Sets {@link #mEndDateTime}.
		 * 
		 * @param val
		 *            {@link #mEndDateTime}
		 * @return A reference to this Builder.
		 */
		public Builder endDateTime(final LocalDateTime val) {

			this.mEndDateTime = val;
			return this;
		}

		/**
		 * Sets {@link #mDuration}.
		 * 
		 * @param val
		 *            {@link #mDuration}
		 * @return A reference to this Builder.
		 */
		public Builder duration(final Duration val) {

			this.mDuration = val;
			return this;
		}

	}

	private MediaRes(Builder builder) {

		// The resource is checked first, then creationTime, then type. When several are missing,
		// the first one in that order is the one reported. Start, end, duration and thumbnail are
		// not checked here.
		super(Objects.requireNonNull(builder.mResource, "resource"), Objects.requireNonNull(builder.mCreationTime, "creationTime"));
		this.mType = Objects.requireNonNull(builder.mType, "Unknown type media.");
		this.mThumbnail = builder.mThumbnail;
		this.mStartDateTime = builder.mStartDateTime;
		this.mEndDateTime = builder.mEndDateTime;
		this.mDuration = builder.mDuration;
	}

	private MediaRes(Image image) {

		super(image);
		this.mType = Type.IMAGE;
		// An absent thumbnail is stored as null.
		this.mThumbnail = image.optThumbnail().orNull();
		this.mStartDateTime = null;
		this.mEndDateTime = null;
		this.mDuration = null;
	}

	private MediaRes(Video video) {

		super(video);
		this.mType = Type.VIDEO;
		this.mThumbnail = video.optThumbnail().orNull();
		// The end, start and duration are all read from one time bucket, so a video-built instance
		// never holds an inconsistent triple.
		this.mStartDateTime = video.getTimeBucket().getStart();
		this.mEndDateTime = video.getTimeBucket().getEnd();
		this.mDuration = video.getDuration();
	}

	private MediaRes(Parcel in) {

		// Superclass state is read first, then type, thumbnail, start, end and duration. This
		// order must stay identical to writeToParcel, or every later field is misread.
		super(in);
		final ParcelReader reader = Parcels.readerOf(this, in);
		this.mType = (Type) reader.readEnumValue();
		this.mThumbnail = (Url) reader.readParcelable();
		this.mStartDateTime = (LocalDateTime) reader.readParcelable();
		this.mEndDateTime = (LocalDateTime) reader.readParcelable();
		this.mDuration = (Duration) reader.readParcelable();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The superclass is written first so the parcel constructor can call super(in) before
		// reading the fields below.
		super.writeToParcel(dest, flags);
		ParcelWriter writer = Parcels.writerOf(this, dest);
		writer.writeEnumValue(this.mType);
		writer.writeParcelable(this.mThumbnail);
		writer.writeParcelable(this.mStartDateTime);
		writer.writeParcelable(this.mEndDateTime);
		writer.writeParcelable(this.mDuration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	SignificantField significantField() {

		// Equality and hashing add every field on top of the superclass fields. Two instances with
		// the same resource but a different type or time range are therefore not equal.
		return super.significantField().append(this.mType, this.mThumbnail, this.mStartDateTime, this.mEndDateTime, this.mDuration);
	}

	/**
	 * Gets the media resource type.
	 * 
	 * @return The media resource type.
	 */
	public Type getType() {

		return this.mType;
	}

	/**
	 * Check if the media is an image.
	 * 
	 * @return <code>true</code> if the media is an image, otherwise
	 *         <code>false</code>.
	 */
	public boolean isImage() {

		return this.mType == Type.IMAGE;
	}

	/**
	 * Check if the media is a video.
	 * 
	 * @return <code>true</code> if the media is a video, otherwise
	 *         <code>false</code>.
	 */
	public boolean isVideo() {

		return this.mType == Type.VIDEO;
	}

	/**
	 * Creates a new {@linkplain Media} instance.
	 * 
	 * @return A {@code Media} instance.
	 */
	public Media asMedia() {

		// This converts by constant name, not by ordinal, so the order of the two enums does not
		// matter.
		final Media.Type type = Media.Type.valueOf(this.mType.name());
		// A fresh Media is built on every call. Null start, end, duration and thumbnail values are
		// passed through unchanged.
		return Media.builder().type(type).resource(this.mResource).creationTime(this.mCreationTime).thumbnail(this.mThumbnail).startDateTime(this.mStartDateTime).endDateTime(this.mEndDateTime).duration(this.mDuration).build();
	}

	/**
	 * Creates a new image instance.
	 * 
	 * @return A {@link Image} instance.
	 * @throws IllegalStateException
	 */
	public Image asImage() {

		// Each call rebuilds a Media first. The documented IllegalStateException applies when the
		// media cannot be viewed as an image.
		return asMedia().asImage();
	}

	/**
	 * Creates a new video instance.
	 * 
	 * @return A {@link Video} instance.
	 * @throws IllegalStateException
	 */
	public Video asVideo() {

		// Each call rebuilds a Media first. The documented IllegalStateException applies when the
		// media cannot be viewed as a video.
		return asMedia().asVideo();
	}

	/**
	 * Creates a new builder instance.
	 * 
	 * @return A {@link Builder} instance.
	 */
	public static Builder builder() {

		return new Builder();
	}

	/**
	 * Creates a new builder instance with the attributes from source.
	 * <p>
	 * Note that, the builder will copy the reference but not clone a new object
	 * of all the attributes.
	 * 
	 * @param source
	 *            The source to copy.
	 * @return A {@link Builder} instance.
	 * @throws NullPointerException
	 */
	public static Builder builder(MediaRes source) {

		// There is no explicit null check here. A null source fails inside the Builder
		// constructor.
		return new Builder(source);
	}

	/**
	 * Functions that take an argument and always produces the given composite
	 * model of {@link Image}.
	 * 
	 * @return A function that take a {@link MediaRes} instance and returns a composite
	 *         object of {@link Image}.
	 */
	public static CompositeFunction<MediaRes, Image> toAsImage() {

		return new DefaultFunction<MediaRes, Image>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Image apply(MediaRes input) {

				// A null input yields null instead of throwing, so missing entries pass through a
				// mapping. A non-null video input still goes through asImage.
				return input == null ? null : input.asImage();
			}
		};
	}

	/**
	 * Functions that take an argument and always produces the given composite
	 * model of {@link Video}.
	 * 
	 * @return A function that take a {@link MediaRes} instance and returns a composite
	 *         object of {@link Video}.
	 */
	public static CompositeFunction<MediaRes, Video> toAsVideo() {

		return new DefaultFunction<MediaRes, Video>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Video apply(MediaRes input) {

				return input == null ? null : input.asVideo();
			}
		};
	}

	/**
	 * Creates a new {@link MediaRes} instance from {@link Image}.
	 * 
	 * @param value
	 *            The given image.
	 * @return A {@link MediaRes} instance.
	 */
	public static MediaRes of(Image value) {

		return new MediaRes(value);
	}

	/**
	 * Creates a new {@link MediaRes} instance from {@link Video}.
	 * 
	 * @param value
	 *            The given video.
	 * @return A {@link MediaRes} instance.
	 */
	public static MediaRes of(Video value) {

		return new MediaRes(value);
	}

	/**
	 * Functions that take an argument and always produces a {@link MediaRes}
	 * from an image.
	 * 
	 * @return A function that take a image and return a {@link MediaRes}
	 *         instance.
	 */
	public static CompositeFunction<Image, MediaRes> toValueOfImage() {

		return new DefaultFunction<Image, MediaRes>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public MediaRes apply(Image input) {

				// A null input yields null instead of throwing, so this can map lists that contain
				// gaps.
				return input == null ? null : MediaRes.of(input);
			}
		};
	}

	/**
	 * Functions that take an argument and always produces a {@link MediaRes}
	 * from a video.
	 * 
	 * @return A function that take a video and return a {@link MediaRes}
	 *         instance.
	 */
	public static CompositeFunction<Video, MediaRes> toValueOfVideo() {

		return new DefaultFunction<Video, MediaRes>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public MediaRes apply(Video input) {

				return input == null ? null : MediaRes.of(input);
			}
		};
	}

	/**
	 * An implementation of {@link Parcelable.Creator}.
	 */
	public static final Creator<MediaRes> CREATOR = new Creator<MediaRes>() {

		@Override
		public MediaRes createFromParcel(Parcel source) {

			return new MediaRes(source);
		}

		@Override
		public MediaRes[] newArray(int size) {

			return new MediaRes[size];
		}
	};
}
