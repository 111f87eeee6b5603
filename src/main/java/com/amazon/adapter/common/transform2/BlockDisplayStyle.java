/*
 * Renders the element as a block: display is set to block in the style map, the inherited
 * inline-text processing runs, then box alignment is applied and the text container is marked
 * fit-width.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;

/**
 * Style transform that renders the element with block display, aligned and fit to width.
 */
public class BlockDisplayStyle extends InlineTextTransformer {

    public BlockDisplayStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // This is set before super.processDone so the inherited processing already sees block
        // display in the style map.
        this.element.getStyleMap().put("display", "block");
        super.processDone();
        HtmlStyles.applyBoxAlignment(this.element, this.textContainer, this.context);
        PropertyValue2 content = getBookState().getValueFactory().createBooleanValue(true);
        this.textContainer.getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, content);
    }
}
