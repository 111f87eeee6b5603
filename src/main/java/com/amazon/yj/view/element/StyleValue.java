/*
 * Immutable pair of a property key and a property value, each stored as given.
 */
package com.amazon.yj.view.element;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

public class StyleValue {

    private final PropertyKey type;
    private final PropertyValue2 property;

    public StyleValue(final PropertyKey type, final PropertyValue2 property) {
        this.type = type;
        this.property = property;
    }

    /**
     * Returns the value from the constructor's second argument, not the key; getProperty is the
     * getter that returns the key.
     */
    public PropertyValue2 getType() {

        return property;
    }

    public PropertyKey getProperty() {

        return type;
    }
}
