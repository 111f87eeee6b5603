/* Stand-in for the Ion library's visitor base (see com.amazon.ion.ValueVisitor): every visit goes to a(IonValue), which refuses by default. */
package com.amazon.ion.util;

import com.amazon.ion.*;

public abstract class AbstractValueVisitor implements ValueVisitor {
    /** The default visit: unsupported unless overridden. */
    protected void a(IonValue value) throws Exception {
        throw new UnsupportedOperationException("no visit for " + value.getType());
    }

    @Override public void a(IonBlob value) throws Exception { a((IonValue) value); }
    @Override public void a(IonBool value) throws Exception { a((IonValue) value); }
    @Override public void a(IonClob value) throws Exception { a((IonValue) value); }
    @Override public void a(IonDatagram value) throws Exception { a((IonValue) value); }
    @Override public void a(IonDecimal value) throws Exception { a((IonValue) value); }
    @Override public void a(IonFloat value) throws Exception { a((IonValue) value); }
    @Override public void a(IonInt value) throws Exception { a((IonValue) value); }
    @Override public void a(IonList value) throws Exception { a((IonValue) value); }
    @Override public void a(IonNull value) throws Exception { a((IonValue) value); }
    @Override public void b(IonSexp value) throws Exception { a((IonValue) value); }
    @Override public void a(IonString value) throws Exception { a((IonValue) value); }
    @Override public void a(IonStruct value) throws Exception { a((IonValue) value); }
    @Override public void a(IonSymbol value) throws Exception { a((IonValue) value); }
    @Override public void a(IonTimestamp value) throws Exception { a((IonValue) value); }
}
