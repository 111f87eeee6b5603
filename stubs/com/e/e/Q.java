/* Stand-in (protobuf runtime, short names): UnmodifiableLazyStringList, a read-only view. */
package com.e.e;

import java.util.AbstractList;

public class Q extends AbstractList<String> implements v {

    private final v list;

    public Q(v list) {
        this.list = list;
    }

    @Override
    public String get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public g c(int index) {
        return list.c(index);
    }

    public void a(g element) {
        throw new UnsupportedOperationException();
    }
}
