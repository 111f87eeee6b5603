package com.amazon.yj.merge.callbacks;

import com.amazon.B.d.e.elements.Container2;

/**
 * Interface for a callback class that visits nodes of the tree.
 */
public interface NodeVisitor2 {
    /** Visits a node.
     * @param n The node to visit
     */
    public void visit(Container2 n);
}
