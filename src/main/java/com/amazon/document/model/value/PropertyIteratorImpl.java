/*
 * Adapts the entry-set iterator of a property map. next and remove pass straight through, so
 * removing an entry removes it from the backing map.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Iterator;
import java.util.Map;

import lombok.NonNull;

public final class PropertyIteratorImpl implements PropertyIterator {
    private final Iterator<Map.Entry<PropertyKey, PropertyValue2>> iterator;

    public PropertyIteratorImpl(final @NonNull Map<PropertyKey, PropertyValue2> aPropertyValueMap) {
        if (aPropertyValueMap == null) {
            throw new NullPointerException("aPropertyValueMap is marked non-null but is null");
        }
        // Walks the live entry set of the map passed in, with no copy.
        iterator = aPropertyValueMap.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Map.Entry<PropertyKey, PropertyValue2> nextEntry() {
        return iterator.next();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
    
    @Override
    public Map.Entry<PropertyKey, PropertyValue2> next() {
        return nextEntry();
    }
}
