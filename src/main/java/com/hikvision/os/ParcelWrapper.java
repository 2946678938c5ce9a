/*
 * Adapts one Android Parcel into a chained reader and writer: subclasses supply the parcel and a
 * class loader, and each read or write method forwards either straight to the Parcel or to the
 * matching static helper in Parcels. Reading and writing both go through parcel(), so they share
 * one parcel and one data position, and values must be read back in the order and with the same
 * method pair used to write them. The *Value methods carry unboxed primitives or reject null. The
 * boxed forms go through serialization so that null survives, and the opt* forms wrap a boxed read
 * that may be null. Writers return this so that calls can be chained.
 */
package com.hikvision.os;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Objects;
import com.hikvision.util.Optional;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

abstract class ParcelWrapper extends PackageImplementer implements ParcelReader, ParcelWriter {

  /**
   * Handed to Parcel.writeParcelable by writeParcelable; 0 requests no special write behaviour.
   */
  private static final int DEFAULT_PARCELABLE_FLAGS = 0;

  /**
   * Package-private, so only classes in com.hikvision.os, such as the implementation nested in
   * Parcels, can extend this.
   */
  ParcelWrapper() {
  }

  /**
   * Must return the same Parcel on every call, because source() and dest() both use it and the
   * parcel's position carries state from one call to the next.
   */
  protected abstract Parcel parcel();

  /**
   * Consulted only by readParcelable, to resolve the Parcelable class recorded in the stream.
   */
  protected abstract ClassLoader classLoader();

  /**
   * Overridable hook that feeds writeParcelable and therefore writeParcelableValue; the default is
   * 0.
   */
  protected int parcelableFlags() {
    return DEFAULT_PARCELABLE_FLAGS;
  }

  /**
   * Pairs only with writeLongValue: the raw 8-byte long does not match the serialized entry
   * written by writeLong, and mixing the two misreads everything after it.
   */
  @Override
  public final long readLongValue() {
    return source().readLong();
  }

  /**
   * Reads a serialized entry, so a null written by writeLong comes back as null; an entry of
   * another type fails the cast in Parcels with ClassCastException.
   */
  @Override
  public final Long readLong() {
    return Parcels.readLong(source());
  }

  @Override
  public final Optional<Long> optLong() {
    return Parcels.optLong(source());
  }

  @Override
  public final int readIntValue() {
    return source().readInt();
  }

  @Override
  public final Integer readInteger() {
    return Parcels.readInteger(source());
  }

  @Override
  public final Optional<Integer> optInteger() {
    return Parcels.optInteger(source());
  }

  /**
   * A short travels as a full int and is narrowed on the way back, so this must pair with
   * writeShortValue, not with writeIntValue of a larger value.
   */
  @Override
  public final short readShortValue() {
    return Parcels.readShortValue(source());
  }

  @Override
  public final Short readShort() {
    return Parcels.readShort(source());
  }

  @Override
  public final Optional<Short> optShort() {
    return Parcels.optShort(source());
  }

  /**
   * Like readShortValue, the char is stored as an int slot written by writeCharValue.
   */
  @Override
  public final char readCharValue() {
    return Parcels.readCharValue(source());
  }

  @Override
  public final Character readCharacter() {
    return Parcels.readCharacter(source());
  }

  @Override
  public final Optional<Character> optCharacter() {
    return Parcels.optCharacter(source());
  }

  @Override
  public final byte readByteValue() {
    return source().readByte();
  }

  @Override
  public final Byte readByte() {
    return Parcels.readByte(source());
  }

  @Override
  public final Optional<Byte> optByte() {
    return Parcels.optByte(source());
  }

  /**
   * Decodes an int and treats any non-zero value as true, which matches the 1 or 0 that
   * writeBooleanValue stores.
   */
  @Override
  public final boolean readBooleanValue() {
    return Parcels.readBooleanValue(source());
  }

  @Override
  public final Boolean readBoolean() {
    return Parcels.readBoolean(source());
  }

  @Override
  public final Optional<Boolean> optBoolean() {
    return Parcels.optBoolean(source());
  }

  @Override
  public final double readDoubleValue() {
    return source().readDouble();
  }

  @Override
  public final Double readDouble() {
    return Parcels.readDouble(source());
  }

  @Override
  public final Optional<Double> optDouble() {
    return Parcels.optDouble(source());
  }

  @Override
  public final float readFloatValue() {
    return source().readFloat();
  }

  @Override
  public final Float readFloat() {
    return Parcels.readFloat(source());
  }

  @Override
  public final Optional<Float> optFloat() {
    return Parcels.optFloat(source());
  }

  /**
   * Uses Parcel.readValue with the system class loader held by Parcels, not classLoader(), and
   * pairs with writeCharSequence's writeValue.
   */
  @Override
  public final CharSequence readCharSequence() {
    return Parcels.readCharSequence(source());
  }

  @Override
  public final Optional<CharSequence> optCharSequence() {
    return Parcels.optCharSequence(source());
  }

  /**
   * Returns null when a null string was written; readStringValue below turns that case into a
   * failure.
   */
  @Override
  public final String readString() {
    return source().readString();
  }

  /**
   * The entry is consumed before the null check, so after a failure the parcel position has
   * already moved past it.
   */
  @Override
  public String readStringValue() {
    return Objects.requireNonNull(readString());
  }

