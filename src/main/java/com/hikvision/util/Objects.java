package com.hikvision.util;

import android.os.Build;

import com.hikvision.lang.CloneException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 一些常用方法的实现封装成<code>Objects</code>，此类无法创建实例。
 *
 * 包含常用方法的实现：
 *
 * <pre>
 *     1. {@link #isEqual(Object, Object)}
 *     2. {@link #hash(Object, Object...)}
 *     3. {@link #compare(Object, Object, Comparator)}
 *     4. {@link #min(Comparable, Comparable)}
 *     5. {@link #clone(Cloneable)}
 *     ......
 * </pre>
 */
public abstract class Objects {

    /**
     * <code>Void</code> 类型的 <code>null</code> 值。
     */
    public static final Void VOID = null;

    /**
     * 表示此类无法创建实例。
     */
    private Objects() throws UnsupportedOperationException {
        // Throwing blocks instantiation, even through reflection.
        throw new UnsupportedOperationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 判断两个对象是否相等。如果两个引用相同，或第一个对象非<code>null</code>且其<code>equals</code>方法返回
     * <code>true</code>，则认为两个对象相等。
     *
     * @param expected 参与相等判断的常量对象，比如可以选取常量对象来调用<code>equals</code>方法。
     * @param unknown 不确定的对象，它可能是常量对象的类型，
     * 也可能是类型不相容的其它类型的对象。
     * @param <T1> 任何一个对象都可以被选为参与相等判断的常量对象。
     * @param <T2> 不确定的对象的类必须是常量对象的类型相同或者其超类。
     * @return 如果两个对象相等，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static <T2, T1 extends T2> boolean isEqual(T1 expected, T2 unknown) {
        // The reference check covers two nulls and the same instance. Only expected's equals is
        // called, so a null expected with a non-null unknown gives false without
        // NullPointerException.
        return expected == unknown || (expected != null && expected.equals(unknown));
    }

    /**
     * 判断两个对象是否不相等，不相等的判断基于{@link #isEqual(Object, Object)}。
     *
     * @see #isEqual(Object, Object)
     * @param expected 用于判断的常量对象，比如可以选取常量对象来调用<code>equals</code>方法。
     * @param unknown 不确定的对象，它可能是常量对象的类型，
     * 也可能是类型不相容的其它类型的对象。
     * @param <T1> 任何一个对象都可以被选为参与判断的常量对象。
     * @param <T2> 不确定的对象的类必须是常量对象的类型相同或者其超类。
     * @return 如果两个对象不相等，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static <T2, T1 extends T2> boolean isNotEqual(T1 expected, T2 unknown) {
        return !isEqual(expected, unknown);
    }

    /**
     * 判断两个对象是否深度相等。对于多维数据，除类型检查外，必须要保证每个维度每个元素都相等，才会判定相等。
     *
     * @see Arrays#isDeepEqual(Object, Object)
     * @param a 两个类型相容的对象。
     * @param b 两个类型相容的对象。
     * @return 如果两个对象深度相等，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static boolean isDeepEqual(Object a, Object b) {
        return Arrays.isDeepEqual(a, b);
    }

    /**
     * 返回对象的哈希值。如果对象为<code>null</code>，则返回0。
     *
     * @see Object#hashCode()
     * @param object 要获取哈希值的对象。
     * @return 对象的哈希值。如果对象为<code>null</code>，则返回0。
     */
    public static int hashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * 返回double类型值的哈希值。
     *
     * @see Double#hashCode()
     * @param value 要获取哈希值的值。
     * @return double类型值的哈希值。
     */
    public static int hashCode(double value) {
        // Folding the raw bits matches Double.hashCode. 0.0 and -0.0 have different bits and so
        // different hashes, while every NaN maps to one canonical bit pattern.
        return hashCode(Double.doubleToLongBits(value));
    }

    /**
     * 返回long类型值的哈希值。
     *
     * @see Long#hashCode()
     * @param value 要获取哈希值的值。
     * @return long类型值的哈希值。
     */
    public static int hashCode(long value) {
        // Matches Long.hashCode. Example: 0x0000000100000002L xor its upper half 0x1 gives
        // 0x0000000100000003L, which casts to 3.
        return (int) (value ^ (value >>> 32));
    }

    /**
     * 混入所有哈希值计算哈希。
     *
     * @see Arrays#hashCode(Object[])
     * @param object 第一个对象，必须存在，可以为<code>null</code>。
     * @param objects 其它对象。可以为<code>null</code>。
     * @return 所有哈希值计算出的哈希值。
     */
    public static int hash(Object object, Object... objects) {
        return Arrays.hashCode(Arrays.insert(objects, 0, object));
    }

    /**
     * 原生多维数组的哈希值计算。
     *
     * @param object 第一个对象，必须存在，可以为<code>null</code>。
     * @param objects 其它对象。可以为<code>null</code>。
     * @return 所有哈希值计算出的哈希值。
     */
    public static int deepHash(Object object, Object... objects) {
        return Arrays.deepHashCode(Arrays.insert(objects, 0, object));
    }

    /**
     * 返回通用对象的字符串表示。
     *
     * @param object 通用对象。
     * @return 通用对象的字符串表示。
     */
    public static String toString(Object object) {
        return String.valueOf(object);
    }

    /**
     * 返回通用对象的字符串表示。
     *
     * @param object 通用对象。
     * @param defaultString 如果对象为<code>null</code>，则返回该默认字符串。
     * @return 通用对象的字符串表示。
     */
    public static String toString(Object object, String defaultString) {
        return object != null ? object.toString() : defaultString;
    }

    /**
     * 通过比较器比较两个对象的大小。如果<code>o1</code>是<code>o2</code>，则认为两个对象是相等的。
     *
     * 此方法默认按照升序返回两个对象的大小。<br/><br/>
     *
     * 注意：对象的类型必须能和传入比较器兼容。
     *
     * @param o1 要进行比较的第一个对象。
     * @param o2 要进行定比较的第二个对象。
     * @param c 基于自定义的比较器。
     * @return 如果第一个对象小于第二个对象，则返回负数；
     * 如果第一个对象大于第二个对象，则返回正数；
     * 如果两个对象相等，则返回0。
     */
    public static <T> int compare(T o1, T o2, Comparator<? super T> c) {
        // Identical references, including two nulls, compare as 0 without calling the comparator.
        // Otherwise nulls reach c as they are.
        return (o1 == o2 ? 0 : c.compare(o1, o2));
    }

    /**
     * 返回更小的值。如果两个值相等，则返回第二个值。
     *
     * @param a 要比较的第一个值。
     * @param b 要比较的第二个值。
     * @return 更小的值。
     */
    public static <T extends Comparable<T>> T min(T a, T b) {
        // a must be non-null. Ties return b, so when both compare equal the second argument wins.
        return a.compareTo(b) < 0 ? a : b;
    }

    /**
     * 返回更大的值。如果两个值相等，则返回第二个值。
     *
     * @param a 要比较的第一个值。
     * @param b 要比较的第二个值。
     * @return 更大的值。
     */
    public static <T extends Comparable<T>> T max(T a, T b) {
        return a.compareTo(b) > 0 ? a : b;
    }

    /**
     * 如果对象是<code>null</code>，则抛出<code>NullPointerException</code>异常，
     * 可以将检查对象是否为<code>null</code>的工作和构造<code>NullPointerException</code>异常交给此方法来进行操作。
     *
     * @param object 要检查的对象。
     * @param <T> 对象的类型。
     * @return 检查过后的对象。只有对象不是<code>null</code>才会成功返回。
     */
    @SuppressWarnings("all")
    public static <T> T requireNonNull(T object) {
        // java.util.Objects exists only from API 19 (KITKAT). Older devices call getClass() on the
        // object, which throws NullPointerException for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return java.util.Objects.requireNonNull(object);
        } else {
            object.getClass();
            return object;
        }
    }

    /**
     * 如果对象是<code>null</code>，则抛出<code>NullPointerException</code>异常，
     * 可以将检查对象是否为<code>null</code>的工作和构造<code>NullPointerException</code>异常交给此方法来进行操作。
     *
     * @param object 要检查的对象。
     * @param message 如果对象是<code>null</code>，在构造<code>NullPointerException</code>
     * 时传递的消息。
     * @param <T> 对象的类型。
     * @return 检查过后的对象。只有对象不是<code>null</code>才会成功返回。
     * @throws NullPointerException 如果对象是<code>null</code>，则抛出该异常。
     */
    public static <T> T requireNonNull(T object, String message) {
        // Below KITKAT the null check and message are done by hand, giving the same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return java.util.Objects.requireNonNull(object, message);
        } else if (object == null) {
            throw new NullPointerException(message);
        }

        return object;
    }

    /**
     * 对指定的预期为真的表达式进行断言。
     *
     * @param expression 预期为真的表达式。
     * @throws AssertionError 断言失败。<em>仅在调试配置下，如果输入的表达式为假，将抛出该异常。</em>
     */
    @SuppressWarnings("none")
    public static void assertValid(boolean expression) {
        // Throws only when Configuration.debug() is true. Other builds evaluate the argument but
        // ignore it.
        if (Configuration.debug() && Condition.of(expression).isInvalid()) {
            throw new AssertionError();
        }
    }

    /**
     * 对指定的预期为假的表达式进行断言。
     *
     * @param expression 预期为假的表达式。
     * @throws AssertionError 断言失败。<em>仅在调试配置下，如果输入的表达式为真，将抛出该异常。</em>
     */
    @SuppressWarnings("none")
    public static void assertInvalid(boolean expression) {
        if (Configuration.debug() && Condition.of(expression).isValid()) {
            throw new AssertionError();
        }
    }

    /**
     * 返回第一个非<code>null</code>值。
     *
     * @param first 第一个值。可以为<code>null</code>。
     * @param second 第二个值。
     * @param <T> 值的类型。
     * @return 如果第一个值不是<code>null</code>，则返回第一个值。否则返回第二个值。
     */
    public static <T> T opt(T first, T second) {
        // assertNonNull returns its argument unchanged, so a null second is returned as null.
        return first != null ? first : assertNonNull(second);
    }

    /**
     * 如果测试对象是<code>null</code>，则返回一个不存在的可选对象，否则返回一个存在可选对象。
     *
     * @param t 要被测试的对象。
     * @param <T> 对象的类型。
     * @return 如果测试对象是<code>null</code>，则返回一个不存在的可选对象，否则返回一个存在可选对象。
     */
    public static <T> Optional<T> optional(T t) {
        return Optionals.optional(t);
    }

    /**
     * 克隆可克隆对象。
     *
     * @param cloneable 可克隆对象。
     * @param <T> 可克隆对象。
     * @return 如果执行成功，则返回可克隆对象的副本。
     * @throws NullPointerException 如果可克隆对象是<code>null</code>，
     * 则抛出<code>NullPointerException</code>异常。
     * @throws CloneException 如果无法克隆对象，则抛出<code>CloneException</code>异常。
     */
    @SuppressWarnings("unchecked")
    public static <T extends Cloneable> T clone(T cloneable) {
        Objects.requireNonNull(cloneable);

        Object clonedObject;

        if (cloneable.getClass().isArray()) {
            Class<?> componentType = cloneable.getClass().getComponentType();

            // Primitive arrays cannot be cast to Object[], so they are copied element by element
            // through reflection, boxing each value. Object arrays take the shallow Object[].clone
            // path.
            if (Condition.of(componentType.isPrimitive()).isInvalid()) {
                clonedObject = ((Object[]) cloneable).clone();
            } else {
                int length = Array.getLength(cloneable);
                clonedObject = Array.newInstance(componentType, length);

                // Copies from the last index down to 0. Length 0 skips the loop.
                while (length-- > 0) {
                    Array.set(clonedObject, length, Array.get(cloneable, length));
                }
            }
        } else {
            try {
                // getMethod finds only public methods, so a Cloneable class that does not make
                // clone public ends in CloneException.
                Method cloneMethod = cloneable.getClass().getMethod("clone");
                clonedObject = cloneMethod.invoke(cloneable);
            } catch (NoSuchMethodException e) {
                throw new CloneException("Cloneable type " + cloneable.getClass().getName()
                        + " has no clone method", e);
            } catch (IllegalAccessException e) {
                throw new CloneException("Cannot clone Cloneable type " + cloneable.getClass()
                        .getName(), e);
            } catch (InvocationTargetException e) {
                // The cause is unwrapped so that CloneException carries the exception thrown by
                // clone itself.
                throw new CloneException("Exception cloning Cloneable type " + cloneable.getClass()
                        .getName(), e.getCause());
            }
        }

        return (T) clonedObject;
    }

    /**
     * 测试对象是否为一个数组。
     *
     * @param object 要测试的对象。
     * @return 如果对象是一个数组，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static boolean isArray(Object object) {
        return object != null && object.getClass().isArray();
    }

    /**
     * 测试两个对象的类型是否相同。
     *
     * @param o1 参与比较的类型对象。
     * @param o2 参与比较的类型对象。
     * @return 如果两个对象的类型相同，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static boolean isSameType(Object o1, Object o2) {
        // o1 must be non-null. A null o2 gives false.
        return o2 != null && o1.getClass() == o2.getClass();
    }

    /**
     * 测试两个对象的类型是否不相同。
     *
     * @param o1 参与比较的类型对象。
     * @param o2 参与比较的类型对象。
     * @return 如果两个对象的类型不相同，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public static boolean isNotSameType(Object o1, Object o2) {
        return !isSameType(o1, o2);
    }

    /**
     * 根据指定的序列号返回枚举对象。
     *
     * @param enumClass 枚举类。
     * @param ordinal 枚举对象的序列号。
     * @param <E> 枚举类型。
     * @return 指定枚举类的枚举对象。
     */
    public static <E extends Enum<? super E>> E enumOf(Class<E> enumClass, int ordinal) {
        // An ordinal outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        return enumClass.getEnumConstants()[ordinal];
    }

    /**
     * 转换类型为<code>String</code>的转换器。
     *
     * @param <T> 转换对象的类型。
     * @return 类型为<code>String</code>的转化器。
     */
    public static <T> CompositeFunction<T, String> toAsString() {
        return new DefaultFunction<T, String>() {
            @Override
            public String apply(T t) {
                // null maps to null, not to the string "null" that String.valueOf would give.
                return t == null ? null : t.toString();
            }
        };
    }

    /**
     * 转换类型为枚举类的转换器。
     *
     * @param enumClass 枚举类的<code>Class</code>对象。
     * @param <E> 枚举类。
     * @return 类型为枚举类的转换器。
     */
    public static <E extends Enum<E>> DefaultFunction<Integer, E> toEnumerateOf(final Class<E> enumClass) {
        return new DefaultFunction<Integer, E>() {
            @Override
            protected E applyValue(Integer i) {
                return enumOf(enumClass, i);
            }
        };
    }

    /**
     * 尝试克隆可克隆对象。
     *
     * @param t 有可能可克隆的对象。
     * @param <T> 对象的类型。
     * @return 如果对象实现了<code>Cloneable</code>，则返回包含克隆结果的可选对象，否则返回不存在的可选对象。
     * @see #clone(Cloneable)
     */
    @SuppressWarnings("unchecked")
    static <T> Optional<T> cloneIfPossible(T t) {
        // Non-Cloneable values give absent. A Cloneable whose clone fails still throws
        // CloneException.
        if (t instanceof Cloneable) {
            return Optionals.present((T) clone((Cloneable) t));
        } else {
            return Optionals.absent();
        }
    }

    /**
     * 返回对象本身。
     *
     * @param object 对象。
     * @param <T> 对象的类型。
     * @return 对象本身。
     */
    public static <T> T assertNonNull(T object) {
        return object;
    }

    /**
     * 返回一个可用作同步锁的新对象。
     *
     * @return 新的锁对象。
     */
    public static Object newLock() {
        // Each call makes a distinct zero-length array, so locks are never shared between callers.
        // Any object can serve as a monitor.
        return new byte[]{};
    }
}
