/*
 * Builds, once at class initialisation, an unmodifiable list of the PropertyKey constants that
 * have a non-null namespace, in declaration order.
 */
package com.amazon.kcfpositionmapcreator.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamespacedPropertyKeys {
    private static final List<PropertyKey> NAMESPACED_KEYS;

    static {

        List<PropertyKey> keys = new ArrayList<>();

        for (PropertyKey e : PropertyKey.values()) {
            if (null != e.getNamespace()) {
                keys.add(e);
            }
        }

        NAMESPACED_KEYS = Collections.unmodifiableList(keys);
    }

    /**
     * Every call returns the same shared, read-only list; adding to it throws
     * UnsupportedOperationException.
     */
    public static List<PropertyKey> getNamespacedKeys() {
        return NAMESPACED_KEYS;
    }
}
