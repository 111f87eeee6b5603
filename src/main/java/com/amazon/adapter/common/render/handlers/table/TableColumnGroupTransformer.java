/*
 * Makes a column group element contribute nothing of its own. Each lifecycle step overridden here,
 * from prepare through finish, has an empty body, so no container, style or log entry comes from
 * the group element itself.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.adapter.common.transform2.AbstractElementTransformer;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class TableColumnGroupTransformer extends AbstractElementTransformer {

	public TableColumnGroupTransformer(StyledNode styled, NodeRendererFactory registry, RenderContext context) {
		super(styled, registry, context);
	}

	@Override
    public void prepare() {
	};

	@Override
    public void handleElement() throws CheckedLoggingException {
	};

	@Override
    public void processPreamble() throws CheckedLoggingException {
	};

	@Override
    public void processAfter() {
	};

	@Override
    public void processDone() throws CheckedLoggingException {
	};

	@Override
    public void finish() throws CheckedLoggingException {
	};

}
