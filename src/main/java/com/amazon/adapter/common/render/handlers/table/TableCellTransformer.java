/*
 * Renders a table cell as a slot container. When the innermost frame is not a table, it skips the
 * cell and its content without logging.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;

public class TableCellTransformer extends BlockElementHandler {

	public TableCellTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
		super(node, registry, context);
	}

	@Override
	public void run() throws CheckedLoggingException {
		// The frame type is compared with the table type only.
		if (context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.TABLE) {
			return;
		}

		super.run();
	}

	@Override
	public void createContainer() throws CheckedLoggingException {
		SlotContainer slot = getBookState().getBookFactory().createSlotContainer();
		// Registers the slot with value 0 in the inherited containers map.
		containers.put(slot, 0);
	}

}
