/*
 * Keeps one AffectedElement per index and selector pair, creating it on first request, and returns
 * the elements sorted by index and then selector, with a null selector after any non-null one.
 */
package com.amazon.adapter.dropstyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AffectedElementRegistry {

    private final Map<String, AffectedElement> elements;

    public AffectedElementRegistry() {
        elements = new HashMap<String, AffectedElement>();
    }

    /**
     * The key leaves out the file name, so index 3 with selector p.x maps to key 3:p.x and index 3
     * alone maps to 3, whatever name is passed; a later call with the same pair returns the first
     * element unchanged.
     */
    public AffectedElement getOrCreateElement(String name, int index, String selector) {
        StringBuffer key = new StringBuffer();
        key.append(index);
        if (selector != null) {
            key.append(":");
            key.append(selector);
        }

        AffectedElement node = elements.get(key.toString());
        if (node == null) {
            node = new AffectedElement(name, index, selector);
            elements.put(key.toString(), node);
        }

        return node;
    }

    public List<AffectedElement> getSortedElements() {
        List<AffectedElement> values = new ArrayList<AffectedElement>(elements.values());
        Collections.sort(values);
        return values;
    }
}
