/* Stand-in: Guava's HashMultiset under its short name; hands on to Guava's. */
package com.e.a.d;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.common.collect.ForwardingMultiset;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public final class aL<E> extends ForwardingMultiset<E> implements bL<E> {

    private final Multiset<E> counts = HashMultiset.create();

    private aL() {
    }

    public static <E> aL<E> h() {
        return new aL<>();
    }

    @Override
    protected Multiset<E> delegate() {
        return counts;
    }

    /** How often the element occurs. */
    public int a(Object element) {
        return count(element);
    }

    /** The distinct elements with their counts. */
    public Set<bL.a_2<E>> dm_() {
        Set<bL.a_2<E>> entries = new LinkedHashSet<>();
        for (Multiset.Entry<E> entry : entrySet()) {
            entries.add(new Counted<>(entry.getElement(), entry.getCount()));
        }
        return entries;
    }

    private static final class Counted<E> implements bL.a_2<E> {
        private final E element;
        private final int count;

        Counted(E element, int count) {
            this.element = element;
            this.count = count;
        }

        public E getElement() {
            return element;
        }

        public int getCount() {
            return count;
        }
    }
}
