package com.hikvision.util;

import android.os.Build;

import com.hikvision.lang.CloneException;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;
import com.hikvision.util.function.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * {@link Collections} 提供了大量操作 {@link java.util.Collection} 的实用方法。
 */
public abstract class Collections {

    /** @hide 初始化 {@link Collections} 的一个新实例。 */
    private Collections() throws UnsupportedInstantiationException {
        // Throwing here keeps even reflective instantiation from producing an instance.
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 创建一个包含指定数组元素的可扩展列表。
     *
     * @param array 包含初始元素的数组
     * @return 返回包含指定数组元素的可扩展列表
     * @param <E> 集合对象的类型
     */
    @SafeVarargs
    public static <E> ArrayList<E> arrayList(E... array) {
        // The list is pre-sized to the array length. A null array throws NullPointerException
        // here.
        ArrayList<E> list = new ArrayList<E>(array.length);
        addAll(list, array);
        return list;
    }

    /**
     * 将给定的函数应用于指定集合中的每个元素，并返回由结果组成的列表。
     *
     * @param collection 包含待处理元素的集合
     * @param constructor 集合中的每个元素将作为函数的参数传递
     * @return 返回由每个元素的函数结果组成的列表
     * @param <T> 集合对象的类型
     * @param <U> 函数结果的类型
     */
    public static <T, U> List<U> listOfEachElementFrom(Iterable<T> collection,
            Function<? super T, ? extends U> constructor) {
        List<U> list = new ArrayList<U>();
        // Each element yields one result, in iteration order. Null results are kept.
        for (T t : collection) {
            list.add(constructor.apply(t));
        }
        return list;
    }

    /**
     * 使用 {@link T} 创建支持 {@link E}元素 和扩展的新集合。
     * <p>
     * 该方法会检查指定的集合对象是否为 {@link java.util.Collection} 类型，如果是则使用该对象作为构造函数创建
     * {@link java.util.ArrayList}。否则该方法将使用 {@code for}
     * 循环创建一个 {@link java.util.ArrayList} 对象。
     *
     * <p> 此方法在入参为 {@code null} 的情况下并不会抛出 {@link NullPointerException}，而是返回一个空列表。
     *
     * @param collection 包含初始元素的集合
     * @return 返回所创建的集合对象
     * @param <T> 给定集合对象的类型
     * @param <E> 所创建集合对象的类型
     */
    public static <E, T extends E> ArrayList<E> newArrayList(Iterable<T> collection) {
        // A null argument fails this instanceof test and falls through to the loop, which produces
        // an empty list.
        if (collection instanceof Collection<?>) {
            return new ArrayList<E>((Collection<T>) collection);
        }
        ArrayList<E> list = new ArrayList<E>();
        // A null iterable yields an empty list rather than an exception.
        if (collection != null) {
            for (T t : collection) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * 转换 {@link java.util.ArrayList} 对象。
     *
     * @param collection 包含初始元素的集合
     * @return 返回所转换的集合对象
     * @param <E> 给定集合对象的类型
     */
    public static <E> ArrayList<E> castArrayListFrom(Iterable<E> collection) {
        // An ArrayList argument is returned as the same instance, so changes to the result reach
        // the caller's list. Any other argument is copied.
        if (collection instanceof ArrayList<?>) {
            return (ArrayList<E>) collection;
        } else {
            return newArrayList(collection);
        }
    }

    /**
     * 转换 {@link java.util.List} 对象。 NOTE:此功能除了进行对象转换之外，
     * 也对传入参数为{@code null}的行为做了统一处理，期望返回一个可迭代的空集合。
     *
     * @param collection 给定的集合对象
     * @return 如果给定集合对象是列表则直接返回，否则返回包含其元素的新列表，为 {@code null} 时返回空列表
     * @param <E> 集合对象的类型
     */
    public static <E> List<E> nonNullList(Iterable<E> collection) {
        // A List argument is returned as the same instance, not copied. Null yields a new empty
        // ArrayList.
        if (collection instanceof List<?>) {
            return (List<E>) collection;
        } else {
            return newArrayList(collection);
        }
    }

    /**
     * 复制传入的列表对象。如果给定的列表实现了 {@link Cloneable} 接口则调用该方法，否则将抛出异常。
     *
     * @param list 给定的列表对象
     * @return 返回新复制的列表
     * @param <T> 给定列表的类型
     * @see Cloneable
     */
    public static <T extends List<?>> T cloneList(T list) {
        // A null list fails the instanceof test, and the getClass call then throws
        // NullPointerException rather than CloneException.
        if (list instanceof Cloneable) {
            return (T) Objects.clone((Cloneable) list);
        } else {
            throw new CloneException(list.getClass() + " does not implement " + Cloneable.class);
        }
    }

    /**
     * 计算给定集合中所包含元素的数量，该方法会忽略空集合。
     *
     * @param collection 给定的集合
     * @return 返回给定集合中所包含元素的数量
     * @see Collection#size()
     * @see Map#size()
     */
    public static Optional<Integer> sizeOf(Collection<?> collection) {
        return Optionals.optional(collection).map(sizeOfCollection());
    }

    /**
     * 计算给定集合中所包含键值对的数量，该方法会忽略空集合。
     *
     * @param map 给定的集合
     * @return 返回给定集合中所包含置键值对的数量
     * @see Collection#size()
     * @see Map#size()
     */
    public static Optional<Integer> sizeOf(Map<?, ?> map) {
        return Optionals.optional(map).map(sizeOfMap());
    }

    /**
     * 判断给定集合中是否包含元素。
     *
     * <P> NOTE:{@link Collection} 代表一系列元素，{@link Map} 代表以键值对表示的关系数据。
     *
     * @param collection 给定的集合
     * @return 当集合为空或不包含元素则返回 {@link true}，否则返回 {@code false}
     * @see #isEmpty(Map)
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断给定集合中是否包含键值对。
     * <p>
     * NOTE:{@link Collection} 代表一系列元素，{@link Map} 代表以键值对表示的关系数据。
     *
     * @param map 给定的集合
     * @return 如果集合为空或不包含键值对则返回 {@link true}，否则返回 {@code false}
     * @see #isEmpty(Collection)
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 将给定的集合对象封装为 {@link Optional} 并返回结果，该方法会忽略空集合。
     *
     * @param list 给定的集合
     * @param index 给定的索引
     * @return 返回与给定索引相匹配的元素
     * @see java.util.List#get(int)
     */
    public static <E> Optional<E> optFromList(List<? extends E> list, int index) {
        // The index function returns null for a null list or an out-of-range index, so this never
        // throws IndexOutOfBoundsException.
        CompositeFunction<List<? extends E>, E> get = toGetFromList(index);
        return Optionals.optional(list).map(get);
    }

    /**
     * 该方法返回给定集合中最后一个索引对应的元素，如果集合为空则返回 {@link Optional#absent()}。
     *
     * @param list 给定的集合对象
     * @return 返回给定集合中最后一个元素
     */
    public static <E> Optional<E> optLastFromList(List<? extends E> list) {
        // Both a null list and an empty list give absent.
        if (list == null || list.isEmpty()) {
            return Optionals.absent();
        } else {
            // 获取集合中最后一个元素
            E e = list.get(list.size() - 1);
            return Optionals.present(e);
        }
    }

    /**
     * 将给定的集合对象封装为 {@link Optional} 并返回结果，该方法会忽略空集合。
     *
     * @param map 给定的集合
     * @param key 与给定集合中匹配的对象
     * @return 返回与给定键匹配的值
     * @see java.util.Map#get(Object)
     */
    public static <K, V> Optional<V> optFromMap(Map<? super K, ? extends V> map, K key) {
        Function<Map<? super K, ? extends V>, V> get = toGetFromMap(key);
        return Optionals.optional(map).map(get);
    }

    /**
     * 按照自然顺序对给定集合进行升序排序。
     *
     * @param list 给定的集合
     * @see Collections#sort(List)
     */
    public static <E extends Comparable<? super E>> void sort(List<E> list) {
        java.util.Collections.sort(list);
    }

    /**
     * 根据比较器对给定集合进行升序排序。
     *
     * @param list 给定的集合
     * @param c 比较器
     * @see Collections#sort(List, Comparator)
     */
    public static <E> void sort(List<E> list, Comparator<? super E> c) {
        java.util.Collections.sort(list, c);
    }

    /**
     * 将给定集合按照指定比较器进行升序排序并返回结果。
     *
     * @param collection 给定的集合
     * @param c 比较器
     * @return 返回排序后的集合
     * @see #newArrayList(Iterable)
     * @see #sort(List, Comparator)
     */
    public static <E> List<E> sortedList(Iterable<? extends E> collection, Comparator<? super E> c) {
        // The sort runs on a fresh copy, so the input is never reordered. A null input gives an
        // empty list.
        ArrayList<E> list = newArrayList(collection);
        sort(list, c);
        return list;
    }

    /**
     * 使用二分搜索法来搜索指定集合中指定元素的位置返回对应的索引值。
     *
     * @param list 给定的集合
     * @param key 待查询的元素
     * @return 返回给定元素的对应的索引值
     * @see Collections#binarySearch(List, Object)
     */
    public static <E> int binarySearch(List<? extends Comparable<? super E>> list, E key) {
        // The list must already be sorted ascending, or the result is undefined. A missing key
        // gives -(insertion point) - 1; for example, 4 in [1, 3, 5] gives -3.
        return java.util.Collections.binarySearch(list, key);
    }

    /**
     * 使用指定比较器，使用二分搜索法来搜索指定集合中指定元素的位置
     *
     * @param list 给定的集合
     * @param key 待查询的元素
     * @param c 比较器
     * @return 该方法与给定比较器相配合，返回指定元素的索引
     * @see Collections#binarySearch(List, Object, Comparator)
     */
    public static <E> int binarySearch(List<? extends E> list, E key, Comparator<? super E> c) {
        return java.util.Collections.binarySearch(list, key, c);
    }

    /**
     * 反转指定列表中元素的顺序。
     *
     * @param list 给定的集合
     * @see Collections#reverse(List)
     */
    public static void reverse(List<?> list) {
        java.util.Collections.reverse(list);
    }

    /**
     * 对指定集合随机排序。
     *
     * @param list 给定的集合
     * @see Collections#shuffle(List)
     */
    public static void shuffle(List<?> list) {
        java.util.Collections.shuffle(list);
    }

    /**
     * 使用所提供的 {@link Random} 对象对指定的集合进行随机排序。
     *
     * @param list 给定的集合
     * @see Collections#shuffle(List, Random)
     */
    public static void shuffle(List<?> list, Random random) {
        java.util.Collections.shuffle(list, random);
    }

    /**
     * 交换指定集合中的两个元素。
     *
     * @param list 给定的集合
     * @param i 给定索引
     * @param j 给定索引
     * @see Collections#swap(List, int, int)
     */
    public static void swap(List<?> list, int i, int j) {
        java.util.Collections.swap(list, i, j);
    }

    /**
     * 使用指定的元素替换指定列表中的所有元素。
     *
     * @param list 集合对象
     * @param obj 新替换的对象
     * @see Collections#fill(List, Object)
     */
    public static <E> void fill(List<? super E> list, E obj) {
        java.util.Collections.fill(list, obj);
    }

    /**
     * 将所有元素从一个列表复制到另一个列表中
     *
     * @param dest 目标位置集合对象
     * @param src 原始数据集合对象
     * @see Collections#copy(List, List)
     */
    public static <E> void copy(List<? super E> dest, List<? extends E> src) {
        // dest must be at least as long as src, or IndexOutOfBoundsException is thrown. Elements
        // of dest beyond src's length are left as they are.
        java.util.Collections.copy(dest, src);
    }

    // 根据元素的自然顺序，返回集合中最小的元素
    public static <E extends Object & Comparable<? super E>> E min(Collection<? extends E> coll) {
        // An empty collection throws NoSuchElementException, and so do the other min and max
        // overloads.
        return java.util.Collections.min(coll);
    }

    // 根据指定比较器产生的顺序，返回给定集合中最小的元素
    public static <E> E min(Collection<? extends E> coll, Comparator<? super E> comp) {
        return java.util.Collections.min(coll, comp);
    }

    // 根据元素的自然顺序 返回给定集合中的最大元素
    public static <T extends Object & Comparable<? super T>> T max(Collection<? extends T> coll) {
        return java.util.Collections.max(coll);
    }

    // 根据指定比较器产生的顺序，返回给定 collection 的最大元素
    public static <T> T max(Collection<? extends T> coll, Comparator<? super T> comp) {
        return java.util.Collections.max(coll, comp);
    }

    // 在指定列表的有效范围内旋转元素
    public static void rotate(List<?> list, int distance) {
        // Each element moves distance places forward, wrapping around. For example, [a, b, c, d]
        // with distance 1 becomes [d, a, b, c]. A negative distance moves elements backward.
        java.util.Collections.rotate(list, distance);
    }

    // 使用另一值替换列表中出现的所有某一指定值
    public static <E> boolean replaceAll(List<E> list, E oldVal, E newVal) {
        return java.util.Collections.replaceAll(list, oldVal, newVal);
    }

    // 返回指定源列表中第一次出现指定目标列表的起始位置
    public static int indexOfSubList(List<?> source, List<?> target) {
        return java.util.Collections.indexOfSubList(source, target);
    }

    // 返回指定源列表中最后一次出现指定目标列表的起始位置。
    public static int lastIndexOfSubList(List<?> source, List<?> target) {
        return java.util.Collections.lastIndexOfSubList(source, target);
    }

    // 使原本的 collection 不被修改
    public static <T> Collection<T> unmodifiableCollection(Collection<? extends T> c) {
        // A null or empty input gives the shared immutable empty list, not a view, so elements
        // later added to c are not seen. A non-empty input gives a live read-only view.
        if (isEmpty(c)) {
            return emptyList();
        } else {
            return java.util.Collections.unmodifiableCollection(c);
        }
    }

    // 使原本的 set 不被修改
    public static <T> Set<T> unmodifiableSet(Set<? extends T> s) {
        // A null or empty input gives the shared empty set, not a view. A non-empty input gives a
        // live read-only view.
        if (isEmpty(s)) {
            return emptySet();
        } else {
            return java.util.Collections.unmodifiableSet(s);
        }
    }

    // 使原本的 sorted set 不被修改
    public static <T> SortedSet<T> unmodifiableSortedSet(SortedSet<T> s) {
        return java.util.Collections.unmodifiableSortedSet(s);
    }

    /**
     * 返回一个可修改的列表。
     * <p>
     * NOTE:该方法实现的目的是为了部分集合类型不支持部分操作。
     *
     * @param list 对象
     * @return 返回一个可修改的列表
     */
    public static <E> List<E> modifiableList(List<E> list) {
        // This compares the exact class, so subclasses of ArrayList or LinkedList are copied too.
        // After a copy, changes to the result do not reach the original. A null list throws
        // NullPointerException.
        Class<?> clazz = list.getClass();
        if (clazz == ArrayList.class || clazz == LinkedList.class) {
            // 如果实例是 ArrayList 或者 LinkedList 的话，那所有的操作是被支持的
            return list;
        } else {
            return newArrayList(list);
        }
    }

    // 使原本的 list 不被修改
    public static <E> List<E> unmodifiableList(List<? extends E> list) {
        // An empty list gives the shared empty list instead of a view. A null list throws
        // NullPointerException here.
        if (list.isEmpty()) {
            return emptyList();
        } else {
            return java.util.Collections.unmodifiableList(list);
        }
    }

    /**
     * This returns a new list of the non-null elements in their original order. The input is not
     * modified.
     */
    public static <E> List<E> nonNullElementList(List<? extends E> list) {
        List<E> result = new ArrayList<E>(list.size());
        for (E e : list) {
            if (null != e) {
                result.add(e);
            }
        }
        return result;
    }

    // 使原本的 map 不被改变
    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> m) {
        // The result is a read-only view, so later changes to m show through it.
        return java.util.Collections.unmodifiableMap(m);
    }

    // 使原本的 sorted map 不被改变
    public static <K, V> SortedMap<K, V> unmodifiableSortedMap(SortedMap<K, ? extends V> m) {
        return java.util.Collections.unmodifiableSortedMap(m);
    }

    // 使原本的 collection 在多线程环境中是同步的
    public static <T> Collection<T> synchronizedCollection(Collection<T> c) {
        // Iterating a synchronized wrapper still requires holding its lock by hand, and the same
        // applies to every synchronized method below.
        return java.util.Collections.synchronizedCollection(c);
    }

    // 使原本的 set 在多线程环境中是同步的
    public static <T> Set<T> synchronizedSet(Set<T> s) {
        return java.util.Collections.synchronizedSet(s);
    }

    // 使原本的 sorted set 在多线程环境中是同步的
    public static <T> SortedSet<T> synchronizedSortedSet(SortedSet<T> s) {
        return java.util.Collections.synchronizedSortedSet(s);
    }

    // 使原本的 list 在多线程环境中是同步的
    public static <T> List<T> synchronizedList(List<T> list) {
        return java.util.Collections.synchronizedList(list);
    }

    // 使原本的 map 在多线程环境中是同步的
    public static <K, V> Map<K, V> synchronizedMap(Map<K, V> m) {
        return java.util.Collections.synchronizedMap(m);
    }

    // 使原本的 sorted map 在多线程环境中是同步的
    public static <K, V> SortedMap<K, V> synchronizedSortedMap(SortedMap<K, V> m) {
        return java.util.Collections.synchronizedSortedMap(m);
    }

    /**
     * The checked wrappers throw ClassCastException as soon as an element of the wrong type is
     * inserted, not when it is later read.
     */
    public static <E> Collection<E> checkedCollection(Collection<E> c, Class<E> type) {
        return java.util.Collections.checkedCollection(c, type);
    }

    public static <E> Set<E> checkedSet(Set<E> s, Class<E> type) {
        return java.util.Collections.checkedSet(s, type);
    }

    public static <E> SortedSet<E> checkedSortedSet(SortedSet<E> s, Class<E> type) {
        return java.util.Collections.checkedSortedSet(s, type);
    }

    public static <E> List<E> checkedList(List<E> list, Class<E> type) {
        return java.util.Collections.checkedList(list, type);
    }

    public static <K, V> Map<K, V> checkedMap(Map<K, V> m, Class<K> keyType, Class<V> valueType) {
        return java.util.Collections.checkedMap(m, keyType, valueType);
    }

    public static <K, V> SortedMap<K, V> checkedSortedMap(SortedMap<K, V> m, Class<K> keyType,
            Class<V> valueType) {
        return java.util.Collections.checkedSortedMap(m, keyType, valueType);
    }

    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> emptyIterator() {
        // java.util.Collections gained emptyIterator, emptyListIterator and emptyEnumeration at
        // API level 19 (KITKAT). Older devices get the local singletons below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return java.util.Collections.emptyIterator();
        } else {
            return (Iterator<T>) EmptyIterator.EMPTY_ITERATOR;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ListIterator<T> emptyListIterator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return java.util.Collections.emptyListIterator();
        } else {
            return (ListIterator<T>) EmptyListIterator.EMPTY_ITERATOR;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Enumeration<T> emptyEnumeration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return java.util.Collections.emptyEnumeration();
        } else {
            return (Enumeration<T>) EmptyEnumeration.EMPTY_ENUMERATION;
        }
    }

    // 返回一个空 set
    public static <T> Set<T> emptySet() {
        // The empty and singleton collections returned below are immutable, and every mutator on
        // them throws UnsupportedOperationException.
        return java.util.Collections.emptySet();
    }

    // 返回一个空 list
    public static <T> List<T> emptyList() {
        return java.util.Collections.<T> emptyList();
    }

    // 返回一个空 map
    public static <K, V> Map<K, V> emptyMap() {
        return java.util.Collections.<K, V> emptyMap();
    }

    // 返回一个仅仅包含指定元素的 set
    public static <E> Set<E> singleton(E o) {
        return java.util.Collections.singleton(o);
    }

    // 返回一个仅仅包含指定元素的 list
    public static <E> List<E> singletonList(E o) {
        return java.util.Collections.singletonList(o);
    }

    // 返回一个仅仅包含指定元素的 map
    public static <K, V> Map<K, V> singletonMap(K key, V value) {
        return java.util.Collections.singletonMap(key, value);
    }

    /**
     * A negative n throws IllegalArgumentException. The returned list is immutable and holds a
     * single reference to o.
     */
    public static <T> List<T> nCopies(int n, T o) {
        return java.util.Collections.nCopies(n, o);
    }

    // 自然比较器降序排序
    public static <T> Comparator<T> reverseOrder() {
        return java.util.Collections.reverseOrder();
    }

    // 自定义比较器降序排序
    public static <T> Comparator<T> reverseOrder(Comparator<T> cmp) {
        return java.util.Collections.reverseOrder(cmp);
    }
    
    public static <T> Enumeration<T> enumeration(Collection<T> c) {
        return java.util.Collections.enumeration(c);
    }

    public static <T> ArrayList<T> list(Enumeration<T> e) {
        return java.util.Collections.list(e);
    }

    public static int frequency(Collection<?> c, Object o) {
        return java.util.Collections.frequency(c, o);
    }

    public static boolean disjoint(Collection<?> c1, Collection<?> c2) {
        return java.util.Collections.disjoint(c1, c2);
    }

    //将所有指定元素添加到指定 collection 中
    @SuppressWarnings("varargs")
    @SafeVarargs
    public static <T> boolean addAll(Collection<? super T> c, T... elements) {
        // Returns true only if c changed as a result.
        return java.util.Collections.addAll(c, elements);
    }
    
    public static <E> Set<E> newSetFromMap(Map<E, Boolean> map) {
        // The map must be empty when passed in, and it becomes the backing store of the returned
        // set.
        return java.util.Collections.newSetFromMap(map);
    }

    public static <T> Queue<T> asLifoQueue(Deque<T> deque) {
        return java.util.Collections.asLifoQueue(deque);
    }

    /**
     * 获取集合中元素个数的方法对象。
     *
     * @return 返回获取集合中元素个数的方法对象
     */
    public static Function<Collection<?>, Integer> sizeOfCollection() {
        // Unlike toGetCollectionSize, this function throws NullPointerException when given a null
        // collection.
        return new Function<Collection<?>, Integer>() {

            @Override
            public Integer apply(Collection<?> collection) {
                return collection.size();
            }
        };
    }

    /**
     * 获取集合中元素个数的方法对象。
     *
     * @return 返回获取集合中元素个数的方法对象
     */
    public static Function<Map<?, ?>, Integer> sizeOfMap() {
        return new Function<Map<?, ?>, Integer>() {

            @Override
            public Integer apply(Map<?, ?> collection) {
                return collection.size();
            }
        };
    }

    /**
     * 获取指定列表中包含指定索引的元素。
     *
     * @param index 指定的索引
     * @return 范围集合中与指定索引对应的元素
     * @param <E> 集合对象的类型
     * @see java.util.List#get(int)
     */
    public static <E> CompositeFunction<List<? extends E>, E> toGetFromList(final int index) {
        return new DefaultFunction<List<? extends E>, E>() {

            @Override
            public E apply(List<? extends E> collection) {
                // Null is returned for a null list or an out-of-range index. It is also returned
                // when the stored element is itself null, so the two cases cannot be told apart.
                if (collection == null) {
                    return null;
                } else if (index < 0) {
                    return null;
                } else if (index >= collection.size()) {
                    return null;
                } else {
                    return collection.get(index);
                }
            }
        };
    }

    /**
     * 获取指定列表中的最后一个元素。
     *
     * @return 范围集合中的最后一个元素
     * @param <E> 集合对象的类型
     * @see java.util.List#get(int)
     */
    public static <E> CompositeFunction<List<? extends E>, E> toGetLastFromList() {
        return new DefaultFunction<List<? extends E>, E>() {

            @Override
            public E apply(List<? extends E> collection) {
                // An empty or null list gives null.
                return optLastFromList(collection).orNull();
            }
        };
    }

    /**
     * 获取 {@link java.util.Map} 中与指定键对应的值。
     *
     * @param key 指定键
     * @return 范围集合中与指定键对应值
     * @param <K> 集合的键类型
     * @param <V> 集合的值类型
     * @see java.util.Map#get(Object)
     */
    public static <K, V> Function<Map<? super K, ? extends V>, V> toGetFromMap(final K key) {
        return new Function<Map<? super K, ? extends V>, V>() {

            @Override
            public V apply(Map<? super K, ? extends V> collection) {
                // A null result means either that the key is absent or that it maps to null. A
                // null map throws NullPointerException.
                return collection.get(key);
            }
        };
    }

    /**
     * 获取集合中元素个数的方法对象。
     *
     * @return 返回获取集合中元素个数的方法对象
     * @see java.util.Collection#size()
     */
    public static CompositeFunction<Collection<?>, Integer> toGetCollectionSize() {
        return new DefaultFunction<Collection<?>, Integer>() {

            @Override
            public Integer apply(Collection<?> collection) {
                // A null collection gives a null size instead of throwing.
                return collection == null ? null : collection.size();
            }
        };
    }

    /**
     * 获取一个将给定列表对象转换为不可修改列表对象的功能。
     *
     * @return 返回一个将给定列表对象转换为不可修改列表对象的功能
     * @see #unmodifiableList(List)
     */
    public static <E> CompositeFunction<List<? extends E>, List<E>> toAsUnmodifiableList() {
        return new DefaultFunction<List<? extends E>, List<E>>() {

            @Override
            public List<E> apply(List<? extends E> collection) {
                // A null list is passed through as null, because unmodifiableList would throw on
                // it.
                return collection == null ? null : unmodifiableList(collection);
            }
        };
    }

    /**
     * 获取一个从列表中剔除 {@code null} 元素的功能。
     *
     * @return 返回一个从列表中剔除 {@code null} 元素的功能
     * @see #nonNullElementList(List)
     */
    public static <E> CompositeFunction<List<? extends E>, List<E>> toAsNonNullElementList() {
        return new DefaultFunction<List<? extends E>, List<E>>() {

            @Override
            public List<E> apply(List<? extends E> collection) {
                return collection == null ? null : nonNullElementList(collection);
            }
        };
    }

    /**
     * 获取一个转换集合的功能。
     *
     * @param transformer 针对集合元素的转换功能
     * @return 返回一个转换集合的功能
     */
    public static <T, U> CompositeFunction<List<T>, List<U>> toAsTypedList(
            final Function<T, U> transformer) {
        return new DefaultFunction<List<T>, List<U>>() {

            @Override
            protected List<U> applyValue(List<T> collection) {
                List<U> list = new ArrayList<U>(collection.size());
                for (T t : collection) {
                    list.add(transformer.apply(t));
                }
                return list;
            }
        };
    }

    /**
     * 获取集合在移除指定元素后的替换位置的索引值。
     *
     * @param collection 给定的集合
     * @param index 给定的初始索引
     * @return 返回替换元素的索引
     */
    public static int insteadAfterRemove(List<?> collection, int index) {
        // 从集合中移除指定的元素之后，被指定元素在集合中的索引即为替换元素的索引
        collection.remove(index);
        // 如果替换元素的索引大于集合的大小，则替换位置已越过集合，应修改为集合的最后一个位置
        if (index >= collection.size()) {
            // After the removal, the same index points at the element that followed the removed
            // one. If the last element was removed, the index steps back by one: removing index 2
            // from a list of 3 returns 1. Removing the only element returns -1.
            index = (collection.size() - 1);
        }
        return index;
    }

    /**
     * 返回列表中指定的起始位置至终止位置范围内的元素，终止位置超出列表长度时按列表长度处理，
     * 起始位置会被限制在 {@code 0} 与终止位置之间。
     * @param list 待取子列表的父列表，该参数为必要参数，不可为 {@code null}。
     * @param fromIndex 子列表的起始位置，为负数时按 {@code 0} 处理，大于终止位置时按终止位置处理。
     * @param toIndex 子列表的终止位置（不包含），大于父列表长度时按父列表长度处理。
     * @return 返回一个子列表对象。
     */
    static <E> List<E> subListIfPossible(List<E> list, int fromIndex, int toIndex) {
        // 得到归一化的结束位置
        toIndex = Math.min(toIndex, list.size());
        // 获取归一化的起始位置
        fromIndex = Math.min(Math.max(fromIndex, 0), toIndex);
        // 将获取到的索引值传递进列表对象执行内部的检查以及子列表的获取
        return list.subList(fromIndex, toIndex);
    }

    /**
     * 将列表内的指定的替换元素替换为新的元素，如果替换元素在列表中出现了过个，那只会替换集合中首个被替换元素。
     * @param list 待处理的列表对象。
     * @param oldVal 替换元素。
     * @param newVal 新元素。
     * @return 如果存在替换项，则返回 {@code true}，否则返回 {@code false}。
     */
    static <E> boolean replace(List<E> list, E oldVal, E newVal) {
        // Only the first element equal to oldVal is replaced. For example, replacing a with c in
        // [a, b, a] gives [c, b, a].
        int index = list.indexOf(oldVal);
        if (index >= 0) {
            list.set(index, newVal);
        }
        return index >= 0;
    }

    /**
     * 将列表内的指定的替换元素替换为新的元素，如果替换元素在列表中出现了过个，那只会替换集合中最后一个被替换元素。
     * @param list 待处理的列表对象。
     * @param oldVal 替换元素。
     * @param newVal 新元素。
     * @return 如果存在替换项，则返回 {@code true}，否则返回 {@code false}。
     */
    static <E> boolean lastReplace(List<E> list, E oldVal, E newVal) {
        // Only the last element equal to oldVal is replaced. For example, replacing a with c in
        // [a, b, a] gives [a, b, c].
        int index = list.lastIndexOf(oldVal);
        if (index >= 0) {
            list.set(index, newVal);
        }
        return index >= 0;
    }

    static <E> boolean updateAll(List<E> collection, E oldVal) {
        return replaceAll(collection, oldVal, oldVal);
    }

    /**
     * A single untyped instance is shared through an unchecked cast, which holds because no
     * element is ever returned.
     */
    private static class EmptyIterator<E> implements Iterator<E> {
        static final EmptyIterator<Object> EMPTY_ITERATOR = new EmptyIterator<Object>();

        public E next() {
            throw new NoSuchElementException();
        }

        public boolean hasNext() {
            return false;
        }

        public void remove() {
            throw new IllegalStateException();
        }
    }

    private static class EmptyEnumeration<E> implements Enumeration<E> {
        static final EmptyEnumeration<Object> EMPTY_ENUMERATION = new EmptyEnumeration<Object>();

        public E nextElement() {
            throw new NoSuchElementException();
        }

        public boolean hasMoreElements() {
            return false;
        }
    }

    /**
     * nextIndex 0 and previousIndex -1 match a cursor at the start of an empty list.
     */
    private static class EmptyListIterator<E> extends EmptyIterator<E> implements ListIterator<E> {
        static final EmptyListIterator<Object> EMPTY_ITERATOR
                = new EmptyListIterator<Object>();

        public void add(E t) {
            throw new UnsupportedOperationException();
        }

        public int nextIndex() {
            return 0;
        }

        public boolean hasPrevious() {
            return false;
        }

        public E previous() {
            throw new NoSuchElementException();
        }

        public int previousIndex() {
            return -1;
        }

        public void set(E o) {
            // Throws IllegalStateException because next or previous has never returned an element
            // that could be set.
            throw new IllegalStateException();
        }
    }
}
