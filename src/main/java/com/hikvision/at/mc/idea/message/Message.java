/*
 * A message of one of three kinds, alert, system or broadcast, with an id, a read state, a
 * creation time, a title and content, passed between components as a Parcelable. Only the type is
 * fixed at construction. Every other field is changed through a method such as state() or title(),
 * which copies the message with the copy constructor, sets one field on the copy and returns it,
 * so the original stays as it was. New messages come from the shared CREATOR, whose create, alert
 * and system methods call the package-private constructor. Equality and hashing use the id alone.
 */
package com.hikvision.at.mc.idea.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Id;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

/**
 * Message
 * 
 */
public class Message implements Parcelable {

  public enum Type {
    ALERT, SYSTEM, BROADCAST
  }

  public enum State {
    UNREAD, READ
  }

  /**
   * Final and set by every constructor; the other fields start null on a new message and are
   * filled in only on copies.
   */
  private final Type mType;
  private Id mId;
  private State mState;
  private Long mCreationTimeMillis;
  private String mTitle;
  private String mContent;

  Message(final Type type) {
    mType = type;
  }

  /**
   * Copies each field, and the Id object is shared by both messages rather than cloned.
   */
  Message(final Message from) {
    mType = from.mType;
    mId = from.mId;
    mState = from.mState;
    mCreationTimeMillis = from.mCreationTimeMillis;
    mTitle = from.mTitle;
    mContent = from.mContent;
  }

  /**
   * Reads type, id, state, time, title and content in the order writeToParcel writes them. Only
   * the type goes through requireNonNull; the other values are stored as read.
   */
  Message(final Parcel source) {
    final ParcelReader reader = Parcels.readerOf(this, source);
    mType = Objects.requireNonNull((Type) reader.readSerializable());
    mId = (Id) reader.readParcelable();
    mState = (State) reader.readSerializable();
    mCreationTimeMillis = reader.readLong();
    mTitle = reader.readString();
    mContent = reader.readString();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    final ParcelWriter writer = Parcels.writerOf(this, dest);
    writer.writeSerializable(mType);
    writer.writeParcelable(mId);
    writer.writeSerializable(mState);
    writer.writeLong(mCreationTimeMillis);
    writer.writeString(mTitle);
    writer.writeString(mContent);
  }

  @Override
  public boolean equals(final Object o) {
    // Only the id is compared, so m.state(State.READ) equals m, and two messages of different
    // types that share an id are equal as well.
    return o instanceof Message && Objects.isEqual(mId, ((Message) o).mId);
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, which keeps the hash in line with equals.
    return Objects.hash(mId);
  }

  public Type getType() {
    return mType;
  }

  public Optional<Id> optId() {
    return Optionals.optional(mId);
  }

  /**
   * Returns a new message with this id and every other field copied; this message does not change,
   * so the caller has to use the returned value.
   */
  public Message id(final Id id) {
    final Message target = new Message(this);
    target.mId = id;
    return target;
  }

  public Optional<State> optState() {
    return Optionals.optional(mState);
  }

  public Message state(final State state) {
    final Message target = new Message(this);
    target.mState = state;
    return target;
  }

  public Optional<Long> optCreationTimeMillis() {
    return Optionals.optional(mCreationTimeMillis);
  }

  public Message creationTimeMillis(final Long creationTimeMillis) {
    final Message target = new Message(this);
    target.mCreationTimeMillis = creationTimeMillis;
    return target;
  }

  public Optional<String> optTitle() {
    return Optionals.optional(mTitle);
  }

  public Message title(final String title) {
    final Message target = new Message(this);
    target.mTitle = title;
    return target;
  }

  public Optional<String> optContent() {
    return Optionals.optional(mContent);
  }

  public Message content(final String content) {
    final Message target = new Message(this);
    target.mContent = content;
    return target;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final class Creator implements Parcelable.Creator<Message> {
    @Override
    public Message createFromParcel(final Parcel source) {
      return new Message(source);
    }

    @Override
    public Message[] newArray(final int size) {
      return new Message[size];
    }

    /**
     * Public way to make a message, because the constructors are package-private. BROADCAST has no
     * shortcut of its own and is made with create(Type.BROADCAST).
     */
    public Message create(final Type type) {
      return new Message(type);
    }

    public Message alert() {
      return create(Type.ALERT);
    }

    public Message system() {
      return create(Type.SYSTEM);
    }

  }

  /**
   * Android looks up this field to recreate parcelled messages, and callers also use it as the
   * factory for new ones.
   */
  public static final Message.Creator CREATOR = new Message.Creator();

  /**
   * Each of these functions reads one field directly and returns null for a null message instead
   * of throwing. There is no such function for the type or the id.
   */
  public static final CompositeFunction<Message, State> TO_GET_STATE = new DefaultFunction<Message, State>() {
    @Override
    public State apply(final Message from) {
      return from == null ? null : from.mState;
    }
  };
  public static final CompositeFunction<Message, Long> TO_GET_CREATION_TIME_MILLIS = new DefaultFunction<Message, Long>() {
    @Override
    public Long apply(final Message from) {
      return from == null ? null : from.mCreationTimeMillis;
    }
  };
  public static final CompositeFunction<Message, String> TO_GET_TITLE = new DefaultFunction<Message, String>() {
    @Override
    public String apply(final Message from) {
      return from == null ? null : from.mTitle;
    }
  };
  public static final CompositeFunction<Message, String> TO_GET_CONTENT = new DefaultFunction<Message, String>() {
    @Override
    public String apply(final Message from) {
      return from == null ? null : from.mContent;
    }
  };
}
