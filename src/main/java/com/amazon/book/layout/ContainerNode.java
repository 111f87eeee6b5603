package com.amazon.book.layout;

import com.amazon.book.core.model.elements.Container;

public interface ContainerNode extends LayoutNode {

    /**
     * Stores the container this layout node stands for; the implementation keeps whatever
     * reference is given, including null.
     */
    void setContainer(Container aNode);

    Container getContainer();

}