  @Override
  public final Optional<String> optString() {
    return Parcels.optString(source());
  }

  @Override
  public final <T> Class<T> readClass() {
    return Parcels.readClass(source());
  }

  @Override
  public final <T extends Serializable> T readSerializable() {
    return Parcels.readSerializable(source());
  }

  @Override
  public <T extends Serializable> T readSerializableValue() {
    return Parcels.readSerializableValue(source());
  }

  /**
   * Resolves the stored class name through classLoader(); for the Parcels implementation that is
   * the loader of the component given to readerOf or writerOf.
   */
  @Override
  public final <T extends Parcelable> T readParcelable() {
    return source().readParcelable(classLoader());
  }

  @Override
  public <T extends Parcelable> T readParcelableValue() {
    return Objects.requireNonNull(this.<T>readParcelable());
  }

  /**
   * Enum constants are stored through serialization, so this pairs with writeEnum and returns null
   * for a null entry.
   */
  @Override
  public final <E extends Enum<? super E>> E readEnum() {
    return Parcels.readEnum(source());
  }

  @Override
  public final <E extends Enum<? super E>> E readEnumValue() {
    return Parcels.readEnumValue(source());
  }

  @Override
  public final IBinder readStrongBinder() {
    return source().readStrongBinder();
  }

  @Override
  public final Date readDate() {
    return Parcels.readDate(source());
  }

  @Override
  public final Optional<Date> optDate() {
    return Parcels.optDate(source());
  }

  /**
   * Pairs with writeTypedList; the given creator rebuilds each element from the parcel.
   */
  @Override
  public <T> List<T> readTypedList(Parcelable.Creator<T> creator) {
    return Parcels.readTypedList(source(), creator);
  }

  @Override
  public final ParcelWriter writeLongValue(long value) {
    dest().writeLong(value);
    return this;
  }

  @Override
  public final ParcelWriter writeLong(Long value) {
    Parcels.writeLong(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeIntValue(int value) {
    dest().writeInt(value);
    return this;
  }

  @Override
  public final ParcelWriter writeInteger(Integer value) {
    Parcels.writeInteger(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeShortValue(short value) {
    Parcels.writeShortValue(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeShort(Short value) {
    Parcels.writeShort(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeCharValue(char value) {
    Parcels.writeCharValue(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeCharacter(Character value) {
    Parcels.writeCharacter(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeByteValue(byte value) {
    dest().writeByte(value);
    return this;
  }

  @Override
  public final ParcelWriter writeByte(Byte value) {
    Parcels.writeByte(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeBooleanValue(boolean value) {
    Parcels.writeBooleanValue(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeBoolean(Boolean value) {
    Parcels.writeBoolean(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeDoubleValue(double value) {
    dest().writeDouble(value);
    return this;
  }

  @Override
  public final ParcelWriter writeDouble(Double value) {
    Parcels.writeDouble(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeFloatValue(float value) {
    dest().writeFloat(value);
    return this;
  }

  @Override
  public final ParcelWriter writeFloat(Float value) {
    Parcels.writeFloat(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeCharSequence(CharSequence value) {
    Parcels.writeCharSequence(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeString(String value) {
    dest().writeString(value);
    return this;
  }

  @Override
  public ParcelWriter writeStringValue(String value) {
    return writeString(Objects.requireNonNull(value));
  }

  @Override
  public final ParcelWriter writeClass(Class<?> value) {
    Parcels.writeClass(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeSerializable(Serializable value) {
    Parcels.writeSerializable(dest(), value);
    return this;
  }

  @Override
  public ParcelWriter writeSerializableValue(Serializable value) {
    Parcels.writeSerializableValue(dest(), value);
    return this;
  }

  /**
   * Passes parcelableFlags() through Parcel.writeParcelable to the value's writeToParcel, so a
   * subclass override affects every Parcelable written here.
   */
  @Override
  public final ParcelWriter writeParcelable(Parcelable value) {
    dest().writeParcelable(value, parcelableFlags());
    return this;
  }

  @Override
  public ParcelWriter writeParcelableValue(Parcelable value) {
    return writeParcelable(Objects.requireNonNull(value));
  }

  @Override
  public final ParcelWriter writeEnum(Enum<?> value) {
    Parcels.writeEnum(dest(), value);
    return this;
  }

  @Override
  public ParcelWriter writeEnumValue(Enum<?> value) {
    Parcels.writeEnumValue(dest(), value);
    return this;
  }

  @Override
  public final ParcelWriter writeStrongBinder(IBinder binder) {
    dest().writeStrongBinder(binder);
    return this;
  }

  @Override
  public final ParcelWriter writeDate(Date date) {
    Parcels.writeDate(dest(), date);
    return this;
  }

  @Override
  public ParcelWriter writeTypedList(List<? extends Parcelable> list) {
    Parcels.writeTypedList(dest(), list);
    return this;
  }

  /**
   * Returns the parcel to Android's pool, but the wrapper keeps its reference, so no read or write
   * may follow this call.
   */
  @Override
  public final void recycle() {
    parcel().recycle();
  }

  /**
   * source() and dest() are the same parcel; a caller that writes and then reads must move the
   * parcel's data position back itself.
   */
  private Parcel source() {
    return parcel();
  }

  private Parcel dest() {
    return parcel();
  }
}
