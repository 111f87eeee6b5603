/*
 * Listener that, when invoked, deletes the recorded attribute keys from one element's attribute
 * map; construction only records the element and keys, so nothing changes until invoke runs.
 */
package com.amazon.yjhtmlmapper.cleanup;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.MappingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple class to remove a specific style attribute from an element
 */
public class StyleRemover implements MappingListener {
    private final ElementStyle element;
    private final Set<String> keysToRemove;

    /**
     * The given set is stored, not copied, so later changes to it alter which keys invoke removes.
     */
    public StyleRemover( final ElementStyle element, final HashSet<String> keysToRemove ) {
        this.element = element;
        this.keysToRemove = keysToRemove;
    }

    public StyleRemover( final ElementStyle element, final String key ) {
        this.element = element;
        this.keysToRemove = new HashSet<String>();
        keysToRemove.add( key );
    }

    @Override
    public void invoke( ) {
        for (final String key : keysToRemove) {
            element.getAttributes( ).remove(key);
        }
    }
}
