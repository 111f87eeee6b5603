/* Stand-in (protobuf runtime, short names): LazyStringArrayList; a is the empty, unmodifiable one. */
package com.e.e;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.ByteString;

/**
 * Holds each element as text or bytes, decoding bytes on get.
 */
public class u extends AbstractList<String> implements v {

    public static final v a = new Q(new u());

    private final List<Object> elements = new ArrayList<>();

    public u() {
    }

    /**
     * Copies every element as bytes through c, unlike protobuf's copy, which keeps each element as
     * it was held.
     */
    public u(v from) {
        for (int index = 0; index < from.size(); index++) {
            elements.add(from.c(index));
        }
    }

    @Override
    public String get(int index) {
        Object element = elements.get(index);
        if (element instanceof String) {
            return (String) element;
        }
        String text = ((ByteString) element).toStringUtf8();
        if (((ByteString) element).isValidUtf8()) {
            elements.set(index, text);
        }
        return text;
    }

    public ByteString c(int index) {
        Object element = elements.get(index);
        return element instanceof ByteString ? (ByteString) element : ByteString.copyFromUtf8((String) element);
    }

    public void a(ByteString element) {
        elements.add(element);
        modCount++;
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public String set(int index, String element) {
        return asText(elements.set(index, element));
    }

    @Override
    public void add(int index, String element) {
        elements.add(index, element);
        modCount++;
    }

    @Override
    public String remove(int index) {
        modCount++;
        return asText(elements.remove(index));
    }

    private static String asText(Object element) {
        return element instanceof ByteString ? ((ByteString) element).toStringUtf8() : (String) element;
    }
}
