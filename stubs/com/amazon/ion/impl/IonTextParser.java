/*
 * Stand-in for the Ion library's text parser: Ion text into values, with comments, annotations,
 * long strings, blobs and clobs, $ion_1_0 markers and local symbol tables (see IonValueImpl).
 */
package com.amazon.ion.impl;

import com.amazon.ion.*;
import com.amazon.ion.impl.IonValueImpl.*;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

final class IonTextParser {
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}(T|-\\d{2}(T|-\\d{2}(T.*)?))");
    private static final String OPERATOR_CHARS = "!#%&*+-./;<=>?@^`|~";

    private final IonSystemImpl sys;
    private final String in;
    private int pos;
    private SymbolTableImpl symtab = SymbolTableImpl.local();

    IonTextParser(IonSystemImpl sys, String in) {
        this.sys = sys;
        this.in = in;
    }

    /** Parses all top-level values; spans (start, end) go into the list given, if any. */
    List<IonValueImpl> parseAll(List<long[]> spans) {
        List<IonValueImpl> out = new ArrayList<>();
        while (true) {
            skipSpace();
            if (pos >= in.length()) return out;
            int start = pos;
            IonValueImpl v = value(false);
            if (v.getType() == IonType.SYMBOL && v.annotations == null && "$ion_1_0".equals(((SymbolImpl) v).value)) {
                symtab = SymbolTableImpl.local();
                continue;
            }
            if (v.getType() == IonType.STRUCT && v.annotations != null && v.annotations.get(0).equals("$ion_symbol_table")) {
                symtab = sys.localTable((IonStruct) v);
                continue;
            }
            v.symbolTable = symtab;
            out.add(v);
            if (spans != null) spans.add(new long[]{start, pos});
        }
    }

    private IonException error(String what) {
        int line = 1;
        for (int i = 0; i < pos && i < in.length(); i++) if (in.charAt(i) == '\n') line++;
        return new IonException("Ion text: " + what + " at line " + line + " (offset " + pos + ")");
    }

    private void skipSpace() {
        while (pos < in.length()) {
            char c = in.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (in.startsWith("//", pos)) {
                while (pos < in.length() && in.charAt(pos) != '\n') pos++;
            } else if (in.startsWith("/*", pos)) {
                int end = in.indexOf("*/", pos + 2);
                if (end < 0) throw error("unclosed comment");
                pos = end + 2;
            } else {
                return;
            }
        }
    }

    private char peek() {
        skipSpace();
        if (pos >= in.length()) throw error("unexpected end of input");
        return in.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw error("expected '" + c + "'");
        pos++;
    }

    private IonValueImpl value(boolean inSexp) {
        List<String> annots = null;
        while (true) {
            int save = pos;
            String sym = symbolToken(inSexp);
            if (sym != null) {
                skipSpace();
                if (in.startsWith("::", pos)) {
                    pos += 2;
                    if (annots == null) annots = new ArrayList<>();
                    annots.add(sym);
                    continue;
                }
            }
            pos = save;
            break;
        }
        IonValueImpl v = bareValue(inSexp);
        v.annotations = annots;
        return v;
    }

    /** A symbol token (identifier, quoted or, in a sexp, operator) at pos, or null; keywords are not symbols. */
    private String symbolToken(boolean inSexp) {
        char c = peek();
        if (c == '\'' && !in.startsWith("'''", pos)) {
            pos++;
            return quoted('\'');
        }
        if (Character.isLetter(c) || c == '_' || c == '$') {
            int start = pos;
            while (pos < in.length() && isIdent(in.charAt(pos))) pos++;
            String s = in.substring(start, pos);
            if (s.equals("null") || s.equals("true") || s.equals("false") || s.equals("nan")) {
                pos = start;
                return null;
            }
            return resolve(s);
        }
        return null;
    }

    private String resolve(String s) {
        if (s.length() > 1 && s.charAt(0) == '$' && s.substring(1).chars().allMatch(Character::isDigit)) {
            String known = symtab.findKnownSymbol(Integer.parseInt(s.substring(1)));
            if (known != null) return known;
        }
        return s;
    }

    private static boolean isIdent(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private IonValueImpl bareValue(boolean inSexp) {
        char c = peek();
        int start = pos;
        switch (c) {
            case '[': {
                pos++;
                ListImpl l = new ListImpl(sys, false);
                while (peek() != ']') {
                    l.add(value(false));
                    if (peek() == ',') pos++;
                    else if (peek() != ']') throw error("expected ',' or ']'");
                }
                pos++;
                return l;
            }
            case '(': {
                pos++;
                SexpImpl s = new SexpImpl(sys, false);
                while (peek() != ')') s.add(value(true));
                pos++;
                return s;
            }
            case '{':
                if (in.startsWith("{{", pos)) return lob();
                return struct();
            case '"': {
                pos++;
                StringImpl s = new StringImpl(sys);
                s.setValue(quoted('"'));
                return s;
            }
            default:
        }
        if (in.startsWith("'''", pos)) {
            StringImpl s = new StringImpl(sys);
            s.setValue(longString());
            return s;
        }
        String sym = symbolToken(inSexp);
        if (sym != null) {
            SymbolImpl s = new SymbolImpl(sys);
            s.setValue(sym);
            return s;
        }
        if (Character.isLetter(c)) return keyword();
        if (Character.isDigit(c) || (c == '-' && pos + 1 < in.length() && Character.isDigit(in.charAt(pos + 1)))) {
            return number();
        }
        if (in.startsWith("+inf", pos) || in.startsWith("-inf", pos)) {
            pos += 4;
            FloatImpl f = new FloatImpl(sys);
            f.setValue(c == '+' ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
            return f;
        }
        if (inSexp && OPERATOR_CHARS.indexOf(c) >= 0) {
            while (pos < in.length() && OPERATOR_CHARS.indexOf(in.charAt(pos)) >= 0) pos++;
            SymbolImpl s = new SymbolImpl(sys);
            s.setValue(in.substring(start, pos));
            return s;
        }
        throw error("unexpected character '" + c + "'");
    }

    private IonValueImpl keyword() {
        int start = pos;
        while (pos < in.length() && (isIdent(in.charAt(pos)))) pos++;
        String word = in.substring(start, pos);
        switch (word) {
            case "true":
            case "false": {
                BoolImpl b = new BoolImpl(sys);
                b.setValue(word.equals("true"));
                return b;
            }
            case "nan": {
                FloatImpl f = new FloatImpl(sys);
                f.setValue(Double.NaN);
                return f;
            }
            case "null":
                if (pos < in.length() && in.charAt(pos) == '.') {
                    int s = ++pos;
                    while (pos < in.length() && Character.isLetter(in.charAt(pos))) pos++;
                    String type = in.substring(s, pos).toUpperCase();
                    try {
                        return (IonValueImpl) sys.newNull(IonType.valueOf(type));
                    } catch (IllegalArgumentException e) {
                        throw error("unknown null type " + type);
                    }
                }
                return new NullImpl(sys);
            default:
                throw error("unexpected word " + word);
        }
    }

    private IonValueImpl number() {
        int start = pos;
        while (pos < in.length() && "0123456789abcdefABCDEFxXoObBeEdDtTzZ.+-:_".indexOf(in.charAt(pos)) >= 0) pos++;
        String t = in.substring(start, pos);
        try {
            if (TIMESTAMP.matcher(t).matches()) {
                TimestampImpl v = new TimestampImpl(sys);
                v.setValue(Timestamp.valueOf(t));
                return v;
            }
            String n = t.replace("_", "");
            boolean neg = n.startsWith("-");
            String body = neg ? n.substring(1) : n;
            if (body.startsWith("0x") || body.startsWith("0X") || body.startsWith("0b") || body.startsWith("0B")) {
                BigInteger i = new BigInteger(body.substring(2), Character.toLowerCase(body.charAt(1)) == 'x' ? 16 : 2);
                IntImpl v = new IntImpl(sys);
                v.setValue(neg ? i.negate() : i);
                return v;
            }
            if (n.indexOf('e') >= 0 || n.indexOf('E') >= 0) {
                FloatImpl v = new FloatImpl(sys);
                v.setValue(Double.parseDouble(n));
                return v;
            }
            if (n.indexOf('d') >= 0 || n.indexOf('D') >= 0 || n.indexOf('.') >= 0) {
                BigDecimal d = new BigDecimal(n.replace('d', 'e').replace('D', 'e'));
                DecimalImpl v = new DecimalImpl(sys);
                v.setValue(neg && d.signum() == 0 ? Decimal.negativeZero(d.scale()) : d);
                return v;
            }
            IntImpl v = new IntImpl(sys);
            v.setValue(new BigInteger(n));
            return v;
        } catch (NumberFormatException e) {
            pos = start;
            throw error("bad number " + t);
        }
    }

    private StructImpl struct() {
        pos++;
        StructImpl s = new StructImpl(sys, false);
        while (peek() != '}') {
            String name;
            char c = peek();
            if (c == '"') {
                pos++;
                name = quoted('"');
            } else if (in.startsWith("'''", pos)) {
                name = longString();
            } else {
                name = symbolToken(false);
                if (name == null) {
                    int start = pos;
                    while (pos < in.length() && isIdent(in.charAt(pos))) pos++;
                    if (start == pos) throw error("expected a field name");
                    name = in.substring(start, pos);
                }
            }
            expect(':');
            s.add(name, value(false));
            if (peek() == ',') pos++;
            else if (peek() != '}') throw error("expected ',' or '}'");
        }
        pos++;
        return s;
    }

    private IonValueImpl lob() {
        pos += 2;
        skipSpace();
        char c = peek();
        if (c == '"' || in.startsWith("'''", pos)) {
            String text;
            if (c == '"') {
                pos++;
                text = quoted('"');
            } else {
                text = longString();
            }
            skipSpace();
            if (!in.startsWith("}}", pos)) throw error("expected '}}'");
            pos += 2;
            ClobImpl v = new ClobImpl(sys);
            v.setBytes(text.getBytes(StandardCharsets.ISO_8859_1));
            return v;
        }
        int end = in.indexOf("}}", pos);
        if (end < 0) throw error("unclosed blob");
        String b64 = in.substring(pos, end).replaceAll("\\s", "");
        pos = end + 2;
        BlobImpl v = new BlobImpl(sys);
        try {
            v.setBytes(Base64.getDecoder().decode(b64));
        } catch (IllegalArgumentException e) {
            throw error("bad base64 in blob");
        }
        return v;
    }

    private String longString() {
        StringBuilder b = new StringBuilder();
        while (in.startsWith("'''", pos)) {
            pos += 3;
            int end;
            while (true) {
                if (pos >= in.length()) throw error("unclosed long string");
                if (in.startsWith("'''", pos)) break;
                char c = in.charAt(pos++);
                if (c == '\\') escape(b);
                else b.append(c);
            }
            pos += 3;
            int save = pos;
            skipSpace();
            if (!in.startsWith("'''", pos)) {
                pos = save;
                break;
            }
        }
        return b.toString();
    }

    /** The rest of a quoted string or symbol, after its opening quote. */
    private String quoted(char quote) {
        StringBuilder b = new StringBuilder();
        while (true) {
            if (pos >= in.length()) throw error("unclosed quote");
            char c = in.charAt(pos++);
            if (c == quote) return b.toString();
            if (c == '\\') escape(b);
            else b.append(c);
        }
    }

    private void escape(StringBuilder b) {
        if (pos >= in.length()) throw error("bad escape");
        char c = in.charAt(pos++);
        switch (c) {
            case 'n': b.append('\n'); break;
            case 't': b.append('\t'); break;
            case 'r': b.append('\r'); break;
            case '0': b.append('\0'); break;
            case 'a': b.append('\u0007'); break;
            case 'b': b.append('\b'); break;
            case 'f': b.append('\f'); break;
            case 'v': b.append('\u000b'); break;
            case 'x': b.append((char) hex(2)); break;
            case 'u': b.append((char) hex(4)); break;
            case 'U': b.appendCodePoint(hex(8)); break;
            case '\n': break;
            case '\r': if (pos < in.length() && in.charAt(pos) == '\n') pos++; break;
            default: b.append(c);
        }
    }

    private int hex(int n) {
        if (pos + n > in.length()) throw error("bad escape");
        try {
            int v = Integer.parseInt(in.substring(pos, pos + n), 16);
            pos += n;
            return v;
        } catch (NumberFormatException e) {
            throw error("bad escape");
        }
    }
}
