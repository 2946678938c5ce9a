package com.hikvision.at.res.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Url;
import com.hikvision.lang.ByteLength;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * {@code RemoteRes} is an abstract representation of downloadable resource
 * which is able to map to a local file.
 */
public final class RemoteRes implements Parcelable {

	/**
	 * After the builder, mUrl, mName and mFileLength are never null. mFile falls back to the url's
	 * file.
	 */
	private final Url mUrl;
	private final String mName;

	private final String mFile;
	private final ByteLength mFileLength;

	/**
	 * url, name and fileLength are required. build throws NullPointerException naming the first
	 * missing one, checked in that order.
	 */
	public static final class Builder implements com.hikvision.lang.Builder<RemoteRes> {

		private Url mUrl;
		private String mName;
		private String mFile;
		private ByteLength mFileLength;

		Builder() {

		}

		/**
		 * This copies references only; nothing is cloned.
		 */
		Builder(RemoteRes parent) {

			this.mUrl = parent.mUrl;
			this.mName = parent.mName;
			this.mFile = parent.mFile;
			this.mFileLength = parent.mFileLength;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public RemoteRes build() {

			return new RemoteRes(this);
		}

		/**
		 * Sets {@link #mUrl}. It is required.
		 * 
		 * @param val
		 *            {@link #mUrl}
		 * @return A reference to this Builder.
		 */
		public Builder url(final Url val) {

			this.mUrl = val;
			return this;
		}

		/**
		 * Sets {@link #mName}. It is required.
		 * 
		 * @param val
		 *            {@link #mName}
		 * @return A reference to this Builder.
		 */
		public Builder name(final String val) {

			this.mName = val;
			return this;
		}

		/**
		 * Sets {@link #mFile}.
		 * <p>
		 * If the file is not set, the file of the url is used instead.
		 * 
		 * @param val
		 *            {@link #mFile} Nullable
		 * @return A reference to this Builder.
		 */
		public Builder file(final String val) {

			this.mFile = val;
			return this;
		}

		/**
		 * Sets {@link #mFileLength}. It is required.
		 * 
		 * @param val
		 *            {@link #mFileLength}
		 * @return A reference to this Builder.
		 */
		public Builder fileLength(final ByteLength val) {

			this.mFileLength = val;
			return this;
		}
	}

	private RemoteRes(Builder builder) {

		// mUrl must be assigned before mFile, because the fallback below reads this.mUrl.
		this.mUrl = Objects.requireNonNull(builder.mUrl, "url");
		this.mName = Objects.requireNonNull(builder.mName, "name");
		// An unset file takes the url's file. The argument to or is evaluated eagerly, so
		// getFile() on the url runs even when a file was given.
		this.mFile = Optionals.optional(builder.mFile).or(this.mUrl.getFile());
		this.mFileLength = Objects.requireNonNull(builder.mFileLength, "fileLength");
	}

	private RemoteRes(Parcel in) {

		// Fields are read as url, name, file, length. This order must mirror writeToParcel
		// exactly.
		this.mUrl = (Url) Parcels.readParcelableValue(in, Url.class.getClassLoader());
		this.mName = Parcels.readStringValue(in);
		this.mFile = Parcels.readStringValue(in);
		this.mFileLength = (ByteLength) Parcels.readParcelableValue(in, ByteLength.class.getClassLoader());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		Parcels.writeParcelableValue(dest, this.mUrl);
		Parcels.writeStringValue(dest, this.mName);
		Parcels.writeStringValue(dest, this.mFile);
		Parcels.writeParcelableValue(dest, this.mFileLength);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Gets the remote url.
	 * 
	 * @return The remote url.
	 */
	public Url getUrl() {

		return this.mUrl;
	}

	/**
	 * Gets the name of the resource.
	 * 
	 * @return The name of the resource.
	 */
	public String getName() {

		return this.mName;
	}

	/**
	 * Gets the local file relative path.
	 * 
	 * @return The local file relative path.
	 */
	public String getFile() {

		return this.mFile;
	}

	/**
	 * Gets the local file length.
	 * 
	 * @return The local file length.
	 */
	public ByteLength getFileLength() {

		return this.mFileLength;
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
	 * @return A builder instance.
	 * @throws NullPointerException
	 */
	public static Builder builder(RemoteRes source) {

		// The explicit check gives the exception the name "source" before the Builder dereferences
		// it.
		Objects.requireNonNull(source, "source");
		return new Builder(source);
	}

	/**
	 * Functions that take an argument and always produces the given url
	 * attribute corresponding the {@link #mUrl}.
	 * 
	 * @return A function that take a {@link RemoteRes} instance and returns an
	 *         url associated with the given resource.
	 */
	public static CompositeFunction<RemoteRes, Url> toGetUrl() {

		return new DefaultFunction<RemoteRes, Url>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Url apply(RemoteRes input) {

				// A null input yields null instead of throwing.
				return input == null ? null : input.getUrl();
			}
		};
	}

	/**
	 * An implementation of {@link Parcelable.Creator}.
	 */
	public static final Creator<RemoteRes> CREATOR = new Creator<RemoteRes>() {

		@Override
		public RemoteRes createFromParcel(Parcel source) {

			return new RemoteRes(source);
		}

		@Override
		public RemoteRes[] newArray(int size) {

			return new RemoteRes[size];
		}
	};
}
