/*
 * Offers each item of a section's contents, in order, to a set of visitors and passes the shared
 * registry to every filter call. A visitor whose flag comes back false stops receiving later
 * items. Iteration stops as soon as no visitor is left, so trailing items may never be filtered.
 */
package com.amazon.document.model.visitor;

import com.amazon.book.model.SectionItem;
import com.amazon.reflow.layout.Section;

import annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LayoutTraverser implements Visitable
{
    private final Section page;
    private final VisitedRegistry registry;

    public LayoutTraverser(final Section aPage,
                           final VisitedRegistry aRegistry)
    {
        page = aPage;
        registry = aRegistry;
    }

    @Override
    public void acceptAll(@NonNull List<Visitor> aVisitors)
    {
        if (aVisitors == null) throw new NullPointerException("aVisitors is marked non-null but is null");
        // Working copy, so the caller's list, including the fixed-size list built by accept, is
        // never modified.
        List<Visitor> available = new ArrayList<>(aVisitors);
        Iterator iterator = page.getContents().iterator();
        while (iterator.hasNext() && available.size() > 0)
        {
            // Every element of getContents must be a SectionItem, or this cast throws
            // ClassCastException.
            SectionItem layout = (SectionItem) iterator.next();
            List<Boolean> visited = layout.filter(available, registry);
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
        acceptAll(Arrays.asList(aVisitor));
    }
}
