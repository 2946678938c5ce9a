/*
 * Static array helpers. insert builds a new, longer array, and the other methods pass straight to
 * java.util.Arrays or java.util.Objects. The class cannot be instantiated, because its constructor
 * throws.
 */
package com.hikvision.util;

import com.hikvision.lang.UnsupportedInstantiationException;

import java.lang.reflect.Array;
import java.util.List;

/**
 * 数组的工具方法；计算交给 {@link java.util.Arrays}。
 */
public abstract class Arrays {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private Arrays() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 返回在 {@code index} 处插入 {@code element} 与 {@code elements} 后的新数组，原数组不变。
     * {@code array} 为<code>null</code>时按空数组处理。
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T[] insert(T[] array, int index, T element, T... elements) {
        // A null array is treated as empty, so only index 0 is valid then.
        final T[] source = array == null ? (T[]) EMPTY_OBJECT_ARRAY : array;
        final int more = elements == null ? 0 : elements.length;
        if (index < 0 || index > source.length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + source.length);
        }
        // The component type comes from the array when one is given, otherwise from the varargs
        // array, otherwise Object, so the result keeps the caller's element type.
        final Class<?> type = array != null ? array.getClass().getComponentType()
                : elements != null ? elements.getClass().getComponentType() : Object.class;
        // Makes room for the old elements, the single element and the extras; for example,
        // inserting "b" at 1 into {"a","c"} gives length 3.
        final T[] result = (T[]) Array.newInstance(type, source.length + 1 + more);
        System.arraycopy(source, 0, result, 0, index);
        result[index] = element;
        if (more > 0) {
            System.arraycopy(elements, 0, result, index + 1, more);
        }
        // The tail from index moves right by 1 + more; in the example, "c" moves from 1 to 2,
        // giving {"a","b","c"}.
        System.arraycopy(source, index, result, index + 1 + more, source.length - index);
        return result;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isDeepEqual(Object a, Object b) {
        // Nested arrays are compared by content, and two nulls are equal.
        return java.util.Objects.deepEquals(a, b);
    }

    public static int hashCode(Object[] array) {
        return java.util.Arrays.hashCode(array);
    }

    public static int deepHashCode(Object[] array) {
        return java.util.Arrays.deepHashCode(array);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        // The list is backed by the array: its size is fixed and writes go through to the array.
        return java.util.Arrays.asList(array);
    }

}
