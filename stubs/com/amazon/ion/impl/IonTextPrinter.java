/* Stand-in for the Ion library's text form: values printed as Ion text, compact or pretty (see IonValueImpl). */
package com.amazon.ion.impl;

import com.amazon.ion.*;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.regex.Pattern;

public final class IonTextPrinter {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    private static final Pattern SYMBOL_ID = Pattern.compile("\\$[0-9]+");
    private static final Pattern OPERATOR = Pattern.compile("[!#%&*+\\-./;<=>?@^`|~]+");

    private IonTextPrinter() {
    }

    public static String print(IonValue value, boolean pretty) {
        StringBuilder b = new StringBuilder();
        if (value instanceof IonDatagram) {
            String sep = "";
            for (IonValue v : (IonDatagram) value) {
                b.append(sep);
                print(b, v, pretty, 0);
                sep = pretty ? "\n" : " ";
            }
        } else {
            print(b, value, pretty, 0);
        }
        return b.toString();
    }

    static void print(StringBuilder b, IonValue v, boolean pretty, int depth) {
        for (String a : v.getTypeAnnotations()) {
            symbol(b, a, false).append("::");
        }
        IonType t = v.getType();
        if (v.isNullValue()) {
            b.append(t == IonType.NULL ? "null" : "null." + t.name().toLowerCase());
            return;
        }
        switch (t) {
            case BOOL: b.append(((IonBool) v).booleanValue()); break;
            case INT: b.append(((IonInt) v).bigIntegerValue()); break;
            case FLOAT: b.append(floatText(((IonFloat) v).doubleValue())); break;
            case DECIMAL: b.append(decimalText(((IonDecimal) v).decimalValue())); break;
            case TIMESTAMP: b.append(((IonTimestamp) v).timestampValue()); break;
            case STRING: string(b, ((IonText) v).stringValue()); break;
            case SYMBOL: symbol(b, ((IonText) v).stringValue(), v.getContainer() instanceof IonSexp); break;
            case BLOB: b.append("{{").append(Base64.getEncoder().encodeToString(((IonLob) v).getBytes())).append("}}"); break;
            case CLOB: clob(b, ((IonLob) v).getBytes()); break;
            case LIST: sequence(b, (IonSequence) v, "[", ",", "]", pretty, depth); break;
            case SEXP: sequence(b, (IonSequence) v, "(", "", ")", pretty, depth); break;
            case STRUCT: struct(b, (IonStruct) v, pretty, depth); break;
            default: b.append(print(v, pretty));
        }
    }

    private static void sequence(StringBuilder b, IonSequence s, String open, String comma, String close,
                                 boolean pretty, int depth) {
        b.append(open);
        boolean first = true;
        for (IonValue c : s) {
            if (!first) b.append(comma);
            if (pretty) newline(b, depth + 1); else if (!first) b.append(' ');
            print(b, c, pretty, depth + 1);
            first = false;
        }
        if (pretty && !first) newline(b, depth);
        b.append(close);
    }

    private static void struct(StringBuilder b, IonStruct s, boolean pretty, int depth) {
        b.append('{');
        boolean first = true;
        for (IonValue c : s) {
            if (!first) b.append(',');
            if (pretty) newline(b, depth + 1);
            symbol(b, c.getFieldName(), false).append(':');
            print(b, c, pretty, depth + 1);
            first = false;
        }
        if (pretty && !first) newline(b, depth);
        b.append('}');
    }

    private static void newline(StringBuilder b, int depth) {
        b.append('\n');
        for (int i = 0; i < depth; i++) b.append("  ");
    }

    static String floatText(double d) {
        if (Double.isNaN(d)) return "nan";
        if (Double.isInfinite(d)) return d > 0 ? "+inf" : "-inf";
        String s = Double.toString(d);
        int e = s.indexOf('E');
        return e < 0 ? s + "e0" : s.substring(0, e) + "e" + s.substring(e + 1);
    }

    static String decimalText(BigDecimal d) {
        String sign = Decimal.isNegativeZero(d) ? "-" : "";
        if (d.scale() == 0) return sign + d.unscaledValue() + ".";
        if (d.scale() < 0) return sign + d.unscaledValue() + "d" + (-d.scale());
        return sign + d.toPlainString();
    }

    static StringBuilder symbol(StringBuilder b, String s, boolean inSexp) {
        if (s == null) return b.append("null.symbol");
        boolean bare = IDENTIFIER.matcher(s).matches() && !SYMBOL_ID.matcher(s).matches()
                && !s.equals("null") && !s.equals("true") && !s.equals("false") && !s.equals("nan");
        if (bare || (inSexp && OPERATOR.matcher(s).matches())) return b.append(s);
        b.append('\'');
        escape(b, s, '\'');
        return b.append('\'');
    }

    public static void string(StringBuilder b, String s) {
        b.append('"');
        escape(b, s, '"');
        b.append('"');
    }

    private static void escape(StringBuilder b, String s, char quote) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\\': b.append("\\\\"); break;
                default:
                    if (c == quote) b.append('\\').append(c);
                    else if (c < 0x20 || c == 0x7f) b.append(String.format("\\x%02x", (int) c));
                    else b.append(c);
            }
        }
    }

    private static void clob(StringBuilder b, byte[] bytes) {
        b.append("{{\"");
        for (byte x : bytes) {
            int c = x & 0xff;
            if (c == '"' || c == '\\') b.append('\\').append((char) c);
            else if (c >= 0x20 && c < 0x7f) b.append((char) c);
            else b.append(String.format("\\x%02x", c));
        }
        b.append("\"}}");
    }
}
