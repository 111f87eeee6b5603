package com.amazon.conversion;

import com.amazon.ion.IonContainer;
import com.amazon.ion.IonValue;

import java.util.List;

/**
 * Finds the values of the fields of a given name, at any depth below a YJ node.
 */
public class ElementFinder
{
    /**
     * Adds the value of every field named fieldName below root to the list, outer fields before
     * the fields inside them.
     */
    public void findAll(IonValue root, String fieldName, List<IonValue> found)
    {
        // Scalars and null containers have no children, so they end the walk; the root's own name
        // is never matched.
        if (!(root instanceof IonContainer) || root.isNullValue()) {
            return;
        }
        for (IonValue child : (IonContainer) root) {
            if (fieldName.equals(child.getFieldName())) {
                found.add(child);
            }
            // Recurses after adding, so a match nested inside another match comes after it.
            findAll(child, fieldName, found);
        }
    }
}
