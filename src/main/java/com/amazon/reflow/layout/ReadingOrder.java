package com.amazon.reflow.layout;

import com.amazon.book.model.NamedItem;
import com.amazon.content.nav.NavContainer;
import com.amazon.document.model.visitor.VisitorFilter;

import java.util.List;

/**
 * A ReadingOrder holds an ordered list of sections and the navigation
 * bundles attached to it. Several instances of it can be held by the
 * DocumentModel object.
 */
public interface ReadingOrder extends NamedItem, VisitorFilter {

    /**
     * Returns all sections contained in this ReadingOrder
     *
     * @return
     */
    public List<Section> getSections();

    /**
     * Inserts the given section at the position of index.
     * This would shift all elements after index to a new position.
     *
     * @param aIndex
     * @param aSection
     */
    public void insertSection(int aIndex, Section aSection);

    /**
     * Adds the given section to the end of the outline
     *
     * @param aSection
     */
    public void addSection(Section aSection);

    /**
     * Removes the section from this ReadingOrder.
     *
     * @param aSection
     */
    public void removeSection(Section aSection);

    // ########################################################################
    // Navigation
    // ########################################################################

    /**
     * Adds a NavigationBundle to this ReadingOrder object.
     *
     * @param aNavBundle
     */
    void addNavigationBundle(NavContainer aNavBundle);

    /**
     * Removes a NavigationBundle from this ReadingOrder object.
     * @param aNavBundle
     */
    void removeNavigationBundle(NavContainer aNavBundle);

    /**
     * Returns all NavigationBundle objects attached directly to this ReadingOrder.
     * @return
     */
    List<NavContainer> getNavigationBundles();
}
