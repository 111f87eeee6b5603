/* Stand-in for the Ion library's equivalence of values (see com.amazon.ion.IonValue): same type, annotations and content; struct fields in any order. */
package com.amazon.ion.util;

import com.amazon.ion.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Equivalence {
    private Equivalence() {
    }

    public static boolean ionEquals(IonValue a, IonValue b) {
        return equal(a, b, true);
    }

    /** Equivalence that ignores the annotations of the two values themselves. */
    public static boolean ionEqualsByContent(IonValue a, IonValue b) {
        return equal(a, b, false);
    }

    public static boolean a(IonValue a, IonValue b) {
        return ionEquals(a, b);
    }

    public static boolean b(IonValue a, IonValue b) {
        return ionEqualsByContent(a, b);
    }

    private static boolean equal(IonValue a, IonValue b, boolean annotations) {
        if (a == b) return true;
        if (a == null || b == null || a.getType() != b.getType() || a.isNullValue() != b.isNullValue()) return false;
        if (annotations && !Arrays.equals(a.getTypeAnnotations(), b.getTypeAnnotations())) return false;
        if (a.isNullValue()) return true;
        switch (a.getType()) {
            case BOOL: return ((IonBool) a).booleanValue() == ((IonBool) b).booleanValue();
            case INT: return ((IonInt) a).bigIntegerValue().equals(((IonInt) b).bigIntegerValue());
            case FLOAT: return Double.compare(((IonFloat) a).doubleValue(), ((IonFloat) b).doubleValue()) == 0;
            case DECIMAL: {
                Decimal x = ((IonDecimal) a).decimalValue(), y = ((IonDecimal) b).decimalValue();
                return x.unscaledValue().equals(y.unscaledValue()) && x.scale() == y.scale()
                        && x.isNegativeZero() == y.isNegativeZero();
            }
            case TIMESTAMP: return ((IonTimestamp) a).timestampValue().equals(((IonTimestamp) b).timestampValue());
            case STRING:
            case SYMBOL: return ((IonText) a).stringValue().equals(((IonText) b).stringValue());
            case BLOB:
            case CLOB: return Arrays.equals(((IonLob) a).getBytes(), ((IonLob) b).getBytes());
            case STRUCT: return fields((IonStruct) a, (IonStruct) b);
            default: {
                IonSequence x = (IonSequence) a, y = (IonSequence) b;
                if (x.size() != y.size()) return false;
                for (int i = 0; i < x.size(); i++) if (!equal(x.get(i), y.get(i), true)) return false;
                return true;
            }
        }
    }

    private static boolean fields(IonStruct a, IonStruct b) {
        if (a.size() != b.size()) return false;
        List<IonValue> rest = new ArrayList<>();
        for (IonValue v : b) rest.add(v);
        for (IonValue v : a) {
            boolean found = false;
            for (Iterator<IonValue> it = rest.iterator(); it.hasNext(); ) {
                IonValue w = it.next();
                if (v.getFieldName().equals(w.getFieldName()) && equal(v, w, true)) {
                    it.remove();
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }
}
