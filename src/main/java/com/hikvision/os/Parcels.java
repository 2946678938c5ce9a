/*
 * Static helpers that fix how each kind of value is laid out in an Android Parcel, plus factories
 * that wrap a parcel in a ParcelWrapperImpl for chained access. Primitive helpers use the parcel's
 * native int, long, byte, float or double slots, widening short, char and boolean to an int. Boxed
 * helpers go through writeSerializable and readSerializable so that null round-trips. The *Value
 * variants of object types reject null with Objects.requireNonNull. Each read helper must be
 * paired with the write helper of the same form and in the same order, because the encodings
 * differ in size and shape.
 */
package com.hikvision.os;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public final class Parcels {

  /**
   * Always throws, so no instance can be made even by reflection; it is the only constructor.
   */
  protected Parcels() throws UnsupportedInstantiationException {
    throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
  }

  /**
   * Returns a reader for the {@link Parcel}; parcelables are read with the
   * class loader of the given component.
   */
  public static ParcelReader readerOf(Object component, Parcel parcel) {
    return new ParcelWrapperImpl(component, parcel);
  }

  /**
   * Returns a writer for the {@link Parcel} whose component has been provided.
   */
  public static ParcelWriter writerOf(Object component, Parcel parcel) {
    // Built the same way as readerOf; the component is used only for its class loader, which
    // matters only when Parcelables are read.
    return new ParcelWrapperImpl(component, parcel);
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // SPECIAL
  @SuppressWarnings("unchecked")
  public static <T> T readNull(Parcel parcel) {
    // Reads one serialized entry and casts it unchecked; paired with writeNull, which stores a
    // null serializable, so the result is null.
    return (T) parcel.readSerializable();
  }

  public static void writeNull(Parcel parcel) {
    parcel.writeSerializable(null);
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // AUTOBOXING WRITER
  public static Long readLong(Parcel parcel) {
    // A non-Long entry raises ClassCastException here; a null entry returns null.
    return (Long) parcel.readSerializable();
  }

  public static Optional<Long> optLong(Parcel parcel) {
    // Consumes the entry even when it is null; the Optional only changes how absence is reported.
    return Optionals.optional(readLong(parcel));
  }

  public static void writeLong(Parcel parcel, Long value) {
    parcel.writeSerializable(value);
  }

  public static Integer readInteger(Parcel parcel) {
    return (Integer) parcel.readSerializable();
  }

  public static int readIntValue(Parcel parcel) {
    return parcel.readInt();
  }

  public static Optional<Integer> optInteger(Parcel parcel) {
    return Optionals.optional(readInteger(parcel));
  }

  public static void writeInteger(Parcel parcel, Integer value) {
    parcel.writeSerializable(value);
  }

  public static void writeIntValue(Parcel parcel, int value) {
    parcel.writeInt(value);
  }

  public static short readShortValue(Parcel parcel) {
    // Narrows the int written by writeShortValue; since that int came from a short, for example -5
    // written as int -5, the cast restores it exactly.
    return (short) parcel.readInt();
  }

  public static void writeShortValue(Parcel parcel, short value) {
    parcel.writeInt(value);
  }

  public static Short readShort(Parcel parcel) {
    return (Short) parcel.readSerializable();
  }

  public static Optional<Short> optShort(Parcel parcel) {
    return Optionals.optional(readShort(parcel));
  }

  public static void writeShort(Parcel parcel, Short value) {
    parcel.writeSerializable(value);
  }

  public static char readCharValue(Parcel parcel) {
    // writeCharValue stores the char's code unit as an int from 0 to 65535, for example 'A' as 65,
    // and the cast restores it.
    return (char) parcel.readInt();
  }

  public static void writeCharValue(Parcel parcel, char value) {
    parcel.writeInt((int) value);
  }

  public static Character readCharacter(Parcel parcel) {
    return (Character) parcel.readSerializable();
  }

  public static Optional<Character> optCharacter(Parcel parcel) {
    return Optionals.optional(readCharacter(parcel));
  }

  public static void writeCharacter(Parcel parcel, Character value) {
    parcel.writeSerializable(value);
  }

  public static Byte readByte(Parcel parcel) {
    return (Byte) parcel.readSerializable();
  }

  public static byte readByteValue(Parcel parcel) {
    return parcel.readByte();
  }

  public static Optional<Byte> optByte(Parcel parcel) {
    return Optionals.optional(readByte(parcel));
  }

  public static void writeByte(Parcel parcel, Byte value) {
    parcel.writeSerializable(value);
  }

  public static void writeByteValue(Parcel parcel, byte value) {
    parcel.writeByte(value);
  }

  public static boolean readBooleanValue(Parcel parcel) {
    // Any non-zero int reads as true; writeBooleanValue writes only 1 or 0.
    return parcel.readInt() != 0;
  }

  public static void writeBooleanValue(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  public static Boolean readBoolean(Parcel parcel) {
    return (Boolean) parcel.readSerializable();
  }

  public static Optional<Boolean> optBoolean(Parcel parcel) {
    return Optionals.optional(readBoolean(parcel));
  }

  public static void writeBoolean(Parcel parcel, Boolean value) {
    parcel.writeSerializable(value);
  }

  public static Double readDouble(Parcel parcel) {
    return (Double) parcel.readSerializable();
  }

  public static double readDoubleValue(Parcel parcel) {
    return parcel.readDouble();
  }

  public static Optional<Double> optDouble(Parcel parcel) {
    return Optionals.optional(readDouble(parcel));
  }

  public static void writeDouble(Parcel parcel, Double value) {
    parcel.writeSerializable(value);
  }

  public static void writeDoubleValue(Parcel parcel, double value) {
    parcel.writeDouble(value);
  }

  public static Float readFloat(Parcel parcel) {
    return (Float) parcel.readSerializable();
  }

  public static Optional<Float> optFloat(Parcel parcel) {
    return Optionals.optional(readFloat(parcel));
  }

  public static void writeFloat(Parcel parcel, Float value) {
    parcel.writeSerializable(value);
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // THE FINAL AUTOBOXING WRITERS
  public static BigDecimal readBigDecimalValue(Parcel parcel) {
    // The null check runs before the cast, so a null entry fails in requireNonNull rather than
    // being returned.
    return (BigDecimal) Objects.requireNonNull(parcel.readSerializable());
  }

  public static void writeBigDecimalValue(Parcel parcel, BigDecimal value) {
    parcel.writeSerializable(Objects.requireNonNull(value));
  }

  public static CharSequence readCharSequence(Parcel parcel) {
    // Parcel.readValue reads the type tag written by writeValue; the system class loader is used
    // whatever component was passed to readerOf.
    return (CharSequence) parcel.readValue(DEFAULT_CLASS_LOADER);
  }

  public static Optional<CharSequence> optCharSequence(Parcel parcel) {
    return Optionals.optional(readCharSequence(parcel));
  }

  public static void writeCharSequence(Parcel parcel, CharSequence value) {
    parcel.writeValue(value);
  }

  public static String readStringValue(Parcel parcel) {
    return optString(parcel).get();
  }

  public static Optional<String> optString(Parcel parcel) {
    return Optionals.optional(parcel.readString());
  }

  public static void writeStringValue(Parcel parcel, String value) {
    parcel.writeString(Objects.requireNonNull(value));
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // SPECIFIED TYPES
  @SuppressWarnings("unchecked")
  public static <T extends Parcelable> T readParcelableValue(Parcel parcel, ClassLoader loader) {
    // The null check precedes the unchecked cast, so a wrong expected type surfaces only where the
    // caller assigns the result.
    return (T) Objects.requireNonNull(parcel.readParcelable(loader));
  }

  public static void writeParcelableValue(Parcel parcel, Parcelable parcelable) {
    Objects.requireNonNull(parcelable);
    // Writes with flags 0 directly, not with a wrapper's parcelableFlags().
    parcel.writeParcelable(parcelable, 0);
  }

  @SuppressWarnings("unchecked")
  public static <T> Class<T> readClass(Parcel parcel) {
    // Class objects are Serializable, so a class travels through serialization; the unchecked cast
    // does not verify T.
    return Objects.requireNonNull((Class<T>) parcel.readSerializable());
  }

  public static void writeClass(Parcel parcel, Class<?> clazz) {
    parcel.writeSerializable(clazz);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T readSerializable(Parcel parcel) {
    return (T) parcel.readSerializable();
  }

  public static <T extends Serializable> T readSerializableValue(Parcel parcel) {
    // The explicit type witness lets the generic read be passed straight to requireNonNull.
    return Objects.requireNonNull(Parcels.<T>readSerializable(parcel));
  }

  public static void writeSerializable(Parcel parcel, Serializable serializable) {
    parcel.writeSerializable(serializable);
  }

  public static void writeSerializableValue(Parcel parcel, Serializable serializable) {
    Objects.requireNonNull(serializable, "value");
    parcel.writeSerializable(serializable);
  }

  @SuppressWarnings("unchecked")
  public static <E extends Enum<? super E>> E readEnum(Parcel parcel) {
    // Java serializes enum constants by name, so the enum class must be loadable on the reading
    // side.
    return (E) parcel.readSerializable();
  }

  public static <E extends Enum<? super E>> E readEnumValue(Parcel parcel) {
    return Objects.requireNonNull(Parcels.<E>readEnum(parcel));
  }

  public static void writeEnum(Parcel parcel, Enum<?> value) {
    parcel.writeSerializable(value);
  }

  public static void writeEnumValue(Parcel parcel, Enum<?> value) {
    parcel.writeSerializable(Objects.requireNonNull(value));
  }

  public static Date readDate(Parcel parcel) {
    // Date goes through serialization, so null survives along with the millisecond value.
    return (Date) parcel.readSerializable();
  }

  public static Optional<Date> optDate(Parcel parcel) {
    return Optionals.optional(readDate(parcel));
  }

  public static void writeDate(Parcel parcel, Date date) {
    parcel.writeSerializable(date);
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // ARRAYS AND LISTS
  public static byte[] readByteValues(Parcel parcel) {
    // Reads the length prefix first, then fills an array of that size; a negative length throws
    // NegativeArraySizeException.
    byte[] value = new byte[parcel.readInt()];
    parcel.readByteArray(value);
    return value;
  }

  public static void writeByteValues(Parcel parcel, byte[] bytes) {
    // The length goes first so that readByteValues can size its array; a null array throws
    // NullPointerException at bytes.length.
    parcel.writeInt(bytes.length);
    parcel.writeByteArray(bytes);
  }

  public static <E> List<E> readTypedList(Parcel parcel, Parcelable.Creator<E> creator) {
    // createTypedArrayList applies the creator to each element and returns null when
    // writeTypedList was given null.
    return parcel.createTypedArrayList(creator);
  }

  public static void writeTypedList(Parcel parcel, List<? extends Parcelable> list) {
    parcel.writeTypedList(list);
  }

  // ////////////////////////////////////////////////
  // Conversions
  static <E extends Enum<? super E>> Optional<E> optEnum(Parcel parcel) {
    // Consumes one serialized entry like readEnum and wraps it for callers in this package.
    return Objects.optional(Parcels.<E>readEnum(parcel));
  }

  /**
   * Initialized when the class loads, before any static helper can run, so readCharSequence never
   * sees it unset.
   */
  private static final ClassLoader DEFAULT_CLASS_LOADER = ClassLoader
      .getSystemClassLoader();

  /**
   * The only concrete ParcelWrapper here; it fixes the parcel and the class loader at construction
   * and keeps the default parcelable flags.
   */
  private static final class ParcelWrapperImpl extends ParcelWrapper {

    private final Parcel mParcel;

    private final ClassLoader mClassLoader;

    ParcelWrapperImpl(Object component, Parcel parcel) {
      super();
      // Takes the component's class loader before the parcel is checked; a null component throws
      // NullPointerException here, and a class loaded by the bootstrap loader yields a null
      // loader.
      mClassLoader = component.getClass().getClassLoader();
      mParcel = Objects.requireNonNull(parcel);
    }

    @Override
    protected Parcel parcel() {
      return mParcel;
    }

    @Override
    protected ClassLoader classLoader() {
      return mClassLoader;
    }
  }
}
