/*
 * filter returns one flag per visitor, matched by index to the list passed in.
 */
package com.amazon.document.model.visitor;

import java.util.List;

public interface VisitorFilter
{
    List<Boolean> filter(List<Visitor> aVisitors,
                         VisitedRegistry aVisited);
}
