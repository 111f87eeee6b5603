/* Stand-in for the Ion library's symbol table: a name, version, imports and the symbols it declares. */
package com.amazon.ion;

import java.util.Iterator;

public interface SymbolTable {
    int UNKNOWN_SYMBOL_ID = -1;

    String getName();
    int getVersion();
    boolean isSharedTable();
    boolean isSystemTable();
    SymbolTable[] getImportedTables();
    /** The highest symbol id, imports included. */
    int getMaxId();
    int findSymbol(String name);
    String findKnownSymbol(int id);
    Iterator<String> iterateDeclaredSymbolNames();
    void writeTo(IonWriter writer) throws java.io.IOException;

    default int c(String name) { return findSymbol(name); }
    default Iterator<String> n() { return iterateDeclaredSymbolNames(); }
}
