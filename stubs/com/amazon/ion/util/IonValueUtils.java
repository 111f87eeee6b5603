/* Stand-in for the Ion library's value helper (see com.amazon.ion.IonValue). */
package com.amazon.ion.util;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonValue;

public final class IonValueUtils {
    private IonValueUtils() {
    }

    /** The int's value; null for a missing, null or non-int value. */
    public static Long f(Object value) {
        return value instanceof IonInt && !((IonInt) value).isNullValue() ? ((IonInt) value).longValue() : null;
    }
}
