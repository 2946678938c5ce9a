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
import com.hikvision.time.TimeBucket;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * {@code Video} is an abstract representation of video resource.
 * 
 */
public final class Video extends AbsMedia implements Parcelable {

	/**
	 * The source media is kept only to look up the thumbnail. It takes no part in equality.
	 */
	private final Media mMedia;
	private final TimeBucket mTimeBucket;

	private Video(Media media) {

		super(media);
		this.mMedia = media;
		// Construction fails with IllegalStateException when no time bucket can be derived, so a
		// Video always has a non-null bucket.
		this.mTimeBucket = requireTimeBucket(media);
	}

	private Video(Parcel in) {

		super(in);
		final ParcelReader reader = Parcels.readerOf(this, in);
		// mMedia is read before mTimeBucket. This must match the write order in writeToParcel.
		this.mMedia = (Media) reader.readParcelableValue();
		this.mTimeBucket = (TimeBucket) reader.readParcelableValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);
		final ParcelWriter writer = Parcels.writerOf(this, dest);
		writer.writeParcelableValue(this.mMedia);
		writer.writeParcelableValue(this.mTimeBucket);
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

		// Only the time bucket is added to the superclass fields. Two videos that differ only in
		// thumbnail compare equal.
		return super.significantField().append(this.mTimeBucket);
	}

	/**
	 * Gets the time bucket of the video.
	 * 
	 * @return The time bucket of the video.
	 */
	public TimeBucket getTimeBucket() {

		return this.mTimeBucket;
	}

	/**
	 * Gets the duration from the time bucket of the video.
	 * 
	 * @return The duration from the time bucket of the video.
	 */
	public Duration getDuration() {

		// This is derived from the bucket on each call and is not stored separately.
		return this.mTimeBucket.getDuration();
	}

	/**
	 * Gets the thumbnail of the video as an {@linkplain Optional} object. The
	 * image may be an optional attribute.
	 * 
	 * @return An {@linkplain Optional} object that contains a url of the
	 *         thumbnail, other wise the optional object is absent.
	 */
	public Optional<Url> optThumbnail() {

		return Optionals.optional(this.mMedia.mThumbnail);
	}

	/**
	 * Creates a new {@linkplain Video} instance.
	 * 
	 * @param media
	 *            The video to copy.
	 * @return A {@linkplain Video} instance.
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 *             If no time bucket can be derived from the media.
	 * @see #getTimeBucket()
	 * @see #getDuration()
	 */
	public static Video of(Media media) {

		return new Video(media);
	}

	/**
	 * Requires a time bucket of video, which is necessary.
	 * 
	 * @param media
	 *            The video to extract the time bucket.
	 * @return A {@linkplain TimeBucket} instance.
	 */
	private static TimeBucket requireTimeBucket(Media media) {

		final LocalDateTime startDateTime = media.mStartDateTime;
		final LocalDateTime endDateTime = media.mEndDateTime;
		// Two endpoints take precedence. When start and end are both set, the media's duration is
		// ignored even if it disagrees.
		if (startDateTime != null && endDateTime != null) {

			return TimeBucket.between(startDateTime, endDateTime);
		}

		final Duration duration = media.mDuration;
		if (duration != null) {

			// With a duration and a single endpoint, the start is preferred over the end.
			if (startDateTime != null) {

				return TimeBucket.after(startDateTime, duration);
			} else if (endDateTime != null) {

				return TimeBucket.before(endDateTime, duration);
			}
		}

		// This is reached when neither endpoint is set, or when only one endpoint is set and the
		// duration is null.
		throw new IllegalStateException("Video require the time bucket.");
	}

	/**
	 * An implementation of {@link Parcelable.Creator}.
	 */
	public static final Creator<Video> CREATOR = new Creator<Video>() {

		@Override
		public Video createFromParcel(Parcel source) {

			return new Video(source);
		}

		@Override
		public Video[] newArray(int size) {

			return new Video[size];
		}
	};
}
