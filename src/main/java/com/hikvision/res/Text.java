package com.hikvision.res;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.app.Apps;

/**
 * A text to show: either a plain character sequence, or a string resource resolved against a
 * context when it is read. As a {@link CharSequence} it reads as {@link #asString()}.
 */
public final class Text implements CharSequence, Parcelable {

    public static final Text EMPTY = new Text("", 0);

    private final String mValue;
    private final int mResId;

    private Text(String value, int resId) {
        mValue = value;
        mResId = resId;
    }

    public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel in) {
            return new Text(in.readString(), in.readInt());
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };

    public static Text of(CharSequence value) {
        return new Text(String.valueOf(value), 0);
    }

    public static Text of(int resId) {
        return new Text(null, resId);
    }

    /**
     * Resolves this text against the application's context.
     */
    public String asString() {
        return mValue != null ? mValue : asString(Apps.appContext());
    }

    public String asString(Context context) {
        return mValue != null ? mValue : context.getString(mResId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Text)) {
            return false;
        }
        Text that = (Text) o;
        return mResId == that.mResId
               && (mValue == null ? that.mValue == null : mValue.equals(that.mValue));
    }

    @Override
    public int hashCode() {
        return 31 * mResId + (mValue == null ? 0 : mValue.hashCode());
    }

    @Override
    public int length() {
        return asString().length();
    }

    @Override
    public char charAt(int index) {
        return asString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return asString().subSequence(start, end);
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
        dest.writeInt(mResId);
    }

    /**
     * A value that can be shown as a {@link Text}.
     */
    public interface Caster {

        Text asText();

    }

}
