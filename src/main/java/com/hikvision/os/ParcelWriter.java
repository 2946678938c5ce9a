package com.hikvision.os;

import android.os.IBinder;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Class for writing base types or objects to a {@link android.os.Parcel}.
 */
public interface ParcelWriter extends IParcel, NonPublicImplementer {

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeLong, parcel.readLong
  ParcelWriter writeLongValue(long value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeLong(Long value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeInt, parcel.readInt
  ParcelWriter writeIntValue(int value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeInteger(Integer value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeInt, parcel.readInt
  ParcelWriter writeShortValue(short value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeShort(Short value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeInt, parcel.readInt
  ParcelWriter writeCharValue(char value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeCharacter(Character value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeByte, parcel.readByte
  ParcelWriter writeByteValue(byte value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeByte(Byte value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeInt, parcel.readInt
  ParcelWriter writeBooleanValue(boolean value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeBoolean(Boolean value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.writeDouble, parcel.readDouble
  ParcelWriter writeDoubleValue(double value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeDouble(Double value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readFloat, parcel.writeFloat
  ParcelWriter writeFloatValue(float value);

  // RELIES ON : parcel.writeSerializable, parcel.readSerializable
  ParcelWriter writeFloat(Float value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readValue, parcel.writeValue
  ParcelWriter writeCharSequence(CharSequence value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readString, parcel.writeString
  ParcelWriter writeString(String value);

  /**
   * Non-null form of writeString. In ParcelWrapper it uses the same wire format, so readString
   * reads it back.
   */
  ParcelWriter writeStringValue(String value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readSerializable, parcel.writeSerializable
  ParcelWriter writeEnum(Enum<?> value);

  /**
   * Non-null form of writeEnum. In Parcels it uses the same serializable slot, so readEnum or
   * readEnumValue can read it.
   */
  ParcelWriter writeEnumValue(Enum<?> value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readSerializable, parcel.writeSerializable
  ParcelWriter writeClass(Class<?> value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readSerializable, parcel.writeSerializable
  ParcelWriter writeSerializable(Serializable value);

  /**
   * Non-null form of writeSerializable, with the same slot format. A null value fails before
   * anything is written.
   */
  ParcelWriter writeSerializableValue(Serializable value);

  // ////////////////////////////////////////////////////////////////////////
  // RELIES ON : parcel.readParcelable, parcel.writeParcelable
  ParcelWriter writeParcelable(Parcelable value);

  /**
   * Non-null form of writeParcelable. In ParcelWrapper it writes with the same flags and rejects
   * null before writing.
   */
  ParcelWriter writeParcelableValue(Parcelable value);

  // ////////////////////////////////////////////////////////////////////////
  ParcelWriter writeStrongBinder(IBinder binder);

  // ////////////////////////////////////////////////////////////////////////
  ParcelWriter writeDate(Date date);

  /**
   * Read it back with readTypedList and the matching Parcelable.Creator for the element type.
   */
  ParcelWriter writeTypedList(List<? extends Parcelable> list);
}
