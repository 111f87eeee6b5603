/* Stand-in (protobuf runtime, short names): UnmodifiableLazyStringList, a read-only view. */
package com.e.e;

import java.util.AbstractList;

import com.google.protobuf.ByteString;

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

    public ByteString c(int index) {
        return list.c(index);
    }

    public void a(ByteString element) {
        throw new UnsupportedOperationException();
    }
}
