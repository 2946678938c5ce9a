/*
 * Flattens an insertion-ordered map of groups and their element lists into one position index,
 * where each group header is followed by its elements. For example, {A:[a1,a2], B:[b1]} gives
 * positions 0=A, 1=a1, 2=a2, 3=B, 4=b1, and size() is 2 + 3 = 5.
 */
package com.hikvision.at.dvr.h1.general;

import com.hikvision.util.Collections;
import com.hikvision.util.Condition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GroupedList<G, E> {

    private final Map<G, List<E>> mMap;

    private GroupedList() {
        mMap = new LinkedHashMap<>();
    }

    private GroupedList(Map<G, List<E>> map) {
        // The map is copied, so later key changes to the caller's map do not affect this list. The
        // element lists themselves are shared.
        mMap = new LinkedHashMap<>(map);
    }

    public int size() {
        return groupSize() + elementsSize();
    }

    public int groupSize() {
        return mMap.size();
    }

    public void clear() {
        mMap.clear();
    }

    /**
     * Walks the groups, subtracting one for each header and then the group's element count. With
     * the example above, position 3 skips A (3 becomes 2, then 2 minus 2 gives 0) and then hits
     * B's header, returning true. Positions past the end return false.
     */
    public boolean isGroup(int position) {
        for (Map.Entry<G, List<E>> entry : mMap.entrySet()) {
            if (0 == position) {
                return true;
            }
            --position;

            List<E> elements = entry.getValue();
            if (position < elements.size()) {
                return false;
            }
            position -= elements.size();
        }
        return false;
    }

    public G getGroup(int groupPosition) {
        return (G) get(groupPosition);
    }

    public boolean isElements(int groupPosition) {
        return Condition.of(isGroup(groupPosition)).isInvalid();
    }

    public E getElement(int position) {
        return (E) get(position);
    }

    public int elementsSize() {
        int size = 0;
        for (List<E> elements : mMap.values()) {
            size += Collections.sizeOf(elements).or(0);
        }
        return size;
    }

    public void add(G group, List<E> elements) {
        mMap.put(group, elements);
    }

    /**
     * Appends to the group's list and puts it back. A new group goes to the end of the order, and
     * an existing group keeps its place.
     */
    public void add(G group, E element) {
        List<E> elements = Collections.castArrayListFrom(mMap.get(group));
        elements.add(element);
        mMap.put(group, elements);
    }

    /**
     * Uses the same walk as isGroup but returns the header key or the element, and null past the
     * end. getGroup and getElement cast unchecked, so callers should test isGroup first.
     */
    private Object get(int position) {
        for (Map.Entry<G, List<E>> entry : mMap.entrySet()) {
            if (0 == position) {
                return entry.getKey();
            }
            --position;

            List<E> elements = entry.getValue();
            if (position < elements.size()) {
                return elements.get(position);
            }
            position -= elements.size();
        }
        return null;
    }

    public static <G, E> GroupedList<G, E> newInstance() {
        return new GroupedList<G, E>();
    }

    public static <G, E> GroupedList<G, E> of(Map<G, List<E>> map) {
        return new GroupedList<G, E>(map);
    }

}
