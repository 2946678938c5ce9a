// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a map holding several values per key.
package com.yanzhenjie.nohttp.tools;

import java.util.List;
import java.util.Set;

public interface MultiValueMap<K, V> {

    void add(K key, V value);

    Set<K> keySet();

    /** @return The first value of the key, or null. */
    V getValue(K key);

    List<V> getValues(K key);

    boolean isEmpty();
}
