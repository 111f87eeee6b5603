/*
 * Keeps a link resolved for the element from processAfter until finish, so nested handlers can
 * read it. ImageHandler, for example, registers its image with context.getLink().
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

/**
 * Paragraph handler that also resolves the element's source.
 */
public class ParagraphWrapperHandler extends ParagraphHandler {

    public ParagraphWrapperHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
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
