/* Stand-in for the Ion library's text helper (see com.amazon.ion.IonValue): the text of a value. */
package com.amazon.ion.util.text;

import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;

public final class IonValueStrings {
    private IonValueStrings() {
    }

    /** The string or symbol text; other values as Ion text; null for a missing or null value. */
    public static String stringOf(IonValue value) {
        if (value == null || value.isNullValue()) return null;
        return value instanceof IonText ? ((IonText) value).stringValue() : value.toString();
    }

    public static String a(IonValue value) {
        return stringOf(value);
    }
}
