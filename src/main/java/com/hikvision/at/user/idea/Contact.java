/*
 * Immutable name and mobile-number pair that can cross process boundaries as a Parcelable.
 * Instances come only from of, or from CREATOR, which rebuilds one from a parcel written by
 * writeToParcel.
 */
package com.hikvision.at.user.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.MobileNumber;
import com.hikvision.os.Parcels;

/** 联系人 */
public final class Contact implements Parcelable {

	/** 名称 */
	private final String mName;

	/** 手机号 */
	private final MobileNumber mMobileNumber;

	private Contact(String name, MobileNumber mobileNumber) {
		mName = name;
		mMobileNumber = mobileNumber;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, name then number; changing
	 * either side alone misaligns the parcel.
	 */
	private Contact(Parcel source) {
		mName = Parcels.readStringValue(source);
		mMobileNumber = Parcels.readParcelableValue(source, MobileNumber.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Parcels.writeStringValue(dest, mName);
		Parcels.writeParcelableValue(dest, mMobileNumber);
	}

	/**
	 * 获取名称
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 获取手机号
	 */
	public MobileNumber getMobileNumber() {
		return mMobileNumber;
	}

	/**
	 * 创建新的联系人
	 */
	public static Contact of(String name, MobileNumber mobileNumber) {
		// The arguments are stored as given, with no null checks.
		return new Contact(name, mobileNumber);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

}
