/*
 * Immutable record of one child met during a walk, holding the element, its parent and whether it
 * is the first or last child of that parent.
 */
package com.amazon.yj.i.traversal;

import com.amazon.B.d.e.elements.Container2;

public class TraversalContext {

    private final Container2 element;
    private final Container2 parent;
    private final boolean last;
    private final boolean first;

    /**
     * For an only child, first and last are both true.
     */
    public TraversalContext(final Container2 element, final Container2 parent,
            final boolean lastChild, final boolean firstChild, final boolean last) {

        this.element = element;
        this.parent = parent;
        this.last = lastChild;
        first = firstChild;
    }

    public Container2 getElement() {
        return element;
    }

    public Container2 getParent() {
        return parent;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFirst() {
        return first;
    }

}
