/*
 * Stand-in for the Ion library's writers: an IonWriter that builds values; each finished top-level
 * value goes to a container, to Ion text on a stream, or to the binary form on finish().
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.impl.IonValueImpl.*;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Turns IonWriter calls into value objects. stepIn pushes a new container carrying the pending
 * field name and annotations, and stepOut pops it and places it like any scalar. put() attaches
 * each value to the innermost open container, or else to root, and hands it to top() when neither
 * exists; the pending field name and annotations are used up by the next value. Subclasses decide
 * where top-level values go: into a list, into the container given as root, as Ion text on an
 * Appendable, or as a binary encoding written on finish().
 */
public abstract class IonValueWriter implements IonWriter {
    final IonSystemImpl sys;
    private final Deque<ContainerImpl> stack = new ArrayDeque<>();
    /** Where top-level values go, if not to top(). */
    ContainerImpl root;
    private String fieldName;
    private List<String> annotations;

    IonValueWriter(IonSystemImpl sys) {
        this.sys = sys;
    }

    /** A finished top-level value. */
    abstract void top(IonValueImpl value) throws IOException;

    @Override public SymbolTable getSymbolTable() { return SymbolTableImpl.local(); }
    @Override public void setFieldName(String name) { fieldName = name; }
    @Override public void setTypeAnnotations(String... annots) { annotations = annots == null ? null : new ArrayList<>(List.of(annots)); }

    @Override public void addTypeAnnotation(String annotation) {
        if (annotations == null) annotations = new ArrayList<>();
        annotations.add(annotation);
    }

    @Override public boolean isInStruct() { return (stack.isEmpty() ? root : stack.peek()) instanceof StructImpl; }

    private void put(IonValueImpl v) throws IOException {
        if (annotations != null && !annotations.isEmpty()) v.annotations = annotations;
        annotations = null;
        ContainerImpl parent = stack.isEmpty() ? root : stack.peek();
        String name = fieldName;
        fieldName = null;
        if (parent == null) {
            top(v);
        } else if (parent instanceof StructImpl) {
            if (name == null) throw new IllegalStateException("a value in a struct needs a field name");
            ((StructImpl) parent).add(name, v);
        } else {
            ((SequenceImpl) parent).add(v);
        }
    }

    @Override public void stepIn(IonType type) throws IOException {
        ContainerImpl c = type == IonType.STRUCT ? new StructImpl(sys, false)
                : type == IonType.LIST ? new ListImpl(sys, false)
                : type == IonType.SEXP ? new SexpImpl(sys, false) : null;
        if (c == null) throw new IllegalArgumentException("not a container type: " + type);
        String name = fieldName;
        List<String> annots = annotations;
        fieldName = null;
        annotations = null;
        c.annotations = annots;
        c.fieldName = name;
        stack.push(c);
    }

    @Override public void stepOut() throws IOException {
        if (stack.isEmpty()) throw new IllegalStateException("not in a container");
        ContainerImpl c = stack.pop();
        fieldName = c.fieldName;
        c.fieldName = null;
        annotations = c.annotations;
        put(c);
    }

    @Override public void writeNull() throws IOException { put(new NullImpl(sys)); }
    @Override public void writeNull(IonType type) throws IOException { put((IonValueImpl) sys.newNull(type)); }
    @Override public void writeBool(boolean value) throws IOException { put((IonValueImpl) sys.newBool(value)); }
    @Override public void writeInt(long value) throws IOException { put((IonValueImpl) sys.newInt(value)); }
    @Override public void writeInt(BigInteger value) throws IOException { put((IonValueImpl) sys.newInt(value)); }
    @Override public void writeFloat(double value) throws IOException { put((IonValueImpl) sys.newFloat(value)); }
    @Override public void writeDecimal(BigDecimal value) throws IOException { put((IonValueImpl) sys.newDecimal(value)); }
    @Override public void writeTimestamp(Timestamp value) throws IOException { put((IonValueImpl) sys.newTimestamp(value)); }
    @Override public void writeString(String value) throws IOException { put((IonValueImpl) sys.newString(value)); }
    @Override public void writeSymbol(String value) throws IOException { put((IonValueImpl) sys.newSymbol(value)); }
    @Override public void writeBlob(byte[] value) throws IOException { put((IonValueImpl) sys.newBlob(value)); }
    @Override public void writeClob(byte[] value) throws IOException { put((IonValueImpl) sys.newClob(value)); }

