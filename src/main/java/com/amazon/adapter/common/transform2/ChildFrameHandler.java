/*
 * Block handler that always uses a scrollable container and hands its children to TextCombineStyle
 * instead of the inherited child transform. processDone first lets BlockElementHandler build the
 * full stylesheet, then replaces it with a version reduced to TextCombineStyle.tcyProperties.
 * Everything else, including frame handling and restoreSection, is inherited.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.ScrollableContainer;

/**
 * Block handler that places the element in a scrollable container and keeps
 * only the text-combine properties of its style.
 */
public class ChildFrameHandler extends BlockElementHandler {

    public ChildFrameHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
    }

    @Override
    public void createContainer() throws CheckedLoggingException {
        // Ignores HtmlStyles.isContainerType and stores a scrollable container at index 0.
        ScrollableContainer token = getBookState().getBookFactory()
                .createScrollableContainer();
        containers.put(token, 0);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();

        // keep only the text-combine properties of the style
        if (getContainer() == null || getContainer().getStyleSheet() == null) {
            // With no container or no stylesheet, there is nothing to strip.
            return;
        }
        getContainer().setStyleSheet(ConversionUtils.stripProperties(
                getContainer().getStyleSheet(),
                TextCombineStyle.tcyProperties, getBookState()));
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        // TextCombineStyle gets whatever stylesheet the container holds when this runs, and
        // getContainer must not be null here.
        TextCombineStyle transformer = new TextCombineStyle(element, registry, context, getContainer().getStyleSheet());
        transformer.run();
    }
}
