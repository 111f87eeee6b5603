/*
 * A read-only list over a private copy of the array passed to of(), so later writes to that array
 * don't show; the mutators inherited from AbstractList throw UnsupportedOperationException.
 */
package com.amazon.coral.core.base.collect;

import java.util.AbstractList;

/** A list whose elements are fixed when it is made. */
public final class ImmutableSequence<T> extends AbstractList<T> {
    private final Object[] items;

    private ImmutableSequence(Object[] items) {
        this.items = items;
    }

    @SafeVarargs
    public static <T> ImmutableSequence<T> of(T... items) {
        return new ImmutableSequence<>(items.clone());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(int index) {
        return (T) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
