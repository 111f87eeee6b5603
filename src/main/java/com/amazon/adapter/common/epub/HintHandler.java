package com.amazon.adapter.common.epub;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;

/**
 * Interface for epub:type hint handlers.
 *
 */
public interface HintHandler
{
    /**
     * Applies custom property associated with the hint.
     *
     * @param hint - Hint name.
     * @param element - Reflow element.
     * @param source - A view source of the element with the applied hints.
     */
    void apply(String hint, Container2 element, ViewSource source);
}
