/*
 * Stand-in for the Ion library's symbol tables: the system table ($ion 1), shared tables (name,
 * version, imports, symbols) and local tables (system + imports + symbols declared by a stream).
 */
package com.amazon.ion.impl;

import com.amazon.ion.IonType;
import com.amazon.ion.IonWriter;
import com.amazon.ion.SymbolTable;

import java.io.IOException;
import java.util.*;

public final class SymbolTableImpl implements SymbolTable {
    static final String[] SYSTEM_SYMBOLS = {"$ion", "$ion_1_0", "$ion_symbol_table", "name", "version",
            "imports", "symbols", "max_id", "$ion_shared_symbol_table"};
    static final SymbolTableImpl SYSTEM = new SymbolTableImpl("$ion", 1, new SymbolTable[0], true, Arrays.asList(SYSTEM_SYMBOLS).iterator());

    private final String name;
    private final int version;
    private final SymbolTable[] imports;
    private final boolean shared;
    private final int base;
    private final List<String> symbols = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();

    SymbolTableImpl(String name, int version, SymbolTable[] imports, boolean shared, Iterator<String> declared) {
        this.name = name;
        this.version = version;
        this.imports = imports;
        this.shared = shared;
        int b = 0;
        for (SymbolTable t : imports) b += t.getMaxId();
        this.base = b;
        while (declared != null && declared.hasNext()) {
            String s = declared.next();
            if (shared) declare(s); else intern(s);
        }
    }

    /** A local table: the system table, then the imports. */
    static SymbolTableImpl local(SymbolTable... imports) {
        SymbolTable[] all = new SymbolTable[imports.length + 1];
        all[0] = SYSTEM;
        System.arraycopy(imports, 0, all, 1, imports.length);
        return new SymbolTableImpl(null, 0, all, false, null);
    }

    /** Declares the symbol if no table in reach holds it; its id either way. */
    int intern(String s) {
        int id = findSymbol(s);
        return id != UNKNOWN_SYMBOL_ID ? id : declare(s);
    }

    private int declare(String s) {
        symbols.add(s);
        int id = base + symbols.size();
        if (s != null) ids.putIfAbsent(s, id);
        return id;
    }

    @Override public String getName() { return name; }
    @Override public int getVersion() { return version; }
    @Override public boolean isSharedTable() { return shared; }
    @Override public boolean isSystemTable() { return this == SYSTEM; }
    /**
     * Gives every import, and for a table made by local() that includes the system table placed
     * first; the Ion library's getImportedTables leaves the system table out of its result.
     */
    @Override public SymbolTable[] getImportedTables() { return imports.clone(); }
    @Override public int getMaxId() { return base + symbols.size(); }

    @Override public int findSymbol(String s) {
        if (s == null) return UNKNOWN_SYMBOL_ID;
        int offset = 0;
        for (SymbolTable t : imports) {
            int id = t.findSymbol(s);
            if (id != UNKNOWN_SYMBOL_ID) return offset + id;
            offset += t.getMaxId();
        }
        Integer id = ids.get(s);
        return id == null ? UNKNOWN_SYMBOL_ID : id;
    }

    @Override public String findKnownSymbol(int id) {
        // A zero or negative id gives null in this stub, whereas the Ion library's findKnownSymbol
        // throws IllegalArgumentException for a negative id.
        if (id <= 0) return null;
        int offset = 0;
        for (SymbolTable t : imports) {
            if (id <= offset + t.getMaxId()) return t.findKnownSymbol(id - offset);
            offset += t.getMaxId();
        }
        int i = id - base - 1;
        return i < symbols.size() ? symbols.get(i) : null;
    }

    @Override public Iterator<String> iterateDeclaredSymbolNames() {
        return Collections.unmodifiableList(symbols).iterator();
    }

    List<String> declared() {
        return symbols;
    }

    @Override public void writeTo(IonWriter w) throws IOException {
        w.setTypeAnnotations(shared ? "$ion_shared_symbol_table" : "$ion_symbol_table");
        w.stepIn(IonType.STRUCT);
        if (shared) {
            w.setFieldName("name");
            w.writeString(name);
            w.setFieldName("version");
            w.writeInt(version);
        }
        boolean any = false;
        for (SymbolTable t : imports) {
            if (t.isSystemTable()) continue;
            if (!any) {
                w.setFieldName("imports");
                w.stepIn(IonType.LIST);
                any = true;
            }
            w.stepIn(IonType.STRUCT);
            w.setFieldName("name");
            w.writeString(t.getName());
            w.setFieldName("version");
            w.writeInt(t.getVersion());
            w.setFieldName("max_id");
            w.writeInt(t.getMaxId());
            w.stepOut();
        }
        if (any) w.stepOut();
        w.setFieldName("symbols");
        w.stepIn(IonType.LIST);
        for (String s : symbols) {
            if (s == null) w.writeNull(IonType.STRING); else w.writeString(s);
        }
        w.stepOut();
        w.stepOut();
    }

    @Override public String toString() {
        return (shared ? "shared " + name + " " + version : "local") + " symbols " + symbols;
    }
}
