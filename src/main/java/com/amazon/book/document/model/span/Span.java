package com.amazon.book.document.model.span;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.VisitorFilter;

/**
 * Interface for the sparse metadata that maybe applied to content.
 */
public interface Span extends VisitorFilter {

    /**
     * Returns the starting offset this span applies to.
     *
     * @return The starting offset.
     */
    int getStart ();

    /**
     * Returns the ending offset this span applies to.
     *
     * @return The ending offset.
     */
    int getEnd ();

    /**
     * The type of the span.
     *
     * @return The span's type.
     */
    Container2 getType ();
}
