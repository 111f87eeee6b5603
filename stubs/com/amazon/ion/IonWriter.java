/* Stand-in for the Ion library's streaming writer (see IonValue). */
package com.amazon.ion;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public interface IonWriter extends Closeable, Flushable {
    SymbolTable getSymbolTable();
    void setFieldName(String name);
    void setTypeAnnotations(String... annotations);
    void addTypeAnnotation(String annotation);
    void stepIn(IonType containerType) throws IOException;
    void stepOut() throws IOException;
    boolean isInStruct();
    void writeNull() throws IOException;
    void writeNull(IonType type) throws IOException;
    void writeBool(boolean value) throws IOException;
    void writeInt(long value) throws IOException;
    void writeInt(BigInteger value) throws IOException;
    void writeFloat(double value) throws IOException;
    void writeDecimal(BigDecimal value) throws IOException;
    void writeTimestamp(Timestamp value) throws IOException;
    void writeString(String value) throws IOException;
    void writeSymbol(String value) throws IOException;
    void writeBlob(byte[] value) throws IOException;
    void writeClob(byte[] value) throws IOException;
    void writeValue(IonValue value) throws IOException;
    void writeValues(IonReader reader) throws IOException;
    void finish() throws IOException;

    default SymbolTable c() { return getSymbolTable(); }
    default void a(String name) { setFieldName(name); }
    default void a(IonType containerType) throws IOException { stepIn(containerType); }
    default void e() throws IOException { stepOut(); }
    default void g() throws IOException { writeNull(); }
    default void a(boolean value) throws IOException { writeBool(value); }
    default void a(int value) throws IOException { writeInt(value); }
    default void a(long value) throws IOException { writeInt(value); }
    default void a(float value) throws IOException { writeFloat(value); }
    default void a(double value) throws IOException { writeFloat(value); }
    default void d(String value) throws IOException { writeString(value); }
    default void d() throws IOException { finish(); }
}
