package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.TextGroupContainer;

/**
 * List style transform that registers a text group container for the list.
 */
public class BulletListStyle extends ListStyleImage {

    public BulletListStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void createContainer()  {
        TextGroupContainer item = this.getBookState().getBookFactory().createNonTextSpan();
        // A new text group container is registered under the value 0 for each list.
        this.containers.put(item, 0);
    }
}
