package com.amazon.persistent.map;

import com.amazon.persistent.collections.function.AnchorSerializer;
import com.amazon.persistent.collections.function.ValueEquivalence;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * A persistent map over a {@link HamtMap}: every change returns a new map and leaves this one as
 * it is. A {@link Leaf} holds one value per key; a {@link Branch} may hold several.
 */
public abstract class ExternalResourceSerializer<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Leaf.equals compares with this, so the values' own equals decides map equality.
     */
    protected final ValueEquivalence<V, V> defaultEquivalence = Objects::equals;
    final HamtMap.HamtNode<K, V> root;
    /**
     * Counts keys, not values; for a Leaf the two numbers are the same.
     */
    private final int leafCount;

    ExternalResourceSerializer(HamtMap.HamtNode<K, V> root, int leafCount) {
        this.root = root;
        this.leafCount = leafCount;
    }

    /** The number of values. */
    public abstract int size();

    /** The number of keys. */
    public int valueCount() {
        return leafCount;
    }

    public boolean isEmpty() {
        // Empty means no keys, which also means no values.
        return leafCount == 0;
    }

    /** One entry per value. */
    @Override
    public abstract Iterator<Map.Entry<K, V>> iterator();

    /** One entry per key, with its first value. */
    public abstract Iterator<Map.Entry<K, V>> entryIterator();

    public abstract V get(K key);

    public abstract Collection<V> getValues(K key);

    public abstract ExternalResourceSerializer<K, V> put(K key, V value);

    public abstract Leaf<K, V> putAll(ExternalResourceSerializer<K, V> map);

    public abstract ExternalResourceSerializer<K, V> remove(K key);

    @SuppressWarnings("unchecked")
    public abstract ExternalResourceSerializer<K, V> removeKeys(K... keys);

    public abstract ExternalResourceSerializer<K, V> transformValues(AnchorSerializer<K, V, V> transformer);

    /** Keeps one value per key. */
    public abstract Leaf<K, V> clear();

    /** Whether both maps hold the same keys with equivalent values. */
    @SuppressWarnings("unchecked")
    public boolean equalsMap(ExternalResourceSerializer<K, V> other, ValueEquivalence<V, V> equivalence) {
        // Cheap count checks come first; maps whose key or value counts differ are never equal.
        if (valueCount() != other.valueCount() || size() != other.size()) {
            return false;
        }
        for (Iterator<Map.Entry<K, V>> it = root.iterator(); it.hasNext(); ) {
            Map.Entry<K, V> entry = it.next();
            // Null values are rejected by checkEntry, so null here means the other map lacks the
            // key.
            V theirs = other.root.get(entry.getKey());
            if (theirs == null || !valueEquals(entry.getValue(), theirs, equivalence)) {
                return false;
            }
        }
        return true;
    }

    protected boolean valueEquals(V value, V other, ValueEquivalence<V, V> equivalence) {
        return equivalence.equivalent(value, other);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Iterator<Map.Entry<K, V>> it = root.iterator(); it.hasNext(); ) {
            // Sums key hashes only, so entry order does not matter and overflow just wraps. Values
            // are ignored, so equal maps still hash alike.
            hash += it.next().getKey().hashCode();
        }
        return hash;
    }

    static void checkKey(Object key) {
        if (key == null) {
            throw new NullPointerException("null key");
        }
    }

    /**
     * Values must be non-null so that a null from get can stand for a missing key.
     */
    static void checkEntry(Object key, Object value) {
        checkKey(key);
        if (value == null) {
            throw new NullPointerException("null value for key " + key);
        }
    }

    /**
     * Tracks the changes of one map operation and makes the resulting map. A value put on a key
     * that has one replaces it unless {@link #combine} says otherwise.
     */
    static class Builder extends HamtMap.MutationTracker {

        /** The value to store for a new key. */
        protected Object unwrapKey(Object value) {
            return value;
        }

        /** The value to store when {@code right} is put on a key holding {@code left}. */
        protected Object combine(Object left, Object right) {
            return right;
        }

        protected void added(Object key, Object value) {
        }

        protected void replaced(Object key, Object value, Object newValue) {
        }

        protected void removed(Object key, Object value) {
        }

        /**
         * Final so subclasses hook in through unwrapKey and combine instead.
         */
        @Override
        protected final Object prepareValue(Object value) {
            return unwrapKey(value);
        }

        @Override
        protected final Object resolveReplacement(Object orig, Object value) {
            return combine(orig, value);
        }

        @Override
        protected final void onAdded(Object key, Object value) {
            // For each of the three events, the tracker is called first and the subclass hook
            // second.
            super.onAdded(key, value);
            added(key, value);
        }

        @Override
        protected final void onChanged(Object key, Object orig, Object value) {
            super.onChanged(key, orig, value);
            replaced(key, orig, value);
        }

        @Override
        protected final void onRemoved(Object key, Object value) {
            super.onRemoved(key, value);
            removed(key, value);
        }

        /** The change in the number of keys. */
        int sizeDelta() {
            return netSizeChange();
        }

        <K, V> ExternalResourceSerializer<K, V> empty() {
            return Leaf.empty();
        }

        <K, V> ExternalResourceSerializer<K, V> build(ExternalResourceSerializer<K, V> map, HamtMap.HamtNode<K, V> root) {
            // With no change this same map is returned, so callers can compare by identity to
            // detect a no-op.
            if (changeCount() == 0) {
                return map;
            }
            // The new key count comes from the old one, e.g. 3 keys and one removal give 3 + (-1)
            // = 2.
            int keys = map.valueCount() + sizeDelta();
            // Always yields a Leaf, and the shared empty instance when no keys remain.
            return keys == 0 ? empty() : new Leaf<K, V>(root, keys);
        }
    }
}
