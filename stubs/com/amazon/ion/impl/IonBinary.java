/*
 * Stand-in for the Ion library's binary form (Ion 1.0 encoding): the version marker, type
 * descriptors, VarUInt/VarInt/UInt/Int fields, annotation wrappers and local symbol tables that
 * import shared tables. Values are read with their byte spans (see IonValueImpl).
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.impl.IonValueImpl.*;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class IonBinary {
    static final byte[] IVM = {(byte) 0xE0, 0x01, 0x00, (byte) 0xEA};

    private IonBinary() {
    }

    static boolean isBinary(byte[] data) {
        return data.length >= 4 && data[0] == IVM[0] && data[1] == IVM[1] && data[2] == IVM[2] && data[3] == IVM[3];
    }

    // ---------------- writing ----------------

    /** The values with a local symbol table that imports the given shared tables. */
    static byte[] encode(IonSystemImpl sys, Collection<? extends IonValue> values, SymbolTable[] imports) {
        SymbolTableImpl table = SymbolTableImpl.local(imports);
        for (IonValue v : values) intern(table, v);
        return encode(sys, values, table);
    }

    static void intern(SymbolTableImpl table, IonValue v) {
        for (String a : v.getTypeAnnotations()) table.intern(a);
        if (v instanceof IonSymbol && !v.isNullValue()) table.intern(((IonSymbol) v).stringValue());
        if (v instanceof IonContainer) {
            for (IonValue c : (IonContainer) v) {
                if (v instanceof IonStruct) table.intern(c.getFieldName());
                intern(table, c);
            }
        }
    }

    static byte[] encode(IonSystemImpl sys, Collection<? extends IonValue> values, SymbolTableImpl table) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(IVM, 0, 4);
        if (table.getImportedTables().length > 1 || table.getMaxId() > SymbolTableImpl.SYSTEM.getMaxId()) {
            IonValueWriter.Collecting c = new IonValueWriter.Collecting(sys);
            try {
                table.writeTo(c);
            } catch (java.io.IOException e) {
                throw new IonException(e);
            }
            write(out, c.values.get(0), SymbolTableImpl.local());
        }
        for (IonValue v : values) write(out, v, table);
        return out.toByteArray();
    }

    private static int sid(SymbolTable t, String s) {
        int id = t.findSymbol(s);
        if (id == SymbolTable.UNKNOWN_SYMBOL_ID) {
            if (s.matches("\\$[0-9]+")) return Integer.parseInt(s.substring(1));
            throw new IonException("symbol not in the table: " + s);
        }
        return id;
    }

    private static void write(ByteArrayOutputStream out, IonValue v, SymbolTable t) {
        String[] annots = v.getTypeAnnotations();
        if (annots.length == 0) {
            writeBare(out, v, t);
            return;
        }
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        for (String s : annots) varUInt(a, sid(t, s));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        varUInt(body, a.size());
        body.writeBytes(a.toByteArray());
        writeBare(body, v, t);
        header(out, 0xE, body.size());
        out.writeBytes(body.toByteArray());
    }

    private static void writeBare(ByteArrayOutputStream out, IonValue v, SymbolTable t) {
        IonType type = v.getType();
        int code = typeCode(type);
        if (v.isNullValue()) {
            out.write(code << 4 | 0xF);
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        switch (type) {
            case BOOL:
                out.write(0x10 | (((IonBool) v).booleanValue() ? 1 : 0));
                return;
            case INT: {
                BigInteger i = ((IonInt) v).bigIntegerValue();
                uInt(b, i.abs());
                code = i.signum() < 0 ? 3 : 2;
                break;
            }
            case FLOAT: {
                double d = ((IonFloat) v).doubleValue();
                if (d != 0 || 1 / d < 0) {
                    long bits = Double.doubleToRawLongBits(d);
                    for (int s = 56; s >= 0; s -= 8) b.write((int) (bits >>> s));
                }
                break;
            }
            case DECIMAL: {
                Decimal d = ((IonDecimal) v).decimalValue();
                if (d.scale() != 0 || d.signum() != 0 || d.isNegativeZero()) {
                    varInt(b, -d.scale());
                    signedInt(b, d.unscaledValue(), d.isNegativeZero());
                }
                break;
            }
            case TIMESTAMP:
                timestamp(b, ((IonTimestamp) v).timestampValue());
                break;
            case SYMBOL:
                uInt(b, BigInteger.valueOf(sid(t, ((IonText) v).stringValue())));
                break;
            case STRING:
                b.writeBytes(((IonText) v).stringValue().getBytes(StandardCharsets.UTF_8));
                break;
            case CLOB:
            case BLOB:
                b.writeBytes(((IonLob) v).getBytes());
                break;
            case LIST:
            case SEXP:
                for (IonValue c : (IonSequence) v) write(b, c, t);
                break;
            case STRUCT:
                for (IonValue c : (IonStruct) v) {
                    varUInt(b, sid(t, c.getFieldName()));
                    write(b, c, t);
                }
                break;
            default:
                throw new IonException("cannot encode " + type);
        }
        header(out, code, b.size());
        out.writeBytes(b.toByteArray());
    }

    private static void timestamp(ByteArrayOutputStream b, Timestamp ts) {
        Integer offset = ts.getLocalOffset();
        Timestamp.Precision p = ts.getPrecision();
        boolean timed = p.compareTo(Timestamp.Precision.MINUTE) >= 0;
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(ts.getYear(), ts.getMonth() - 1, ts.getDay(), ts.getHour(), ts.getMinute(), ts.getSecond());
        if (timed && offset != null) c.add(Calendar.MINUTE, -offset);
        if (offset == null) b.write(0xC0); else varInt(b, offset);
        varUInt(b, c.get(Calendar.YEAR));
        if (p == Timestamp.Precision.YEAR) return;
        varUInt(b, c.get(Calendar.MONTH) + 1);
        if (p == Timestamp.Precision.MONTH) return;
        varUInt(b, c.get(Calendar.DAY_OF_MONTH));
        if (p == Timestamp.Precision.DAY) return;
        varUInt(b, c.get(Calendar.HOUR_OF_DAY));
        varUInt(b, c.get(Calendar.MINUTE));
        if (p == Timestamp.Precision.MINUTE) return;
        varUInt(b, c.get(Calendar.SECOND));
        BigDecimal f = ts.getFractionalSecond();
        if (p == Timestamp.Precision.FRACTION && f != null) {
            varInt(b, -f.scale());
            signedInt(b, f.unscaledValue(), false);
        }
    }

    private static int typeCode(IonType t) {
        switch (t) {
            case NULL: return 0;
            case BOOL: return 1;
            case INT: return 2;
            case FLOAT: return 4;
            case DECIMAL: return 5;
            case TIMESTAMP: return 6;
            case SYMBOL: return 7;
            case STRING: return 8;
            case CLOB: return 9;
            case BLOB: return 10;
            case LIST: return 11;
            case SEXP: return 12;
            case STRUCT: return 13;
            default: throw new IonException("no binary type for " + t);
        }
    }

    private static void header(ByteArrayOutputStream out, int code, int length) {
        if (length < 14 && !(code == 13 && length == 1)) {
            out.write(code << 4 | length);
        } else {
            out.write(code << 4 | 14);
            varUInt(out, length);
        }
    }

    static void varUInt(ByteArrayOutputStream out, long v) {
        int n = 1;
        while ((v >>> (7 * n)) != 0) n++;
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) (v >>> (7 * i)) & 0x7F;
            out.write(i == 0 ? b | 0x80 : b);
        }
    }

    private static void varInt(ByteArrayOutputStream out, long v) {
        long m = Math.abs(v);
        int n = 1;
        while ((m >>> (6 + 7 * (n - 1))) != 0) n++;
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) (m >>> (7 * i)) & (i == n - 1 ? 0x3F : 0x7F);
            if (i == n - 1 && v < 0) b |= 0x40;
            out.write(i == 0 ? b | 0x80 : b);
        }
    }

    private static void uInt(ByteArrayOutputStream out, BigInteger v) {
        if (v.signum() == 0) return;
        byte[] b = v.toByteArray();
        int skip = b[0] == 0 ? 1 : 0;
        out.write(b, skip, b.length - skip);
    }

    private static void signedInt(ByteArrayOutputStream out, BigInteger v, boolean negativeZero) {
        if (v.signum() == 0 && !negativeZero) return;
        byte[] b = v.abs().toByteArray();
        int skip = b[0] == 0 ? 1 : 0;
        if (b.length - skip == 0 || (b[skip] & 0x80) != 0) {
            out.write(v.signum() < 0 || negativeZero ? 0x80 : 0);
            out.write(b, skip, b.length - skip);
        } else {
            b[skip] |= (v.signum() < 0 || negativeZero) ? 0x80 : 0;
            out.write(b, skip, b.length - skip);
        }
    }

    // ---------------- reading ----------------

    static final class Reader {
        private final IonSystemImpl sys;
        private final byte[] in;
        private int pos;
        private SymbolTable symtab = SymbolTableImpl.local();

        Reader(IonSystemImpl sys, byte[] in) {
            this.sys = sys;
            this.in = in;
        }

        List<IonValueImpl> readAll(List<long[]> spans) {
            List<IonValueImpl> out = new ArrayList<>();
            while (pos < in.length) {
                // Only the first two bytes of a version marker are compared here, so any E0 01 xx
                // xx sequence is skipped as a marker and resets the symbol table. ion-java checks
                // the whole E0 01 00 EA marker and rejects other Ion versions.
                if (pos + 4 <= in.length && in[pos] == IVM[0] && in[pos + 1] == IVM[1]) {
                    pos += 4;
                    symtab = SymbolTableImpl.local();
                    continue;
                }
                int start = pos;
                IonValueImpl v = value(in.length);
                if (v == null) continue;
                if (v instanceof StructImpl && v.annotations != null && v.annotations.get(0).equals("$ion_symbol_table")) {
                    symtab = sys.localTable((IonStruct) v);
                    continue;
                }
                v.symbolTable = symtab;
                out.add(v);
                if (spans != null) spans.add(new long[]{start, pos});
            }
            return out;
        }

        private IonException error(String what) {
            return new IonException("Ion binary: " + what + " at offset " + pos);
        }

        private int next(int end) {
            if (pos >= end) throw error("unexpected end of data");
            return in[pos++] & 0xFF;
        }

        long varUInt(int end) {
            long v = 0;
            while (true) {
                int b = next(end);
                v = (v << 7) | (b & 0x7F);
                if ((b & 0x80) != 0) return v;
            }
        }

        private long varInt(int end) {
            int b = next(end);
            boolean neg = (b & 0x40) != 0;
            long v = b & 0x3F;
            boolean last = (b & 0x80) != 0;
            while (!last) {
                b = next(end);
                v = (v << 7) | (b & 0x7F);
                last = (b & 0x80) != 0;
            }
            return neg ? -v : v;
        }

        /** A VarInt that may be negative zero, as a boxed value (null for -0). */
        private Long varIntOrNegZero(int end) {
            int first = in[pos] & 0xFF;
            long v = varInt(end);
            return v == 0 && (first & 0x40) != 0 ? null : v;
        }

        private BigInteger uInt(int len, int end) {
            if (pos + len > end) throw error("field runs past its end");
            BigInteger v = len == 0 ? BigInteger.ZERO : new BigInteger(1, Arrays.copyOfRange(in, pos, pos + len));
            pos += len;
            return v;
        }

        private BigInteger signedInt(int len, int end, boolean[] negZero) {
            if (len == 0) return BigInteger.ZERO;
            if (pos + len > end) throw error("field runs past its end");
            byte[] b = Arrays.copyOfRange(in, pos, pos + len);
            pos += len;
            boolean neg = (b[0] & 0x80) != 0;
            b[0] &= 0x7F;
            BigInteger v = new BigInteger(1, b);
            if (neg && v.signum() == 0 && negZero != null) negZero[0] = true;
            return neg ? v.negate() : v;
        }

        private String symbol(long sid) {
            String s = symtab.findKnownSymbol((int) sid);
            return s != null ? s : "$" + sid;
        }

        /** One value, or null for padding. */
        private IonValueImpl value(int end) {
            int td = next(end);
            int code = td >> 4, l = td & 0xF;
            if (l == 15) {
                if (code == 0) return new NullImpl(sys);
                if (code == 14) throw error("bad type descriptor");
                return (IonValueImpl) sys.newNull(TYPES[code]);
            }
            // Any length nibble other than 1 (15, meaning null, is handled above) is read as false
            // here. The Ion 1.0 binary encoding allows only 0 and 1 for a non-null bool, and
            // ion-java rejects the other values.
            if (code == 1) {
                BoolImpl b = new BoolImpl(sys);
                b.setValue(l == 1);
                return b;
            }
            int len = l == 14 || (code == 13 && l == 1) ? (int) varUInt(end) : l;
            int stop = pos + len;
            if (stop > end) throw error("value runs past its container");
            IonValueImpl v;
            switch (code) {
                case 0:
                    pos = stop;
                    return null;
                case 2:
                case 3: {
                    IntImpl i = new IntImpl(sys);
                    BigInteger m = uInt(len, stop);
                    i.setValue(code == 3 ? m.negate() : m);
                    v = i;
                    break;
                }
                case 4: {
                    FloatImpl f = new FloatImpl(sys);
                    long bits = uInt(len, stop).longValue();
                    // Any length other than 0 or 4 is read here as the bits of a double, with no
                    // error; a 2-byte float, for example, gives a tiny subnormal double. The Ion
                    // 1.0 binary encoding allows float lengths of only 0, 4 and 8, and ion-java
                    // rejects the rest.
                    f.setValue(len == 0 ? 0.0 : len == 4 ? Float.intBitsToFloat((int) bits) : Double.longBitsToDouble(bits));
                    v = f;
                    break;
                }
                case 5: {
                    DecimalImpl d = new DecimalImpl(sys);
                    if (len == 0) {
                        d.setValue(BigDecimal.ZERO);
                    } else {
                        int exp = (int) varInt(stop);
                        boolean[] nz = new boolean[1];
                        BigInteger coef = signedInt(stop - pos, stop, nz);
                        d.setValue(nz[0] ? Decimal.negativeZero(-exp) : new BigDecimal(coef, -exp));
                    }
                    v = d;
                    break;
                }
                case 6:
                    v = timestamp(stop);
                    break;
                case 7: {
                    SymbolImpl s = new SymbolImpl(sys);
                    s.setValue(symbol(uInt(len, stop).longValue()));
                    v = s;
                    break;
                }
                case 8: {
                    StringImpl s = new StringImpl(sys);
                    s.setValue(new String(in, pos, len, StandardCharsets.UTF_8));
                    v = s;
                    break;
                }
                case 9:
                case 10: {
                    LobImpl lob = code == 9 ? new ClobImpl(sys) : new BlobImpl(sys);
                    lob.setBytes(Arrays.copyOfRange(in, pos, stop));
                    v = lob;
                    break;
                }
                case 11:
                case 12: {
                    SequenceImpl s = code == 11 ? new ListImpl(sys, false) : new SexpImpl(sys, false);
                    while (pos < stop) {
                        IonValueImpl c = value(stop);
                        if (c != null) s.add(c);
                    }
                    v = s;
                    break;
                }
                case 13: {
                    StructImpl s = new StructImpl(sys, false);
                    while (pos < stop) {
                        long sid = varUInt(stop);
                        IonValueImpl c = value(stop);
                        if (c != null) s.add(symbol(sid), c);
                    }
                    v = s;
                    break;
                }
                case 14: {
                    int alen = (int) varUInt(stop);
                    int astop = pos + alen;
                    List<String> annots = new ArrayList<>();
                    while (pos < astop) annots.add(symbol(varUInt(astop)));
                    v = value(stop);
                    if (v == null) throw error("annotated padding");
                    v.annotations = annots;
                    break;
                }
                default:
                    throw error("bad type code " + code);
            }
            pos = stop;
            return v;
        }

        private TimestampImpl timestamp(int stop) {
            Long offset = varIntOrNegZero(stop);
            int year = (int) varUInt(stop), month = 1, day = 1, hour = 0, minute = 0, second = 0;
            Timestamp.Precision p = Timestamp.Precision.YEAR;
            BigDecimal fraction = null;
            if (pos < stop) { month = (int) varUInt(stop); p = Timestamp.Precision.MONTH; }
            if (pos < stop) { day = (int) varUInt(stop); p = Timestamp.Precision.DAY; }
            if (pos < stop) { hour = (int) varUInt(stop); minute = (int) varUInt(stop); p = Timestamp.Precision.MINUTE; }
            if (pos < stop) { second = (int) varUInt(stop); p = Timestamp.Precision.SECOND; }
            if (pos < stop) {
                int exp = (int) varInt(stop);
                fraction = new BigDecimal(signedInt(stop - pos, stop, null), -exp);
                p = Timestamp.Precision.FRACTION;
            }
            Integer off = offset == null ? null : offset.intValue();
            if (p.compareTo(Timestamp.Precision.MINUTE) >= 0 && off != null) {
                Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                c.clear();
                c.set(year, month - 1, day, hour, minute, second);
                c.add(Calendar.MINUTE, off);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
            TimestampImpl t = new TimestampImpl(sys);
            t.setValue(Timestamp.forFields(p, year, month, day, hour, minute, second, fraction,
                    p.compareTo(Timestamp.Precision.MINUTE) >= 0 ? off : null));
            return t;
        }

        private static final IonType[] TYPES = {IonType.NULL, IonType.BOOL, IonType.INT, IonType.INT, IonType.FLOAT,
                IonType.DECIMAL, IonType.TIMESTAMP, IonType.SYMBOL, IonType.STRING, IonType.CLOB, IonType.BLOB,
                IonType.LIST, IonType.SEXP, IonType.STRUCT};
    }
}
