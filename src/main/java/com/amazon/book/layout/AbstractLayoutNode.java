/*
 * Base for layout nodes that gives each node its own attribute map and an affine transform;
 * subclasses add the content and report their node type.
 */
package com.amazon.book.layout;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;

import java.awt.geom.AffineTransform;

public abstract class AbstractLayoutNode implements LayoutNode {

    private final PropertyMap attributes;
    private AffineTransform transform;

    public AbstractLayoutNode() {
        attributes = new PropertyMapImpl();
        // Starts as the identity transform. getTransform hands out this same object, so changing
        // it in place moves the node.
        transform = new AffineTransform();
    }

    @Override
    public AffineTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(AffineTransform aTransform) {
        transform = aTransform;
    }

    @Override
    public PropertyMap getAttributes() {
        return attributes;
    }

}
