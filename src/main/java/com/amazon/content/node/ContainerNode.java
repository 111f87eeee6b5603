package com.amazon.content.node;

import com.amazon.B.d.e.elements.Container2;

/**
 * Specifies a node that holds an inline container.
 */
public interface ContainerNode extends Node2 {

    /**
     * Obtain the inline container.
     */
    public Container2 getInlineContainer();
}
