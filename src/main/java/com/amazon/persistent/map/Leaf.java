/*
 * Holds at most one value per key on a HamtMap root, so its size is its key count. Every change
 * makes a fresh Builder, passes it to the matching HamtNode operation and lets Builder.build pick
 * the result: this map when nothing changed, the shared empty map when no key is left, otherwise a
 * new Leaf on the new root.
 */
package com.amazon.persistent.map;

import com.amazon.persistent.collections.function.AnchorSerializer;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/** A persistent map with one value per key. */
final class Leaf<K, V> extends ExternalResourceSerializer<K, V> {
    /**
     * One empty instance serves all key and value types; since it holds no entries, the unchecked
     * cast in empty() can never yield a wrongly typed value.
     */
    @SuppressWarnings("rawtypes")
    private static final Leaf EMPTY = new Leaf<>(HamtMap.emptyMap(), 0);

    Leaf(HamtMap.HamtNode<K, V> root, int leafCount) {
        super(root, leafCount);
    }

    @SuppressWarnings("unchecked")
    static <K, V> Leaf<K, V> empty() {
        return EMPTY;
    }

    @Override
    public int size() {
        return valueCount();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return root.iterator();
    }

    @Override
    public Iterator<Map.Entry<K, V>> entryIterator() {
        return root.iterator();
    }

    @Override
    public V get(K key) {
        checkKey(key);
        return root.get(key);
    }

    @Override
    public Collection<V> getValues(K key) {
        V value = get(key);
        // A missing key gives an empty set and a present one a one-element set, since a Leaf never
        // holds more.
        return value == null ? Collections.emptySet() : Collections.singleton(value);
    }

    @Override
    public ExternalResourceSerializer<K, V> put(K key, V value) {
        checkEntry(key, value);
        Builder builder = new Builder();
        return builder.build(this, root.put(key, value, builder));
    }

    @Override
    public Leaf<K, V> putAll(ExternalResourceSerializer<K, V> map) {
        Builder builder = new Builder();
        // The cast holds because build only returns this map, Leaf.empty() or a new Leaf;
        // entryIterator gives one entry per key of the other map, with its first value.
        return (Leaf<K, V>) builder.build(this, root.putAllEntries(map.entryIterator(), builder));
    }

    @Override
    public ExternalResourceSerializer<K, V> remove(K key) {
        checkKey(key);
        Builder builder = new Builder();
        return builder.build(this, root.remove(key, builder));
    }

    @SafeVarargs
    @Override
    public final ExternalResourceSerializer<K, V> removeKeys(K... keys) {
        Builder builder = new Builder();
        return builder.build(this, root.removeAll(keys, builder));
    }

    @Override
    public ExternalResourceSerializer<K, V> transformValues(AnchorSerializer<K, V, V> transformer) {
        Builder builder = new Builder();
        return builder.build(this, root.mapValues(transformer, builder));
    }

    @Override
    public Leaf<K, V> clear() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Leaf && equalsMap((Leaf<K, V>) obj, defaultEquivalence));
    }
}
