/*
 * Paragraph handler with a scrollable text container. After ParagraphHandler's processDone, its
 * stylesheet is reduced to TextCombineStyle.tcyProperties, and TextCombineStyle converts the
 * children.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

public class PrimaryHandler extends ParagraphHandler {
    public PrimaryHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
    }

    @Override
    protected void createTextContainer() {
        // Replaces the inherited text container with a scrollable one.
        textContainer = getBookState().getBookFactory().createScrollableContainer();
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();

        // keep only the text-combine properties of the style
        textContainer.setStyleSheet(ConversionUtils.stripProperties(
                textContainer.getStyleSheet(),
                TextCombineStyle.tcyProperties, getBookState()));
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        // TextCombineStyle gets the stylesheet the text container holds at this point.
        TextCombineStyle transformer = new TextCombineStyle(element, registry, context, textContainer.getStyleSheet());
        transformer.run();
    }
}
