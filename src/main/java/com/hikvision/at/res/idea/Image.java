/*
 * Image view over a Media: the base part copies the Media's resource and creation time, and the
 * whole Media is kept for its thumbnail. Parceling writes the base fields first, then the Media.
 */
package com.hikvision.at.res.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Url;
import com.hikvision.lang.SignificantField;
import com.hikvision.os.Parcels;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * 一张图片。
 */
public final class Image extends AbsMedia implements Parcelable {

    private final Media mMedia;

    private Image(Media media) {
        super(media);
        mMedia = media;
    }

    /**
     * super(source) consumes the base fields first, so the Media read here is the next value,
     * matching writeToParcel.
     */
    private Image(Parcel source) {
        super(source);
        mMedia = Parcels.readerOf(this, source).readParcelableValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Parcels.writerOf(this, dest).writeParcelableValue(mMedia);
    }

    @Override
    SignificantField significantField() {
        // Adds the wrapped Media, so two images are equal only if their Media values are also
        // equal.
        return super.significantField().append(mMedia);
    }

    public Optional<Url> optThumbnail() {
        // Reads the package-private thumbnail field of the wrapped Media.
        return Optionals.optional(mMedia.mThumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Image of(Media media) {
        return new Image(media);
    }

    // region #图片资源 Parcelable

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    // endregion
}
