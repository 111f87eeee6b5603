/*
 * Stand-in for the Ion library's value tree (the product maker's own library): one class per Ion
 * type, container links, annotations, Ion equivalence for equals, the Ion text form for toString.
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.util.Equivalence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.*;

/**
 * Builds an in-memory Ion value tree. Each Ion type is a nested subclass that holds its content
 * plus a null flag. Containers keep their children in one list, set each child's container link
 * when adopting it, and clear that link and the field name when releasing it. Scalars start as
 * null and become non-null once a setter gets a non-null value; asking a null value for a
 * primitive throws NullValueException. clone() takes the subclass's detached copy() and adds
 * nullness and annotations, copying containers child by child. equals uses Ion equivalence,
 * hashCode mixes the type, content hash and annotations, and toString prints Ion text.
 */
public abstract class IonValueImpl implements IonValue {
    final IonSystemImpl system;
    IonValueImpl container;
    String fieldName;
    List<String> annotations;
    boolean isNull;
    SymbolTable symbolTable;

    IonValueImpl(IonSystemImpl system, boolean isNull) {
        this.system = system;
        this.isNull = isNull;
    }

    @Override public boolean isNullValue() { return isNull; }
    @Override public IonContainer getContainer() { return (IonContainer) container; }
    @Override public String getFieldName() { return fieldName; }
    @Override public IonSystem getSystem() { return system; }

    @Override public SymbolTable getSymbolTable() {
        for (IonValueImpl v = this; v != null; v = v.container) {
            if (v.symbolTable != null) return v.symbolTable;
        }
        return system.getSystemSymbolTable();
    }

    @Override public String[] getTypeAnnotations() {
        return annotations == null ? new String[0] : annotations.toArray(new String[0]);
    }

    @Override public void setTypeAnnotations(String... annots) {
        annotations = annots == null || annots.length == 0 ? null : new ArrayList<>(Arrays.asList(annots));
    }

    @Override public boolean hasTypeAnnotation(String annotation) {
        return annotations != null && annotations.contains(annotation);
    }

    @Override public void addTypeAnnotation(String annotation) {
        if (hasTypeAnnotation(annotation)) return;
        if (annotations == null) annotations = new ArrayList<>();
        annotations.add(annotation);
    }

    @Override public boolean removeFromContainer() {
        return container != null && ((IonContainer) container).remove(this);
    }

