/*
 * Holds a double as a decimal property value whose number kind is DOUBLE.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.NumberKind;
import com.amazon.document.model.enums.ValueType;

import java.math.BigDecimal;

public final class DecimalValue extends NumericValue {
    private final double value;
    
    public DecimalValue(final double aValue) {
        value = aValue;
    }

    @Override
    public double getDouble() {
        return value;
    }

    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_DECIMAL;
    }
    
    @Override
    public String toString() {
        BigDecimal newvalue=new BigDecimal(String.valueOf(value));
        // Mode 2 is ROUND_CEILING at four places, e.g. 1.23451 prints decimal:1.2346 and -1.23459
        // prints decimal:-1.2345; NaN or an infinite value makes the BigDecimal constructor above
        // throw NumberFormatException.
        newvalue=newvalue.setScale(4, 2);
        return "decimal:" + newvalue.doubleValue();
    }

    @Override
    public NumberKind getNumberType() {
        return NumberKind.DOUBLE;
    }
}
