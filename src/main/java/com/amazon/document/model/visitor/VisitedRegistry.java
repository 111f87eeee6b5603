/*
 * Records which filter objects a traversal has already reached, so that isRegistered can recognise
 * an object met again.
 */
package com.amazon.document.model.visitor;

public interface VisitedRegistry
{
    void register(VisitorFilter aVisitableObject);

    boolean isRegistered(VisitorFilter aVisitableObject);
}