    @Override public void writeTo(IonWriter writer) {
        try {
            writer.writeValue(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public IonValueImpl clone() {
        IonValueImpl copy = copy();
        copy.isNull = isNull;
        copy.annotations = annotations == null ? null : new ArrayList<>(annotations);
        return copy;
    }

    /** A detached copy of the content; clone() adds nullness and annotations. */
    abstract IonValueImpl copy();

    /** Content hash, consistent with Ion equivalence. */
    abstract int contentHash();

    void checkWritable() {
    }

    void setNotNull() {
        isNull = false;
    }

    @Override public boolean equals(Object other) {
        return other instanceof IonValue && Equivalence.ionEquals(this, (IonValue) other);
    }

    @Override public int hashCode() {
        int h = getType().hashCode() * 31 + (isNull ? 1 : contentHash());
        return annotations == null ? h : h * 31 + annotations.hashCode();
    }

    @Override public String toString() {
        return IonTextPrinter.print(this, false);
    }

    @Override public String toPrettyString() {
        return IonTextPrinter.print(this, true);
    }

    // ---- scalars ----

    static final class NullImpl extends IonValueImpl implements IonNull {
        NullImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.NULL; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return new NullImpl(system); }
        @Override int contentHash() { return 0; }
        @Override public NullImpl clone() { return (NullImpl) super.clone(); }
    }

    static final class BoolImpl extends IonValueImpl implements IonBool {
        boolean value;
        BoolImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.BOOL; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override public boolean booleanValue() {
            if (isNull) throw new NullValueException();
            return value;
        }
        @Override public void setValue(boolean b) { value = b; isNull = false; }
        @Override public void setValue(Boolean b) { if (b == null) isNull = true; else setValue(b.booleanValue()); }
        @Override IonValueImpl copy() { BoolImpl c = new BoolImpl(system); c.value = value; return c; }
        @Override int contentHash() { return Boolean.hashCode(value); }
    }

    static final class IntImpl extends IonValueImpl implements IonInt {
        BigInteger value;
        IntImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.INT; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        private BigInteger v() {
            if (isNull) throw new NullValueException();
            return value;
        }
        @Override public int intValue() { return v().intValue(); }
        @Override public long longValue() { return v().longValue(); }
        @Override public BigInteger bigIntegerValue() { return isNull ? null : value; }
        @Override public void setValue(int i) { setValue((long) i); }
        @Override public void setValue(long l) { value = BigInteger.valueOf(l); isNull = false; }
        @Override public void setValue(Number n) {
            if (n == null) { isNull = true; value = null; return; }
            value = n instanceof BigInteger ? (BigInteger) n
                    : n instanceof BigDecimal ? ((BigDecimal) n).toBigInteger() : BigInteger.valueOf(n.longValue());
            isNull = false;
        }
        @Override IonValueImpl copy() { IntImpl c = new IntImpl(system); c.value = value; return c; }
        @Override int contentHash() { return value.hashCode(); }
    }

    static final class FloatImpl extends IonValueImpl implements IonFloat {
        double value;
        FloatImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.FLOAT; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override public double doubleValue() {
            if (isNull) throw new NullValueException();
            return value;
        }
        @Override public void setValue(double d) { value = d; isNull = false; }
        @Override public void setValue(float f) { setValue((double) f); }
        @Override IonValueImpl copy() { FloatImpl c = new FloatImpl(system); c.value = value; return c; }
        @Override int contentHash() { return Double.hashCode(value); }
    }

    static final class DecimalImpl extends IonValueImpl implements IonDecimal {
        Decimal value;
        DecimalImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.DECIMAL; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override public double doubleValue() {
            if (isNull) throw new NullValueException();
            return Decimal.isNegativeZero(value) ? -0.0 : value.doubleValue();
        }
        @Override public BigDecimal bigDecimalValue() { return isNull ? null : new BigDecimal(value.unscaledValue(), value.scale()); }
        @Override public Decimal decimalValue() { return isNull ? null : value; }
        @Override public void setValue(BigDecimal d) {
            if (d == null) { isNull = true; value = null; return; }
            value = Decimal.valueOf(d);
            isNull = false;
        }
        @Override public void setValue(double d) { setValue(new BigDecimal(Double.toString(d))); }
        @Override public void setValue(long l) { setValue(BigDecimal.valueOf(l)); }
        @Override IonValueImpl copy() { DecimalImpl c = new DecimalImpl(system); c.value = value; return c; }
        @Override int contentHash() { return value.hashCode(); }
    }

    static final class TimestampImpl extends IonValueImpl implements IonTimestamp {
        Timestamp value;
        TimestampImpl(IonSystemImpl s) { super(s, true); }
        @Override public IonType getType() { return IonType.TIMESTAMP; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override public Timestamp timestampValue() { return isNull ? null : value; }
        @Override public Date dateValue() { return isNull ? null : value.dateValue(); }
        @Override public long getMillis() {
            if (isNull) throw new NullValueException();
            return value.getMillis();
        }
        @Override public void setValue(Timestamp t) { value = t; isNull = t == null; }
        @Override public void setTime(Date d) { setValue(d == null ? null : new Timestamp(d.getTime(), Timestamp.UTC_OFFSET)); }
        @Override IonValueImpl copy() { TimestampImpl c = new TimestampImpl(system); c.value = value; return c; }
        @Override int contentHash() { return value.hashCode(); }
    }

    abstract static class TextImpl extends IonValueImpl implements IonText {
        String value;
        TextImpl(IonSystemImpl s) { super(s, true); }
        @Override public String stringValue() { return isNull ? null : value; }
        @Override public void setValue(String s) { value = s; isNull = s == null; }
        @Override int contentHash() { return value.hashCode(); }
    }

    static final class StringImpl extends TextImpl implements IonString {
        StringImpl(IonSystemImpl s) { super(s); }
        @Override public IonType getType() { return IonType.STRING; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { StringImpl c = new StringImpl(system); c.value = value; return c; }
    }

    static final class SymbolImpl extends TextImpl implements IonSymbol {
        SymbolImpl(IonSystemImpl s) { super(s); }
        @Override public IonType getType() { return IonType.SYMBOL; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { SymbolImpl c = new SymbolImpl(system); c.value = value; return c; }
    }

    abstract static class LobImpl extends IonValueImpl implements IonLob {
        byte[] value;
        LobImpl(IonSystemImpl s) { super(s, true); }
        @Override public byte[] getBytes() { return isNull ? null : value.clone(); }
        @Override public void setBytes(byte[] b) { value = b == null ? null : b.clone(); isNull = b == null; }
        @Override public int byteSize() {
            if (isNull) throw new NullValueException();
            return value.length;
        }
        @Override int contentHash() { return Arrays.hashCode(value); }
        LobImpl with(LobImpl c) { c.value = value; return c; }
    }

    static final class BlobImpl extends LobImpl implements IonBlob {
        BlobImpl(IonSystemImpl s) { super(s); }
        @Override public IonType getType() { return IonType.BLOB; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return with(new BlobImpl(system)); }
    }

    static final class ClobImpl extends LobImpl implements IonClob {
        ClobImpl(IonSystemImpl s) { super(s); }
        @Override public IonType getType() { return IonType.CLOB; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return with(new ClobImpl(system)); }
    }

    /** Thrown when the content of a null value is asked for. */
    public static final class NullValueException extends IonException {
        NullValueException() { super("value is null"); }
    }

    // ---- containers ----

    abstract static class ContainerImpl extends IonValueImpl implements IonContainer {
        final List<IonValueImpl> children = new ArrayList<>();

        ContainerImpl(IonSystemImpl s, boolean isNull) { super(s, isNull); }

        IonValueImpl adopt(IonValue child) {
            if (!(child instanceof IonValueImpl)) throw new IllegalArgumentException("not a value of this system: " + child);
            IonValueImpl c = (IonValueImpl) child;
            if (c.container != null) throw new IllegalArgumentException("value is already in a container: " + c);
            if (c == this) throw new IllegalArgumentException("a container cannot hold itself");
            c.container = this;
            isNull = false;
            return c;
        }

        void release(IonValueImpl c) {
            c.container = null;
            c.fieldName = null;
        }

        @Override public int size() { return children.size(); }
        @Override public boolean isEmpty() { return children.isEmpty(); }

        @Override public void clear() {
            for (IonValueImpl c : children) release(c);
            children.clear();
            isNull = false;
        }

        @Override public boolean remove(IonValue element) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == element) {
                    release(children.remove(i));
                    return true;
                }
            }
            return false;
        }

        @Override public Iterator<IonValue> iterator() {
            return new Iterator<IonValue>() {
                int next;
                @Override public boolean hasNext() { return next < children.size(); }
                @Override public IonValue next() {
                    if (!hasNext()) throw new NoSuchElementException();
                    return children.get(next++);
                }
                @Override public void remove() { release(children.remove(--next)); }
            };
        }

        <T extends ContainerImpl> T copyChildren(T c) {
            for (IonValueImpl child : children) {
                IonValueImpl k = child.clone();
                k.fieldName = child.fieldName;
                k.container = c;
                c.children.add(k);
            }
            return c;
        }

        @Override int contentHash() {
            int h = 0;
            for (IonValueImpl c : children) h = h * 31 + c.hashCode();
            return h;
        }
    }

    abstract static class SequenceImpl extends ContainerImpl implements IonSequence {
        private final List<IonValue> view = new AbstractList<IonValue>() {
            @Override public IonValue get(int i) { return children.get(i); }
            @Override public int size() { return children.size(); }
            @Override public IonValue set(int i, IonValue v) {
                IonValueImpl c = adopt(v);
                IonValueImpl old = children.set(i, c);
                release(old);
                return old;
            }
            @Override public void add(int i, IonValue v) { children.add(i, adopt(v)); }
            @Override public IonValue remove(int i) {
                IonValueImpl old = children.remove(i);
                release(old);
                return old;
            }
        };

        SequenceImpl(IonSystemImpl s, boolean isNull) { super(s, isNull); }

        @Override public IonValue get(int index) { return children.get(index); }
        @Override public boolean add(IonValue child) { children.add(adopt(child)); return true; }
        @Override public void add(int index, IonValue child) { view.add(index, child); }
        @Override public IonValue set(int index, IonValue child) { return view.set(index, child); }
        @Override public IonValue remove(int index) { return view.remove(index); }
        @Override public boolean remove(Object o) { return o instanceof IonValue && remove((IonValue) o); }
        @Override public boolean contains(Object o) { return indexOf(o) >= 0; }
        @Override public int indexOf(Object o) {
            for (int i = 0; i < children.size(); i++) if (children.get(i) == o) return i;
            return -1;
        }
        @Override public int lastIndexOf(Object o) {
            for (int i = children.size() - 1; i >= 0; i--) if (children.get(i) == o) return i;
            return -1;
        }
        @Override public IonValue[] toArray() { return children.toArray(new IonValue[0]); }
        @Override public <T> T[] toArray(T[] a) { return children.toArray(a); }
        @Override public boolean containsAll(Collection<?> c) { return view.containsAll(c); }
        @Override public boolean addAll(Collection<? extends IonValue> c) { return view.addAll(c); }
        @Override public boolean addAll(int index, Collection<? extends IonValue> c) { return view.addAll(index, c); }
        @Override public boolean removeAll(Collection<?> c) { return view.removeAll(c); }
        @Override public boolean retainAll(Collection<?> c) { return view.retainAll(c); }
        @Override public ListIterator<IonValue> listIterator() { return view.listIterator(); }
        @Override public ListIterator<IonValue> listIterator(int index) { return view.listIterator(index); }
        @Override public List<IonValue> subList(int from, int to) { return view.subList(from, to); }
    }

    static final class ListImpl extends SequenceImpl implements IonList {
        ListImpl(IonSystemImpl s, boolean isNull) { super(s, isNull); }
        @Override public IonType getType() { return IonType.LIST; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return copyChildren(new ListImpl(system, false)); }
        @Override public ListImpl clone() { return (ListImpl) super.clone(); }
    }

    static final class SexpImpl extends SequenceImpl implements IonSexp {
        SexpImpl(IonSystemImpl s, boolean isNull) { super(s, isNull); }
        @Override public IonType getType() { return IonType.SEXP; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return copyChildren(new SexpImpl(system, false)); }
        @Override public SexpImpl clone() { return (SexpImpl) super.clone(); }
    }

    static final class DatagramImpl extends SequenceImpl implements IonDatagram {
        DatagramImpl(IonSystemImpl s) { super(s, false); }
        @Override public IonType getType() { return IonType.DATAGRAM; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return copyChildren(new DatagramImpl(system)); }
        @Override public DatagramImpl clone() { return (DatagramImpl) super.clone(); }
        @Override public byte[] getBytes() { return IonBinary.encode(system, children, new SymbolTable[0]); }
    }

    static final class StructImpl extends ContainerImpl implements IonStruct {
        StructImpl(IonSystemImpl s, boolean isNull) { super(s, isNull); }
        @Override public IonType getType() { return IonType.STRUCT; }
        @Override public void accept(ValueVisitor v) throws Exception { v.visit(this); }
        @Override IonValueImpl copy() { return copyChildren(new StructImpl(system, false)); }
        @Override public StructImpl clone() { return (StructImpl) super.clone(); }

        @Override public IonValue get(String name) {
            for (IonValueImpl c : children) if (c.fieldName.equals(name)) return c;
            return null;
        }

        @Override public boolean containsKey(Object name) { return name instanceof String && get((String) name) != null; }

        @Override public void put(String name, IonValue child) {
            removeAll(name);
            if (child != null) add(name, child);
        }

        @Override public void add(String name, IonValue child) {
            if (name == null) throw new NullPointerException("field name");
            IonValueImpl c = adopt(child);
            c.fieldName = name;
            children.add(c);
        }

        @Override public ValueFactory add(String name) {
            return new ValueFactoryImpl(system) {
                @Override <T extends IonValueImpl> T made(T v) {
                    StructImpl.this.add(name, v);
                    return v;
                }
            };
        }

        @Override public IonValue remove(String name) {
            IonValue found = get(name);
            if (found != null) remove(found);
            return found;
        }

        private void removeAll(String name) {
            for (Iterator<IonValueImpl> it = children.iterator(); it.hasNext(); ) {
                IonValueImpl c = it.next();
                if (c.fieldName.equals(name)) {
                    it.remove();
                    release(c);
                }
            }
        }

        @Override int contentHash() {
            int h = 0;
            for (IonValueImpl c : children) h += c.fieldName.hashCode() ^ c.hashCode();
            return h;
        }
    }
}
