/*
 * Keeps ebook metadata properties in four category maps, for capability, audit, ebook and title,
 * each mapping a PropertyKey to the list of values added under it. addProperty picks the map by
 * category, appends the value under its key and records the category in a set. getPropertyEntries
 * picks the same map by category for iteration, and getCategories lists the recorded categories.
 * Both switches throw DocumentRuntimeException for any other category.
 */
package com.amazon.book.model;

import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Container for ebook specific meta data properties.
 */
public final class MetadataStoreImpl extends ContentItemBase implements MetadataStore {

    /**
     * One map per category. A key maps to every value added under it, in insertion order,
     * duplicates included.
     */
    private final Map<PropertyKey, List<PropertyValue2>> capabilityProperties;
    private final Map<PropertyKey, List<PropertyValue2>> auditProperties;
    private final Map<PropertyKey, List<PropertyValue2>> ebookProperties;
    private final Map<PropertyKey, List<PropertyValue2>> titleProperties;
    /**
     * Categories that have received at least one property; nothing here removes values, so it only
     * grows.
     */
    private final Set<MetadataType> categories;

    public MetadataStoreImpl() {
        this.capabilityProperties = new HashMap<PropertyKey, List<PropertyValue2>>();
        this.auditProperties = new HashMap<PropertyKey, List<PropertyValue2>>();
        this.ebookProperties = new HashMap<PropertyKey, List<PropertyValue2>>();
        this.categories = new HashSet<MetadataType>();
        this.titleProperties = new HashMap<PropertyKey, List<PropertyValue2>>();
    }

    /**
     * Each key under any category can hold a list of {@link PropertyValue2}.
     */
    @Override
    public void addProperty(@NonNull MetadataType aMetadataCategory, @NonNull PropertyKey aPropertyKey, @NonNull PropertyValue2 aPropertyValue) {

        // Example: adding TITLE/k/v1 and then TITLE/k/v2 leaves titleProperties as {k: [v1, v2]}
        // and categories as {TITLE}.
        switch (aMetadataCategory) {
            case CAPABILITY:
                addToMap(capabilityProperties, aPropertyKey, aPropertyValue);
                break;
            case AUDIT:
                addToMap(auditProperties, aPropertyKey, aPropertyValue);
                break;
            case EBOOK:
                addToMap(ebookProperties, aPropertyKey, aPropertyValue);
                break;
            case TITLE:
                addToMap(titleProperties, aPropertyKey, aPropertyValue);
                break;
            // Reached for any category other than the four with maps; it throws before the
            // category is recorded.
            default:
                throw new DocumentRuntimeException("Programmar error, mapping was not added for the given category");
        }

        // A category added twice is kept once, since this is a set.
        categories.add(aMetadataCategory);
    }

    private void addToMap(Map<PropertyKey, List<PropertyValue2>> metadata, final PropertyKey aPropertyKey, final PropertyValue2 aPropertyValue) {
        final List<PropertyValue2> values = metadata.get(aPropertyKey);

        if (values != null) {
            values.add(aPropertyValue);
        } else {
            // A key's first value starts a new list with room for three; further values grow it.
            final List<PropertyValue2> newValues = new ArrayList<PropertyValue2>(3);
            newValues.add(aPropertyValue);
            metadata.put(aPropertyKey, newValues);
        }
    }

    @Override
    public Iterator<Map.Entry<PropertyKey, List<PropertyValue2>>> getPropertyEntries(@NonNull MetadataType aMetadataCategory) {
        switch (aMetadataCategory) {
            case CAPABILITY:
                // Iterates the stored map, so each entry's list is the stored list and changes
                // through it alter the store. A category with no values gives an empty iterator
                // rather than an exception.
                return capabilityProperties.entrySet().iterator();
            case AUDIT:
                return auditProperties.entrySet().iterator();
            case EBOOK:
                return ebookProperties.entrySet().iterator();
            case TITLE:
                return titleProperties.entrySet().iterator();
            default:
                throw new DocumentRuntimeException("Programmar error, mapping was not added for the given category");
        }
    }

    @Override
    public List<MetadataType> getCategories() {
        // A copy, so it does not follow later additions; its order follows the HashSet and is
        // unspecified.
        return Collections.unmodifiableList(new ArrayList<MetadataType>(categories));
    }
}
