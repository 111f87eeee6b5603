package com.amazon.persistent.map;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterates over the entries of a key/value pair array: a pair with a key is an entry, a pair with
 * a null key holds a sub node whose entries come in its place, and a pair with a null value is
 * spare room and is skipped. The entries are copies, so setting their value leaves the map as it is.
 */
final class PairIterator<K, V> implements Iterator<Map.Entry<K, V>> {
    /**
     * Keys sit at even slots and values at odd ones, so the length must be even.
     */
    private final Object[] pairs;
    private int index;
    private Iterator<Map.Entry<K, V>> child;
    /**
     * Holds at most one prepared entry; hasNext fills it, so calling hasNext again does not
     * advance.
     */
    private final Deque<Map.Entry<K, V>> ready = new ArrayDeque<>(1);

    PairIterator(Object[] pairs) {
        this.pairs = pairs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean hasNext() {
        while (ready.isEmpty()) {
            // A sub node is drained fully before the next pair is read, giving depth-first order.
            if (child != null && child.hasNext()) {
                ready.add(child.next());
            } else if (index < pairs.length) {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                // Advance before the checks so a skipped or expanded pair is not read again.
                index += 2;
                if (v == null) {
                    continue;
                }
                if (k == null) {
                    child = ((HamtMap.HamtNode<K, V>) v).iterator();
                } else {
                    ready.add(new AbstractMap.SimpleEntry<>((K) k, (V) v));
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public Map.Entry<K, V> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // hasNext returned true, so poll never yields null here.
        return ready.poll();
    }
}
