package com.amazon.book.layout;

import com.amazon.book.core.model.elements.Container;

/**
 * Layout node that wraps one Container; getNodeType always returns CONTAINER.
 */
public class ContainerNodeImpl extends AbstractLayoutNode implements ContainerNode {

    private Container container;

    @Override
    public void setContainer(Container aNode) {
        // The reference is stored as it is, with no null check and no copy.
        container = aNode;
    }

    @Override
    public Container getContainer() {
        return container;
    }

    @Override
    public NodeType getNodeType() {
        return NodeType.CONTAINER;
    }
}
