/*
 * Implements PropertyMap on a HashMap and rejects null keys and values with NullPointerException.
 * A value replaces any earlier one for the same key. getKeys returns a snapshot of the keys, while
 * getEntryIterator walks the live entries.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.PropertyKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public final class PropertyMapImpl implements PropertyMap {
    private final Map<PropertyKey, PropertyValue2> properties;

    public PropertyMapImpl()
    {
        properties = new HashMap<PropertyKey, PropertyValue2>();
    }

    @Override
    public void setProperty(final @NonNull PropertyKey aPropertyKey, final @NonNull PropertyValue2  aPropertyValue) {
        if (aPropertyKey == null) {
            throw new NullPointerException("aPropertyKey is marked non-null but is null");
        }
        if (aPropertyValue == null) {
            throw new NullPointerException("aPropertyValue is marked non-null but is null");
        }
        properties.put(aPropertyKey, aPropertyValue);
    }

    @Override
    public void removeProperty(final @NonNull PropertyKey aPropertyKey) {
        if (aPropertyKey == null) {
            throw new NullPointerException("aPropertyKey is marked non-null but is null");
        }
        // Removing an absent key does nothing.
        if(properties.containsKey(aPropertyKey)) {
            properties.remove(aPropertyKey);
        }
    }

    @Override
    public PropertyValue2 getProperty(final @NonNull PropertyKey aPropertyKey) {
        if (aPropertyKey == null) {
            throw new NullPointerException("aPropertyKey is marked non-null but is null");
        }
        // Null means the key is unset, since setProperty never stores null values.
        return properties.get(aPropertyKey);
    }
    
    @Override
    public PropertyIterator getEntryIterator() {
        // Each call gives a fresh iterator over the live entries; removing through it changes this
        // map.
        return new PropertyIteratorImpl(properties);
    }
    
    @Override
    public boolean hasProperty(final @NonNull PropertyKey aPropertyKey) {
      if (aPropertyKey == null) {
          throw new NullPointerException("aPropertyKey is marked non-null but is null");
      }
      return (properties.containsKey(aPropertyKey));
      }
    
    @Override
    public List<PropertyKey> getKeys() {
        // Snapshot copy, so later changes to the map leave the returned list unchanged; its order
        // follows hash order, not insertion order.
        return Collections.unmodifiableList(new ArrayList<PropertyKey>(properties.keySet()));
    }
}
