/*
 * Renders a table section as a grid container. Besides a table frame, it accepts header, footer
 * and body frames as the innermost frame, so a section nested in one of those still renders. Under
 * any other frame type, the section is skipped without logging.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;

public class TableSectionTransformer extends BlockElementHandler {

	public TableSectionTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
		super(node, registry, context);
	}

	@Override
	public void run() throws CheckedLoggingException {
		// ignore if we're not inside a table or one of its sections
		ElementType2 n = context.getStoryContext().peekFrameNode().getContainerType();
		// Four frame types are allowed; for example, a section whose innermost frame is a row's
		// list container is dropped.
		if (n != ElementType2.TABLE && n != ElementType2.TABLE_HEADER && n != ElementType2.TABLE_FOOTER
				&& n != ElementType2.TABLE_BODY) {
			return;
		}

		super.run();
	}

	@Override
	public void createContainer() throws CheckedLoggingException {
		GridContainer container = getBookState().getBookFactory().createGridContainer();
		// Registers the grid container with value 0 in the inherited containers map.
		containers.put(container, 0);
	}

}
