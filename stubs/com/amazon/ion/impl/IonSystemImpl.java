/*
 * Stand-in for the Ion library's system (the product maker's own library): the value factory, the
 * parsers and writers of the text and binary forms, and a catalog of the shared symbol tables made.
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public final class IonSystemImpl extends ValueFactoryImpl implements IonSystem {
    /** Shared symbol tables by name, then version. */
    private static final Map<String, TreeMap<Integer, SymbolTable>> CATALOG = new HashMap<>();

    public IonSystemImpl() {
        super(null);
    }

    @Override public SymbolTable getSystemSymbolTable() {
        return SymbolTableImpl.SYSTEM;
    }

    @Override public SymbolTable newSharedSymbolTable(String name, int version, Iterator<String> symbols, SymbolTable... imports) {
        SymbolTable t = new SymbolTableImpl(name, version, imports == null ? new SymbolTable[0] : imports, true, symbols);
        // Every table made here also goes into one static catalog shared by all instances of this
        // stub, and later imports resolve against that catalog; the Ion library's
        // newSharedSymbolTable only builds the table and leaves registration to the system's
        // IonCatalog.
        synchronized (CATALOG) {
            CATALOG.computeIfAbsent(name, k -> new TreeMap<>()).put(version, t);
        }
        return t;
    }

    @Override public SymbolTable newSharedSymbolTable(IonReader reader) {
        IonTreeReader r = (IonTreeReader) reader;
        if (r.current() == null && r.next() == null) throw new IonException("no shared symbol table to read");
        IonValue v = r.current();
        if (!(v instanceof IonStruct) || v.isNullValue()) throw new IonException("a shared symbol table is a struct: " + v);
        IonStruct s = (IonStruct) v;
        IonValue name = s.get("name"), version = s.get("version");
        if (!(name instanceof IonString) || name.isNullValue()) throw new IonException("shared symbol table without a name");
        int ver = version instanceof IonInt && !version.isNullValue() ? ((IonInt) version).intValue() : 1;
        return newSharedSymbolTable(((IonString) name).stringValue(), ver, symbols(s).iterator(), imports(s));
    }

    private static List<String> symbols(IonStruct s) {
        List<String> out = new ArrayList<>();
        IonValue list = s.get("symbols");
        if (list instanceof IonList) {
            for (IonValue x : (IonList) list) out.add(x instanceof IonString ? ((IonString) x).stringValue() : null);
        }
        return out;
    }

    private static SymbolTable[] imports(IonStruct s) {
        List<SymbolTable> out = new ArrayList<>();
        IonValue list = s.get("imports");
        if (list instanceof IonList) {
            for (IonValue x : (IonList) list) {
                if (!(x instanceof IonStruct)) continue;
                IonStruct i = (IonStruct) x;
                String name = i.get("name") instanceof IonString ? ((IonString) i.get("name")).stringValue() : null;
                if (name == null || name.equals("$ion")) continue;
                int version = i.get("version") instanceof IonInt ? ((IonInt) i.get("version")).intValue() : 1;
                Integer maxId = i.get("max_id") instanceof IonInt && !i.get("max_id").isNullValue()
                        ? ((IonInt) i.get("max_id")).intValue() : null;
                out.add(lookup(name, version, maxId));
            }
        }
        return out.toArray(new SymbolTable[0]);
    }

    /** The catalog's table of that name (the version asked for, else the highest); unknown symbols if none. */
    private static SymbolTable lookup(String name, int version, Integer maxId) {
        SymbolTable t;
        synchronized (CATALOG) {
            TreeMap<Integer, SymbolTable> versions = CATALOG.get(name);
            t = versions == null ? null : versions.containsKey(version) ? versions.get(version) : versions.lastEntry().getValue();
        }
        if (t != null && (maxId == null || maxId == t.getMaxId())) return t;
        if (maxId == null) throw new IonException("shared symbol table " + name + " " + version + " is unknown and has no max_id");
        List<String> symbols = new ArrayList<>();
        for (int i = 1; i <= maxId; i++) symbols.add(t == null ? null : t.findKnownSymbol(i));
        return new SymbolTableImpl(name, version, new SymbolTable[0], true, symbols.iterator());
    }

    /** The local symbol table that a $ion_symbol_table struct declares. */
    SymbolTableImpl localTable(IonStruct s) {
        SymbolTableImpl t = SymbolTableImpl.local(imports(s));
        for (String sym : symbols(s)) t.intern(sym);
        return t;
    }

    /** Parses text or (after the version marker) binary Ion; spans of top-level values go to the list if given. */
    List<IonValueImpl> parse(byte[] data, List<long[]> spans) {
        if (IonBinary.isBinary(data)) return new IonBinary.Reader(this, data).readAll(spans);
        return new IonTextParser(this, new String(data, StandardCharsets.UTF_8)).parseAll(spans);
    }

    List<IonValueImpl> parse(String text, List<long[]> spans) {
        return new IonTextParser(this, text).parseAll(spans);
    }

    private static byte[] readAll(InputStream in) {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IonException(e);
        }
    }

    @Override public IonLoader getLoader() {
        return new IonLoader() {
            @Override public IonDatagram load(File file) throws IOException { return load(Files.readAllBytes(file.toPath())); }
            @Override public IonDatagram load(String text) { return datagram(parse(text, null)); }
            @Override public IonDatagram load(byte[] data) { return datagram(parse(data, null)); }
        };
    }

    private IonDatagram datagram(List<IonValueImpl> values) {
        IonDatagram d = newDatagram();
        d.addAll(values);
        return d;
    }

    @Override public IonDatagram newDatagram() { return new IonValueImpl.DatagramImpl(this); }
    /**
     * The whole stream is read and parsed before the first value is returned, unlike the Ion
     * library, whose iterator reads values from the stream lazily.
     */
    @Override public Iterator<IonValue> iterate(InputStream input) { return values(parse(readAll(input), null)); }

    @Override public Iterator<IonValue> iterate(Reader input) {
        try {
            StringWriter w = new StringWriter();
            input.transferTo(w);
            return iterate(w.toString());
        } catch (IOException e) {
            throw new IonException(e);
        }
    }

    @Override public Iterator<IonValue> iterate(String input) { return values(parse(input, null)); }

    private static Iterator<IonValue> values(List<IonValueImpl> values) {
        return new ArrayList<IonValue>(values).iterator();
    }

    private static IonValue single(List<IonValueImpl> values) {
        if (values.size() != 1) throw new IonException("expected one value, found " + values.size());
        return values.get(0);
    }

    @Override public IonValue singleValue(String text) { return single(parse(text, null)); }
    @Override public IonValue singleValue(byte[] data) { return single(parse(data, null)); }

    /**
     * The whole stream is read into memory before parsing, whereas the Ion library's reader pulls
     * from the stream as it advances.
     */
    @Override public IonReader newReader(InputStream input) { return newReader(readAll(input)); }

    @Override public IonReader newReader(String text) {
        List<long[]> spans = new ArrayList<>();
        return new IonTreeReader(parse(text, spans), spans);
    }

    @Override public IonReader newReader(byte[] data) {
        List<long[]> spans = new ArrayList<>();
        return new IonTreeReader(parse(data, spans), spans);
    }

    @Override public IonWriter newWriter(IonContainer container) { return new IonValueWriter.Into(this, container); }
    @Override public IonWriter newTextWriter(OutputStream out) { return IonValueWriter.text(this, out, false); }

    /** Ion text on an Appendable, compact or pretty (the text writer builder's writers). */
    public IonWriter newTextWriter(Appendable out, boolean pretty) { return new IonValueWriter.Text(this, out, pretty); }

    /** Ion text on a byte stream, compact or pretty. */
    public IonWriter newTextWriter(OutputStream out, boolean pretty) { return IonValueWriter.text(this, out, pretty); }

    @Override public IonWriter newBinaryWriter(OutputStream out, SymbolTable... imports) {
        return new IonValueWriter.Binary(this, out, imports == null ? new SymbolTable[0] : imports);
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends IonValue> T clone(T value) { return (T) value.clone(); }
}
