/*
 * A content item holding metadata values per MetadataType category, with each key mapping to a
 * list of values, and able to list which categories hold any values.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface MetadataStore extends ContentItem {

    void addProperty(MetadataType aMetaType, PropertyKey aPropertyKey, PropertyValue2 aPropertyValue);

    Iterator<Map.Entry<PropertyKey, List<PropertyValue2>>> getPropertyEntries(MetadataType aMetaType);

    List<MetadataType> getCategories();
}
