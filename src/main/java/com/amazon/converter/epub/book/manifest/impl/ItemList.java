/*
 * An in-memory list of manifest items with linear-scan queries on one field at a time. Items keep
 * insertion order, and find returns its matches in that order as a new list, while getAll exposes
 * the backing list itself.
 */
package com.amazon.converter.epub.book.manifest.impl;

import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.reference.api.ReferenceQuery;
import com.amazon.q.b.attributes.ManifestItemField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemList implements ReferenceQuery {
    private final List<Item> items = new ArrayList<>();

    public ItemList() {
    }

    @Override
    public List<Item> getAll() {
        return this.items;
    }

    @Override
    public void add(Item item) {
        this.items.add(item);
    }

    @Override
    public List<Item> find(ManifestItemField field, String value) {
        List<Item> results = new ArrayList<>();
        Iterator<Item> iterator;
        Item itemRef;
        // ID compares ignoring case; media type, href and absolute path compare exactly;
        // properties need the value as a whole token. An item whose compared value is null throws
        // NullPointerException, and a field with no case yields an empty list.
        switch (field) {
            case ID:
                iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    itemRef = iterator.next();
                    if (itemRef.getId().equalsIgnoreCase(value)) {
                        results.add(itemRef);
                    }
                }
                break;
            case MEDIA_TYPE:
                iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    itemRef = iterator.next();
                    if (itemRef.getMediaType().equals(value)) {
                        results.add(itemRef);
                    }
                }
                break;
            case PROPERTIES:
                iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    itemRef = iterator.next();
                    if (itemRef.getProperties().contains(value)) {
                        results.add(itemRef);
                    }
                }
                break;
            case HREF:
                iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    itemRef = iterator.next();
                    if (itemRef.getHref().equals(value)) {
                        results.add(itemRef);
                    }
                }
                break;
            case ABSOLUTE_PATH:
                iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    itemRef = iterator.next();
                    // Uses whatever getAbsolutePath returns, which for ItemImpl is the normalized
                    // path, so the value passed in should be normalized too.
                    if (itemRef.getAbsolutePath().equals(value)) {
                        results.add(itemRef);
                    }
                }
        }

        return results;
    }

    @Override
    public List<Item> findAll(ManifestItemField field, List<String> values) {
        // Concatenates the results for each value in the order of values, so an item matching two
        // values appears twice.
        List<Item> results = new ArrayList<>();

        for (String value : values) {
            List<Item> foundItems = this.find(field, value);
            results.addAll(foundItems);
        }

        return results;
    }
}
