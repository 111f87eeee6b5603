/* Stand-in for the Ion library's system: factory, parser, reader and writer source (see IonValue). */
package com.amazon.ion;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;

public interface IonSystem extends ValueFactory {
    SymbolTable getSystemSymbolTable();
    SymbolTable newSharedSymbolTable(String name, int version, Iterator<String> newSymbols, SymbolTable... imports);
    /** Reads a shared symbol table, the reader's current or next value. */
    SymbolTable newSharedSymbolTable(IonReader reader);
    IonLoader getLoader();
    IonDatagram newDatagram();
    Iterator<IonValue> iterate(InputStream input);
    Iterator<IonValue> iterate(Reader input);
    Iterator<IonValue> iterate(String input);
    IonValue singleValue(String text);
    IonValue singleValue(byte[] data);
    IonReader newReader(InputStream input);
    IonReader newReader(String text);
    IonReader newReader(byte[] data);
    IonWriter newWriter(IonContainer container);
    IonWriter newTextWriter(OutputStream out);
    IonWriter newBinaryWriter(OutputStream out, SymbolTable... imports);
    <T extends IonValue> T clone(T value);

    default IonLoader d() { return getLoader(); }
    default IonDatagram f() { return newDatagram(); }
    default Iterator<IonValue> a(InputStream input) { return iterate(input); }
    default Iterator<IonValue> a(Reader input) { return iterate(input); }
    default SymbolTable a(IonReader reader) { return newSharedSymbolTable(reader); }
    default IonValue c(String text) { return singleValue(text); }
    default IonValue b(byte[] data) { return singleValue(data); }
    default IonValue c(byte[] data) { return singleValue(data); }
    default IonReader b(InputStream input) { return newReader(input); }
    default IonWriter a(IonContainer container) { return newWriter(container); }
    default IonWriter a(OutputStream out) { return newTextWriter(out); }
    default IonWriter b(OutputStream out, SymbolTable... imports) { return newBinaryWriter(out, imports); }
    default <T extends IonValue> T c(T value) { return clone(value); }
}
