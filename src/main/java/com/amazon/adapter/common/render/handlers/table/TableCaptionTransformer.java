/*
 * Handles a caption. If the innermost frame is a table, it creates a layout container, tags it
 * with the classification "caption" in its debug info, and registers it. Otherwise it logs that
 * the caption is outside a table and creates nothing.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.transform2.BlockElementHandler;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

public class TableCaptionTransformer extends BlockElementHandler {

	public TableCaptionTransformer(StyledNode node, NodeRendererFactory registry, RenderContext context) {
		super(node, registry, context);
	}

	@Override
	public void handleElement() throws CheckedLoggingException {
		if (context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.TABLE) {
			// Logged with no arguments and no anchor, so the message carries no source location
			// for the caption.
			LogUtil.log(MessageCode.YJ_ADAPTER_TABLE_CAPTION_NOT_INSIDE_TABLE, new String[0]);
			return;
		}

		Container2 container = getBookState().getBookFactory().createLayoutContainer();
		// The container type is a generic layout container, so this classification property is
		// what records it as a caption.
		container.getDebugInfo().setProperty(PropertyKey.CLASSIFICATION,
				getBookState().getValueFactory().createStringValue("caption"));
		containers.put(container, 0);
	}

}
