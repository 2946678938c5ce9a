/*
 * Immutable personal message with a title, content and creation time, built through Builder and
 * implementing Parcelable. Builder pre-fills an empty title and content and the current time, so
 * fields that are never set still have values. The private constructor copies the values without
 * checks. Parcel reads and writes follow the same three-field order.
 */
package com.hikvision.at.message.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.Objects;

/**
 * 个人消息。
 */
public final class Message implements Parcelable {

    private final String mTitle;
    private final String mContent;
    private final LocalDateTime mCreationTime;

    /**
     * No null checks: whatever the builder holds, including a null passed to a setter, is stored
     * as is.
     */
    private Message(Builder b) {
        mTitle = b.mTitle;
        mContent = b.mContent;
        mCreationTime = b.mCreationTime;
    }

    /**
     * The read order of title, content and time must match writeToParcel.
     */
    private Message(Parcel source) {
        mTitle = Parcels.readStringValue(source);
        mContent = Parcels.readStringValue(source);
        mCreationTime = Parcels.readParcelableValue(source, LocalDateTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeStringValue(dest, mTitle);
        Parcels.writeStringValue(dest, mContent);
        Parcels.writeParcelableValue(dest, mCreationTime);
    }

    /**
     * 消息标题。
     *
     * @return 非 {@code null}。
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 消息内容。
     *
     * @return 非 {@code null}。
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 消息产生时间。
     *
     * @return 非 {@code null}。
     */
    public LocalDateTime getCreationTime() {
        return mCreationTime;
    }

    /**
     * 获取一个默认构造器。
     *
     * @return 默认构造器。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 获取一个用于构造指定消息的构造器。
     *
     * @param src 被构造对象。
     *
     * @return 构造器。
     *
     * @throws NullPointerException if {@code src == null}.
     */
    public static Builder builder(Message src) {
        // A null src fails here with the message "source" instead of later inside the Builder
        // constructor.
        return new Builder(Objects.requireNonNull(src, "source"));
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    /**
     * 个人消息构造器。
     */
    public static final class Builder implements com.hikvision.lang.Builder<Message> {
        private String mTitle;
        private String mContent;
        private LocalDateTime mCreationTime;

        /**
         * Defaults are fixed when the builder is created, not at build(). A builder created five
         * minutes before build() keeps that earlier time unless creationTime() is called.
         */
        Builder() {
            mTitle = "";
            mContent = "";
            mCreationTime = LocalDateTime.now();
        }

        /**
         * Copies all three fields, so edits start from src's values rather than from the defaults.
         */
        Builder(Message src) {
            mTitle = src.mTitle;
            mContent = src.mContent;
            mCreationTime = src.mCreationTime;
        }

        /**
         * 构建个人消息。
         *
         * @return 个人消息。
         */
        @Override
        public Message build() {
            // Each call creates a new Message from the current values, and the builder can be
            // reused afterwards.
            return new Message(this);
        }

        /**
         * 消息标题。
         *
         * @param title 消息标题；默认 ""。
         *
         * @return 构造器。
         */
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * 消息内容。
         *
         * @param content 消息内容；默认 ""。
         *
         * @return 构造器。
         */
        public Builder content(String content) {
            mContent = content;
            return this;
        }

        /**
         * 创建时间。
         *
         * @param creationTime 创建时间；默认 {@link LocalDateTime#now()}。
         *
         * @return 构造器。
         */
        public Builder creationTime(LocalDateTime creationTime) {
            mCreationTime = creationTime;
            return this;
        }
    }

    /**
     * {@link Message} 的 {@link android.os.Parcelable.Creator}。
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
