/*
 * Block handler that resolves a link for the element before BlockElementHandler.processAfter and
 * clears it before finish. The link stays active while the block's children are converted.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class WrapperHandler extends BlockElementHandler {

    public WrapperHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        context.resolveLink(context.getResource().getItemId(), element);
        super.processAfter();

    }

    @Override
    public void finish() throws CheckedLoggingException {
        context.clearLink();
        super.finish();
    }
}
