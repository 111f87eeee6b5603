package com.amazon.xml;

import org.w3c.dom.Node;

/**
 * A simple visitor for nodes.
 */
public interface NodeVisitor2
{
    /**
     * Called once for each element node.
     */
    void visit(final Node node);
}
