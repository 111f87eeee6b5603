/*
 * Wraps a single boolean as a property value of type bool.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;

public final class BooleanValue extends AbstractPropertyValue {
    private final boolean value;
    
    public BooleanValue(final boolean aValue) {
        value = aValue;
    }

    @Override
    public boolean getBoolean() {
        return value;
    }
    
    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_BOOL;
    }
    
    @Override
    public String toString() {
        // Renders as bool:true or bool:false.
        return "bool:" + Boolean.toString(value);
    }
}
