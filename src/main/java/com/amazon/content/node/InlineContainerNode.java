/*
 * Wraps an inline container as a single node that has size one, is never empty and prints as "$".
 * Filtering asks each visitor whether it accepts this mark and forwards only the accepting ones to
 * the wrapped container's own filter. After the container has run, every original visitor is asked
 * whether it can still visit the mark. The result holds one flag per input visitor, in input
 * order.
 */
package com.amazon.content.node;

import annotation.NonNull;

import com.amazon.document.model.enums.InlineType;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

public final class InlineContainerNode extends AbstractNode implements ContainerNode {

    /**
     * Fixed at construction and never null, because the constructor throws first.
     */
    private final Container2 container;

    public InlineContainerNode(final int aPos, final @NonNull Container2 aInlineContainer) {
        super(aPos);

        if (aInlineContainer == null) {
            throw new NullPointerException("aInlineContainer is marked non-null but is null");
        }

        this.container = aInlineContainer;
    }

    @Override
    public int getSize() {
        // Takes up one position however much content the wrapped container holds.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        //An inline container, even if empty is still something
        return false;
    }

    @Override
    public InlineType getType() {
        return InlineType.INLINE_CONTAINER;
    }

    @Override
    public Container2 getInlineContainer() {
        return container;
    }

    @Override
    public String toString() {
        // The single placeholder character matches the node's size of one.
        return "$";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Boolean> filter(final @NonNull List<Visitor> aVisitors, final @NonNull VisitedRegistry aVisitorContext) {
        if (aVisitors == null) {
            throw new NullPointerException("aVisitors is marked non-null but is null");
        }
        if (aVisitorContext == null) {
            throw new NullPointerException("aVisitorContext is marked non-null but is null");
        }
        int size = aVisitors.size();
        // Sized for the worst case in which every visitor accepts.
        List<Visitor> toInvoke = new ArrayList<Visitor>(size);

        //Collect the visitors accepting this node
        for (Visitor visitor : aVisitors) {
            // Every visitor is asked, not only until one declines; the accepted list is passed
            // on to the container below.
            if (visitor.visitMark(this)) {
                toInvoke.add(visitor);
            }
        }

        //Pass the visitors on to the inline container
        container.filter(toInvoke, aVisitorContext);

        // Built from all visitors, not just those forwarded, so entry i answers for the visitor at
        // index i of aVisitors; it is filled only after the container has been filtered.
        List<Boolean> visitorsDone = new ArrayList<Boolean>(size);
        for (Visitor visitor : aVisitors) {
            visitorsDone.add(visitor.canVisitMark(this));
        }

        return visitorsDone;
    }
}
