package com.amazon.adapter.common.epub;

import com.amazon.adapter.common.model.ContextType;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

/**
 * This is a handler for the amzn:full-page hint. It treats
 * an <img/> or a <video/> like a full page context.
 *
 */
public class FullPageHintHandler implements HintHandler
{
    /**
     * Render context whose current section holds the context manager.
     */
    private final RenderContext context;
    private final StyledNode element;

    /**
     * FullPageHintHandler constructor.
     *
     * @param context - RenderContext instance.
     * @param element - Styled node with the hint applied.
     */
    public FullPageHintHandler(RenderContext context, StyledNode element)
    {
        this.context = context;
        this.element = element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(String hint, Container2 element, ViewSource source)
    {
        // Registers the reflow element as a full page context tied to the styled node given at
        // construction; the hint name and view source are not used.
        context.getStoryContext().getNavEntryCollector().addEntry(element, ContextType.CONTEXT_TYPE_FULL_PAGE, this.element);
    }
}
