/*
 * A map from each key to a list of values, with single-value access and conversion helpers.
 */
package com.welvolor.http.util;

import java.util.List;
import java.util.Map;

public interface JMultiValueMap<K, V> extends Map<K, List<V>> {

    V getFirst(K key);

    void add(K key, V value);

    void set(K key, V value);

    void setAll(Map<K, V> values);

    Map<K, V> toSingleValueMap();
}
