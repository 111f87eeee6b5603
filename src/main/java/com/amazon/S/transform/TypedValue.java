/*
 * Pairs an Ion value with its schema type; the constructor rejects null for either, so both public
 * fields are always non-null.
 */
package com.amazon.S.transform;

import com.amazon.schema.SchemaType;
import com.amazon.ion.IonValue;

public class TypedValue {
    public final IonValue value;
    public final SchemaType type;

    public TypedValue(IonValue value, SchemaType type) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.value = value;
        this.type = type;
    }
}
