/* Stand-in for the Ion library's value factory (see IonValueImpl); made() lets a struct's add(name) place each new value. */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.impl.IonValueImpl.*;

import java.math.BigDecimal;
import java.util.Arrays;

public class ValueFactoryImpl implements ValueFactory {
    final IonSystemImpl sys;

    ValueFactoryImpl(IonSystemImpl sys) {
        this.sys = sys;
    }

    <T extends IonValueImpl> T made(T value) {
        return value;
    }

    private IonSystemImpl sys() {
        return sys == null ? (IonSystemImpl) this : sys;
    }

    @Override public IonNull newNull() { return made(new NullImpl(sys())); }

    @Override public IonValue newNull(IonType type) {
        switch (type) {
            case NULL: return newNull();
            case BOOL: return newNullBool();
            case INT: return newNullInt();
            case FLOAT: return newNullFloat();
            case DECIMAL: return newNullDecimal();
            case TIMESTAMP: return newNullTimestamp();
            case SYMBOL: return newNullSymbol();
            case STRING: return newNullString();
            case CLOB: return newNullClob();
            case BLOB: return newNullBlob();
            case LIST: return newNullList();
            case SEXP: return newNullSexp();
            case STRUCT: return newNullStruct();
            default: throw new IllegalArgumentException("no null of type " + type);
        }
    }

    @Override public IonBool newNullBool() { return made(new BoolImpl(sys())); }
    @Override public IonBool newBool(boolean value) { BoolImpl v = new BoolImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonBool newBool(Boolean value) { BoolImpl v = new BoolImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonInt newNullInt() { return made(new IntImpl(sys())); }
    @Override public IonInt newInt(int value) { return newInt((long) value); }
    @Override public IonInt newInt(long value) { IntImpl v = new IntImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonInt newInt(Number value) { IntImpl v = new IntImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonFloat newNullFloat() { return made(new FloatImpl(sys())); }
    @Override public IonFloat newFloat(double value) { FloatImpl v = new FloatImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonFloat newFloat(long value) { return newFloat((double) value); }
    @Override public IonDecimal newNullDecimal() { return made(new DecimalImpl(sys())); }
    @Override public IonDecimal newDecimal(double value) { DecimalImpl v = new DecimalImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonDecimal newDecimal(long value) { DecimalImpl v = new DecimalImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonDecimal newDecimal(BigDecimal value) { DecimalImpl v = new DecimalImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonTimestamp newNullTimestamp() { return made(new TimestampImpl(sys())); }
    @Override public IonTimestamp newTimestamp(Timestamp value) { TimestampImpl v = new TimestampImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonString newNullString() { return made(new StringImpl(sys())); }
    @Override public IonString newString(String value) { StringImpl v = new StringImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonSymbol newNullSymbol() { return made(new SymbolImpl(sys())); }
    @Override public IonSymbol newSymbol(String value) { SymbolImpl v = new SymbolImpl(sys()); v.setValue(value); return made(v); }
    @Override public IonBlob newNullBlob() { return made(new BlobImpl(sys())); }
    @Override public IonBlob newBlob(byte[] value) { BlobImpl v = new BlobImpl(sys()); v.setBytes(value); return made(v); }
    @Override public IonBlob newBlob(byte[] value, int offset, int length) { return newBlob(Arrays.copyOfRange(value, offset, offset + length)); }
    @Override public IonClob newNullClob() { return made(new ClobImpl(sys())); }
    @Override public IonClob newClob(byte[] value) { ClobImpl v = new ClobImpl(sys()); v.setBytes(value); return made(v); }
    @Override public IonClob newClob(byte[] value, int offset, int length) { return newClob(Arrays.copyOfRange(value, offset, offset + length)); }
    @Override public IonList newNullList() { return made(new ListImpl(sys(), true)); }
    @Override public IonList newEmptyList() { return made(new ListImpl(sys(), false)); }
    @Override public IonSexp newNullSexp() { return made(new SexpImpl(sys(), true)); }
    @Override public IonSexp newEmptySexp() { return made(new SexpImpl(sys(), false)); }
    @Override public IonStruct newNullStruct() { return made(new StructImpl(sys(), true)); }
    @Override public IonStruct newEmptyStruct() { return made(new StructImpl(sys(), false)); }
}
