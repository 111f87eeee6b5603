/*
 * Template for turning a styled element into a converted container. process first lets the
 * subclass strip the style properties it handles, then converts the node through ConversionUtils,
 * then lets the subclass position the result, and finally marks the result as not selectable.
 * Subclasses share the render context and the styled node given at construction.
 */
package com.amazon.adapter.common.floatlayout;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.adapter.common.epub.EpubHintDispatcher;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.l.b.a.b.Declaration;
import com.amazon.error.CheckedLoggingException;

import java.util.List;
import java.util.Map;

public abstract class AbstractElementProcessor implements ElementProcessor {

    protected final RenderContext context;

    protected final StyledNode style;

    public AbstractElementProcessor(RenderContext context, StyledNode style) {
        this.context = context;
        this.style = style;
    }

    @Override
    public Container2 process(Declaration cssSelector, Map<String, String> unmutableAttributes, Container2 parentlayout)
            throws CheckedLoggingException {
        // Runs before conversion so that properties removed from the shared style node are not
        // converted along with the rest of the element.
        collectConsumedProperties();
        Container2 floatElement = ConversionUtils.convertHtmlElement(style, context, true);
        applyFloatStyles(parentlayout, unmutableAttributes, floatElement);
        disableInteraction(floatElement);
        return floatElement;
    }

    private void disableInteraction(Container2 floatElement) {
        ValueFactory repository = context.getBookContext().getValueFactory();
        floatElement.getDebugInfo().put(PropertyKey.SELECTION, repository.createStringValue("disabled"));
        // SELECTION is disabled in every case, while VIEWER is disabled unless the node's epub
        // types include the not-decorative hint. A null list counts as having no hint.
        List<String> epubTypes = EpubHintDispatcher.getEpubTypes(style);
        // non-decorative elements stay enabled for the viewer
        if (epubTypes != null && epubTypes.contains("amzn:not-decorative")) {
            return;
        }
        floatElement.getDebugInfo().put(PropertyKey.VIEWER, repository.createStringValue("disabled"));
    }

    protected abstract void applyFloatStyles(Container2 parentlayout, Map<String, String> unmutableAttributes,
            Container2 floatElement) throws CheckedLoggingException;

    protected abstract void collectConsumedProperties() throws CheckedLoggingException;

}
