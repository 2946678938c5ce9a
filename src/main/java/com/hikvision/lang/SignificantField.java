package com.hikvision.lang;

/**
 * The equality key used by AbsObject and SignificantFields.isEqual. Two owners are equal when they
 * have the same type and their keys are equal, and the owner's hashCode comes from the key, so a
 * key's hashCode must agree with its equals. The implementations in SignificantFields return a new
 * key from append and leave the receiver unchanged, so a key can be built up one field at a time.
 * Argument order and chaining shape both take part in equality.
 */
public interface SignificantField extends NonPublicImplementer {

    /**
     * Redeclared only for documentation. Object already supplies hashCode, so implementations are
     * not forced to override it.
     */
    int hashCode();

    /**
     * Indicates whether some other object is "equal to" this one.
     * <p>
     * The {@code equals} method implements an equivalence relation on non-null object references:
     * <ul>
     * <li>It is <i>reflexive</i>: for any non-null reference value
     * {@code x}, {@code x.equals(x)} should return
     * {@code true}.
     * <li>It is <i>symmetric</i>: for any non-null reference values
     * {@code x} and {@code y}, {@code x.equals(y)}
     * should return {@code true} if and only if
     * {@code y.equals(x)} returns {@code true}.
     * <li>It is <i>transitive</i>: for any non-null reference values
     * {@code x}, {@code y}, and {@code z}, if
     * {@code x.equals(y)} returns {@code true} and
     * {@code y.equals(z)} returns {@code true}, then
     * {@code x.equals(z)} should return {@code true}.
     * <li>It is <i>consistent</i>: for any non-null reference values
     * {@code x} and {@code y}, multiple invocations of
     * {@code x.equals(y)} consistently return {@code true}
     * or consistently return {@code false}, provided no
     * information used in {@code equals} comparisons on the
     * objects is modified.
     * <li>For any non-null reference value {@code x},
     * {@code x.equals(null)} should return {@code false}.
     * </ul>
     * <p>
     * An equivalence relation partitions the elements it operates on
     * into <i>equivalence classes</i>; all the members of an
     * equivalence class are equal to each other. Members of an
     * equivalence class are substitutable for each other, at least
     * for some purposes.
     * <p>
     *
     * @param obj the reference object with which to compare.
     *
     * @return {@code true} if this object is the same as the obj argument;
     * {@code false} otherwise.
     *
     * @see SignificantFields#isEqual(SignificantFieldAccessor, Object)
     * @see java.util.HashMap
     */
    boolean equals(Object obj);

    /**
     * To append this interface with a new field. <p> <dl> <dt><b>Design
     * Patterns:</b></dt>
     * <dd><i>Cascading relationship with multi instance</i></dd> </dl>
     *
     * @param field A field related with {@code equals}, maybe {@code null},
     *              which represent this instance.
     *
     * @return A {@link com.hikvision.lang.SignificantField SignificantField}
     * instance which can be hashed and tested.
     *
     * @see java.util.Objects#hash(Object...)
     * @see #append(Object, Object...)
     */
    /*@NonNull*/
    SignificantField append(/*@Nullable*/ Object field);

    /**
     * To append this interface with new fields. <p> <dl> <dt><b>Design
     * Patterns:</b></dt>
     * <dd><i>Cascading relationship with multi instance</i></dd> </dl>
     *
     * @param field1 A field related with {@code equals}, maybe {@code null},
     *               which represent this instance.
     * @param fields A set of field related with {@code equals}, maybe
     *               contains {@code null} value, which represent this instance.
     *
     * @return A {@link com.hikvision.lang.SignificantField SignificantField}
     * instance which can be hashed and tested.
     *
     * @see java.util.Objects#hash(Object...)
     * @see #append(Object)
     */
    /*@NonNull*/
    SignificantField append(/*@Nullable*/ Object field1,
                            /*@Nullable*/ Object... fields);

}
