/*
 * Hands a page template's container to the visitors in a single filter call, together with the
 * shared registry.
 */
package com.amazon.document.model.visitor;

import com.amazon.B.d.e.elements.PageTemplateContainer;
import com.amazon.book.model.SectionItem;

import annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class SectionTraverser implements Visitable // from PageTemplateContainer
{
    private final SectionItem layout;
    private final VisitedRegistry registry;

    public SectionTraverser(PageTemplateContainer aLayout,
                            VisitedRegistry aRegistry)
    {
        // The PageTemplateContainer is kept as a SectionItem, so only SectionItem methods are used
        // on it later.
        layout = aLayout;
        registry = aRegistry;
    }

    @Override
    public void acceptAll(@NonNull List<Visitor> aVisitors)
    {
        if (aVisitors == null) throw new NullPointerException("aVisitors is marked non-null but is null");
        // The flags returned by filter are discarded, and the whole visitor list is passed on
        // without copying or narrowing.
        layout.getContainer().filter(aVisitors, registry);
    }

    @Override
    public void accept(@NonNull Visitor aVisitor)
    {
        if (aVisitor == null) throw new NullPointerException("aVisitor is marked non-null but is null");
        acceptAll(Arrays.asList(aVisitor));
    }
}
