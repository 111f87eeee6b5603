/*
 * Carries what apply() needs for one pointer, in one of two shapes: an element with its styled
 * node, or a stylesheet with the anchor it applies to. The fields of the other shape stay null.
 * apply() tells the bindings apart by context type, not by shape.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.l.b.a.b.Stylesheet;

/**
 * Metadata for any required post transform processing
 */
public class PageTemplateBinding {
    private final Container2 element;
    private final ContextType contextType;
    private final StyledNode node;
    private final Stylesheet stylesheet;
    private final ContainerAnchor anchor;

    /**
     * Element shape: getStylesheet and getAnchor return null.
     */
    public PageTemplateBinding(Container2 element, ContextType contextType, StyledNode node) {
        this.element = element;
        this.contextType = contextType;
        this.node = node;
        this.stylesheet = null;
        this.anchor = null;
    }

    /**
     * Template shape, which addAnchorEntry builds with CONTEXT_TYPE_PAGE_TEMPLATE; getElement and
     * getNode return null.
     */
    public PageTemplateBinding(Stylesheet stylesheet, ContainerAnchor anchor, ContextType contextType) {
        this.stylesheet = stylesheet;
        this.contextType = contextType;
        this.anchor = anchor;
        this.element = null;
        this.node = null;
    }

    public ContainerAnchor getAnchor() {
        return anchor;
    }

    public Stylesheet getStylesheet() {
        return stylesheet;
    }

    public Container2 getElement() {
        return element;
    }

    public ContextType getContextType() {
        return contextType;
    }

    public StyledNode getNode() {
        return node;
    }
}
