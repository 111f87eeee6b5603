package com.amazon.adapter.common.epub;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;

/**
 * This is a handler for the amzn:decorative hint. It sets
 * the VIEWER property of the view source to disabled.
 *
 */
public class DecorativeHintHandler implements HintHandler
{
    private final RenderContext context;

    /**
     * DecorativeHintHandler constructor.
     *
     * @param context - RenderContext instance.
     */
    public DecorativeHintHandler(RenderContext context)
    {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(String hint, Container2 element, ViewSource source)
    {
        // Writes the VIEWER property on the view source descriptor, not on the element, so the
        // dispatcher's non-empty properties check sees it and builds a new view source.
        source.getDescriptor().setProperty(PropertyKey.VIEWER, context.getBookContext().getValueFactory().createStringValue("disabled"));
    }
}
