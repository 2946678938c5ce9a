/*
 * Immutable user profile that is assembled through Builder and implements Parcelable, so it can be
 * written to and rebuilt from an Android Parcel. Builder collects values, and build() hands the
 * builder to the private constructor, which rejects a missing nickname, mobile number or sex with
 * requireNonNull. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them and repeats none of those checks. Avatar, avatar URL, real name and ID card are optional
 * and are exposed as Optional values. optAvatarUrl merges the two avatar sources into one URL.
 */
package com.hikvision.at.mc.idea.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.IdCard;
import com.hikvision.at.idea.MobileNumber;
import com.hikvision.at.idea.Sex;
import com.hikvision.at.idea.Url;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;

/**
 * 用户信息。
 *
 */
public final class UserInfo implements Parcelable {

    /**
     * Avatar as a remote resource. When set through Builder, at most one of this and mAvatarUrl is
     * non-null, because each avatar setter clears the other.
     */
    private final RemoteRes mAvatar;
    private final Url mAvatarUrl;
    private final String mNickname;
    private final MobileNumber mMobileNumber;
    private final String mName;
    private final Sex mSex;
    private final IdCard mIdCard;

    private UserInfo(Builder builder) {
        mAvatar = builder.mAvatar;
        mAvatarUrl = builder.mAvatarUrl;
        // Nickname, mobile number and sex are required: build() throws here if any of them was
        // never set or was set to null.
        mNickname = Objects.requireNonNull(builder.mNickname);
        mMobileNumber = Objects.requireNonNull(builder.mMobileNumber);
        mName = builder.mName;
        mSex = Objects.requireNonNull(builder.mSex);
        mIdCard = builder.mIdCard;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side would shift
     * every later value. The requireNonNull checks of the builder path are not repeated here.
     */
    private UserInfo(Parcel parcel) {
        mAvatar = parcel.readParcelable(RemoteRes.class.getClassLoader());
        mAvatarUrl = parcel.readParcelable(Url.class.getClassLoader());
        mNickname = Parcels.readStringValue(parcel);
        mMobileNumber = Parcels.readParcelableValue(parcel, MobileNumber.class.getClassLoader());
        mName = parcel.readString();
        mSex = Parcels.readEnumValue(parcel);
        mIdCard = parcel.readParcelable(IdCard.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable fields go through plain writeParcelable/writeString, while the required ones
        // use the Parcels *Value helpers; the parcel constructor mirrors each call field by field.
        dest.writeParcelable(mAvatar, flags);
        dest.writeParcelable(mAvatarUrl, flags);
        Parcels.writeStringValue(dest, mNickname);
        Parcels.writeParcelableValue(dest, mMobileNumber);
        dest.writeString(mName);
        Parcels.writeEnumValue(dest, mSex);
        dest.writeParcelable(mIdCard, flags);
    }

    /**
     * 用户昵称。
     *
     * @return 昵称
     */
    public String getNickname() {
        return mNickname;
    }

    /**
     * 手机号码。
     *
     * @return 本对象不会为 {@code null}
     */
    public MobileNumber getMobileNumber() {
        return mMobileNumber;
    }

    /**
     * 性别。
     *
     * @return 本对象不会为 {@code null}
     */
    public Sex getSex() {
        return mSex;
    }

    /**
     * 可选的头像url。
     *
     * @return 可选头像url，如果头像为远程资源时则取资源url，更加推荐使用该方法获取头像。
     */
    public Optional<Url> optAvatarUrl() {
        // The directly set URL comes first, and orOptFrom supplies the URL mapped from the avatar
        // resource through RemoteRes.toGetUrl() as the alternative. For example, a user built with
        // avatar(res) has a null mAvatarUrl, so only res's URL can fill the result.
        return Objects.optional(mAvatarUrl)
                .orOptFrom(optAvatar().map(RemoteRes.toGetUrl()));
    }

    /**
     * 可选的头像资源。
     *
     * @return 可选的头像资源，没有则不存在
     */
    public Optional<RemoteRes> optAvatar() {
        return Objects.optional(mAvatar);
    }

    /**
     * 可选的用户真实姓名。
     *
     * @return 可选的用户真实姓名，没有则不存在
     */
    public Optional<String> optName() {
        return Objects.optional(mName);
    }

    /**
     * 可选的证件信息。
     *
     * @return 可选的证件信息，没有则不存在
     */
    public Optional<IdCard> optIdCard() {
        return Objects.optional(mIdCard);
    }

    /**
     * 获取默认的构造器。
     *
     * @return 默认的构造器。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 获取用于构造给定的 {@link UserInfo} 实例的构造器。
     *
     * @param src 必填，用于构造该构造器的源对象
     *
     * @return 用于构造给定的 {@link UserInfo} 实例的构造器
     */
    public static Builder builder(UserInfo src) {
        // Starts a builder that already holds every field of src, so changing one value and
        // calling build() yields a modified copy.
        return new Builder(src);
    }

    @Override
    public int describeContents() {
        // 0 means the written data holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * 构造器。
     *
     */
    public static final class Builder implements com.hikvision.lang.Builder<UserInfo> {

        private RemoteRes mAvatar;
        private Url mAvatarUrl;
        private String mNickname;
        private MobileNumber mMobileNumber;
        private String mName;
        private Sex mSex;
        private IdCard mIdCard;

        /**
         * Empty builder; build() fails until nickname, mobileNumber and sex are set.
         */
        Builder() {
        }

        /**
         * Copies both avatar fields as they are, without the clearing that the avatar setters
         * apply.
         */
        Builder(UserInfo src) {
            this.mAvatar = src.mAvatar;
            this.mAvatarUrl = src.mAvatarUrl;
            this.mNickname = src.mNickname;
            this.mMobileNumber = src.mMobileNumber;
            this.mName = src.mName;
            this.mSex = src.mSex;
            this.mIdCard = src.mIdCard;
        }

        @Override
        public UserInfo build() {
            return new UserInfo(this);
        }

        /**
         * 用户头像。
         * <p><b>{@link #avatarUrl(Url)} 和 {@link #avatar(RemoteRes)} 两者的优先级为，最后调用的那个取值。 </b></p>
         *
         * @param avatarUrl 选填，用户头像url
         *
         * @return 本构造器
         */
        public Builder avatarUrl(Url avatarUrl) {
            // Clearing mAvatar makes the later of avatarUrl() and avatar() win; for example,
            // avatar(r).avatarUrl(u) keeps only u.
            this.mAvatarUrl = avatarUrl;
            this.mAvatar = null;
            return this;
        }

        /**
         * 用户头像。
         * <p><b>{@link #avatarUrl(Url)} 和 {@link #avatar(RemoteRes)} 两者的优先级为，最后调用的那个取值。 </b></p>
         *
         * @param avatar 选填，用户头像资源
         *
         * @return 本构造器
         */
        public Builder avatar(RemoteRes avatar) {
            // Mirror of avatarUrl(): keeps the resource and drops any URL that was set before.
            this.mAvatar = avatar;
            this.mAvatarUrl = null;
            return this;
        }

        /**
         * 昵称。
         *
         * @param nickname 必填，昵称
         *
         * @return 本构造器
         */
        public Builder nickname(String nickname) {
            this.mNickname = nickname;
            return this;
        }

        /**
         * 手机号码。
         *
         * @param mobileNumber 必填，手机号码
         *
         * @return 本构造器
         */
        public Builder mobileNumber(MobileNumber mobileNumber) {
            this.mMobileNumber = mobileNumber;
            return this;
        }

        /**
         * 用户姓名（真实姓名）。
         *
         * @param name 选填，用户姓名（真实姓名）
         *
         * @return 本构造器
         */
        public Builder name(String name) {
            this.mName = name;
            return this;
        }

        /**
         * 性别。
         *
         * @param sex 必填，性别
         *
         * @return 本构造器
         */
        public Builder sex(Sex sex) {
            this.mSex = sex;
            return this;
        }

        /**
         * 用户证件信息。
         *
         * @param idCard 选填，用户证件信息
         *
         * @return 本构造器
         */
        public Builder idCard(IdCard idCard) {
            this.mIdCard = idCard;
            return this;
        }
    }

    /**
     * Android looks up this field by name to recreate instances from a parcel through the parcel
     * constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
