/*
 * Predicates over an Ion value that compare its p() result with IonType.STRUCT. Only in that case
 * is it cast to IonStruct and the field-name constants passed to its a() method; otherwise the
 * result is false.
 */
package com.amazon.kfx.features;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

public class StructTypes {
    private static final String EMPTY_FIELD = "";
    private static final String TYPE_FIELD = "type";
    private static final String READING_ORDER_NAME_FIELD = "reading_order_name";

    static public boolean isTypedStruct(IonValue value) {
        if (value.p() == IonType.STRUCT) {
            IonStruct struct = (IonStruct)value;
            // Both calls must return true for the value to count as a typed struct.
            return struct.a((Object) EMPTY_FIELD) && struct.a((Object) TYPE_FIELD);
        }
        return false;
    }

    static public boolean hasReadingOrderName(IonValue value) {
        if (value.p() == IonType.STRUCT) {
            IonStruct struct = (IonStruct)value;
            return struct.a((Object) READING_ORDER_NAME_FIELD);
        }
        return false;
    }
}
