package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.factory.ContentRepository;

/**
 * Adds metadata from the source node to a math container before the container gets its content.
 */
public interface MathAnnotator {

    void annotate(StyledNode xhtmlNode, ContentRepository cr, LayoutContainer container);

}
