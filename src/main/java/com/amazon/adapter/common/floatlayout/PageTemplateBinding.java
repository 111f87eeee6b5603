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
    private final StyledNode handler;
    private final Stylesheet condition;
    private final ContainerAnchor anchor;

    public PageTemplateBinding(Container2 element, ContextType contextType, StyledNode handler) {
        this.element = element;
        this.contextType = contextType;
        this.handler = handler;
        this.condition = null;
        this.anchor = null;
    }

    /**
     * Used for anchor-based page templates. getElement() returns null for this shape, so callers
     * must check getContextType first.
     */
    public PageTemplateBinding(Stylesheet stylesheet, ContainerAnchor anchor, ContextType contextType) {
        this.condition = stylesheet;
        this.contextType = contextType;
        this.anchor = anchor;
        this.element = null;
        this.handler = null;
    }

    public ContainerAnchor getAnchor() {
        return anchor;
    }

    public Stylesheet getCondition() {
        return condition;
    }

    public Container2 getElement() {
        return element;
    }

    public ContextType getContextType() {
        return contextType;
    }

    public StyledNode getHandler() {
        return handler;
    }
}
