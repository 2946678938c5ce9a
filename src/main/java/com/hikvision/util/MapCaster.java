package com.hikvision.util;

import java.util.Map;

/**
 * Implementers return their contents through the Map interface via asMap.
 */
public interface MapCaster<K, V> {

    /**
     * 以 Map 接口的形式返回此对象。
     *
     * @return 此对象对应的 Map 实例。
     */
    Map<K, V> asMap();
}
