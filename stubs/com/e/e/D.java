/* Stand-in (protobuf runtime, short names): RepeatedFieldBuilder, a repeated message field whose
 * elements are kept as messages or, once asked for, as their builders. */
package com.e.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class D<M extends p, B extends p.a_2, I extends A> implements p.b_2 {

    private final p.b_2 parent;
    private final List<M> messages;
    private final List<B> builders = new ArrayList<>();

    public D(List<M> messages, boolean isMessagesListMutable, p.b_2 parent, boolean isClean) {
        // Both flags are ignored here, and every change notifies the parent; protobuf-java's
        // RepeatedFieldBuilder uses them to avoid copying and to notify only when clean.
        this.messages = new ArrayList<>(messages);
        this.parent = parent;
        builders.addAll(Collections.nCopies(messages.size(), null));
    }

    /** Disposes the builder. */
    public void b() {
    }

    /** The count. */
    public int c() {
        return messages.size();
    }

    /** Whether it is empty. */
    public boolean d() {
        return messages.isEmpty();
    }

    /** The message at the index. */
    public M a(int index) {
        B builder = builders.get(index);
        return builder == null ? messages.get(index) : (M) builder.buildPartial();
    }

    /** The builder at the index. */
    public B b(int index) {
        B builder = builders.get(index);
        if (builder == null) {
            builder = (B) messages.get(index).newBuilderForType(this);
            builder.mergeFrom(messages.get(index));
            builders.set(index, builder);
        }
        return builder;
    }

    /** The builder at the index if there is one, else the message. */
    public I c(int index) {
        B builder = builders.get(index);
        return (I) (builder == null ? messages.get(index) : builder);
    }

    /** Sets the message at the index. */
    public D<M, B, I> a(int index, M message) {
        messages.set(index, message);
        builders.set(index, null);
        a();
        return this;
    }

    /** Adds a message. */
    public D<M, B, I> a(M message) {
        return b(messages.size(), message);
    }

    /** Adds a message at the index. */
    public D<M, B, I> b(int index, M message) {
        // A null message is accepted here; protobuf-java's RepeatedFieldBuilder throws
        // NullPointerException.
        messages.add(index, message);
        builders.add(index, null);
        a();
        return this;
    }

    /** Adds all messages. */
    public D<M, B, I> a(Iterable<? extends M> values) {
        for (M message : values) {
            messages.add(message);
            builders.add(null);
        }
        a();
        return this;
    }

    /** Adds a message and gives its builder. */
    public B b(M message) {
        a(message);
        return b(messages.size() - 1);
    }

    /** Adds a message at the index and gives its builder. */
    public B c(int index, M message) {
        b(index, message);
        return b(index);
    }

    /** Removes the element at the index. */
    public void d(int index) {
        messages.remove(index);
        builders.remove(index);
        a();
    }

    /** Removes all elements. */
    public void e() {
        messages.clear();
        builders.clear();
        a();
    }

    /** Builds the list of messages. */
    public List<M> f() {
        List<M> built = new ArrayList<>();
        for (int index = 0; index < messages.size(); index++) {
            built.add(a(index));
        }
        return Collections.unmodifiableList(built);
    }

    /** The list of messages. */
    public List<M> g() {
        return f();
    }

    /** The list of builders. */
    public List<B> h() {
        List<B> all = new ArrayList<>();
        for (int index = 0; index < messages.size(); index++) {
            all.add(b(index));
        }
        return all;
    }

    /** The list of builders or messages. */
    public List<I> i() {
        List<I> all = new ArrayList<>();
        for (int index = 0; index < messages.size(); index++) {
            all.add(c(index));
        }
        return all;
    }

    public void a() {
        if (parent != null) {
            parent.a();
        }
    }
}
