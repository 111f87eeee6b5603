/*
 * Wraps a nested PropertyMap so that a group of properties can be stored as one value.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;

import lombok.NonNull;

public final class CompositeValue extends AbstractPropertyValue implements PropertyValue2 {
    private final PropertyMap properties;
    
    public CompositeValue(final @NonNull PropertyMap aProperties) {
        if (aProperties == null) {
            throw new NullPointerException("aProperties is marked non-null but is null");
        }
        // Keeps the given map itself, not a copy, so later changes to it show through
        // getComposite.
        properties = aProperties;
    }

    @Override
    public PropertyMap getComposite() {
        return properties;
    }
    
    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_COMPOSITE;
    }
}
