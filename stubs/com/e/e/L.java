/* Stand-in (protobuf runtime, short names): SingleFieldBuilder, one message field kept as a
 * message or, once asked for, as its builder. */
package com.e.e;

@SuppressWarnings("unchecked")
public class L<M extends p, B extends p.a_2, I extends A> implements p.b_2 {

    private final p.b_2 parent;
    private M message;
    private B builder;

    public L(M message, p.b_2 parent, boolean isClean) {
        this.message = message;
        this.parent = parent;
    }

    /** The message. */
    public M c() {
        return builder == null ? message : (M) builder.buildPartial();
    }

    /** Builds the message. */
    public M d() {
        return c();
    }

    /** The builder of the message. */
    public B e() {
        if (builder == null) {
            builder = (B) message.newBuilderForType(this);
            builder.mergeFrom(message);
        }
        return builder;
    }

    /** The builder if there is one, else the message. */
    public I f() {
        return (I) (builder == null ? message : builder);
    }

    /** Sets the message. */
    public L<M, B, I> a(M value) {
        // A null value is stored here; protobuf-java's SingleFieldBuilder throws
        // NullPointerException.
        message = value;
        builder = null;
        a();
        return this;
    }

    /** Merges the value into the message. */
    public L<M, B, I> b(M value) {
        if (builder == null && message == message.getDefaultInstanceForType()) {
            message = value;
        } else {
            e().mergeFrom(value);
        }
        a();
        return this;
    }

    /** Clears the message to its default. */
    public L<M, B, I> g() {
        message = (M) c().getDefaultInstanceForType();
        builder = null;
        a();
        return this;
    }

    public void a() {
        if (parent != null) {
            parent.a();
        }
    }
}
