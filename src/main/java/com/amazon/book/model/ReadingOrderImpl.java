/*
 * Holds a named reading order: an ordered list of sections and a list of navigation bundles.
 * Sections can be appended, inserted at a checked index, or removed only when present, while
 * bundles are added and removed without checks; both getters return read-only views. filter keeps
 * the visitors whose visitAnnotation accepts this reading order, runs a PageTraverser over it with
 * those visitors and the caller's registry, and then collects canVisitSection from each visitor in
 * the input list.
 */
package com.amazon.book.model;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.content.nav.NavContainer;
import com.amazon.document.model.visitor.PageTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;
import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReadingOrderImpl extends NamedItemBase implements ReadingOrder {

    private final List<Section> sections;
    private final List<NavContainer> navigationBundles;

    public ReadingOrderImpl(String aName) {
        super(aName);

        sections = new ArrayList<Section>();
        navigationBundles = new ArrayList<NavContainer>();
    }

    @Override
    public void insertSection(int aIndex, @NonNull Section aSection) {
        // Valid indexes run from 0 to the current size inclusive. With three sections, index 3
        // appends and index 4 throws.
        if (aIndex < 0 || aIndex > sections.size()) {
            throw new DocumentRuntimeException("Adding section at invaliod index : " + aIndex);
        }

        sections.add(aIndex, aSection);
    }

    @Override
    public void addSection(@NonNull Section aSection) {
        // There is no duplicate check, so the same section can be added more than once.
        sections.add(aSection);
    }

    @Override
    public void addNavigationBundle(@NonNull NavContainer aNavigationBundle) {
        navigationBundles.add(aNavigationBundle);
    }

    @Override
    public void removeNavigationBundle(@NonNull NavContainer aNavigationBundle) {
        // A bundle that is not present is ignored, unlike removeSection, which throws.
        navigationBundles.remove(aNavigationBundle);
    }

    @Override
    public ResourceType getType() {
        return ResourceType.READING_ORDER;
    }

    /**
     * Traverses the reading order with the visitors that accept it and returns, for every given visitor, its result
     * for this reading order.
     */
    @Override
    public List<Boolean> filter(@NonNull List<Visitor> aVisitors, @NonNull VisitedRegistry aVisitorContext) {

        // Sized to the input, one result per given visitor.
        final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());

        final List<Visitor> visitors = new ArrayList<Visitor>(aVisitors.size());

        for (final Visitor annotationVisitor : aVisitors) {
            if (annotationVisitor.visitAnnotation(this)) {
                visitors.add(annotationVisitor);
            }
        }

        // Results are read only after this traversal with the accepted visitors has finished.
        final PageTraverser pageTraverser = new PageTraverser(this, aVisitorContext);
        pageTraverser.traverse(visitors);

        // Loops over all given visitors, rejected ones included, so the result list matches the
        // input in length and order.
        for (final Visitor annotationVisitor : aVisitors) {
            results.add(annotationVisitor.canVisitSection(this));
        }

        return results;
    }

    @Override
    public void removeSection(@NonNull Section aSection) {
        // Removal matches by equals and takes out only the first match if the section was added
        // twice.
        if (!sections.contains(aSection)) {
            throw new DocumentRuntimeException("Cannot remove given section since it is not part of the Reading Order. Section ID : " + aSection.getId());
        }
        sections.remove(aSection);
    }

    @Override
    public List<Section> getSections() {
        // A read-only view of the live list, so later insertions and removals show through it.
        return Collections.unmodifiableList(sections);
    }

    @Override
    public List<NavContainer> getNavigationBundles() {
        return Collections.unmodifiableList(navigationBundles);
    }
}
