/*
 * Bundles a node, its layout attributes and the render context for SimplifierFactory.create, which
 * treats null layout attributes as having no layout.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;

import org.w3c.dom.Node;

public class SimplifierInput {
    private final Node node;
    private final LayoutAttributes style;
    private final RenderContext context;

    public SimplifierInput(Node node, LayoutAttributes style, RenderContext context) {
        this.node = node;
        this.style = style;
        this.context = context;
    }

    public Node getNode() {
        return node;
    }

    public LayoutAttributes getStyle() {
        return style;
    }

    public RenderContext getContext() {
        return context;
    }
}
