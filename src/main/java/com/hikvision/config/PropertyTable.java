/*
 * A read-only map from GlobalProperty keys to values, validated when the table is built. of(map)
 * runs each key's check on its value before wrapping the map. The two-argument of copies an
 * existing table, lays the new entries over it and validates the merged result. get returns null
 * for an absent key, opt wraps that lookup, and require casts it to the caller's type.
 */
package com.hikvision.config;

import com.hikvision.util.Collections;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局属性表
 * <br/><br/> 该类为只读的
 */
public final class PropertyTable {

    private final Map<GlobalProperty, Object> mMap;

    private PropertyTable(Map<GlobalProperty, ?> map) {
        mMap = Collections.unmodifiableMap(map);
    }

    public Object get(GlobalProperty property) {
        return mMap.get(property);
    }

    public Optional<Object> opt(GlobalProperty property) {
        return Optionals.optional(get(property));
    }

    @SuppressWarnings("unchecked")
    public <T> T require(GlobalProperty property) {
        // The cast is unchecked. A wrong T only fails as a ClassCastException where the caller
        // uses the result.
        return (T)Objects.requireNonNull(get(property));
    }

    public Map<GlobalProperty, Object> asMap() {
        return mMap;
    }

    /**
     * 需要确保各属性的值都命中了要求的类型。
     * @param map 键值对集合
     * @return 全局属性表
     * @throws IllegalArgumentException 当键值对集合中的值未命中要求的类型时抛出
     */
    @SuppressWarnings("unchecked")
    public static PropertyTable of(Map<GlobalProperty, ?> map) {
        // Every entry is checked before a table exists. The first failure is rethrown as
        // IllegalArgumentException with the original as its cause, so no table is built from
        // partly invalid input.
        for ( Map.Entry<GlobalProperty, ?> entry : map.entrySet() ) {
            Object value = entry.getValue();
            try {
                GlobalProperty property = entry.getKey();
                property.check(value);
            } catch ( Exception e ) {
                throw new IllegalArgumentException("Cannot put a illegal value:" + value  ,e);
            }
        }
        return new PropertyTable(map);
    }

    public static PropertyTable of(PropertyTable propertyTable, Map<GlobalProperty, ?> map) {
        // Entries in map replace existing ones with the same key. The source table is copied into
        // a new HashMap and is not changed.
        Map<GlobalProperty, Object> mapToUse = new HashMap<>(propertyTable.asMap());
        mapToUse.putAll(map);
        return of(mapToUse);
    }

}
