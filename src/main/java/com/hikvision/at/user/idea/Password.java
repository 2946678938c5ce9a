/*
 * Holds a user's password as plain-text bytes together with an encryptor that turns it into a
 * cipher string on demand. Instances come from of, which pairs the text with the shared SHA-256
 * hex encryptor, or from CREATOR, which rebuilds both the bytes and the encryptor from a parcel.
 * Equality covers both the bytes and the encryptor, so a parcelled copy equals its source.
 */
package com.hikvision.at.user.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** 代表用户的密码 */
public final class Password implements Parcelable {

	/** 明文 */
	private final byte[] mPlainText;

	/** 加密器 */
	private final Encryptor mEncryptor;

	private Password(String plainText, Encryptor encryptor) {
		// String.getBytes here and new String in cipherValue both use the platform default
		// charset, so the text round-trips only while that charset stays the same.
		mPlainText = plainText.getBytes();
		mEncryptor = encryptor;
	}

	private Password(Parcel in) {
		mPlainText = Parcels.readByteValues(in);
		mEncryptor = Parcels.readParcelableValue(in, Encryptor.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Parcels.writeByteValues(dest, mPlainText);
		Parcels.writeParcelableValue(dest, mEncryptor);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Password) {
			final Password that = ((Password) obj);

			// Arrays.equals compares byte contents. The encryptor check passes for any two
			// DefaultEncryptor instances, because that class treats all its instances as equal.
			return Arrays.equals(mPlainText, that.mPlainText) && mEncryptor.equals(that.mEncryptor);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(mPlainText) + mEncryptor.hashCode();
	}

	/** 获取密文 */
	public String cipherValue() {
		return mEncryptor.encrypt(new String(mPlainText));
	}

	/**
	 * 通过明文创建密码
	 * 
	 * @param plainText
	 *            明文
	 */
	public static Password of(String plainText) {
		Objects.requireNonNull(plainText);

		return new Password(plainText, DEFAULT_ENCRYPTOR);
	}

	private interface Encryptor extends Parcelable {

		String encrypt(String plainText);

		@Override
		boolean equals(Object obj);

		@Override
		int hashCode();

	}

	/**
	 * One shared stateless instance. Its parcel form is empty, and any copy read back from a
	 * parcel compares equal to it.
	 */
	private static final Encryptor DEFAULT_ENCRYPTOR = new DefaultEncryptor();

	/** default {@code Encryptor} implementation */
	private static final class DefaultEncryptor implements Encryptor {

		private DefaultEncryptor() {}

		private DefaultEncryptor(Parcel in) {}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof DefaultEncryptor;
		}

		@Override
		public int hashCode() {
			return 17;
		}

		/*
		 * Encrypts the specified plain text as a hex encoded SHA-256 digest.
		 */
		@Override
		public String encrypt(String plainText) {
			Objects.requireNonNull(plainText);

			final MessageDigest digest;
			try {
				// A new digest is obtained on each call, so separate calls share no MessageDigest
				// state.
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("Cannot find the default message digest.");
			}

			digest.update(plainText.getBytes());
			final byte[] bytes = digest.digest();

			final StringBuilder sb = new StringBuilder(bytes.length);
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xFF);
				// sb.append(0x00) appends the text "0", padding single-digit bytes. For example,
				// byte 0x0A gives "a" and is written as "0a", so each of the 32 digest bytes
				// yields two characters and the result is 64 characters long.
				if (hex.length() == 1) {
					sb.append(0x00);
				}
				sb.append(hex);
			}
			return sb.toString();
		}

		public static final Parcelable.Creator<DefaultEncryptor> CREATOR = new Parcelable.Creator<DefaultEncryptor>() {
			public DefaultEncryptor createFromParcel(Parcel in) {
				return new DefaultEncryptor(in);
			}

			public DefaultEncryptor[] newArray(int size) {
				return new DefaultEncryptor[size];
			}
		};

	}

	public static final Parcelable.Creator<Password> CREATOR = new Parcelable.Creator<Password>() {
		public Password createFromParcel(Parcel source) {
			return new Password(source);
		}

		public Password[] newArray(int size) {
			return new Password[size];
		}
	};

}
