/*
 * Shared base for media values that pairs a remote resource with a creation time and supplies
 * parceling, equality and accessors. Image and Media call a super constructor first and write
 * their own fields after super.writeToParcel, so the base fields lead their parcels. Equality and
 * hashing go through significantField(), which subclasses extend with their own fields. asMediaRes
 * converts each known subclass to the common Media form.
 */
package com.hikvision.at.res.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Url;
import com.hikvision.lang.ByteLength;
import com.hikvision.lang.SignificantField;
import com.hikvision.lang.SignificantFields;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * 一个媒体资源。
 */
abstract class AbsMedia implements Parcelable {

    // region #初始化

    final RemoteRes mResource;
    final LocalDateTime mCreationTime;

    AbsMedia(RemoteRes resource, LocalDateTime creationTime) {
        mResource = resource;
        mCreationTime = creationTime;
    }

    /**
     * Copy constructor that subclasses use to take over another media's resource and creation
     * time, for example when converting between Image and Media.
     */
    AbsMedia(AbsMedia src) {
        mResource = src.mResource;
        mCreationTime = src.mCreationTime;
    }

    /**
     * Reads the two base fields first; subclass parcel constructors continue reading from the same
     * parcel after this returns.
     */
    AbsMedia(Parcel p) {
        final ParcelReader r = Parcels.readerOf(this, p);

        mResource = r.readParcelableValue();
        mCreationTime = r.readParcelableValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelableValue(mResource);
        writer.writeParcelableValue(mCreationTime);
    }

    // endregion

    // region #基础

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Rejects obj unless Objects.isSameType accepts it, which guards the cast below.
        if (!Objects.isSameType(this, obj)) {
            return false;
        }

        final AbsMedia another = (AbsMedia) obj;
        return significantField().equals(another.significantField());
    }

    @Override
    public int hashCode() {
        return significantField().hashCode();
    }

    /**
     * Base fields used by equals and hashCode. Overrides append to this, so equal objects must
     * also agree on every appended field.
     */
    SignificantField significantField() {
        return SignificantFields.significantFieldWith(mResource, mCreationTime);
    }

    // endregion

    // region #关于资源

    /**
     * 获取当前资源的远程 url。
     *
     * @return 媒体资源的远程 url。
     *
     * @see RemoteRes#getUrl()
     */
    public Url getUrl() {
        return mResource.getUrl();
    }

    /**
     * 获取当前媒体资源的名称。
     *
     * @return 媒体资源的名称。
     *
     * @see RemoteRes#getName()
     */
    public String getName() {
        return mResource.getName();
    }

    /**
     * 获取当前媒体资源本地的文件名称。
     *
     * @return 当前媒体资源本地的文件名称。
     */
    public String getFile() {
        return mResource.getFile();
    }

    /**
     * 获取媒体资源的长度。
     *
     * @return 媒体资源的长度。
     *
     * @see RemoteRes#getFileLength()
     */
    public ByteLength getFileLength() {
        return mResource.getFileLength();
    }

    /**
     * 获取创建时间。
     *
     * @return 创建时间。
     */
    public LocalDateTime getCreationTime() {
        return mCreationTime;
    }

    /**
     * 获取静态性质的远程资源描述。
     * <p>注意，这里获取的资源，不是请求服务器得到的实时数据，只是当时异步操作成功时的值。想获取实时数据，请重新发起异步操作。</p>
     *
     * @return 静态性质的远程资源描述。
     */
    public RemoteRes asResource() {
        return mResource;
    }

    // endregion

    // region #转换

    /**
     * 转化为静态的媒体资源模型。
     * <p>注意，这里获取的资源，不是请求服务器得到的实时数据，只是当时异步操作成功时的值。想获取实时数据，请重新发起异步操作。</p>
     *
     * @return 静态的本地媒体资源模型。
     */
    public Media asMediaRes() {
        // A Media is returned as itself, and an Image or Video is converted through Media.of. Any
        // other subclass reaches the AssertionError.
        if (this instanceof Media) {
            return (Media) this;
        }

        if (this instanceof Image) {
            return Media.of((Image) this);
        }

        if (this instanceof Video) {
            return Media.of((Video) this);
        }

        throw new AssertionError("Unknown media type:" + this.getClass());
    }

    /**
     * 获取将目标转化为 {@link RemoteRes} 的函数。
     */
    public static <T extends AbsMedia> CompositeFunction<T, RemoteRes> toAsResource() {
        return new DefaultFunction<T, RemoteRes>() {
            @Override
            public RemoteRes apply(T absMedia) {
                // A null input yields null instead of throwing, so the function can be applied to
                // absent values.
                return absMedia == null ? null : absMedia.asResource();
            }
        };
    }

    // endregion

    @Override
    public int describeContents() {
        // 0 means no file descriptors are parceled.
        return 0;
    }
}
