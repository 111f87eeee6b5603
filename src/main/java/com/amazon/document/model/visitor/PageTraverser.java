/*
 * Offers each section of a reading order to a set of visitors, in order, and after every section
 * narrows the set to the visitors whose flags came back true. One registry is shared across all
 * the filter calls. This is the same pattern as DocumentTraverser and LayoutTraverser, one level
 * down.
 */
package com.amazon.document.model.visitor;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;

import annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PageTraverser implements Visitable
{
    private final ReadingOrder section;
    private final VisitedRegistry registry;

    public PageTraverser(final ReadingOrder aSection,
                         final VisitedRegistry aRegistry)
    {
        this.section = aSection;
        registry = aRegistry;
    }

    @Override
    public void acceptAll(@NonNull List<Visitor> aVisitors)
    {
        if (aVisitors == null) throw new NullPointerException("aVisitors is marked non-null but is null");
        List<Visitor> available = new ArrayList<>(aVisitors);
        Iterator iterator = section.getSections().iterator();
        while (iterator.hasNext() && available.size() > 0)
        {
            // getSections must yield Section objects for this cast to hold.
            Section page = (Section) iterator.next();
            // An empty visitor list skips the loop entirely, so no section is filtered at all.
            List<Boolean> visited = page.filter(available, registry);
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
