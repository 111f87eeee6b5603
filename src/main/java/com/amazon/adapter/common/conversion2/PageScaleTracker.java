/*
 * Numbers layout containers in visit order by setting an ORDINAL long property on them. A
 * SCALE_FIT container resets the counter to 1 and receives no number itself. Only containers with
 * at least one child are numbered. For example, child-bearing containers A and B, then a scale-fit
 * container, then C, get 1, 2 and 1.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.node.NodeConversionBase;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.visitor.DefaultVisitor;

public class PageScaleTracker extends DefaultVisitor implements NodeConversionBase {

    private static final int INITIAL_ORDINAL = 1;
    private int ordinal;
    private ValueFactory valueFactory;

    public PageScaleTracker(ValueFactory valueFactory) {
        this.valueFactory = valueFactory;
        this.ordinal = INITIAL_ORDINAL;
    }

    @Override
    public boolean visitElement(LayoutContainer element) {
        if (PageLayout.SCALE_FIT.equals(element.getLayoutType())) {
            ordinal = INITIAL_ORDINAL;
        } else if (element.getChildren() != null && !element.getChildren().isEmpty()) {
            element.getProperties().setProperty(PropertyKey.ORDINAL, valueFactory.createLongValue(ordinal));
            ordinal++;
        }
        // Returns whatever the default visitor returns for this element, so its traversal
        // behaviour is kept.
        return super.visitElement(element);
    }

}
