/*
 * Paragraph variant of InlineTextTransformer. processAfter first sets the story's writing mode
 * from a body element and then runs the inherited steps. processDone runs the inherited steps
 * first and then marks textContainer with FIT_WIDTH true in its debug info when the stylesheet
 * carries no WIDTH. With no stylesheet at all, no mark is set.
 */
package com.amazon.adapter.common.transform2;

import java.util.Locale;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;

public class ParagraphHandler extends InlineTextTransformer {

    public ParagraphHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);

    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // Same body test and error wrapping as BlockElementHandler.applyWritingMode, done before
        // the inherited processAfter.
        boolean isBodyElement = element.getNode().getNodeName()
                .trim().toLowerCase(Locale.ENGLISH).equals("body");

        if (isBodyElement) {
            try {
                WritingMode writingMode = HtmlStyles.getWritingMode(element);
                context.getStoryContext().setWritingMode(writingMode);
            } catch (Exception ex) {
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, ex);
            }
        }
        super.processAfter();
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();
        boolean hasWidth = false;

        ViewSource style = textContainer.getStyleSheet();
        if (style == null) {
            return;
        }

        // Only a null WIDTH property counts as missing. Any WIDTH value, whatever its content,
        // prevents the fit-width mark.
        hasWidth = style.getDescriptor().getProperty(PropertyKey.WIDTH) != null;

        if (!hasWidth) {
            PropertyValue2 value = getBookState().getValueFactory().createBooleanValue(true);
            textContainer.getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, value);
        }
    }
}
