/*
 * Declares typed reads for primitives, strings, character sequences, dates, binders, enums,
 * Parcelables, Serializables, classes and typed lists, plus the recycle method inherited from
 * IParcel. The numeric, boolean, character and string types each come in three forms: a boxed
 * read, a Value read, and an Optional wrapper. Extending NonPublicImplementer means
 * implementations also carry the two never-instantiable overloads, which PackageImplementer
 * supplies as final throwing methods.
 */
package com.hikvision.os;

import android.os.IBinder;
import android.os.Parcelable;

import com.hikvision.util.Optional;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface ParcelReader extends IParcel, NonPublicImplementer {

    // 字节

    Byte readByte();

    byte readByteValue();

    Optional<Byte> optByte();

    // 布尔值

    Boolean readBoolean();

    boolean readBooleanValue();

    Optional<Boolean> optBoolean();

    // 短整型值

    Short readShort();

    short readShortValue();

    Optional<Short> optShort();

    // 字符

    Character readCharacter();

    char readCharValue();

    Optional<Character> optCharacter();

    // 整型值

    Integer readInteger();

    int readIntValue();

    Optional<Integer> optInteger();

    // 长整型值

    Long readLong();

    long readLongValue();

    Optional<Long> optLong();

    // 浮点值

    Float readFloat();

    float readFloatValue();

    Optional<Float> optFloat();

    // 双精度浮点值

    Double readDouble();

    double readDoubleValue();

    Optional<Double> optDouble();

    // 字符串

    String readString();

    String readStringValue();

    Optional<String> optString();

    // 字符序列

    CharSequence readCharSequence();

    /**
     * CharSequence and Date offer only the boxed and Optional forms; no Value read is declared for
     * them.
     */
    Optional<CharSequence> optCharSequence();

    // 日期

    Date readDate();

    Optional<Date> optDate();

    // IBinder

    IBinder readStrongBinder();

    // Enum

    <E extends Enum<? super E>> E readEnum();

    <E extends Enum<? super E>> E readEnumValue();

    // Parcelable

    <T extends Parcelable> T readParcelable();

    <T extends Parcelable> T readParcelableValue();

    // Serializable

    <T extends Serializable> T readSerializable();

    <T extends Serializable> T readSerializableValue();

    // Class

    <T> Class<T> readClass();

    // List

    <T> List<T> readTypedList(Parcelable.Creator<T> creator);

}
