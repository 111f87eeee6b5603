/*
 * Gives a newline as the element text, and keeps the element in the current section only from
 * processAfter, which adds it, until finish, which removes it.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;

/**
 * Style transform that renders its element as a newline.
 */
public class LineBreakStyle extends TextTransformer {

    public LineBreakStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    protected String getElementText() {
        return "\n";
    }

    @Override
    public void processAfter() {
        this.getSection().addItem(this.element);
    }

    @Override
    public void finish() {
        this.getSection().removeItem(this.element);
    }
}
