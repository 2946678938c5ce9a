/*
 * Immutable record of a login session: id, token, owning username, client and server root URL. New
 * instances come from a Builder, whose build goes through the private constructor that rejects any
 * unset field, or from CREATOR, which reads a parcel in the same field order writeToParcel uses.
 * The id, token and client methods return modified copies by seeding a Builder from this instance.
 * Equality and hashing cover all five fields through one composite value.
 */
package com.hikvision.at.user.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Client;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.lang.SignificantField;
import com.hikvision.lang.SignificantFields;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 描述会话的领域类。
 */
public final class Session implements Parcelable, Id.Getter {

	/** 绑定到当前会话的会话编号,用于标识会话 */
	private final Id mId;

	/** 用户登录令牌 */
	private final String mToken;

	/** 用户登录令牌归属的用户名 */
	private final String mUsername;

	/** 当前用户登录令牌所属的客户端 */
	private final Client mClient;

	/** 服务器根URL */
	private final Url mServerUrl;

	/**
	 * 根据建造者创建新的实例
	 */
	private Session(Builder builder) {
		// Each requireNonNull throws a NullPointerException naming the missing field, so build
		// fails unless all five values were supplied by setters or a copy source.
		mId = Objects.requireNonNull(builder.mId, "id");
		mToken = Objects.requireNonNull(builder.mToken, "token");
		mUsername = Objects.requireNonNull(builder.mUsername, "username");
		mClient = Objects.requireNonNull(builder.mClient, "client");
		mServerUrl = Objects.requireNonNull(builder.mServerUrl, "serverUrl");
	}

	/**
	 * Reads in exactly the write order (id, token, username, client, server URL) and applies none
	 * of the builder's null checks.
	 */
	private Session(Parcel in) {
		mId = Parcels.readParcelableValue(in, Id.class.getClassLoader());
		mToken = Parcels.readStringValue(in);
		mUsername = Parcels.readStringValue(in);
		mClient = Parcels.readParcelableValue(in, Client.class.getClassLoader());
		mServerUrl = Parcels.readParcelableValue(in, Url.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Parcels.writeParcelableValue(dest, mId);
		Parcels.writeStringValue(dest, mToken);
		Parcels.writeStringValue(dest, mUsername);
		Parcels.writeParcelableValue(dest, mClient);
		Parcels.writeParcelableValue(dest, mServerUrl);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Session) {
			Session that = ((Session) obj);
			// Two sessions are equal only when all five fields are equal, so a session with a
			// refreshed token is a different value.
			return this.significantField().equals(that.significantField());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return significantField().hashCode();
	}

	@Override
	public Id getId() {
		return mId;
	}

	public String getToken() {
		return mToken;
	}

	public String getUsername() {
		return mUsername;
	}

	public Client getClient() {
		return mClient;
	}

	public Url getServerUrl() {
		return mServerUrl;
	}

	public Session id(Id id) {
		// Copies every field through builder(this), replaces one and builds again. The original is
		// left unchanged, and the new value passes the same null check.
		return builder(this).id(id).build();
	}

	public Session token(String newToken) {
		return builder(this).token(newToken).build();
	}

	public Session client(Client newClient) {
		return builder(this).client(newClient).build();
	}

	private SignificantField significantField() {
		return SignificantFields.significantFieldWith(mId, mToken, mUsername, mClient, mServerUrl);
	}

	/**
	 * 调用该方法时，使用相应的字段填充创建新的实例。
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * 调用该方法时，以给定的实例作为模板创建新的实例。
	 */
	public static Builder builder(Session session) {
		return new Builder(session);
	}

	public interface Getter {

		/**
		 * Shared function that extracts a Session from any Getter by calling getSession.
		 */
		CompositeFunction<Getter, Session> FEATURE_SESSION = new DefaultFunction<Getter, Session>() {
			@Override
			protected Session applyValue(Getter value) {
				return value.getSession();
			}
		};

		Session getSession();

	}

	public interface Mutator {

		Mutator session(Session session);

	}

	@Deprecated
	public interface IdMutator<S extends IdMutator<S>> {

		/**
		 * 设定会话编号。
		 * 
		 * @param sessionId
		 *            会话编号
		 * @return the current mutator
		 */
		S sessionId(Id sessionId);

	}

	/**
	 * Mutable and not validated until build. Setters return this for chaining, and
	 * builder(session) starts from a full copy.
	 */
	public static final class Builder implements com.hikvision.lang.Builder<Session> {

		private Id mId;

		private String mToken;

		private String mUsername;

		private Client mClient;

		private Url mServerUrl;

		Builder() {}

		Builder(Session copy) {
			mId = copy.mId;
			mToken = copy.mToken;
			mUsername = copy.mUsername;
			mClient = copy.mClient;
			mServerUrl = copy.mServerUrl;
		}

		@Override
		public Session build() {
			return new Session(this);
		}

		public Builder id(Id id) {
			mId = id;
			return this;
		}

		public Builder token(String token) {
			mToken = token;
			return this;
		}

		public Builder username(String username) {
			mUsername = username;
			return this;
		}

		public Builder client(Client client) {
			mClient = client;
			return this;
		}

		public Builder serverUrl(Url serverUrl) {
			mServerUrl = serverUrl;
			return this;
		}

	}

	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		public Session createFromParcel(Parcel source) {
			return new Session(source);
		}

		public Session[] newArray(int size) {
			return new Session[size];
		}
	};

	/**
	 * 返回一个将提取{@link Id.Getter}的ID转换函数。
	 */
	public static CompositeFunction<Id.Getter, Id> toGetId() {
		// FEATURE_ID is reached through the Id.Getter interface this class implements; the same
		// instance is returned on every call.
		return FEATURE_ID;
	}

	public static CompositeFunction<Session, String> toGetUsername() {
		// Creates a new function on each call; a null session maps to a null username instead of
		// throwing.
		return new DefaultFunction<Session, String>() {
			@Override
			public String apply(Session input) {
				return input == null ? null : input.getUsername();
			}
		};
	}

}
