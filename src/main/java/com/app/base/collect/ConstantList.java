package com.app.base.collect;

import java.util.AbstractList;

/**
 * A list whose elements are fixed when it is made.
 */
public final class ConstantList<E> extends AbstractList<E> {

    private final Object[] elements;

    private ConstantList(Object[] elements) {
        this.elements = elements;
    }

    @SafeVarargs
    public static <E> ConstantList<E> of(E... elements) {
        // Cloned so that later writes to an array the caller passed as the varargs do not change
        // the list.
        return new ConstantList<>(elements.clone());
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