    @Override public void writeValue(IonValue value) throws IOException {
        if (value instanceof IonDatagram) {
            for (IonValue v : (IonDatagram) value) writeValue(v);
            return;
        }
        IonValueImpl copy = ((IonValueImpl) value).clone();
        if (annotations != null) {
            List<String> mine = annotations;
            if (copy.annotations != null) mine.addAll(copy.annotations);
            copy.annotations = mine;
            annotations = null;
        }
        if (fieldName == null && isInStruct()) fieldName = value.getFieldName();
        put(copy);
    }

    @Override public void writeValues(IonReader reader) throws IOException {
        // The cast means only this stub's tree reader works here; any other reader fails with
        // ClassCastException, unlike the library, whose writeValues copies from any IonReader.
        IonTreeReader r = (IonTreeReader) reader;
        for (IonType t = r.getType() != null ? r.getType() : r.next(); t != null; t = r.next()) {
            if (isInStruct()) fieldName = r.getFieldName();
            writeValue(r.current());
        }
    }

    @Override public void finish() throws IOException {
        flush();
    }

    @Override public void flush() throws IOException {
    }

    @Override public void close() throws IOException {
        finish();
    }

    /** Keeps the top-level values. */
    static class Collecting extends IonValueWriter {
        final List<IonValueImpl> values = new ArrayList<>();

        Collecting(IonSystemImpl sys) {
            super(sys);
        }

        @Override void top(IonValueImpl value) {
            values.add(value);
        }
    }

    /** Adds the top-level values to a container; in a struct each needs a field name. */
    static final class Into extends IonValueWriter {
        Into(IonSystemImpl sys, IonContainer container) {
            super(sys);
            root = (ContainerImpl) container;
        }

        @Override void top(IonValueImpl value) {
        }
    }

    /** Prints each top-level value as Ion text. */
    static final class Text extends IonValueWriter {
        private final Appendable out;
        private final boolean pretty;
        private boolean first = true;

        Text(IonSystemImpl sys, Appendable out, boolean pretty) {
            super(sys);
            this.out = out;
            this.pretty = pretty;
        }

        @Override void top(IonValueImpl value) throws IOException {
            if (!first) out.append(pretty ? "\n" : " ");
            first = false;
            out.append(IonTextPrinter.print(value, pretty));
        }

        @Override public void flush() throws IOException {
            if (out instanceof Flushable) ((Flushable) out).flush();
        }

        @Override public void close() throws IOException {
            finish();
            if (out instanceof java.io.Closeable) ((java.io.Closeable) out).close();
        }
    }

    /** Keeps the values and their local symbol table, and writes the binary form on finish(). */
    static final class Binary extends Collecting {
        private final OutputStream out;
        private final SymbolTable[] imports;
        private SymbolTableImpl table;

        Binary(IonSystemImpl sys, OutputStream out, SymbolTable[] imports) {
            super(sys);
            this.out = out;
            this.imports = imports;
            this.table = SymbolTableImpl.local(imports);
        }

        @Override void top(IonValueImpl value) {
            IonBinary.intern(table, value);
            values.add(value);
        }

        @Override public SymbolTable getSymbolTable() {
            return table;
        }

        @Override public void finish() throws IOException {
            if (!values.isEmpty()) {
                out.write(IonBinary.encode(sys, values, table));
                values.clear();
                table = SymbolTableImpl.local(imports);
            }
            out.flush();
        }

        @Override public void flush() throws IOException {
            out.flush();
        }

        @Override public void close() throws IOException {
            finish();
            out.close();
        }
    }

    /** Text on a byte stream, in UTF-8. */
    static IonValueWriter text(IonSystemImpl sys, OutputStream out, boolean pretty) {
        return new Text(sys, new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), pretty);
    }
}
