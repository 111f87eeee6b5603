package com.amazon.N.fileutil;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Split a large list into smaller lists or batches.
 */
public class Batches<T> implements Iterable<List<T>> {
    private final List<T> items;
    private final int batchSize;

    /**
     * Construct a batch iterator.
     *
     * @param items items list to split into batches.
     * @param batchSize batch size to return.
     */
    public Batches(List<T> items, int batchSize) {
        this.items = items;
        this.batchSize = batchSize;
    }

    /**
     * Each call returns a fresh iterator starting at index 0. Batches are subList views of items,
     * so the list must not be structurally changed while they are in use.
     */
    public Iterator<List<T>> iterator() {
        return new Iterator<List<T>>() {
            private int current = 0;

            public boolean hasNext() {
                return current < items.size() ;
            }

            public List<T> next() {
                if ( current >= items.size() ) {
                    throw new NoSuchElementException();
                }
                int beginIndex = current;
                // if batchSize is larger than remaining size, create batch of remaining size.
                current = Math.min(current + batchSize, items.size());
                return items.subList(beginIndex, current);
            }

            public void remove() {
              throw new UnsupportedOperationException();
            }
          };
      }
}
