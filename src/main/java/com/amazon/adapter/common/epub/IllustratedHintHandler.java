package com.amazon.adapter.common.epub;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;

/**
 * This is a handler for the amzn:kindle-illustrated hint. It sets
 * the INCLUDE property and disables selection.
 *
 */
public class IllustratedHintHandler implements HintHandler
{
    /**
     * Render context supplying the include target and the value factory.
     */
    private final RenderContext context;

    /**
     * IllustratedHintHandler constructor.
     *
     * @param context - RenderContext instance.
     */
    public IllustratedHintHandler(RenderContext context)
    {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(String hint, Container2 element, ViewSource source)
    {
        // Both properties go on the element's debug info, not on the view source descriptor, so on
        // their own they do not make the dispatcher build a new view source.
        element.getDebugInfo().setProperty(PropertyKey.INCLUDE, ConversionUtils.createIllustratedLayoutValue(context.getBookContext().getDocumentHandle()));
        element.getDebugInfo().setProperty(PropertyKey.SELECTION, context.getBookContext().getValueFactory().createStringValue("disabled"));
    }
}
