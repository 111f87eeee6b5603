/*
 * Stores one Container2 on top of the attributes and transform inherited from AbstractLayoutNode.
 */
package com.amazon.book.layout;

import com.amazon.B.d.e.elements.Container2;

/**
 * Layout node that wraps one Container2; getNodeType always returns CONTAINER.
 */
public class ContainerNodeImpl extends AbstractLayoutNode implements ContainerNode {

    /**
     * Null until setContainer is called; nothing here checks that it was set.
     */
    private Container2 container;

    @Override
    public void setContainer(Container2 aNode) {
        container = aNode;
    }

    @Override
    public Container2 getContainer() {
        return container;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.CONTAINER;
    }
}
