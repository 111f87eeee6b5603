/*
 * Declares the hook through which a math builder lets an annotator add to the math container.
 */
package com.amazon.adapter.common.mathml.annotation;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.factory.ValueFactory;

public interface MathAnnotator {

    void annotate(StyledNode xhtmlNode, ValueFactory cr, LayoutContainer container);

}
