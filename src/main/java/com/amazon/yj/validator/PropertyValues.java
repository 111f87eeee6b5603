package com.amazon.yj.validator;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Represents the values of a property key in a style
 */
public class PropertyValues implements StyleFilter {
    // Property key for the values
    private final PropertyKey property;

    // Allowable values for the given key
    private final List<String> values;


    /**
     * PropertyValues constructor
     *
     * @param key the property key
     * @param values values for the given key
     */
    public PropertyValues(PropertyKey key, List<String> values) {
        property = key;
        this.values = values;
    }


    /**
     * @return the key
     */
    public PropertyKey getProperty() {
        return property;
    }

    /**
     * Checks whether empty values are passed in. Returns true if no values are passed in.
     *
     * @return true if values is null or empty else false
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(values);
    }

    /**
     * @return the values
     */
    public List<String> getValues() {
        return values;
    }

    @Override
    public boolean isIncluded(PropertyValue2 value) {
        return isEmpty() || values.contains(value.getString());
    }
}
