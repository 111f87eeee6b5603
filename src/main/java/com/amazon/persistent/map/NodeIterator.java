package com.amazon.persistent.map;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterator over the entries of an array of nodes, one node after the other. Empty slots of the
 * array are skipped.
 */
final class NodeIterator<K, V> implements Iterator {
    private final HamtMap.HamtNode<K, V>[] nodes;
    private int nodeIndex;

    private Iterator<Map.Entry<K, V>> current;

    /**
     * Constructs an iterator from an array of nodes that may contain nulls.
     */
    NodeIterator(HamtMap.HamtNode<K, V>[] nodes) {
        this.nodes = nodes;
    }

    private boolean advance() {
        // nodeIndex stays pointing past the last node used, so the search resumes from there.
        for (/* already initialized */; nodeIndex < nodes.length; nodeIndex++) {
            HamtMap.HamtNode<K, V> node = nodes[nodeIndex];
            if (node != null) {
                current = node.iterator();

                // Moves past this node so it is not iterated a second time.
                nodeIndex++;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        return current != null || advance();
    }

    public Map.Entry<K, V> nextEntry() {
        if (current != null) {
            Map.Entry<K, V> entry = current.next();
            // Drops an exhausted node iterator at once, so a non-null current always has a next
            // entry and hasNext can trust it.
            if (!current.hasNext()) {
                // Done with this node.
                current = null;
            }
            return entry;
        } else if (advance()) {
            // Assumes a non-null node yields at least one entry; an empty one would make
            // current.next() fail.
            return nextEntry(); // Continue with the next node.
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return nextEntry();
    }
}
