/* Stand-in: Guava's ArrayListMultimap under its short name; hands on to Guava's. */
package com.e.a.d;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ForwardingListMultimap;
import com.google.common.collect.ListMultimap;

public final class s<K, V> extends ForwardingListMultimap<K, V> {

    private final ListMultimap<K, V> entries = ArrayListMultimap.create();

    private s() {
    }

    public static <K, V> s<K, V> y() {
        return new s<>();
    }

    @Override
    protected ListMultimap<K, V> delegate() {
        return entries;
    }

    public boolean a(K key, V value) {
        return put(key, value);
    }

    public boolean c(K key, Iterable<? extends V> values) {
        return putAll(key, values);
    }
}
