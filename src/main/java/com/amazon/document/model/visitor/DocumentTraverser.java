/*
 * Offers a document's reading orders, in order, to a set of visitors, and each reading order
 * filters them against the shared registry. A visitor whose flag comes back false is left out of
 * every later reading order, and the walk ends once no visitor remains.
 */
package com.amazon.document.model.visitor;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;

import annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DocumentTraverser implements Visitable
{
    private final DocumentModel document;
    private final VisitedRegistry registry;

    public DocumentTraverser(final DocumentModel document, VisitedRegistry aVisited)
    {
        this.document = document;
        registry = aVisited;
    }

    @Override
    public void acceptAll(@NonNull List<Visitor> aVisitors)
    {
        if (aVisitors == null) throw new NullPointerException("aVisitors is marked non-null but is null");
        List<Visitor> available = new ArrayList<>(aVisitors);
        Iterator iterator = document.getReadingOrders().iterator();
        while (iterator.hasNext() && available.size() > 0)
        {
            ReadingOrder readingOrder = (ReadingOrder) iterator.next();
            // Example: with available A, B, C and flags true, false, true, B is removed, and only
            // A and C see the next reading order.
            List<Boolean> visited = readingOrder.filter(available, registry);
            // walk backwards so removals keep the remaining indices aligned
            for (int i = visited.size() - 1; i >= 0; i--)
            {
                if (!visited.get(i))
                {
                    available.remove(i);
                }
            }
        }
    }

    @Override
    public void accept(@NonNull Visitor aVisitor)
    {
        if (aVisitor == null) throw new NullPointerException("aVisitor is marked non-null but is null");
        // A single visitor becomes a one-element list, and acceptAll copies it before removing
        // anything.
        acceptAll(Arrays.asList(aVisitor));
    }
}
