package com.amazon.conversion;

import com.amazon.ion.IonContainer;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

import java.util.List;

/**
 * Walks the content of a YJ node: collects the structs below it and counts its characters.
 */
public class NodeCollector
{
    /**
     * Adds every struct below the given value, at any depth and in document order, to the list.
     */
    public void collect(IonValue root, List<IonStruct> nodes)
    {
        // Only non-null containers have children; the root itself is never added.
        if (!(root instanceof IonContainer) || root.isNullValue()) {
            return;
        }
        for (IonValue child : (IonContainer) root) {
            // A struct is added before its own descendants, so a parent precedes its children.
            if (child instanceof IonStruct) {
                nodes.add((IonStruct) child);
            }
            collect(child, nodes);
        }
    }

    /**
     * Returns the number of characters of the text held in the value: the lengths of all strings
     * in it, at any depth.
     */
    public int computeHash(IonValue value)
    {
        if (value instanceof IonString) {
            // A null string counts 0. Length is in UTF-16 units, so a surrogate pair counts 2:
            // "ab" together with ["c"] gives 3.
            return value.isNullValue() ? 0 : ((IonString) value).stringValue().length();
        }
        int chars = 0;
        // Other scalars and nulls add 0; field names are not counted.
        if (value instanceof IonContainer && !value.isNullValue()) {
            for (IonValue child : (IonContainer) value) {
                chars += computeHash(child);
            }
        }
        return chars;
    }

    /**
     * Whether the node carries style: a style field or a list of style events.
     */
    public boolean isStyleNode(IonStruct node)
    {
        return node.containsKey("style") || node.containsKey("style_events");
    }
}
