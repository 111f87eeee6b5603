package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

/**
 * Link style transform that applies the collected link style to the context once processing is done.
 */
public class BlockStyle extends LinkStyleBase {

    public BlockStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // The base finishes and builds the link style first, so applyTo caches a complete style
        // for the link.
        super.processDone();
        styler.applyTo(context);
    }

}
