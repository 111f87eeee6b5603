/*
 * Keeps metadata in a HashMap, so the order of keys and entries is unspecified.
 */
package com.amazon.book.model;

import com.amazon.document.model.value.PropertyValue2;
import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetadataMapImpl implements MetadataMap {

    private final Map<String, PropertyValue2> metadata;

    public MetadataMapImpl() {
        metadata = new HashMap<String, PropertyValue2>();
    }

    @Override
    public void putMetadata(@NonNull String aKey, @NonNull PropertyValue2 aValue) {
        // Putting an existing key replaces its value. A null key or value throws
        // NullPointerException through Lombok.
        metadata.put(aKey, aValue);
    }

    @Override
    public PropertyValue2 getMetadata(@NonNull String aKey) {
        return metadata.get(aKey);
    }

    @Override
    public List<String> getKeys() {
        // Copies the keys, so the list is a snapshot that later puts do not change and that cannot
        // itself be modified.
        return Collections.unmodifiableList(new ArrayList<String>(metadata.keySet()));
    }

    @Override
    public Iterator<Map.Entry<String, PropertyValue2>> getEntries() {
        // Iterates the live map, so adding a new key during iteration makes the iterator fail with
        // ConcurrentModificationException.
        return metadata.entrySet().iterator();
    }
}
