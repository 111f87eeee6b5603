package com.amazon.persistent.collections.function;

/**
 * A function of a map entry's key and value, such as the new value of the entry; a map
 * operation drops the entry when it returns the map's removal sentinel.
 */
public interface AnchorSerializer<K, V, R> {

    /**
     * Return the value to keep for this entry; the key is passed so the result may differ per key.
     */
    R apply(K key, V value);
}
