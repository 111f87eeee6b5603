package com.amazon.book.model;

import com.amazon.book.core.value.PropertyValue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Flat string-keyed metadata; each name holds at most one value.
 */
public interface MetadataMap {

    /**
     * A second put with the same name replaces the first value.
     */
    void putMetadata(String name, PropertyValue value);

    PropertyValue getMetadata(String name);

    List<String> getKeys();

    Iterator<Map.Entry<String, PropertyValue>> getEntries();
}
