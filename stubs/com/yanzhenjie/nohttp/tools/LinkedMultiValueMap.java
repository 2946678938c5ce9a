// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): insertion-ordered MultiValueMap.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {
    private final Map<K, List<V>> mSource = new LinkedHashMap<>();

    @Override
    public void add(K key, V value) {
        List<V> values = mSource.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            mSource.put(key, values);
        }
        values.add(value);
    }

    @Override
    public Set<K> keySet() {
        return mSource.keySet();
    }

    @Override
    public V getValue(K key) {
        List<V> values = mSource.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public List<V> getValues(K key) {
        List<V> values = mSource.get(key);
        return values == null ? Collections.<V>emptyList() : values;
    }

    @Override
    public boolean isEmpty() {
        return mSource.isEmpty();
    }
}
