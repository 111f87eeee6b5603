package com.amazon.book.document.model.view;

import com.amazon.book.model.ContentItem;
import com.amazon.book.document.model.span.Span;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.value.PropertyMap;

import java.util.List;

/**
 * Interface for a representation of the current view state.  This identifies the current position for each level and
 * descriptor of view.
 */
public interface ViewState extends ContentItem {

    /**
     * Sets the specified persistence information.
     *
     * @param aPageInformation The info.
     */
    void setAnchor (Anchor aPageInformation);

    /**
     * Resets the view state to the beginning.
     */
    void reset ();

    /**
     * Returns the persistence information.
     */
    Anchor getAnchor ();

    /**
     * Accessor for the property source.
     *
     * @return The property source.
     */
    PropertyMap getPageSource();

    /**
     * Sets the page source.
     *
     * @param aPageSource The page source.
     */
    void setSource(ViewSource aPageSource);

    /**
     * Accessor for the current page source.
     *
     * @return The page source.
     */
    ViewSource getSource ();

    /**
     * Returns the first page.
     *
     * @return The first page.
     */
    int getPageIndex ();

    /**
     * Returns the number of items to render.
     *
     * @return The number of page.
     */
    int getPageCount ();

    /**
     * Returns the offset on the last page.
     */
    int getOffset ();

    /**
     * Returns the current spans.
     *
     * @return The spans.
     */
    List<Span> getSpans ();

    /**
     * Sets the spans.
     *
     * @param aSpans The spans.
     */
    void setSpans (List<Span> aSpans);
}
