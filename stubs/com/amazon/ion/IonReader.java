/* Stand-in for the Ion library's streaming reader (see IonValue). */
package com.amazon.ion;

import java.io.Closeable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public interface IonReader extends Closeable {
    IonType next();
    IonType getType();
    void stepIn();
    void stepOut();
    int getDepth();
    String getFieldName();
    String[] getTypeAnnotations();
    boolean isNullValue();
    boolean booleanValue();
    int intValue();
    long longValue();
    BigInteger bigIntegerValue();
    double doubleValue();
    BigDecimal bigDecimalValue();
    Timestamp timestampValue();
    Date dateValue();
    String stringValue();
    SymbolToken symbolValue();
    byte[] newBytes();
    <T> T asFacet(Class<T> facetType);

    default IonType b() { return next(); }
    default IonType g() { return getType(); }
    default void c() { stepIn(); }
    default void d() { stepOut(); }
    default String m() { return getFieldName(); }
    default String[] i() { return getTypeAnnotations(); }
    default SymbolToken A() { return symbolValue(); }
}
