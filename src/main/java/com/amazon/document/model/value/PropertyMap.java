/*
 * Defines a map from PropertyKey to property value. put and set route to setProperty, get to
 * getProperty, contains and has to hasProperty, and remove to removeProperty, so an implementation
 * supplies only the six abstract methods.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.PropertyKey;

import java.util.List;

public interface PropertyMap {
    public void setProperty(PropertyKey aPropertyKey, PropertyValue2 aPropertyValue);
    
    public void removeProperty(PropertyKey aPropertyKey);
    
    public boolean hasProperty(PropertyKey aPropertyKey);
    
    public PropertyValue2 getProperty(PropertyKey aPropertyKey);

    public PropertyIterator getEntryIterator();
    
    public List<PropertyKey> getKeys();

    default void put(PropertyKey aPropertyKey, PropertyValue2 aPropertyValue) {
        setProperty(aPropertyKey, aPropertyValue);
    }

    default void set(PropertyKey aPropertyKey, PropertyValue2 aPropertyValue) {
        setProperty(aPropertyKey, aPropertyValue);
    }

    default PropertyValue2 get(PropertyKey aPropertyKey) {
        return getProperty(aPropertyKey);
    }

    default boolean contains(PropertyKey aPropertyKey) {
        return hasProperty(aPropertyKey);
    }

    default boolean has(PropertyKey aPropertyKey) {
        return hasProperty(aPropertyKey);
    }

    default void remove(PropertyKey aPropertyKey) {
        removeProperty(aPropertyKey);
    }
}
