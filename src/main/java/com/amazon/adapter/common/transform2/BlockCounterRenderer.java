/*
 * Renders a horizontal-rule node, the case in which the factory picks it, as one marker container
 * with no content: it adds a new marker container to the inherited containers map, clears the
 * child element list and transforms no children.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.MarkerContainer;

/**
 * BlockCounterRenderer
 */
public class BlockCounterRenderer extends BlockElementHandler
{
    public BlockCounterRenderer(StyledNode node, NodeRendererFactory factory, RenderContext context)
    {
        super(node, factory, context);
    }

    @Override
    protected void createContainer()
    {
        MarkerContainer marker = getBookState().getBookFactory().createMarkerContainer();
        containers.put(marker, 0);
    }

    @Override
    protected void takeSectionItems()
    {
        this.childElements = null;
    }

    @Override
    public void transformChildren()
    {

    }
}
