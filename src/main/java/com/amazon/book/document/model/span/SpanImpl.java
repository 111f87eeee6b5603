package com.amazon.book.document.model.span;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import annotations.Accessor;
import annotations.ContentStyleSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the sparse metadata that maybe applied to content.
 */
public class SpanImpl implements Span {

    /**
     * Start offset.
     */
    private final int m_start;

    /**
     * End offset.
     */
    private final int m_end;

    /**
     * Span type.
     */
    private final Container2 m_type;

    /**
     * Constructor creating a span instance with the given offset and type.
     *
     * @param aStart The span's start offset.
     * @param aEnd The span's end offset.
     * @param aType The span's type.
     */
    public SpanImpl(final int aStart, final int aEnd, final Container2 aType) {
        m_start = aStart;
        m_end = aEnd;
        m_type = aType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Boolean> filter (@ContentStyleSerializer final List<Visitor> aVisitors, @ContentStyleSerializer final VisitedRegistry aVisitorContext) {
        // Both arguments are rejected with a NullPointerException before any visitor is called, so
        // a null list or context never reaches a partial traversal.
        if (aVisitors == null) {
            throw new NullPointerException("aVisitors is marked non-null but is null");
        }
        if (aVisitorContext == null) {
            throw new NullPointerException("aVisitorContext is marked non-null but is null");
        }

        // Only call the visitor that could visit this span.
        final List<Visitor> filteredVisitors = new ArrayList<Visitor>(aVisitors.size());

        // Each visitor's visitSpan runs first and decides whether it joins the traversal; with an
        // empty list nothing is traversed and an empty result comes back.
        for (final Visitor visitor : aVisitors) {
            if (visitor.visitEventNode(this)) {
                filteredVisitors.add(visitor);
            }
        }

        // Now traverse the span content.
        final ContentTraverser traverser = new ContentTraverser(m_type, aVisitorContext);

        // Only the visitors accepted above take part in traversing this span's type content.
        traverser.traverse(filteredVisitors);

        // Return the filtered visitor state.
        final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());

        // Results cover every visitor passed in, not only the accepted ones, in the same order, so
        // index i answers for aVisitors entry i after the traversal.
        for (final Visitor visitor : aVisitors) {
            results.add (visitor.canVisitEventNode(this));
        }

        return results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Accessor
    public int getStart () {
        return m_start;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Accessor
    public int getEnd () {
        return m_end;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Accessor
    public Container2 getType () {
        return m_type;
    }
}
