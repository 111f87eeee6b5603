/*
 * Supplies one list container, made by createEntryChanges and stored in containers with value 0;
 * the preserved list properties and any list-style-image are handled by ListStyleImage.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.ButtonContainer;

/**
 * List style transform that registers a button container for the list.
 */
public class DecimalListStyle extends ListStyleImage {

    public DecimalListStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void createContainer()  {
        ButtonContainer item = this.getBookState().getBookFactory().createEntryChanges();
        this.containers.put(item, 0);
    }
}
