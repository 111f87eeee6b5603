/*
 * A video transform whose child nodes are skipped: transformChildren does nothing, while every
 * other step comes unchanged from VideoTransformer.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class EmptyStyle extends VideoTransformer {

    public EmptyStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) throws CheckedLoggingException {
        super(node, factory, context);
    }
    @Override
    public void transformChildren() throws CheckedLoggingException {
        // Ignore
    }
}
