/*
 * Holds a long as an int property value with number kind LONG.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.NumberKind;
import com.amazon.document.model.enums.ValueType;

public final class IntValue extends NumericValue {

    /**
     * Protected, but the class is final, so only code in this package can read it directly.
     */
    protected final long value;

    public IntValue(long aValue)
    {
        value = aValue;
    }

    @Override
    public long getLong() {
        return value;
    }

    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_INT;
    }

    @Override
    public String toString() {
        // e.g. 42 renders as int:42.
        return "int:" + Long.toString(value);
    }

    @Override
    public NumberKind getNumberType() {
        return NumberKind.LONG;
    }
}
