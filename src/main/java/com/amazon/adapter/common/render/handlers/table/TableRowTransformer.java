/*
 * Renders a table row as a list container, but only when the innermost frame is a table; otherwise
 * the row and its content are skipped without logging.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;

public class TableRowTransformer extends BlockElementHandler {

    public TableRowTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
        super(node, registry, context);
    }

    @Override
    public void run() throws CheckedLoggingException {
        if (context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.TABLE) {
            return;
        }

        super.run();
    };

    @Override
    public void createContainer() throws CheckedLoggingException {
        ListContainer container = getBookState().getBookFactory().createListContainer();
        // Registers the list container with value 0 in the inherited containers map.
        containers.put(container, 0);
    }

}
