package com.amazon.content.node;

import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.visitor.VisitorFilter;

/**
 * Defines an interface for an inline content node.
 */
public interface Node2 extends VisitorFilter {

    /**
     * Obtain the type of this node.
     */
    public InlineType getType();

    /**
     * Get the size of this node.
     */
    public int getSize();

    /**
     * Tells whether or not this node is empty.
     */
    public boolean isEmpty();
}
