/*
 * Common view of a node in a drawn layout: a transform, an attribute map, and a type that tells
 * path nodes from container nodes.
 */
package com.amazon.book.layout;

import com.amazon.document.model.value.PropertyMap;

import java.awt.geom.AffineTransform;

public interface LayoutNode {

    public enum NodeType {
        PATH, CONTAINER
    }

    AffineTransform getTransform();

    void setTransform(AffineTransform aTransform);

    PropertyMap getAttributes();

    NodeType getNodeType();

}
