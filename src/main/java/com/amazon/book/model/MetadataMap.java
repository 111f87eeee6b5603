/*
 * A string-keyed store of PropertyValue2 metadata, with lookup, a key list and entry iteration.
 */
package com.amazon.book.model;

import com.amazon.document.model.value.PropertyValue2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface MetadataMap {

    void putMetadata(String name, PropertyValue2 value);

    PropertyValue2 getMetadata(String name);

    List<String> getKeys();

    Iterator<Map.Entry<String, PropertyValue2>> getEntries();
}
