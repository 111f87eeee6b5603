/*
 * Renders a table body as a frame container, but only when the innermost frame on the story
 * context is a table; under any other frame the element and its subtree are dropped without
 * logging.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;

public class TableBodyTransformer extends BlockElementHandler {

	public TableBodyTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
		super(node, registry, context);
	}

	@Override
	public void run() throws CheckedLoggingException {
		// ignore if we're not inside a table
		if (context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.TABLE) {
			return;
		}

		super.run();
	}

	@Override
	public void createContainer() throws CheckedLoggingException {
		FrameContainer container = getBookState().getBookFactory().createFrameContainer();
		// Registers the new frame container with value 0 in the inherited containers map, as the
		// other table handlers do.
		containers.put(container, 0);
	}

}
