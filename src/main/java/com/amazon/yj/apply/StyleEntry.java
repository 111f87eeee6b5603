package com.amazon.yj.apply;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

/**
 * Represents a property and its applied value
 * 
 */
class StyleEntry {

    private final PropertyKey property;
    private final PropertyValue2 value;

    /**
     * Constructor
     * 
     * @param i_property
     *            PropertyKey (property key)
     * @param i_value
     *            PropertyValue2 representing value of the property
     */
    public StyleEntry(PropertyKey i_property, PropertyValue2 i_value) {
        property = i_property;
        value = i_value;
    }
}
