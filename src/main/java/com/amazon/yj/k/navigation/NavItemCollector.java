/*
 * Flattens the navigation entries of a document's first reading order into a single list, depth
 * first, with each entry added before its descendants. collectNavItemsOfType walks every
 * navigation container of that reading order and hands each one to addNavItems. addNavItems skips
 * null containers, containers of another type and containers with no entry list. addChildItems
 * then recurses through each entry's nested list. One output list is created per call and filled
 * in place by every level of the recursion.
 */
package com.amazon.yj.k.navigation;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class NavItemCollector
{

    /**
     * Only reading order 0 is read; any further reading orders are ignored, and an empty result
     * means no container matched or none had entries.
     */
    public static List< NavUnit > collectNavItemsOfType(final DocumentModel aDocument,
                                                        final NavigationType aNavType)
    {
        final List< NavUnit > lTocNavItems = new ArrayList< >();

        // Sanity check.
        Validate.notNull(aDocument, "IYJDocument cannot be null.");
        final List< ReadingOrder > lReadingOrders = aDocument.getReadingOrders();
        Validate.notNull(lReadingOrders, "Reading order list cannot be null.");
        // Validate.notNull throws NullPointerException and Validate.isTrue throws
        // IllegalArgumentException, so a bad document fails here instead of returning an empty
        // list.
        Validate.isTrue((lReadingOrders.size() > 0), "There must be atleast 1 element in reading order.");

        final List< NavContainer > lsNavContainers = lReadingOrders.get(0).getNavigationBundles();
        for (final NavContainer lNavContainer : lsNavContainers)
        {
            addNavItems(lNavContainer, lTocNavItems, aNavType);
        }

        return lTocNavItems;
    }

    public static List< NavUnit > collectAllNavItems(final DocumentModel aDocument)
    {
        // A null type turns off the filter in addNavItems, so entries from every container are
        // returned.
        return collectNavItemsOfType(aDocument, null);
    }

    private static void addNavItems(final NavContainer aNavContainer,
                                    final List< NavUnit > aItems,
                                    final NavigationType aNavType)
    {
        if (aNavContainer == null)
        {
            return;
        }

        // a null nav type matches every container
        if (aNavType != null && aNavType != aNavContainer.getNavType())
        {
            return;
        }

        final List< NavUnit > lChildItems = aNavContainer.getEntries();
        if (lChildItems == null)
        {
            return;
        }

        // add the entries and all their descendants
        addChildItems(lChildItems, aItems);
    }

    /**
     * Pre-order traversal: for top-level entries A (nested A1, A2) and B, the output is A, A1, A2,
     * B.
     */
    private static void addChildItems(final List< NavUnit > aChildEntries,
                                      final List< NavUnit > aOutItems)
    {
        if (aChildEntries == null)
        {
            return;
        }

        // add child entry
        for (final NavUnit lNavUnit : aChildEntries)
        {
            aOutItems.add(lNavUnit);

            // The nested list returned by getName is recursed into, so the recursion depth equals
            // the nesting depth of the entries.
            final List< NavUnit > lChildItems = lNavUnit.getName();
            addChildItems(lChildItems, aOutItems);
        }
    }
}
