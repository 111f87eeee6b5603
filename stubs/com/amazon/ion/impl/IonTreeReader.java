/*
 * Stand-in for the Ion library's readers: an IonReader over parsed values (text or binary input),
 * with the span facet telling where each top-level value stands in its input.
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.impl.IonValueImpl.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public final class IonTreeReader implements IonReader, SpanProvider {
    private static final class Frame {
        final List<IonValueImpl> values;
        int index = -1;

        Frame(List<IonValueImpl> values) {
            this.values = values;
        }

        IonValueImpl current() {
            return index >= 0 && index < values.size() ? values.get(index) : null;
        }
    }

    private final Deque<Frame> stack = new ArrayDeque<>();
    private final List<long[]> spans;

    IonTreeReader(List<IonValueImpl> topLevel, List<long[]> spans) {
        this.spans = spans;
        stack.push(new Frame(topLevel));
    }

    IonValueImpl current() {
        return stack.peek().current();
    }

    private IonValueImpl value() {
        IonValueImpl v = current();
        if (v == null) throw new IllegalStateException("no current value");
        return v;
    }

    @Override public IonType next() {
        Frame f = stack.peek();
        if (f.index < f.values.size()) f.index++;
        IonValueImpl v = f.current();
        return v == null ? null : v.getType();
    }

    @Override public IonType getType() {
        IonValueImpl v = current();
        return v == null ? null : v.getType();
    }

    @Override public void stepIn() {
        IonValueImpl v = value();
        if (!(v instanceof ContainerImpl)) throw new IllegalStateException("not a container: " + v.getType());
        stack.push(new Frame(((ContainerImpl) v).children));
    }

    @Override public void stepOut() {
        if (stack.size() == 1) throw new IllegalStateException("not in a container");
        stack.pop();
    }

    @Override public int getDepth() { return stack.size() - 1; }
    @Override public String getFieldName() { IonValueImpl v = current(); return v == null ? null : v.fieldName; }
    @Override public String[] getTypeAnnotations() { return value().getTypeAnnotations(); }
    @Override public boolean isNullValue() { return value().isNullValue(); }
    @Override public boolean booleanValue() { return ((IonBool) value()).booleanValue(); }
    @Override public int intValue() { return (int) longValue(); }

    @Override public long longValue() {
        IonValue v = value();
        if (v instanceof IonInt) return ((IonInt) v).longValue();
        return (long) doubleValue();
    }

    @Override public BigInteger bigIntegerValue() { return ((IonInt) value()).bigIntegerValue(); }

    @Override public double doubleValue() {
        IonValue v = value();
        if (v instanceof IonFloat) return ((IonFloat) v).doubleValue();
        if (v instanceof IonDecimal) return ((IonDecimal) v).doubleValue();
        return ((IonInt) v).longValue();
    }

    @Override public BigDecimal bigDecimalValue() { return ((IonDecimal) value()).bigDecimalValue(); }
    @Override public Timestamp timestampValue() { return ((IonTimestamp) value()).timestampValue(); }
    @Override public Date dateValue() { return ((IonTimestamp) value()).dateValue(); }
    @Override public String stringValue() { return ((IonText) value()).stringValue(); }

    @Override public SymbolToken symbolValue() {
        String text = stringValue();
        return new SymbolToken() {
            @Override public String getText() { return text; }
            @Override public int getSid() { return value().getSymbolTable().findSymbol(text); }
        };
    }

    @Override public byte[] newBytes() { return ((IonLob) value()).getBytes(); }

    @Override public <T> T asFacet(Class<T> facetType) {
        return facetType.isInstance(this) && spans != null ? facetType.cast(this) : null;
    }

    @Override public Span currentSpan() {
        // peekLast is the bottom frame, so inside a container this gives the span of the enclosing
        // top-level value rather than of the current child, unlike the Ion library, which reports
        // the span of the current value at any depth.
        Frame top = stack.peekLast();
        if (top.current() == null) throw new IllegalStateException("no current value");
        long[] span = spans.get(top.index);
        return new OffsetSpan() {
            @Override public long getStartOffset() { return span[0]; }
            @Override public long getFinishOffset() { return span[1]; }
            @Override public <T> T asFacet(Class<T> facetType) {
                return facetType.isInstance(this) ? facetType.cast(this) : null;
            }
        };
    }

    @Override public void close() {
    }
}
