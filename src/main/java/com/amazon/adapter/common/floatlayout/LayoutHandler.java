package com.amazon.adapter.common.floatlayout;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

/**
 * Common interface for dispatch processing based on binding constraints. Can handle style properties, new container
 * creations, and layout container disjoint from the defined binding container.
 *
 */
public interface LayoutHandler {

    /**
     * Layouting options based on binding constraints. The layout handler will dispatch the logic for inheriting styles
     * and disjoining containers.
     *
     * @param binding
     * @param htmlElements
     * @param fullPageLayout
     * @return the created section items
     */
    List<SectionItem> layout(PageTemplateBinding binding, ContentNode htmlElements, Container2 fullPageLayout)
            throws CheckedLoggingException;

}
